package com.bbpos.wisepad;

import android.util.Log;

/**
 * The controller's debug log: off until WisePadController.setDebugLogEnabled(true), then written to
 * the Android log under one tag.
 */
final class Logger {

	private static final String TAG = "WisePadController";
	private static boolean enabled = false;

	private Logger() {
	}

	protected static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	protected static boolean isEnabled() {
		return enabled;
	}

	/** Turns the log off again, as a new controller starts. */
	protected static void reset() {
		enabled = false;
	}

	protected static void d(String message) {
		if (enabled)
			Log.d(TAG, message);
	}

	protected static void debug(String message) {
		d(message);
	}

	protected static void log(String message) {
		d(message);
	}

	protected static void info(String message) {
		if (enabled)
			Log.i(TAG, message);
	}

	protected static void logInternal(String message) {
		if (enabled)
			Log.v(TAG, message);
	}
}
