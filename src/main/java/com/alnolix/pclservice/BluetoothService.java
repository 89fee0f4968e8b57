/*
 * Android service that bridges an IP link to either a Bluetooth or a USB companion device. When
 * started, it asks PclUtilities for the activated companion and picks a transport from that
 * string: a Bluetooth address leads to a BluetoothThread once the adapter is on, and anything else
 * leads to a UsbThread. Bytes move through mUpdateHandler. MSG_READ_IP data goes to whichever
 * device thread exists, and MSG_READ_BT data is copied into IpTxQueue, where IpTxThread takes it
 * and writes it to mIpThread. onDestroy cancels every live thread and unregisters the Bluetooth
 * state receiver if it was registered.
 */
package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;

public class BluetoothService extends Service {
	static final String TAG = "PCLSERVICELIB_1.9.23";
	static final int NOTIFICATION_BLUETOOTH = 0; //!<  Notification ID

	public static final int RCVPORT = 5184; //!< TCP Port for communication

	// Message IDs
	protected static final int MSG_READ_IP = 0x1337;
	protected static final int MSG_CLOSE_IP = 0x1338;

	protected static final int MSG_READ_BT = 0x1350;
	protected static final int MSG_CLOSE_BT = 0x1351;

	public enum Status {
		NO_BLUETOOTH_ADAPTER, NO_BLUETOOTH_PAIRED_DEVICE, BLUETOOTH_CONNECTED, BLUETOOTH_DISCONNECTED, BLUETOOTH_CONNECTION_FAILED
	}

	static final int REQUEST_ENABLE_BT = 1;
	static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	BluetoothAdapter mBtAdapter = null;

	private int mBtEnabled;


	String mBtRemoteAddress;
	boolean mBtConnected;

	private boolean mBtReceiverRegistered = false;

	BlockingQueue<byte[]> IpTxQueue;

	private static String mPackageName = "com.alnolix.btpairing";

	private static String mFileName = "pairing_addr.txt";

	BluetoothThread mBtThread = null;
	IpThread mIpThread = null;
	IpTxThread mIpTxThread = null;
	static final Object mIpOutStreamLock = new Object();
	static final Object mBtSocketLock = new Object();

	CountDownLatch mLatch;

	PclUtilities mPclUtil;
	String mActivatedCompanion;

	UsbThread mUsbThread = null;
	UsbManager mUsbManager = null;
	public static final String ACTION_USB_DEVICE_ATTACHED = "com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED";

	@Override
	public void onCreate() {
		PclLog.d(TAG, "onCreate(BluetoothService)");

		// A SynchronousQueue has no capacity, so each put from the handler blocks until IpTxThread
		// takes that buffer; the fairness flag makes waiting producers proceed in FIFO order.
		IpTxQueue = new SynchronousQueue<byte[]>(true);
	}

	@Override
	public void onDestroy() {
		PclLog.d(TAG, "onDestroy(BluetoothService)");

		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		
		if (mBtThread != null && mBtThread.isAlive()) {
			mBtThread.cancel();
		}

		if (mUsbThread != null && mUsbThread.isAlive()) {
			mUsbThread.cancel(); 
			// Only the USB thread is joined, so onDestroy waits for it to finish before
			// continuing; the other threads are only asked to stop.
			try { mUsbThread.join(); } catch (InterruptedException e) {}
		}

		if (mIpThread != null && mIpThread.isAlive()) {
			mIpThread.cancel();
		}
		if (mIpTxThread != null && mIpTxThread.isAlive()) {
			mIpTxThread.cancel();
		}

		// The flag is set only when the receiver was registered, because unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		if(mBtReceiverRegistered) {
			unregisterReceiver(mBtReceiver);
		}

		super.onDestroy();
	}

	private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Only the switch to STATE_ON starts the Bluetooth thread; other states are
				// ignored, and a missing extra reads as 0.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if(state == BluetoothAdapter.STATE_ON) {
					mBtEnabled = 1;
					startBtThread();
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null; //binding not allowed
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			PclLog.d(TAG, "onStartCommand(BluetoothService)");

			String packageName = intent.getStringExtra("PACKAGE_NAME");
			// The extras overwrite static fields, so a package or file name given once stays in
			// effect for later starts in the same process.
			if(packageName != null){
				mPackageName = packageName;
			}
			String fileName = intent.getStringExtra("FILE_NAME");
			if(fileName != null){
				mFileName = fileName;
			}

			PclLog.d(TAG, "onStartCommand(BluetoothService):"+ mPackageName + "/" + mFileName);

			mPclUtil = new PclUtilities(this,mPackageName,mFileName);
			mActivatedCompanion = mPclUtil.getActivatedCompanion();
			
			PclLog.d(TAG,"Activated:" + mActivatedCompanion);
			
			if( mActivatedCompanion == null || mActivatedCompanion.isEmpty() ){
				// do nothing
			} else if( mActivatedCompanion.charAt(2) != ':'){ //assume that if the 3rd char is not a colon (':'), then its an USB device

				startUsbThread();
			} else {// a colon is found on the 3rd character so that's the Bluetooth companion
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();

				// mBtAdapter must be assigned first, because getBluetoothAddress consults it to
				// check the bonded devices.
				mBtRemoteAddress = getBluetoothAddress();
				
				if (mBtAdapter != null) {
					if (mBtAdapter.isEnabled() == false) {
						mBtEnabled = 0;

						// The receiver is registered before the enable request, so the STATE_ON
						// broadcast that follows calls startBtThread.
						IntentFilter filter = new IntentFilter(
								BluetoothAdapter.ACTION_STATE_CHANGED);
						registerReceiver(mBtReceiver, filter);
						mBtReceiverRegistered = true;

						Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // A service has no task of its own, so starting an activity from
                                // it needs FLAG_ACTIVITY_NEW_TASK.
                                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(enableBtIntent);
					} else {
						mBtEnabled = 1;
						startBtThread();
					}
				}
			}
		} else {
			PclLog.d(TAG, "onStartCommand(BluetoothService): Intent is NULL!!!!");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startBtThread(){
		// Both conditions are needed: the receiver path sets mBtEnabled to 1 only after the
		// adapter reports STATE_ON.
		if(mBtAdapter != null && mBtEnabled == 1){
			mBtThread = new BluetoothThread(this);
			mBtThread.start();
		}
	}

	private void startUsbThread(){
		PclLog.d(TAG,"startUsbThread");
		mUsbThread = new UsbThread(this);
		mUsbThread.start();
	}

	// get Bluetooth Address from the pairing file and check
	// that it actually exists in the paired device list
	String getBluetoothAddress() {
		FileInputStream fis = null;
		Set<BluetoothDevice> bondedDevices;
		BluetoothDevice remoteDevice;

		try {
			Context ctxt = this.createPackageContext(mPackageName, 0);
			fis = ctxt.openFileInput(mFileName);
		} catch (FileNotFoundException e) {
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

		if (fis == null) {
			return null;
		}

		String strBtAddress = null;
		InputStreamReader isReader = null;
		// 17 characters is the length of a colon-separated six-byte address, for example
		// "00:11:22:33:44:55"; a single read that returns any other count rejects the file.
		char[] address = new char[17];
		int strLen = 0;

		isReader = new InputStreamReader(fis);
		try {
			strLen = isReader.read(address);
			isReader.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (strLen != 17)
			// file corrupt, length should be 17 bytes long
			return null;

		strBtAddress = new String(address);

		// An address is returned only when it exactly matches a bonded device's address string; a
		// null or disabled adapter, or no match, gives null.
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
			//check to see if the address in the file is a paired device
			bondedDevices = mBtAdapter.getBondedDevices();
			if (bondedDevices.size() > 0) {
				Iterator<BluetoothDevice> it = bondedDevices.iterator();
				while (it.hasNext()) {
					remoteDevice = it.next();
					if (remoteDevice.getAddress().equals(strBtAddress)) {
						PclLog.d(TAG, String.format("strBtAddress=%s",
								strBtAddress));
						return strBtAddress;
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * IpTxThread
	 * 
	 * Takes the buffers queued in the transmit queue and writes them to the
	 * IP thread until an empty buffer is received.
	 */
	class IpTxThread extends Thread {
		private BlockingQueue<byte[]> privIpTxQueue;

		public IpTxThread(BlockingQueue<byte[]> queue) {
			privIpTxQueue = queue;
		}

		public void run() {
			PclLog.d(TAG, "IpTxThread: Started");

			// Counting down the shared latch signals that this thread is running and about to wait
			// on the queue.
			mLatch.countDown();

			byte txBuffer[];

			try {
				PclLog.d(TAG,
						String.format("IpTxQueue wait"));
				while (true) {
					txBuffer = privIpTxQueue.take();
					// A zero-length buffer is the stop signal; a MSG_READ_BT message with arg1
					// equal to 0 would queue such a buffer and end this thread.
					if(txBuffer.length > 0) {
						// Writes go through mIpThread, which must be set before any non-empty
						// buffer is taken.
						mIpThread.write(txBuffer, txBuffer.length);
					} else {
						break;
					}
				}

			} catch (InterruptedException e) {
				PclLog.d(TAG, "IpTxThread: Interrupted");
			}

			PclLog.d(TAG, "IpTxThread: Ended");
		}

		public void cancel() {
			// Interrupting makes a blocked take() throw InterruptedException, which ends run().
			this.interrupt();
		}
	}

	Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.arg1 holds the number of valid bytes in msg.obj; when both device threads exist,
			// the Bluetooth thread gets the data.
			case MSG_READ_IP: {
				byte[] readBuf = (byte[]) msg.obj;
				if (mBtThread != null) {
					mBtThread.write(readBuf, msg.arg1);
				} else if (mUsbThread != null) {
					mUsbThread.write(readBuf, msg.arg1);
				}
				break;
			}

			case MSG_CLOSE_IP: {
				if (mBtThread != null) {
					mBtThread.closeInStream();
				} else if (mUsbThread != null) {
					mUsbThread.closeUsbSerialPort();
				}

				break;
			}

			case MSG_READ_BT: {
				byte[] readBuf = (byte[]) msg.obj;
				// Copying exactly arg1 bytes makes the queued array's length equal to the payload
				// size, and IpTxThread uses that length as the write count.
				byte[] txBuf = new byte[msg.arg1];
				for(int i = 0; i < msg.arg1; i++)
					txBuf[i] = readBuf[i];

				try {
					// This blocks the handler's thread until IpTxThread takes the buffer, so if
					// that thread is not running, this message is not handled to completion.
					IpTxQueue.put(txBuf);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

}
