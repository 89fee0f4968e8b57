/*
 * Holds a merchant ID, terminal ID, application name and bank code as strings, and JSONTransaction
 * nests it as its application field. bankCode can be set only through the constructor, since it
 * has a getter but no setter.
 */
package com.prirerio.android.sdk.bean;

public class JSONApplication {
	private String MID, TID, applicationName, bankCode;
	
	public JSONApplication(String MID, String TID, String applicationName, String bankCode) {
		this.MID = MID;
		this.TID = TID;
		this.applicationName = applicationName;
		this.bankCode = bankCode;
	}

	public String getMID() {
		return MID;
	}

	public void setMID(String mID) {
		MID = mID;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getBankCode() {
		return bankCode;
	}


	/**
	 * Quotes each value, so a null field prints as 'null' inside the quotes.
	 */
	@Override
	public String toString() {
		return "JSONApplication{" +
				"applicationName='" + applicationName + '\'' +
				", MID='" + MID + '\'' +
				", TID='" + TID + '\'' +
				", bankCode='" + bankCode + '\'' +
				'}';
	}
}
