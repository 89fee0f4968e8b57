package com.alnolix.pclservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * This activity is used to receive the usb attached event
 * (action=android.hardware.usb.action.USB_DEVICE_ATTACHED)
 * and forward the attached device in a broadcast intent.
 */
public class UsbEventReceiverActivity extends Activity {
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
	}
	@Override
	protected void onResume(){
		super.onResume();
		Intent intent = getIntent();
		// Only the attach action is forwarded, re-sent as a broadcast with the same "device"
		// extra.
		if(intent != null && intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")){
			Parcelable device = intent.getParcelableExtra("device");
			Intent startAppIntent = new Intent("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED");
				startAppIntent.putExtra("device", device);
			sendBroadcast(startAppIntent);
		}
		// Finishing every time means this activity never stays on screen.
		finish();
	}
}
