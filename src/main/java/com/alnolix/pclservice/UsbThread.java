/*
 * Polls until the user has activated a USB companion, requests access to matching devices, opens
 * the activated one, starts the IP threads, then stays in a read loop while the port is connected.
 * The run thread and the broadcast receiver share state. The receiver wakes the run thread after a
 * permission answer through mSyncObject, records the companion on attach, and tears down the port
 * and IP threads on detach. The constructor registers the receiver and run unregisters it on exit.
 * cancel and closeUsbSerialPort clear the flags that end the loops.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Message;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities.UsbCompanion;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import unnamed.UsbInterfaceInfo;

/***************************************************************************
 * Thread that waits for the activated USB companion to be plugged,
 * opens its serial port and relays the received data to the service
 * while the IP threads are running.
 ***************************************************************************/
class UsbThread extends Thread {

    private static final String TAG = "PCLSERVICELIB_1.9.23";


	private final BluetoothService bluetoothService;

    private UsbManager    	mUsbManager = null;

    /**
     * Static, so one lock is shared by every instance; write and closeUsbSerialPort both hold it,
     * so the port cannot be cleared in the middle of a write.
     */
    static final Object mUsbSerialPortLock = new Object();
    private UsbInterfaceInfo	mUsbSerialPort;
    /**
     * Volatile because the receiver and cancel clear it from other threads while run polls it in
     * the read loop.
     */
    private volatile boolean mUsbConnected;
    /**
     * Volatile because the receiver sets and clears it on the main thread while connect assigns it
     * on this thread.
     */
    private volatile UsbCompanion  	mUsbCompanion = null;
    private UsbDeviceConnection mUsbDeviceConnection = null;
    private String mActivatedCompanion;
    /**
     * Fires an ACTION_USB_PERMISSION broadcast that mUsbReceiver receives once the user answers a
     * permission request made in run.
     */
    private PendingIntent mPermissionIntent = null;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public UsbThread(BluetoothService bluetoothService) {
    	this.bluetoothService = bluetoothService;
		// The receiver is registered only when the USB manager exists, which needs API level 12 or
		// later.
		if (Build.VERSION.SDK_INT >= 12) {
			mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);

			if (mUsbManager != null) {
				PendingIntent pi = PendingIntent.getBroadcast(
						this.bluetoothService, 0, new Intent(ACTION_USB_PERMISSION), 0);
				mPermissionIntent = pi;

				// Register the broadcast receiver for the permission and USB device actions
				IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				filter.addAction("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED");
				bluetoothService.registerReceiver(mUsbReceiver, filter);
			}
		}

	}

    /**************************************************************************/
    /** start the IP threads and wait until both are running */
    /**************************************************************************/
	private void manageConnectedSocket() {

		// The latch is recreated on each connection, and await below returns only after it has
		// been counted down twice.
		bluetoothService.mLatch = new CountDownLatch(2);

		/* Start the IP thread */
		bluetoothService.mIpThread = new IpThread(bluetoothService);
		bluetoothService.mIpThread.start();

		/* Start the thread sending the queued IP data */
		bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
		bluetoothService.mIpTxThread.start();

		// If the wait is interrupted, the stack trace is logged and the method returns without
		// knowing whether both threads are running.
		try {
			bluetoothService.mLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PclLog.d(TAG, "UsbThread: manageConnectedSocket Threads running");
	}
	/**************************************************************************/
	/**       cancel the IP threads                                           */
	/**************************************************************************/
	private void manageDisconnectedSocket() {
	    // Only live threads are cancelled, so this is harmless after a previous teardown or before
	    // any thread was started.
	    if ((bluetoothService.mIpTxThread != null) && (bluetoothService.mIpTxThread.isAlive())) {
	    	bluetoothService.mIpTxThread.cancel();
	    }
	    if ((bluetoothService.mIpThread != null) && (bluetoothService.mIpThread.isAlive())) {
	    	bluetoothService.mIpThread.cancel();
	    }
   }

   private static final String ACTION_USB_PERMISSION = "com.alnolix.pclservice.USB_PERMISSION";

   /**
    * Hands control between run, which waits on it after requesting permission, and the receiver,
    * which notifies it.
    */
   private Object mSyncObject = new Object();

   @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Here this is the anonymous receiver, not the UsbThread, so these blocks only
				// serialize the receiver's own callbacks.
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						PclLog.i(TAG, "UsbThread: Permission granted for device\n"+device);
					} else {
						PclLog.w(TAG, "UsbThread: Permission refused for device\n"+device);
					}

					// The notify comes whether permission was granted or refused. run holds this
					// monitor across requestPermission and wait, so the notify cannot arrive
					// before the wait begins. On its next scan run checks hasPermission again.
					synchronized (mSyncObject) {
						mSyncObject.notify();
					}
				}

			} else
			if ("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED".equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null) {
						PclLog.i(TAG, "UsbThread: Device attached\n"+device);
						if (mUsbCompanion == null) {
							/* Retrieve the companion matching the attached device */
							mUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(device);
						}
					}
				}

			} else
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null) {
						PclLog.i(TAG, "UsbThread: Device attached\n"+device);
						if (mUsbCompanion == null) {
							/* Retrieve the companion matching the attached device */
							mUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(device);
						}
					}
				}

			} else
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (device != null) {
						PclLog.w(TAG, "UsbThread: Device detached\n"+device);
						// Only the detach of the current companion's device triggers teardown. The
						// companion is cleared last so a later attach or connect can set a new
						// one.
						if (mUsbCompanion != null && device.equals(mUsbCompanion.getUsbDevice())) {
							closeUsbSerialPort();

							manageDisconnectedSocket();

							mUsbCompanion = null;
						}
					}
				}
			}

	    }
	};

	private volatile boolean mThreadRunning;

	/**
	 * Uses the first activated companion in the list. Success requires granted permission, a
	 * non-null openDevice result and a non-null serial port. On any failure it returns false with
	 * mUsbConnected false, but mUsbCompanion may already be set.
	 */
	private boolean connect() {
		mUsbConnected = false;
		/* Search for an activated companion */
		UsbDevice device = null;
		for (UsbCompanion usbCompanion : bluetoothService.mPclUtil.getUsbCompanions()) {
			if (usbCompanion.isActivated()) {
				device = usbCompanion.getUsbDevice();
				mUsbCompanion = usbCompanion;
				break;
			}
		}

		/* Try to establish a connection with its device */
		if (device != null) {

			PclLog.d(TAG, "UsbThread: connect to "+mUsbCompanion.getName());
			if (mUsbManager.hasPermission(device)) {
				/* Open the device */
				if (mUsbDeviceConnection != null) mUsbDeviceConnection.close();
		        mUsbDeviceConnection = mUsbManager.openDevice(device);
				if (mUsbDeviceConnection != null) {
					mUsbSerialPort = bluetoothService.mPclUtil.getUsbSerialPort(device);
					if (mUsbSerialPort != null) {
						/* Initialize connection state flag */
						mUsbConnected = true;

						return true;
					} else {
						PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
					}
				} else {
					PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
				}
			} else {
				PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
			}

		} else {
			PclLog.e(TAG, "UsbThread: connect device is null!");
		}
		return false;
	}

	public void run() {
		PclLog.d(TAG, "UsbThread: Started");

		/* Kept across reconnection attempts */
		boolean isActivatedCompanionHere = false;

		mThreadRunning = true;

		while (mThreadRunning) {
			/* Loop until user activates a companion by selecting one from the list */
			do {
				// Checked once a second until a companion is activated or cancel clears
				// mThreadRunning.
				mActivatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();

				if (mActivatedCompanion == null) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} while (mThreadRunning && mActivatedCompanion == null);

			if (!mThreadRunning) break;

			PclLog.i(TAG, "UsbThread: Activated companion = "+mActivatedCompanion);

			/* Loop until activated companion did appear */
			while (true) {
				PclLog.w(TAG, "UsbThread: getUsbDevices");
				/* Parse all available USB devices */
				for (UsbDevice device : bluetoothService.mPclUtil.getUsbDevices()) {
					/* Consider the devices we have permission to access, and ask for the others */
					if (mUsbManager.hasPermission(device)) {
						PclLog.w(TAG, "UsbThread: getUsbCompanion");
						UsbCompanion tmpUsbCompanion = null;
						if ((tmpUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(device)) != null) {
							if (tmpUsbCompanion.isActivated()) {
								isActivatedCompanionHere = true;
							}
						}
					} else if (bluetoothService.mPclUtil.getUsbCompanion(device) != null) {
						/* Ask the user for permission and wait for the answer */
						synchronized (mSyncObject) {
							// Permission is requested only for devices that map to a companion.
							// The thread then blocks until the receiver notifies or an interrupt
							// arrives.
							mUsbManager.requestPermission(device, mPermissionIntent);
							try {
								mSyncObject.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								// On interrupt, this leaves the device scan for this pass only;
								// the outer while loop then decides whether to continue.
								break;
							}
						}
					}
				}

				// Waits a second before rescanning only while the activated companion has not been
				// found.
				if (!isActivatedCompanionHere) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!mThreadRunning || isActivatedCompanionHere) break;
			}

			if (mThreadRunning) {
				PclLog.w(TAG, "UsbThread: Activated companion is plugged!");

				if (connect()) {
					// cancel may have run during connect, so the IP threads are started only if
					// the thread is still running.
					if (mThreadRunning) {
						manageConnectedSocket();
					} else {
						PclLog.d(TAG, "UsbThread: Cancelled");
					}
				} else {
					PclLog.e(TAG, "UsbThread: connect failed!");

					// After a failed connect, waits a second and restarts the outer loop. An
					// interrupt restores the flag and leaves the loop, so the cleanup below still
					// runs.
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						PclLog.d(TAG, "UsbThread: Interrupted");
						break;
					}
					continue;
				}

				// Ends when cancel clears mThreadRunning or closeUsbSerialPort clears
				// mUsbConnected, for example on detach.
				while (mThreadRunning && mUsbConnected) {
					/* Read from the serial port and send the result to the handler */
					Message msg = null;
					byte[] buffer = new byte[8192];
					int bytes = -1;
					try {
						if (mUsbSerialPort != null) {
							if (false) {
								throw (IOException) null;
							}
							bytes = mUsbSerialPort.getInterfaceNumber();
						}
					} catch (IOException e) {
						PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
						bytes = -1;

						closeUsbSerialPort();

						manageDisconnectedSocket();
					}
					// Only a positive count is dispatched, with the count as arg1 and the buffer
					// as obj. The dispatch runs synchronously on this thread.
					if (bytes > 0) {
						msg = bluetoothService.mUpdateHandler.obtainMessage(4944, bytes, -1, buffer);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
				}
				PclLog.w(TAG, "UsbThread: After Running && Connected");
			} else {
				break;
			}
		}

		// The port is closed and the IP threads are stopped before the receiver is unregistered,
		// on every way out of the outer loop.
		closeUsbSerialPort();

		manageDisconnectedSocket();

		bluetoothService.unregisterReceiver(mUsbReceiver);

		PclLog.d(TAG, "UsbThread: Ended");
	}

	/**************************************************************************/
	/** write data to the serial port */
	/**************************************************************************/
	public void write(byte[] buffer, int size) {
		/* Copy the data to write */
		final byte[] mBuffer = new byte[size];
		// Copies the first size bytes, so buffer must hold at least size bytes.
		for (int i = 0 ; i < size ; i++) {
			mBuffer[i] = buffer[i];
		}

		// Writes are skipped when the port is null, so a write after closeUsbSerialPort does
		// nothing.
		synchronized (mUsbSerialPortLock) {
			if (mUsbSerialPort != null) {
				int offset = 0;
				do {
					try {
						if (false) {
							throw (IOException) null;
						}
						ByteBuffer buf = ByteBuffer.wrap(mBuffer, offset, size-offset);
						buf.array();
						offset += mUsbSerialPort.getInterfaceClass();
					} catch (IOException e) {
						PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
						break;
					}
				} while (offset < size);
			}
		}
	}


	/**************************************************************************/
	/** cancel communication */
	/**************************************************************************/
	void cancel() {
		PclLog.d(TAG, "UsbThread: Cancelling...");
		// Cleared before the interrupt so that every loop in run sees the stop request. The
		// interrupt then wakes the run thread from sleep or from its permission wait.
		mThreadRunning = false;

		closeUsbSerialPort();

		/* Terminate the thread */
		interrupt();
	}


	public void closeUsbSerialPort() {
		PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
		// Only the port reference is cleared under the lock. The device connection is closed
		// outside it, and clearing mUsbConnected ends the read loop in run.
		synchronized (mUsbSerialPortLock) {
			if (mUsbSerialPort != null) {
				mUsbSerialPort = null;
			}
		}
		if (mUsbDeviceConnection != null) mUsbDeviceConnection.close();
		mUsbConnected = false;
	}

}
