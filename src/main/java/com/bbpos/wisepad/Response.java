package com.bbpos.wisepad;

/**
 * A short frame of a command code and a status byte, with no data: sent for one-byte commands and
 * received as the reader's acknowledgement.
 */
final class Response extends Frame {

	protected Response(byte commandCode, byte status) {
		super(commandCode, status);
	}
}
