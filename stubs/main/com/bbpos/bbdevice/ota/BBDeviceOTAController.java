// Stand-in for the reader vendor's library (the firmware-update controller of the WisePad), which
// is not served: only the members the SDK calls. It keeps what the reader controller tells it (the
// link state with its reason, and the last device information) for an update to start from.
package com.bbpos.bbdevice.ota;

import android.content.Context;
import java.util.Hashtable;

public class BBDeviceOTAController {

	private static BBDeviceOTAController instance;

	private boolean disconnected = true;
	private String reason = "";
	private Hashtable<String, String> deviceInfo = new Hashtable<String, String>();

	private BBDeviceOTAController() {
	}

	/** One controller per process; the arguments of a later call are not needed for it. */
	public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
		if (instance == null) {
			instance = new BBDeviceOTAController();
		}
		return instance;
	}

	/** The reader's link went down (true) or came up (false), with the reason given. */
	public synchronized void internalFunction1(boolean disconnected, String reason) {
		this.disconnected = disconnected;
		this.reason = reason == null ? "" : reason;
	}

	/** The device information the reader returned, kept as a copy. */
	public synchronized void internalFunction2(Hashtable<String, String> deviceInfo) {
		this.deviceInfo = deviceInfo == null ? new Hashtable<String, String>() : new Hashtable<String, String>(deviceInfo);
	}
}
