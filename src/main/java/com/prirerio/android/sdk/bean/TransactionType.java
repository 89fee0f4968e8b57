/*
 * Names payment methods, each carrying an upper-case string value. Two lookups turn a string back
 * into a constant case-insensitively and return null when nothing matches.
 */
package com.prirerio.android.sdk.bean;

public enum TransactionType {

	CASH("CASH"), CREDIT("CREDIT"), DEBIT("DEBIT"), LINK("LINK"), DIMOPAY("DIMOPAY"), INSTALLMENT("INSTALLMENT");

	private final String value;

	TransactionType(final String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * Checks all six constants; for example, "debit" gives DEBIT. A null value returns null,
	 * because equalsIgnoreCase(null) is false.
	 */
	public static TransactionType getTransactionType(final String value) {
		for (final TransactionType process : values()) {
			if (process.value.equalsIgnoreCase(value)) {
				return process;
			}
		}
		return null;
	}

	/**
	 * The receiver is ignored. INSTALLMENT is not checked, so "installment" gives null here, while
	 * getTransactionType returns INSTALLMENT. A null type throws NullPointerException.
	 */
	public final TransactionType getTransactionTypeByString(String type) {
		if (type.equalsIgnoreCase(CASH.getValue())) {
			return CASH;
		} else if (type.equalsIgnoreCase(CREDIT.getValue())) {
			return CREDIT;
		} else if (type.equalsIgnoreCase(DEBIT.getValue())) {
			return DEBIT;
		} else if (type.equalsIgnoreCase(LINK.getValue())) {
			return LINK;
		} else if (type.equalsIgnoreCase(DIMOPAY.getValue())) {
			return DIMOPAY;
		} else {
			return null;
		}
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("TransactionType");
		sb.append("{value='").append(this.value).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
