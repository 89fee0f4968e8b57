/*
 * Pairs a value with a parameter taken from the fixed ParamList and stores that constant's code
 * and name next to the value. For example, SHOP_NAME gives paramCode "120" and paramName
 * "SHOP_NAME".
 */
package com.prirerio.android.sdk.bean;

public class JSONParameter {
	
	public static enum ParamList {
		EXPIRY_L1("100"), EXPIRY_L2("101"), SHOP_NAME("120"), WALK_IN_MID("121"); 
		
		String code = "";
		ParamList(String code) {
			this.code = code;
		}
	}
	
	private final String paramCode, paramName, paramValue;

	/**
	 * Stores paramValue as given, including null, and throws NullPointerException if paramList is
	 * null.
	 */
	public JSONParameter(ParamList paramList, String paramValue) {
		this.paramCode = paramList.code;
		this.paramName = paramList.name();
		this.paramValue = paramValue;
	}

	public String getParamCode() {
		return paramCode;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}
	

	@Override
	public String toString() {
		return "JSONParameter{" +
				"paramCode='" + paramCode + '\'' +
				", paramName='" + paramName + '\'' +
				", paramValue='" + paramValue + '\'' +
				'}';
	}
}
