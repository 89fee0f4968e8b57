package com.bbpos.wisepad;

/**
 * Optional: a WisePadControllerListener that also implements this is asked to show an asterisk
 * for each digit the reader takes.
 */
public interface AsteriskDisplayListener {

	public void onRequestDisplayAsterisk();
}
