package com.bbpos.wisepad;

/**
 * A frame exchanged with the reader: the command code it belongs to and the status byte.
 */
abstract class Frame {

	private final byte commandCode;
	private final byte status;

	protected Frame(byte commandCode, byte status) {
		this.commandCode = commandCode;
		this.status = status;
	}

	protected final byte getCommandCode() {
		return commandCode;
	}

	protected final byte getStatus() {
		return status;
	}
}
