package com.bbpos.wisepad;

/**
 * The one-byte check value that ends every frame exchanged with the reader: the exclusive or of
 * all the bytes before it.
 */
final class CrcCalculator {

	private CrcCalculator() {
	}

	protected static byte calculate(byte[] data) {
		byte crc = 0;
		for (byte b : data) {
			crc ^= b;
		}
		return crc;
	}
}
