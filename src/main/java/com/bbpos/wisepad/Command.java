package com.bbpos.wisepad;

/**
 * A frame with data: a command sent to the reader, or a packet the reader returns with its status.
 */
final class Command extends Frame {

	/**
	 * Set by WisePadController.setDeviceAddress(): while active, commands are bound to the device
	 * address parsed into payload.
	 */
	protected static boolean active = false;
	protected static byte[] payload = null;

	private final byte[] data;
	private byte controlByte = (byte) 0x80;

	protected Command(byte commandCode, byte[] data) {
		this(commandCode, (byte) 0, data);
	}

	protected Command(byte commandCode, byte status, byte[] data) {
		super(commandCode, status);
		this.data = data;
	}

	protected final void setControlByte(byte controlByte) {
		this.controlByte = controlByte;
	}

	protected final byte getControlByte() {
		return controlByte;
	}

	protected final byte[] getData() {
		return data;
	}
}
