/*
 * Carries an error code and message, and optionally a host response code, a host error message and
 * a response container string. Each longer constructor fills more of these fields. code and
 * message are fixed once the object is built, and responseContainer is the only field that can
 * change afterwards.
 */
package com.prirerio.android.sdk.bean;

public class JSONServiceError {
	
	private final int code;
	private final String message;
	/**
	 * With the two-argument constructor these stay empty strings, but the longer constructors
	 * overwrite them, with null if null is passed. Gson fills this class without calling a
	 * constructor, because it has no no-argument one, so these defaults do not apply to objects
	 * read from JSON.
	 */
	private String hostResponseCode = "", hostErrorMessage = "";
	/**
	 * Stays null unless the five-argument constructor or setResponseContainer sets it.
	 */
	private String responseContainer;
	
	public JSONServiceError(int errorCode, String errorMessage) {
		this.code = errorCode;
		this.message = errorMessage;
	}
	
	public JSONServiceError(int errorCode, String errorMessage, String hostResponseCode, String hostErrorMessage) {
		this.code = errorCode;
		this.message = errorMessage;
		this.hostResponseCode = hostResponseCode;
		this.hostErrorMessage = hostErrorMessage;
	}
	
	public JSONServiceError(int errorCode, String errorMessage, String hostResponseCode, String hostErrorMessage, String responseContainer) {
		this.code = errorCode;
		this.message = errorMessage;
		this.hostResponseCode = hostResponseCode;
		this.hostErrorMessage = hostErrorMessage;
		this.responseContainer = responseContainer;
	}

	public final int getCode() {
		return code;
	}

	public final String getMessage() {
		return message;
	}

	public String getHostResponseCode() {
		return hostResponseCode;
	}

	public String getHostErrorMessage() {
		return hostErrorMessage;
	}

	public String getResponseContainer() {
		return responseContainer;
	}

	public void setResponseContainer(String responseContainer) {
		this.responseContainer = responseContainer;
	}

	@Override
	public String toString() {
		return "JSONServiceError{" +
				"code=" + code +
				", message='" + message + '\'' +
				", hostResponseCode='" + hostResponseCode + '\'' +
				", hostErrorMessage='" + hostErrorMessage + '\'' +
				", responseContainer='" + responseContainer + '\'' +
				'}';
	}
}
