/*
 * Acts as a localhost TCP bridge on port 5184, serving one client at a time. It forwards each
 * block it reads to the service's update handler as message 4919 and reports a closed or failed
 * client as 4920. BluetoothThread starts it after connecting and waits until it counts the service
 * latch down after binding. write() sends data back to the current client under mIpOutStreamLock,
 * and cancel() ends the loop.
 */
package com.alnolix.pclservice;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class IpThread extends Thread {
	private final BluetoothService bluetoothService;
	
	private ServerSocket mmIpServerSocket; 
	private Socket mmIpSocket;
	private InputStream mmIpInStream;
	private OutputStream mmIpOutStream;
	/**
	 * volatile because cancel() clears it from another thread.
	 */
	private volatile boolean mmIpRunning; 
	
	public IpThread(BluetoothService bluetoothService) {
		this.bluetoothService = bluetoothService;
		
		mmIpServerSocket = null; 
		mmIpSocket = null;
		mmIpInStream = null;
		mmIpOutStream = null;
	}
	
	public void run() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Started");
				
		try { 
			mmIpServerSocket = new ServerSocket(); 
			// Address reuse is set before bind so the port can be bound again after a reconnect
			// while the old connection is still closing.
			mmIpServerSocket.setReuseAddress(true);
			mmIpServerSocket.bind(new InetSocketAddress("localhost", 5184)); 
		} catch (IOException e) { 
			PclService.PclLog.w("PCLSERVICELIB_1.9.23", "IpThread: new ServerSocket failed");
			// On bind failure the thread ends here without entering the loop.
			return; 
		} 

		// Counted down only after the bind succeeds, so the port is listening by the time
		// BluetoothThread goes on.
		bluetoothService.mLatch.countDown();
		mmIpRunning = true;
		
		//Listens to the port and accept connection
		while (mmIpRunning) { 
			byte[] inbuf = new byte[8192];
			int len;
			
			// A new client is accepted only when none is attached; closeIpStreams() nulls
			// mmIpSocket after a disconnect, which reopens this path.
			if ((null == mmIpSocket) && (null != mmIpServerSocket)) { 
				try { 
					mmIpSocket = mmIpServerSocket.accept(); 
				} catch (IOException e) { 
					// Sleep before trying to accept again
					e.printStackTrace();
					try {
						// After cancel() closes the server socket, accept() throws and the sleep
						// follows; the server socket is then null, so the next pass skips accept
						// and the loop ends because mmIpRunning is false.
						this.sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Interrupted");
						break;
					}
				} 

				if (null != mmIpSocket) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Connection accepted");
					try {
						mmIpInStream = mmIpSocket.getInputStream();
						mmIpOutStream = mmIpSocket.getOutputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
				
			if (null != mmIpInStream)
			{
				try {
					len = mmIpInStream.read(inbuf);

					if (len == -1) {
						PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: End of stream");
						// Clearing the client lets the next pass accept a new one, while the 4920
						// message tells the handler the client is gone.
						closeIpStreams();
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					} else {
						// Data read in buffer: send it to the update handler
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4919, len, -1, inbuf);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
				} catch (IOException e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: IOException(read)");
					closeIpStreams();
					Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
					bluetoothService.mUpdateHandler.dispatchMessage(msg);
				}
			}
		}

		clean();
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Ended");
	}

	/**
	 * Closing the client socket also closes its streams; the server socket is closed here unless
	 * cancel() already did so.
	 */
	private void clean() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", String.format("IpThread: clean"));
		
		if (null != mmIpSocket) {
			try {
				mmIpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpSocket = null;
		}
		
		if (null != mmIpServerSocket) {
			try {
				mmIpServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpServerSocket = null;
		}
	}
	
	/**
	 * Bytes are dropped when no client is attached; the lock keeps closeIpStreams() from closing
	 * the output stream during a write.
	 */
	public void write(byte[] buffer, int len) {
		synchronized (BluetoothService.mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.write(buffer, 0, len);
				} catch (IOException e) {
					// Exception on write
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: write IOException");
				}
			}
		}
	}
	
	public void cancel() {
		mmIpRunning = false;
		
		// If no client has connected yet, stop waiting for a connection
		if (null != mmIpServerSocket) {
			try {
				mmIpServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpServerSocket = null;
		}

		// Closing the input stream makes a blocked read throw, so the loop can see mmIpRunning is
		// false.
		if (null != mmIpInStream) {
			try {
				mmIpInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		this.interrupt();
	}
	
	/**
	 * Closes input, output and socket; only the output stream is guarded, since write() is the
	 * only other user of it.
	 */
	private void closeIpStreams() {
		if (mmIpInStream != null) {
			try {
				mmIpInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpInStream = null;
		}
		synchronized(BluetoothService.mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmIpOutStream = null;
			}
		}
		if (mmIpSocket != null) {
			try {
				mmIpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpSocket = null;
		}
	}
}
