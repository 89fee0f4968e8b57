package com.bbpos.wisepad;

/**
 * Optional: a WisePadControllerListener that also implements this hears when the serial link comes
 * up or goes down.
 */
public interface SerialListener {

	public void onSerialConnected();

	public void onSerialDisconnected();
}
