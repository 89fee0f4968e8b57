package com.bbpos.wisepad;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import java.util.Hashtable;
import unnamed.PipeReader;
import unnamed.PosTerminal;

public class WisePadController {

	protected static WisePadController instance;
	/**
	 * Callbacks are posted through this handler so they run on the main thread, whichever thread
	 * called.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static int savedVolume = 0;
    /**
     * The release calls in disconnect are only made while this is true.
     */
    protected static boolean sessionActive = false;

	/**
	 * An instance of <code>AudioLink</code> class
	 */
	private static AudioLink audioController;
	
	/**
	 * An instance of <code>AudioSignalReceiver</code> class
	 */
	private static AudioSignalReceiver audioController2;
	
	private static BluetoothManager bluetoothManager;
	private static Context context;
	/**
	 * All connection methods branch on this shared static. A new link (audio, Bluetooth) may only
	 * start from NONE, and each stop or disconnect path puts it back to NONE.
	 */
	private static ConnectionMode connectionMode;
	
	/**
	 * An instance of <code>PosTerminal</code> class
	 */
	protected static PosTerminal activeConnection;
	
	private static HeadsetPlugReceiver audioState;

    /**
     * Connection mode types.
     * 
     */
    public enum ConnectionMode {
    	NONE,
		/**
		 * Audio
		 */
    	AUDIO,
    	/**
    	 * Bluetooth 2
    	 */
    	BLUETOOTH_2,
    	/**
    	 * Bluetooth 4 (LE)
    	 */
    	BLUETOOTH_4,
		/**
		 * USB Serial Port
		 */
    	SERIAL,
		/**
		 * USB
		 */
    	USB,
    }
    
	/**
	 * To get the corresponding data in barcode format, based on the input data string to be conversed, the height of the barcode
	 * and the barcode encoding type.
	 * 
	 * @param barcodeConfigParams contains the barcode configuration params data
	 * @return byte array of the corresponding data converted from the input params to the barcode format
	 */
	public static byte[] getBarcodeCommand(Hashtable<String, String> barcodeConfigParams) {
		// Every rejection path returns null: a missing key, empty data, an unparsable number, a
		// character outside the symbology's table, or an over-long pattern. A barcodeType other
		// than "39" or "128" also falls through to null.
		byte[] buffer = null;
		
		String dataStr = barcodeConfigParams.get("barcodeDataString");
		String widthStr = barcodeConfigParams.get("barcodeHeight");
		String type = barcodeConfigParams.get("barcodeType");
		if (dataStr == null || widthStr == null || type == null) {
			return buffer;
		}
		if (dataStr.equals("")) {
			return buffer;
		}
		
		int width = 0;
		try {
			// The "barcodeHeight" entry is what gets passed to toBarcodeCommand as its second
			// argument. Negative or zero values are not rejected here.
			width = Integer.parseInt(widthStr);
		} catch (Exception e) {
			return buffer;
		}
		
		if (type.equals("39")) {
			// This is the Code 39 start/stop pattern from the stop line further down, followed by
			// one "0" gap. The start character is therefore separated from the first data
			// character the same way data characters are separated from each other.
			String temp = "1001011011010";
			for (int i=0; i<dataStr.length(); i++) {
				char temp2 = dataStr.charAt(i);
				if (!ModelMapper.code39CharIndexes.containsKey(temp2)) {
					return buffer;
				}
				int temp3 = ModelMapper.code39CharIndexes.get(temp2);
				temp = temp + ModelMapper.code39Patterns[temp3] + "0";
			}
			// The stop pattern follows the last character's trailing "0", so it needs no gap of
			// its own.
			temp = temp + "100101101101";
			// Any pattern longer than 384 modules is rejected with null instead of being
			// truncated.
			if (temp.length() > 384) {
				return buffer;
			}
			buffer = DataConverter.toBarcodeCommand(temp, width);
		} else if (type.equals("128")) {
			String temp = "11010010000";
			// 104 is the Code 128 start code B value. It enters the checksum once, unweighted,
			// matching the start pattern on the line above.
			int checkData = 104;
			for (int i=0; i<dataStr.length(); i++) {
				char temp2 = dataStr.charAt(i);
				if (!ModelMapper.code128CharIndexes.containsKey(temp2)) {
					return buffer;
				}
				int temp3 = ModelMapper.code128CharIndexes.get(temp2);
				// Code 128 symbols carry no separator between them, unlike the Code 39 branch,
				// which appends a "0" after each character.
				temp = temp + ModelMapper.code128Patterns[temp3];
				checkData = checkData + temp3*(i+1);
			}
			// The check value is the start weight plus each symbol value times its 1-based
			// position, taken mod 103. For example, symbol values 33 and 34 give (104 + 33*1 +
			// 34*2) % 103 = 205 % 103 = 102.
			checkData = checkData%103;
			temp = temp + ModelMapper.code128Patterns[checkData];
			temp = temp + "1100011101011";
			if (temp.length() > 384) {
				return buffer;
			}
			buffer = DataConverter.toBarcodeCommand(temp, width);
		}
		
		return buffer;
	}
	
	/**
	 * To encode the string with unicode encoding in byte array.
	 * 
	 * @param stringToEncodeWithUnicode the string to be encoded with unicode type encoding
	 * @return byte array that embeds the original unicode encoded string along with some command header data
	 */
	public static byte[] getUnicodeCommand(String stringToEncodeWithUnicode) {
		byte[] buffer = null;

		if (stringToEncodeWithUnicode == null) {
			// A null string yields an empty array, not null. An empty string yields only the
			// 4-byte header with length 0.
			return new byte[0];
		}
		
		byte[] temp = new byte[stringToEncodeWithUnicode.length()<<1];
		for (int i=0; i<stringToEncodeWithUnicode.length(); i++) {
			char c = stringToEncodeWithUnicode.charAt(i);
			// Each UTF-16 char is written high byte first, so a surrogate pair becomes four bytes.
			// "AB" becomes 00 41 00 42.
			temp[i<<1] = (byte)(c >> 8);
			temp[(i<<1)+1] = (byte)(c);
		}
		buffer = new byte[temp.length+4];
		buffer[0] = 0x1C;
		buffer[1] = 0x55;
		// The payload length is stored low byte first, after the 0x1C 0x55 header. "AB" gives 1C
		// 55 04 00 followed by the 4 payload bytes, 8 bytes in all. Only 16 bits are kept, so a
		// payload over 65535 bytes wraps.
		buffer[2] = (byte)temp.length;
		buffer[3] = (byte)(temp.length>>8);
		System.arraycopy(temp, 0, buffer, 4, temp.length);
		
		return buffer;
	}
	
	private static byte[] buffer2 = null;
	private static int[] intBuffer;

	/**
	 * Start the audio link controller.
	 * 
	 */
	public void startAudio() {
		Logger.log("[WisePadController] [startAudio]");
		if (connectionMode == ConnectionMode.NONE) {
			try {
				audioController = new AudioLink(WisePadController.this);
				audioController2 = new AudioSignalReceiver(WisePadController.this);
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		        // The music stream volume is saved here so stopAudio can put it back after the
		        // audio link is released.
		        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				IntentFilter mIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
			
		    	audioState = new HeadsetPlugReceiver(WisePadController.this, (byte)0);
				context.registerReceiver(audioState, mIntentFilter);
				
				audioController2.start();
				// The mode becomes AUDIO only after every step above succeeded. An exception
				// leaves it unchanged and is reported as FAIL_TO_START_AUDIO.
				connectionMode = ConnectionMode.AUDIO;
			} catch(Exception e) {
				notifyError(Error.FAIL_TO_START_AUDIO, "");
			}
		} else if (connectionMode == ConnectionMode.AUDIO) {			
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	/**
	 * Stop the running audio link controller.
	 * 
	 */
	public void stopAudio() {
		Logger.log("[WisePadController] [stopAudio]");
		if (connectionMode == ConnectionMode.AUDIO) {
			audioController.release();
	
			audioController2.stop();
	
			try{
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. That exception is swallowed so the volume restore and mode reset
				// below still run.
				context.unregisterReceiver(audioState);
			}catch(Exception e){
				
			}
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	        // Flag 0 restores the volume without showing the system volume UI.
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	        connectionMode = ConnectionMode.NONE;
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.NONE) {
			notifyError(Error.COMM_LINK_UNINITIALIZED, "");
		}
	}
	
	/**
	 * Sets vendor ID and product ID of USB.
	 * 
	 * @param vendorId vendor id
	 * @param productId product id
	 */
	public static void setUsbVendorAndProductId(int vendorId, int productId) {
		Logger.log("[WisePadController] [setUsbVendorAndProductId] inputVendorId : " + vendorId + ", inputProductId : " + productId);
		PosTerminal.setUsbVendorAndProductId(vendorId, productId);
	}
    
    /**
	 * Start scanning Bluetooth devices around.
	 * 
	 * @param deviceNamePrefix filters the device name to listen to based on the prefixes in device name
	 * @param scanTimeout set the maximum scanning time to wait for scanned devices found
	 */
	public void startScan(String[] deviceNamePrefix, int scanTimeout) {
		Logger.log("[WisePadController] [startScan] deviceNamePrefix : " + deviceNamePrefix + ", scanTimeout : " + scanTimeout);
		if (connectionMode == ConnectionMode.NONE) {
			if (!hasCoarseLocationPermission()) {
				notifyError(Error.BLUETOOTH_PERMISSION_DENIED, "");
				return;
			}
			if (scanTimeout < 0) {
				// A negative timeout is clamped to 0 and then passed on.
				scanTimeout = 0;
			}
			if (connectionMode == ConnectionMode.NONE) {
				// From NONE the classic scan always starts. The LE scan below additionally starts
				// only on API 18+ devices that report the LE feature, and no error is raised when
				// LE is absent.
				bluetoothManager.startBTv2Scan(deviceNamePrefix, scanTimeout);
			} else if (connectionMode == ConnectionMode.AUDIO) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
				notifyError(Error.BTV2_ALREADY_STARTED, "");
			} else if (connectionMode == ConnectionMode.SERIAL) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else if (connectionMode == ConnectionMode.USB) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			}
			
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (connectionMode == ConnectionMode.NONE) {
					if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						bluetoothManager.startBTv4Scan(deviceNamePrefix, scanTimeout);
					} else {
						notifyError(Error.BTV4_NOT_SUPPORTED, "");
					}
				} else if (connectionMode == ConnectionMode.AUDIO) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
					notifyError(Error.BTV4_ALREADY_STARTED, "");
				} else if (connectionMode == ConnectionMode.SERIAL) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else if (connectionMode == ConnectionMode.USB) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				}
			}			
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	/**
	 * Stop the running Bluetooth scan.
	 * 
	 */
	public void stopScan() {
		Logger.log("[WisePadController] [stopScan]");
		if (connectionMode == ConnectionMode.NONE) {
			// The stopped callback is posted even if no scan was running.
			bluetoothManager.stopBTv2Scan();
			final WisePadController p = WisePadController.this;
			Logger.log("[WisePadController] [onBTv2ScanStopped]");
			mainHandler.post(new Runnable() {
				public void run() {
					p.onBTv2ScanStopped();
				}
			});	
			
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					bluetoothManager.stopBTv4Scan();
					final WisePadController p2 = WisePadController.this;
					Logger.log("[WisePadController] [onBTv4ScanStopped]");
					mainHandler.post(new Runnable() {
						public void run() {
							p2.onBTv4ScanStopped();
						}
					});	
				} else {
					notifyError(Error.BTV4_NOT_SUPPORTED, "");
				}
			}
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	/**
	 * Connect to the Bluetooth device.
	 * 
	 * @param bluetoothDevice Bluetooth device
	 */
	public void connect(BluetoothDevice bluetoothDevice) {
		Logger.log("[WisePadController] [connect] bluetoothDevice : " + bluetoothDevice);
		if (connectionMode == ConnectionMode.NONE) {
			if (!hasCoarseLocationPermission()) {
				notifyError(Error.BLUETOOTH_PERMISSION_DENIED, "");
				return;
			}
			// Both scans are stopped before connecting so that discovery does not compete with the
			// new connection.
			bluetoothManager.stopBTv2Scan();
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				bluetoothManager.stopBTv4Scan();
			}
			
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// The type values are the BluetoothDevice constants: 1 classic, 2 LE, 3 dual.
				// Dual-mode and unknown types go over classic Bluetooth.
				if (bluetoothDevice.getType() == 1) {
					connectBluetoothV2(bluetoothDevice);
				} else if (bluetoothDevice.getType() == 2) {
					// an LE device may have a classic counterpart to connect to instead
					BluetoothDevice classicDevice = bluetoothManager.findClassicDevice(bluetoothDevice);
					// When a classic counterpart exists, it is used and the LE path is skipped
					// entirely.
					if (classicDevice != null) {
						connectBluetoothV2(classicDevice);
						return;
					}
					if (connectionMode == ConnectionMode.NONE) {
						if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
							// The mode is set before connectBTv4 is called, so any call made
							// meanwhile is refused as BLUETOOTH_4.
							connectionMode = ConnectionMode.BLUETOOTH_4;
							bluetoothManager.stopBTv4Scan();
							bluetoothManager.connectBTv4(bluetoothDevice);
						} else {
							notifyError(Error.BTV4_NOT_SUPPORTED, "");
						}
					} else if (connectionMode == ConnectionMode.AUDIO) {
						notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
					} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
						notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
					} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
						notifyError(Error.BTV4_ALREADY_STARTED, "");
					} else if (connectionMode == ConnectionMode.SERIAL) {
						notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
					} else if (connectionMode == ConnectionMode.USB) {
						notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
					}
				} else if (bluetoothDevice.getType() == 3) {
					connectBluetoothV2(bluetoothDevice);
				} else {
					connectBluetoothV2(bluetoothDevice);
				}
			} else {
				connectBluetoothV2(bluetoothDevice);
			}
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.BTV2_ALREADY_STARTED, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	private void connectBluetoothV2(BluetoothDevice bluetoothDevice) {
		if (connectionMode == ConnectionMode.NONE) {
			// The mode is set before the connection attempt, so a second connect call is refused
			// with BTV2_ALREADY_STARTED.
			connectionMode = ConnectionMode.BLUETOOTH_2;
			bluetoothManager.connectBTv2(bluetoothDevice);
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.BTV2_ALREADY_STARTED, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	/**
	 * Connect to the Bluetooth device.
	 * 
	 * @param bluetoothDevice Bluetooth device
	 * @param bluetoothSocket Bluetooth socket
	 */
	public void internalFunction1(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket) {
		// This has the same mode rules as connectBluetoothV2, but uses the socket the caller
		// supplies.
		Logger.logInternal("[WisePadController] [internalFunction1] bluetoothDevice : " + bluetoothDevice + ", bluetoothSocket : " + bluetoothSocket);
		if (connectionMode == ConnectionMode.NONE) {
			connectionMode = ConnectionMode.BLUETOOTH_2;
			bluetoothManager.connectBTv2WithSocket(bluetoothDevice, bluetoothSocket);
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.BTV2_ALREADY_STARTED, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
	
	/**
	 * Disconnect the current Bluetooth connection.
	 * 
	 */
	public void disconnect() {
		Logger.log("[WisePadController] [disconnect]");
		if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			if (connectionMode == ConnectionMode.BLUETOOTH_2) {
				// The active connection's classic side is released before the link is torn down,
				// and only while a session is active.
				if (sessionActive)
					activeConnection.releaseBTv2();
				bluetoothManager.disconnectBTv2(BluetoothManager.NotifyID.NotifyOnBTv2Disconnected);
				connectionMode = ConnectionMode.NONE;
			} else if (connectionMode == ConnectionMode.AUDIO) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else if (connectionMode == ConnectionMode.SERIAL) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else if (connectionMode == ConnectionMode.USB) {
				notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			} else {
				notifyError(Error.COMM_LINK_UNINITIALIZED, "");
			}
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (connectionMode == ConnectionMode.BLUETOOTH_4) {
					if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						// The same order applies as for classic: release the session side first,
						// then disconnect, then reset the mode.
						if (sessionActive)
							activeConnection.releaseBTv4();
						bluetoothManager.disconnectBTv4();
						connectionMode = ConnectionMode.NONE;
					} else {
						notifyError(Error.BTV4_NOT_SUPPORTED, "");
					}
				} else if (connectionMode == ConnectionMode.AUDIO) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else if (connectionMode == ConnectionMode.SERIAL) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else if (connectionMode == ConnectionMode.USB) {
					notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
				} else {
					notifyError(Error.COMM_LINK_UNINITIALIZED, "");
				}
			}
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else {
			notifyError(Error.COMM_LINK_UNINITIALIZED, "");
		}
	}
	
	/**
	 * Connect to the Bluetooth device.
	 * 
	 * @param bluetoothGatt Bluetooth gatt
	 * @param bluetoothGattCharacteristic Bluetooth gatt characteristic
	 * @param myPipedInputStream PipeReader object
	 * @param lock lock object
	 */
	public void internalFunction2(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, PipeReader myPipedInputStream, Object lock) {
		Logger.logInternal("[WisePadController] [internalFunction2] bluetoothGatt : " + bluetoothGatt + ", bluetoothGattCharacteristic : " + bluetoothGattCharacteristic + ", myPipedInputStream : " + myPipedInputStream + ", lock : " + lock);
		if (connectionMode == ConnectionMode.NONE) {
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				connectionMode = ConnectionMode.BLUETOOTH_4;
				// The caller's GATT objects, pipe and lock are handed to the manager. The mode
				// switches to BLUETOOTH_4 only when LE is supported.
				bluetoothManager.connectBTv4WithGatt(bluetoothGatt, bluetoothGattCharacteristic, myPipedInputStream, lock);
			} else {
				notifyError(Error.BTV4_NOT_SUPPORTED, "");
			}
		} else if (connectionMode == ConnectionMode.AUDIO) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_2) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			notifyError(Error.BTV4_ALREADY_STARTED, "");
		} else if (connectionMode == ConnectionMode.SERIAL) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		} else if (connectionMode == ConnectionMode.USB) {
			notifyError(Error.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}
}
