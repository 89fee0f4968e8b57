/*
 * Keeps a Bluetooth RFCOMM link open to the terminal whose address the service supplies,
 * reconnecting whenever the link drops. run() waits for an address and calls connect(). connect()
 * tries an insecure socket, then a secure SPP socket, and stores in shared preferences which of
 * the two worked. Once connected it starts IpThread and the service's IpTxThread and waits on the
 * service latch. Bytes read from Bluetooth go to the service's update handler, write() sends bytes
 * the other way under the shared mBtSocketLock, and cancel() ends the loop, after which run()
 * stops the IP threads.
 */
package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

class BluetoothThread extends Thread {
	private final BluetoothService bluetoothService;
	
	private BluetoothDevice mmBtDevice;
	private BluetoothSocket mmBtSocket;
	private InputStream  mmBtInStream;
	private OutputStream mmBtOutStream;
	
	/**
	 * Cleared by cancel() from another thread; run() checks it after each blocking step to leave
	 * both the outer connect loop and the inner read loop.
	 */
	private boolean mmBtRunning;
	/**
	 * Starts true so closeBtSocket() does nothing before any socket exists; set false when a
	 * socket is created and true again after closing, so each socket is closed at most once.
	 */
	private boolean mmBtSocketClosed = true;
	
	// 0: unknown, 1: use insecure connection, 2: use secure connection
	int mmConnectMode = 0;
	
	BluetoothThread(BluetoothService bluetoothService) {
		this.bluetoothService = bluetoothService;
	}
	
	/**
	 * Blocks the Bluetooth thread until the bridge threads have counted the latch down twice;
	 * IpThread makes one of those counts once its server socket is bound.
	 */
	private void manageConnectedSocket() {
		// Wait until both IP threads are ready
		bluetoothService.mLatch = new CountDownLatch(2);
		
		bluetoothService.mIpThread = new IpThread(bluetoothService);
		bluetoothService.mIpThread.start();
		// IpTxThread is an inner class of the service, so it is created through the service
		// instance and given the service's IpTxQueue.
		bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
		bluetoothService.mIpTxThread.start();
		try {
			bluetoothService.mLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Threads manage the connected Socket
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "manageConnectedSocket Threads running");
	}
	
	/**
	 * Cancels only bridge threads that exist and are still alive; run() calls this after every
	 * lost link and once more on exit.
	 */
	private void manageDisconnectedSocket() {
		if ((null != bluetoothService.mIpTxThread) && (true == bluetoothService.mIpTxThread.isAlive())) {
			bluetoothService.mIpTxThread.cancel();
		}
		if ((null != bluetoothService.mIpThread) && (true == bluetoothService.mIpThread.isAlive())) {
			bluetoothService.mIpThread.cancel();
		}
	}
	
	/**
	 * commit() writes synchronously, so the stored mode is on disk before this returns.
	 */
	private void writeConnectMode(int connectmode) {
		SharedPreferences.Editor mEditor = null;
		mEditor = (bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", 0)).edit();
		mEditor.putInt("ConnectMode", connectmode);
		mEditor.commit();
	}
	
	/**
	 * Returns 0 (unknown) when no mode has been stored yet.
	 */
	private int readConnectMode() {
		SharedPreferences mPrefs = null;
		int connectmode;
		
		mPrefs = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", 0);
		connectmode = mPrefs.getInt("ConnectMode", 0);
		return connectmode;
	}
	
	/**
	 * Example on a first run with mode 0: the insecure attempt runs; if it connects, mode 1 is
	 * stored. If it fails, a secure attempt follows after one second, and success stores mode 2.
	 * With mode 1 only the insecure path runs; with mode 2 the insecure path is skipped.
	 */
	private boolean connect() {
		Method m = null;
		bluetoothService.mBtConnected = false;
		
		if (2 != mmConnectMode) {
			try {
				// The insecure socket factory taking an RFCOMM channel number is looked up by
				// reflection and called with channel 7.
				m = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
				try {
					mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice, 7);
					mmBtSocketClosed = false;
				} catch (Exception e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Failed to create socket(1)");
					e.printStackTrace();
					// Back to unknown, will come back to (1) at next connection
					if (0 != mmConnectMode) {
						mmConnectMode = 0;
						writeConnectMode(mmConnectMode);
					}
				}
			} catch (Exception e) {
				PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Failed to get method(1)");
				e.printStackTrace();
				// Back to unknown, will come back to (1) at next connection
				if (0 != mmConnectMode) {
					mmConnectMode = 0;
					writeConnectMode(mmConnectMode);
				}
			}
			
			if (null != mmBtSocket) {
				PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Trying to connect(1)");
				
				try {
					mmBtSocket.connect();
					bluetoothService.mBtConnected = true;
					if (0 == mmConnectMode) {
						mmConnectMode = 1;
						writeConnectMode(mmConnectMode);
					}
				} catch (IOException e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Connection failed(1)");
					closeBtSocket();
				}
			}
		}

		// Reached in mode 2, or in mode 0 when the insecure attempt did not connect, including
		// when a socket-creation failure has just reset mode 1 to 0.
		if ((1 != mmConnectMode) && (false == bluetoothService.mBtConnected)) {
			// Sleep before trying to reconnect
			try {
				this.sleep(1000);
			} catch (InterruptedException e1) {
				// Re-setting the interrupt flag makes the sleep in run() throw at once after this
				// false return, so the outer loop breaks.
				Thread.currentThread().interrupt();
				PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Interrupted");
				return false;
			}

			try {
				mmBtSocketClosed = false;
				// Secure connection located through the service record for the SPP UUID.
				mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
			} catch (IOException e) {
				e.printStackTrace();
				PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Failed to create socket(2)");
			}
			
			if (null != mmBtSocket) {
				PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Trying to connect(2)");
				
				try {
					mmBtSocket.connect();
					bluetoothService.mBtConnected = true;
					if (0 == mmConnectMode) {
						mmConnectMode = 2;
						writeConnectMode(mmConnectMode);
					}
				} catch (IOException e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Connection failed(2)");
					closeBtSocket();
				}
			}
		}
		
		if (true == bluetoothService.mBtConnected) {
			PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Connection succeeded");
		}
		// run() uses this same service flag to keep its read loop going.
		return bluetoothService.mBtConnected;
	}
	
	public void run() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Started");
		 
		// Discovery is cancelled first because an active discovery slows down RFCOMM connections.
		bluetoothService.mBtAdapter.cancelDiscovery();
		mmBtRunning = true;
		// The mode is read once per thread start; afterwards connect() keeps it up to date in the
		// field.
		mmConnectMode = readConnectMode();

		while (mmBtRunning) {
			// Device address of the configured terminal
			bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
			if (null == bluetoothService.mBtRemoteAddress) {
				// Polls once a second; an interrupt here is only printed, so cancel() ends this
				// wait through mmBtRunning.
				do {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: No terminal configured!");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (mmBtRunning && (null == (bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress())));
			}
			
			if (!mmBtRunning) {
				break;
			}

			// Connect to the device
			mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);
			if (connect()) {
				// When cancel has been called, no connection must be established
				if (mmBtRunning) {
					// If cancel() ran during connect(), the streams are not fetched and the read
					// loop below is skipped because mmBtRunning is false.
					try {
						mmBtInStream = mmBtSocket.getInputStream();
						mmBtOutStream = mmBtSocket.getOutputStream();
					} catch (IOException e) {
						// Ignore here. Exception will be managed later (read/write)
					}
					manageConnectedSocket();
				} else {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Cancelled");
				}

				// Loop while Bluetooth link is active
				while (mmBtRunning && bluetoothService.mBtConnected) {
					// Keep listening to BT InputStream while connected
					byte[] buffer = new byte[8192];
					// A fresh array is allocated for each read because the array itself becomes
					// the message object. If no input stream could be obtained, len stays -1 and
					// the pass is treated as a lost link.
					int len = -1;
					if (null != mmBtInStream) {
						try {
							len = mmBtInStream.read(buffer);
						} catch (IOException e) {
							PclService.PclLog.d("PCLSERVICELIB_1.9.23",
									"BtThread: read IOException (stream closed)");
							len = -1;
						}
					}

					// If len = -1, end of stream: exit from read loop
					if (len == -1) {
						PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: read returns -1 (end stream)");
						// closeBtStreams() clears mBtConnected, which ends the read loop; after
						// the pause the outer loop re-reads the address and reconnects.
						closeBtStreams();
						manageDisconnectedSocket();
						// Sleep before trying to reconnect
						try {
							this.sleep(2000);
						} catch (InterruptedException e) {
							PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: interrupted");
						}
					} else {
						// Data read in buffer: send it to the update handler
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4944, len, -1, buffer);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
				}
			} else {
				// Terminal not reachable: sleep before trying to reconnect
				try {
					this.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Interrupted");
					break;
				}
			}
		}

		// Runs on every exit from the outer loop, whether by cancel or by interrupt.
		closeBtStreams();
		manageDisconnectedSocket();

		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Ended");
	}

	/**
	 * May be called from another thread; the lock shared with closeBtStreams() keeps the stream
	 * from being closed mid-write, and data is dropped when no link is up.
	 */
	public void write(byte[] buffer, int len) {
		// Write buffer to output stream: send to Bluetooth
		synchronized (BluetoothService.mBtSocketLock) {
			if (mmBtOutStream != null) {
				try {
					mmBtOutStream.write(buffer, 0, len);
				} catch (IOException e) {
					// Exception on write
					 PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: write IOException (stream closed)");
				}
			}
		}
	}

	/**
	 * Closing the streams makes a pending read fail, so the read loop sees -1 and exits;
	 * interrupt() wakes any sleep.
	 */
	void cancel() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Cancelling...");
		mmBtRunning = false;
		
		closeBtStreams();
		this.interrupt();
	}
	
	/**
	 * Closes the input stream, the output stream and the socket in that order, then clears
	 * mBtConnected so the read loop stops.
	 */
	private void closeBtStreams() {
		closeInStream();
		synchronized (BluetoothService.mBtSocketLock) {
			if (null != mmBtOutStream) {
				try {
					mmBtOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmBtOutStream = null;
			}
		}
		closeBtSocket();
		bluetoothService.mBtConnected = false;
	}
	
	public void closeInStream() {
		synchronized (BluetoothService.mBtSocketLock) {
			if (null != mmBtInStream) {
				try {
					mmBtInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmBtInStream = null;
			}
		}
	}

	// Bluetooth socket close is buggy on API levels 17 to 20: work around it
	private static void cleanClose(BluetoothSocket socket) {
		if (null == socket) {
			return;
		}

		// Only on those levels are the socket's internal mSocket and mPfd released by hand before
		// the normal close(); a failure in that step is logged and close() still runs.
		if ((Build.VERSION.SDK_INT >= 17) && (Build.VERSION.SDK_INT <= 20)) {
			try {
				cleanCloseFix(socket);
			} catch (Exception e) {
				PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception during BluetoothSocket close bug fix: " + e.toString());
			}
		}
		
		try {
			socket.close();
		} catch (Exception e) {
			PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception during BluetoothSocket close: " + e.toString());
		}
	}
	
	/**
	 * Reads the private mSocket and mPfd fields by reflection, shuts down and closes each one that
	 * is present, then nulls the field. Once the fields are nulled, the later socket.close() no
	 * longer has these handles to close.
	 */
	private static void cleanCloseFix(BluetoothSocket socket) throws IOException {
		synchronized (socket) {
			Field mSocketField = null;
			LocalSocket mSocket = null;
			Field mPfdField = null;
			ParcelFileDescriptor mPfd = null;
			
			try {
				mSocketField = socket.getClass().getDeclaredField("mSocket");
				mSocketField.setAccessible(true);
				mSocket = (LocalSocket) mSocketField.get(socket);
			} catch (Exception e) {
				PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception getting mSocket in cleanCloseFix(): " + e.toString());
			}
			if (null != mSocket) {
				mSocket.shutdownInput();
				mSocket.shutdownOutput();
				mSocket.close();
				try {
					mSocketField.set(socket, null);
				} catch (Exception e) {
					PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
				}
			}
			
			try {
				mPfdField = socket.getClass().getDeclaredField("mPfd");
				mPfdField.setAccessible(true);
				mPfd = (ParcelFileDescriptor) mPfdField.get(socket);
			} catch (Exception e) {
				PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception getting mPfd in cleanCloseFix(): " + e.toString());
			}
			if (null != mPfd) {
				mPfd.close();
				try {
					mPfdField.set(socket, null);
				} catch (Exception e) {
					PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
				}
			}
		}
	}
	
	/**
	 * Guarded by mmBtSocketClosed, so repeated calls after a failed connect or a lost link close
	 * the socket only once.
	 */
	private void closeBtSocket() {
		synchronized (BluetoothService.mBtSocketLock) {
			if ((null != mmBtSocket) && (false == mmBtSocketClosed)) {
				cleanClose(mmBtSocket);
				mmBtSocketClosed = true;
			}
		}
	}
}
