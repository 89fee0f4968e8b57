package com.bbpos.wisepad;

/**
 * One tag-length-value item as hex text: the length keeps the encoding it had in the data.
 */
final class TlvEntry {

	protected String tag;
	protected String length;
	protected String value;

	protected TlvEntry(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}
}
