package com.bbpos.wisepad;

/**
 * Hex text to bytes.
 */
final class ByteUtils {

	/** The controller the byte helpers were set up for; set by its constructor. */
	protected static WisePadController controller;

	private ByteUtils() {
	}

	/**
	 * Two hex digits a byte: "0A1b" gives { 0x0A, 0x1B }. A non-hex digit or an odd count throws
	 * IllegalArgumentException.
	 */
	protected static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit in " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
