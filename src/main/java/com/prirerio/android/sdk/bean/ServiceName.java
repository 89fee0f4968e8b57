/*
 * Gives each backend service a fixed integer id, which is exposed as an int by getValue or as a
 * decimal string by getDisplayValue. getServiceName maps a transaction-type string to the id
 * string of the matching payment service.
 */
package com.prirerio.android.sdk.bean;

public enum ServiceName {
	/**
	 * Each id here equals the constant's ordinal, but the getters read the explicit field, so
	 * reordering constants would not change ids.
	 */
	HANDSHAKE(0), LOGIN(1), LOGOUT(2), UPLOAD_FAILED_TRANSACTION(3), SALES_HISTORY(4), SALES_HISTORY_DETAIL(5),

	INIT_PAYMENT(6), PRE_START_PAYMENT(7), START_PAYMENT(8), START_PAYMENT_SIGNATURE(9), START_PAYMENT_DEMO(10), START_PAYMENT_CASH(
			11),

	CONFIRM_SIGNATURE(12), CONFIRM_PIN(13), SEND_RECEIPT(14), REVERSAL(15), CONFIRM_VOID(16), CREDIT_SETTLEMENT(17), TC_ADVICE(
					18), SETTLEMENT_INFO(19), CHECK_READER(20), ACTIVATION(21), HELP_MESSAGE(22), VOID_LIST(23), REVERSE_LIST(
							24), CHANGE_PASSWORD(25), FORGOT_PASSWORD(26), DOWNLOAD_LOGO(27), BILL_LIST(28), BILL_DETAIL(29), REQUEST_TOKEN(
									30), QUERY_LOGIN_PARAM(31), DIMO_CREATE_INVOICE(32), DIMO_CHECK_INVOICE(33), DIMO_CANCEL_INVOICE(
											34), INSTALLMENT(35);

	private final int serviceName;

	ServiceName(int serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * The result depends only on the argument, never on the receiver constant, and matching is
	 * case-sensitive. For example, "CASH" gives "11", "CREDIT" or "DEBIT" give "8", and "LINK"
	 * gives null. A null argument throws NullPointerException.
	 */
	public final String getServiceName(String transactionType) {
		if (transactionType.equals(TransactionType.CASH.getValue())) {
			return START_PAYMENT_CASH.getDisplayValue();
		} else if (transactionType.equals(TransactionType.CREDIT.getValue()) || transactionType.equals(TransactionType.DEBIT.getValue())) {
			return START_PAYMENT.getDisplayValue();
		} else {
			return null;
		}
	}

	public final int getValue() {
		return this.serviceName;
	}

	/**
	 * For example, CONFIRM_PIN gives "13".
	 */
	public final String getDisplayValue() {
		return String.valueOf(this.serviceName);
	}
}
