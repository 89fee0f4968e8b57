/*
 * Gives each transaction outcome a numeric code and a display message, and implements Status so
 * JSONFactory writes it as a code and message pair.
 */
package com.prirerio.android.sdk.bean;

public enum GeneralStatus implements Status {
	CASH_SUCCESS(90, "Cash Successful"),
	APPROVED(100, "Approved"), 
	REVERSED(101, "Reversed"), 
	VOIDED(102, "Voided"), 
	PENDING_SIGNATURE(103, "Pending Signature"),
	PENDING_TC_ADVICE(105, "Pending TC Advice"),
	SETTLED(104, "Settled"),
	NOT_ACCEPTED(120, "Not accepted"),
	PROCESSING_ERROR(199, "Processing Error");
	
	private final int code;
	private final String message;

	private GeneralStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * Gives the code as decimal text, e.g. "104" for SETTLED.
	 */
	public final String getCodeInStringFormat() {
		return Integer.toString(code);
	}

	public final String getMessage() {
		return message;
	}

	public final String getName() {
		return name();
	}
	
	/**
	 * Calls Integer.parseInt on each pass, so null or non-numeric text throws
	 * NumberFormatException. A number that matches no constant returns null, e.g. "103" gives
	 * "Pending Signature" and "106" gives null.
	 */
	public static String getStatusByCode(String s) {
		GeneralStatus[] values = GeneralStatus.values();
		for(GeneralStatus c: values) {
			if( c.getCode() == Integer.parseInt(s))
				return c.getMessage();
		}
		return null;
	}
	
}
