package com.bbpos.wisepad;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * This is the main class of the WisePad SDK.
 */
public class WisePadController {
	protected static WisePadController instance;
	private static Context context;
	protected static WisePadControllerListener listener;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	protected static byte commandHeader;
	protected static boolean aborted = false;
	
	private static AudioLink audioController;
	private static BluetoothManager bluetoothManager;
	private static CommandBuffer commandBuffer;
	
	protected static boolean sessionActive = false;
	private static ConnectionMode connectionMode;
	private static boolean initialized = false;
	private static boolean amountPending = false;
	private static String amount = "0";
	private static String cashbackAmount = "0";
	private static String transactionDate = "";
	private static TransactionType transactionType = null;
	protected static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();
	private static CurrencyCharacter[] currencyCharacters = null;
	protected static boolean callbackEnabled = false;
	protected static boolean amountInputEnabled = false;
	
	private static byte[] buffer;
	private static int dataOffset = 0;
	
	protected static boolean stopped = false;
	protected static boolean cancelled = false;
	private static boolean commandInFlight = false;
	
	private String text = "";
	private static int[] values;
	
	/**
	 * Defines the device connection mode.
	 * 
	 *
	 */
	public enum ConnectionMode {
		NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4, SERIAL, USB
	};
	
	/**
	 * Defines the battery status detected by device.
	 * 
	 */
	public enum BatteryStatus {
		/**
		 * Low battery status in device detected
		 */
		LOW, 
		/**
		 * Critically low battery status in device detected
		 */
		CRITICALLY_LOW 
	};
	
	/**
	 * Defines the check card result detected by device.
	 * 
	 */
	public enum CheckCardResult {
		/**
		 * No card input result.
		 */
		NONE, 
		/**
		 * ICC card detected.
		 */
		ICC, 
		/**
		 * NOT ICC card detected.
		 */
		NOT_ICC, 
		/**
		 * Bad magstripe swipe detected.
		 */
		BAD_SWIPE, 
		/**
		 * Magstripe reader card detected.
		 */
		MCR, 
		/**
		 * Magstripe reader device detected, but head is failed.
		 */
		MAG_HEAD_FAIL, 
		/**
		 * No response.
		 */
		NO_RESPONSE, 
		/**
		 * Track 2 swipe card is detected.
		 */
		@Deprecated TRACK2_ONLY, 
		/**
		 * User need to insert card correctly.
		 */
		USE_ICC_CARD, 
		/**
		 * Tap card detected.
		 */
		TAP_CARD_DETECTED, 
		/**
		 * Key error.
		 */
		KEY_ERROR
	};
	
	/**
	 * Defines the EMV start result detected by device.
	 * 
	 * @deprecated
	 *
	 */
	@Deprecated
	public enum StartEmvResult {
		/**
		 * EMV processing is started.
		 */
		SUCCESS, 
		/**
		 * EMV processing failed to start.
		 */
		FAIL
	};

	/**
	 * Defines the types of transaction.
	 * 
	 */
	public enum TransactionType {
		/**
		 * Types of transaction dealing with goods
		 */
		GOODS, 
		/**
		 * Types of transaction dealing with services
		 * 
		 */
		SERVICES, 
		/**
		 * Types of transaction involving cashback
		 * 
		 */
		CASHBACK, 
		/**
		 * Types of inquiry transaction
		 * 
		 */
		INQUIRY,
		/**
		 * Types of transfer transaction
		 * 
		 */
		TRANSFER,
		/**
		 * Types of transaction with pay to account
		 * 
		 */
		PAYMENT,
		/**
		 * Types of transaction with refund
		 * 
		 */
		REFUND,
		/**
		 * Types of void transaction
		 * 
		 */
		VOID,
		/**
		 * Types of transaction reversal
		 * 
		 */
		REVERSAL
	};
	
	/**
	 * Defines the session error detected by the device.
	 * 
	 */
	public enum SessionError {
		/**
		 * Session is invalid because firmware version is not supported.
		 */
		SessionError_FirmwareNotSupported, 
		/**
		 * Session is invalid. 
		 */
		SessionError_InvalidSession, 
		/**
		 * Vendor token is invalid.
		 */
		SessionError_InvalidVendorToken, 
		/**
		 * Session is not initialized.
		 */
		SessionError_SessionNotInitialized
	};
	
	/**
	 * Restores the defaults that sendTransaction reads: both amounts "0", no date and no type.
	 */
	protected static void resetTransactionState() {
		amount = "0";
		cashbackAmount = "0";
		transactionType = null;
		transactionDate = "";
	}

	/**
	 * Routes a device response by status. Most statuses are reported to the listener first and
	 * then passed to the active link's handleResponse. Nothing is processed while initialized is
	 * true.
	 */
	protected final void onPacketReceived(Response responseData) {
		// Cleared on every response, so it stays set only until the next response arrives.
		aborted = false;
		if (initialized) {
			return;
		}
		// Statuses -16 and -14 abort the command on the active link without passing the response
		// on.
		if (responseData.getStatus() == -16 || responseData.getStatus() == -14) { // aborted
			aborted = true;
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.abortCommand();
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.abortCommand();
			}
		}
		else if (responseData.getStatus() == -15) { // command not available
			// A "not available" reply is only acted on when it answers the command the link is
			// currently waiting for. Stale replies are dropped.
			if (connectionMode == ConnectionMode.AUDIO) {
				if (audioController.getCurrentCommandCode() == responseData.getCommandCode()) {
					// 0x7e and 0x5c report a failed result through their own callbacks rather than
					// a generic error.
					if (responseData.getCommandCode() == (byte)0x7e) {
						notifyCancelCheckCardResult(false);
					} else if (responseData.getCommandCode() == (byte)0x5c) {
						// Which callback gets the result depends on amountInputEnabled, the
						// setting at the time the reply is handled.
						if (amountInputEnabled) {
							dispatchEnableInputAmountResult(false);
						} else {
							dispatchDisableInputAmountResult(false);
						}
					} else {
						notifyError(Error.CMD_NOT_AVAILABLE, "");
					}
					audioController.handleResponse(responseData);
				}
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				if (bluetoothManager.getCurrentCommandCode() == responseData.getCommandCode()) {
					if (responseData.getCommandCode() == (byte)0x7e) {
						notifyCancelCheckCardResult(false);
					} else if (responseData.getCommandCode() == (byte)0x5c) {
						if (amountInputEnabled) {
							dispatchEnableInputAmountResult(false);
						} else {
							dispatchDisableInputAmountResult(false);
						}
					} else if (responseData.getCommandCode() == 0x50) {
						if (getConnectionMode() == ConnectionMode.BLUETOOTH_2) {
							notifyBluetoothV2Connected(BluetoothManager.connectedDevice);

						} else if (getConnectionMode() == ConnectionMode.BLUETOOTH_4) {
							notifyBluetoothV4Connected(BluetoothManager.connectedDevice);
						}
						
					} else {
						notifyError(Error.CMD_NOT_AVAILABLE, "");
					}
					bluetoothManager.handleResponse(responseData);
				}
			}
		} else if (responseData.getStatus() == -13) { // response timeout
			notifyError(Error.TIMEOUT, "");
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -12) {
		} else if (responseData.getStatus() == -11) { // low battery
			// On low battery the command's own result is still delivered as a success before the
			// battery warning is raised.
			if (responseData.getCommandCode() == (byte)0x7e) {
				notifyCancelCheckCardResult(true);
			} else if (responseData.getCommandCode() == (byte)0x5c) {
				if (amountInputEnabled) {
					dispatchEnableInputAmountResult(true);
				} else {
					dispatchDisableInputAmountResult(true);
				}
			} else if (responseData.getCommandCode() == (byte)0x68) {
				// A firmware chunk that was accepted with a low-battery status still moves the
				// upload on to the next chunk.
				sendNextFirmwareChunk();
			}
			notifyBatteryLow(BatteryStatus.LOW);
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -10) { // critical low battery
			WisePadController.this.notifyBatteryLow(BatteryStatus.CRITICALLY_LOW);
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -9) { // device busy
			notifyError(Error.DEVICE_BUSY, "");
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -8) {
			notifySessionError(SessionError.SessionError_InvalidSession, "");
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -7) {
			notifySessionError(SessionError.SessionError_InvalidSession, "");
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else {
			// Any status not matched above counts as success for the command that was answered.
			if (responseData.getCommandCode() == (byte)0x7e) {
				notifyCancelCheckCardResult(true);
			} else if (responseData.getCommandCode() == (byte)0x5c) {
				if (amountInputEnabled) {
					dispatchEnableInputAmountResult(true);
				} else {
					dispatchDisableInputAmountResult(true);
				}
			} else if (responseData.getCommandCode() == (byte)0x68) {
				// Each accepted 0x68 chunk sends the next one, so the upload runs one chunk per
				// response.
				sendNextFirmwareChunk();
			}
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		}
	}
	
	/**
	 * Builds the 0x04 transaction payload: a 6-byte amount, a 6-byte cashback amount, the date
	 * bytes, then one byte for the transaction type.
	 */
	private void sendTransaction() {
		String amountString = amount;
		String cashbackAmountString = cashbackAmount;
		String transactionDateString = transactionDate;
		TransactionType transactionTypeEnum = transactionType;
		
		// The exponent is 2 unless currencyDecimals has an entry for the looked-up key.
		int currencyExponent = 2;
		if (currencyDecimals.containsKey(transactionDateString)) {
			currencyExponent = currencyDecimals.get(transactionDateString);
		}
		int decimalIndex1 = amountString.indexOf(".");
		String amount_integer = "";
		String amount_decimal = "";
		if (decimalIndex1 != -1) {
			amount_integer = amountString.substring(0, decimalIndex1);
			amount_decimal = amountString.substring(decimalIndex1 + 1);
		} else {
			amount_integer = amountString;
		}
		// The integer part is padded to 12 - exponent digits and the fraction to exponent digits,
		// 12 digits in all. For example, with "12.5" and exponent 2 this gives "0000000012" +
		// "50", which hexToBytes packs into the 6 bytes 00 00 00 00 12 50.
		while (amount_integer.length() < 12 - currencyExponent) {
			amount_integer = "0" + amount_integer;
		}
		// Only short fractions are padded. A fraction longer than the exponent is kept as it is.
		while (amount_decimal.length() < currencyExponent) {
			amount_decimal += "0";
		}
		byte[] amountBytes = ByteUtils.hexToBytes(amount_integer + amount_decimal);
		
		// The cashback amount is padded the same way as the amount.
		int decimalIndex2 = cashbackAmountString.indexOf(".");
		String cashbackAmount_integer = "";
		String cashbackAmount_decimal = "";
		if (decimalIndex2 != -1) {
			cashbackAmount_integer = cashbackAmountString.substring(0, decimalIndex2);
			cashbackAmount_decimal = cashbackAmountString.substring(decimalIndex2 + 1);
		} else {
			cashbackAmount_integer = cashbackAmountString;
		}
		while (cashbackAmount_integer.length() < 12 - currencyExponent) {
			cashbackAmount_integer = "0" + cashbackAmount_integer;
		}
		while (cashbackAmount_decimal.length() < currencyExponent) {
			cashbackAmount_decimal += "0";
		}
		byte[] cashbackAmountBytes = ByteUtils.hexToBytes(cashbackAmount_integer + cashbackAmount_decimal);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] transactionDateBytes = ByteUtils.hexToBytes(transactionDateString);
		// Apart from the amounts for INQUIRY, the types differ only in the final type byte.
		if (transactionTypeEnum == TransactionType.GOODS) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x04);
			
		} else if (transactionTypeEnum == TransactionType.SERVICES) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x08);
			
		} else if (transactionTypeEnum == TransactionType.CASHBACK) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x02);
			
		} else if (transactionTypeEnum == TransactionType.INQUIRY) {
			// INQUIRY sends two all-zero 6-byte amounts whatever amount and cashback were set.
			baos.write(new byte[6], 0, 6);
			baos.write(new byte[6], 0, 6);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x06);
			
		} else if (transactionTypeEnum == TransactionType.TRANSFER) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x10);
			
		} else if (transactionTypeEnum == TransactionType.PAYMENT) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x12);
			
		} else if (transactionTypeEnum == TransactionType.REFUND) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x14);
			
		} else if (transactionTypeEnum == TransactionType.VOID) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x5a);
			
		} else if (transactionTypeEnum == TransactionType.REVERSAL) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(transactionDateBytes, 0, transactionDateBytes.length);
			baos.write(0x5b);
			
		}
		// The currency block is appended only when callbacks are enabled and currency characters
		// were set. It holds the exponent, a count, then each character's bytes from
		// CurrencyCodes.codeTable.
		if (callbackEnabled && currencyCharacters != null) {
			baos.write((byte)currencyExponent);
			baos.write((byte)currencyCharacters.length);
			for (int i = 0; i < currencyCharacters.length; i++) {
				byte[] currencyBytes = CurrencyCodes.codeTable.get(currencyCharacters[i]);
				baos.write(currencyBytes, 0, currencyBytes.length);
			}
		}
		send(new Command((byte)0x04, baos.toByteArray()));
		// Clearing the pending flag and the transaction fields after sending means each set of
		// values is sent once.
		amountPending = false;
		resetTransactionState();
	}
	
	private static byte[] buffer2;
	private static final int chunkSize2 = 240;
	/**
	 * Sends the next 240-byte slice of buffer2 as a 0x68 command. dataOffset counts the chunks
	 * already sent. For example, a 500-byte buffer goes as 240, 240 and 20 bytes, with a total of
	 * ceil(500/240) = 3.
	 */
	private void sendNextFirmwareChunk() {
		int length = chunkSize2;
		// The last chunk is cut to the bytes that remain.
		if (dataOffset * chunkSize2 + chunkSize2 > buffer2.length) {
			length = buffer2.length - dataOffset * chunkSize2;
		}
		// Nothing is left to send once dataOffset covers the whole buffer.
		if (length <= 0) {
			return;
		}
		final byte[] sendingBuffer = new byte[length];
		System.arraycopy(buffer2, dataOffset * chunkSize2, sendingBuffer, 0, length);
		new Thread(new Runnable() {
			public void run() {
				// While a session is active, the chunk is reported as not available and is never
				// sent.
				if (sessionActive) {
					notifyError(Error.CMD_NOT_AVAILABLE, "");
					return;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write((byte)commandHeader);
				baos.write((int)(Math.ceil((double)buffer2.length / (double)chunkSize2)));
				// The increment happens before the write, so chunk indices on the wire start at 1.
				dataOffset++;
				baos.write((int)dataOffset);
				baos.write(sendingBuffer, 0, sendingBuffer.length);
				commandBuffer.reset();
				if (!WisePadController.this.send(new Command((byte)0x68, baos.toByteArray()))) {
					notifyError(Error.DEVICE_BUSY, "");
				}
			}
		}).start();
	}
	
	private static final int chunkSize = 240;
	private static final int chunkSizeForBLE = 80;
	/**
	 * Same chunk scheme as sendNextFirmwareChunk, but for buffer and command 0x42. It also shares
	 * dataOffset, so only one of the two transfers can run at a time.
	 */
	protected final void sendNextUpdateChunk() {
		int chunkSizeTemp = chunkSize;
		// BLE links get 80-byte chunks instead of 240. The total chunk count is worked out from
		// the same block size.
		if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			chunkSizeTemp = chunkSizeForBLE;
		}
		final int blockSize = chunkSizeTemp;
		int length = blockSize;
		if (dataOffset * blockSize + blockSize > buffer.length) {
			length = buffer.length - dataOffset * blockSize;
		}
		if (length <= 0) {
			return;
		}
		final byte[] sendingBuffer = new byte[length];
		System.arraycopy(buffer, dataOffset * blockSize, sendingBuffer, 0, length);
		// Unlike the firmware path, the command buffer is reset here on the calling thread, before
		// the send thread starts.
		commandBuffer.reset();
		final int chunkLength = length;
		new Thread(new Runnable() {
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write((byte)commandHeader);
				baos.write((int)(Math.ceil((double)buffer.length / (double)blockSize)));
				dataOffset++;
				baos.write(dataOffset);
				baos.write(sendingBuffer, 0, chunkLength);
				if (!WisePadController.this.send(new Command((byte)0x42, baos.toByteArray()))) {
					notifyError(Error.DEVICE_BUSY, "");
				}
			}
		}).start();
	}
	
	/**
	 * Every packet goes to the command buffer. The active link's command is finished first when
	 * the packet answers a different command or carries status 0.
	 */
	protected static void receivePacket(Command packet) {
		if (initialized) {
			return;
		}
		if (commandBuffer.getCurrentCommandCode() != packet.getCommandCode() || packet.getStatus() == 0) {
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.finishCommand();
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.finishCommand();
			}
		}
		commandBuffer.handlePacket(packet);
	}
	
	// Compares two byte arrays as unsigned values, byte by byte
	private static int compareBytes(byte[] first, byte[] second) {
		if (first == null) {
			return -1;
		}
		for (int i = 0; i < first.length; i++) {
			if ((first[i] & 0xff) > (second[i] & 0xff)) {
				return 1;
			}
			if ((first[i] & 0xff) < (second[i] & 0xff)) {
				return -1;
			}
		}
		return 0;
	}
	
	protected static void notifyBluetoothV2Detected() {
		Log.d("[WisePadController] [onBTv2Detected]");
	
	}
	
	protected final void notifyBluetoothV2DeviceListRefresh(final List<BluetoothDevice> foundDevices) {
		Log.d("[WisePadController] [onBTv2DeviceListRefresh] foundDevices : " + foundDevices);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnScanResults(foundDevices);
			}
		});
	}

	protected final void notifyBluetoothV2Connected(final BluetoothDevice bluetoothDevice) {
		Log.d("[WisePadController] [onBTv2Connected] bluetoothDevice : " + bluetoothDevice);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConnected(bluetoothDevice);
			}
		});
	}
	
	protected final void notifyBluetoothV2Disconnected() {
		Log.d("[WisePadController] [onBTv2Disconnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					// The OTA notification is posted ahead of onDisconnected, and anything it
					// throws is discarded so the disconnect still goes through.
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Bluetooth disconnected");
				} catch (Throwable t) {}
			}
		});
		
		// State is cleared before onDisconnected is posted, so the listener already sees NONE and
		// no transaction.
		sessionActive = false;
		connectionMode = ConnectionMode.NONE;
		resetTransactionState();
		resetState2();
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onDisconnected();
			}
		});
	}

	protected final void notifyBluetoothV2ScanTimeout() {
		Log.d("[WisePadController] [onBTv2ScanTimeout]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onScanTimeout();
			}
		});
	}
	
	protected final void notifyBluetoothV4DeviceListRefresh(final List<BluetoothDevice> foundDevices) {
		Log.d("[WisePadController] [onBTv4DeviceListRefresh] foundDevices : " + foundDevices);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnScanResults(foundDevices);
			}
		});
	}

	protected final void notifyBluetoothV4Connected(final BluetoothDevice bluetoothDevice) {
		Log.d("[WisePadController] [onBTv4Connected] bluetoothDevice : " + bluetoothDevice);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConnected(bluetoothDevice);
			}
		});
	}

	protected final void notifyBluetoothV4Disconnected() {
		Log.d("[WisePadController] [onBTv4Disconnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "BLE disconnected");
				} catch (Throwable t) {}
			}
		});
		
		sessionActive = false;
		connectionMode = ConnectionMode.NONE;
		resetTransactionState();
		resetState2();
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onDisconnected();
			}
		});
	}

	protected final void notifyBluetoothV4ScanTimeout() {
		Log.d("[WisePadController] [onBTv4ScanTimeout]");
		
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifySerialConnected() {
		Log.d("[WisePadController] [onSerialConnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				// Only listeners that also implement SerialListener hear about serial connection
				// changes.
				if (listener instanceof SerialListener) {
					((SerialListener)listener).onSerialConnected();
				}
			}
		});
	}
	
	protected final void notifySerialDisconnected() {
		Log.d("[WisePadController] [onSerialDisconnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Serial disconnected");
				} catch (Throwable t) {}
			}
		});
		
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener instanceof SerialListener) {
					((SerialListener)listener).onSerialDisconnected();
				}
			}
		});
	}
	
	protected final void notifyUsbConnected() {
		Log.d("[WisePadController] [onUsbConnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}
	
	protected final void notifyUsbDisconnected() {
		Log.d("[WisePadController] [onUsbDisconnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "USB disconnected");
				} catch (Throwable t) {}
			}
		});
		
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyCheckCardResult(final CheckCardResult result) {
		Log.d("[WisePadController] [onReturnCheckCardResult] cardStatus : " + result);
		
		notifyCheckCardResultWithData(result, null);
	}

	protected final void notifyCheckCardResultWithData(final CheckCardResult result, final Hashtable<String, String> decodeData) {
		Log.d("[WisePadController] [onReturnCheckCardResult] cardStatus : " + result);
		// Only the keys are logged, the values hold card data
		Log.d("[WisePadController] [onReturnCheckCardResult] decodeData : " + (decodeData == null ? null : decodeData.keySet()));
		
		// Every listener callback is posted to the main looper, so listeners run on the UI thread.
		mainHandler.post(new Runnable() {
			public void run() {
				// ICC and MCR results are delayed 100 ms on the main thread before the listener is
				// called.
				if (result == CheckCardResult.ICC) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {}
				} else if (result == CheckCardResult.MCR) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {}
				}
				
				listener.onReturnCheckCardResult(result, decodeData);
			}
		});
	}
	
	protected final void notifyCancelCheckCardResult(final boolean isSuccess) {
		Log.d("[WisePadController] [onReturnCancelCheckCardResult] isSuccess : " + isSuccess);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnCancelCheckCardResult(isSuccess);
			}
		});
	}
	
	protected final void notifyStartEmvResult(final StartEmvResult result) {
		Log.d("[WisePadController] [onReturnStartEmvResult] result : " + result);
		
		notifyStartEmvResultWithKsn(result, "");
	}
	
	protected final void notifyStartEmvResultWithKsn(final StartEmvResult result, final String ksn) {
		Log.d("[WisePadController] [onReturnStartEmvResult] result : " + result + ", ksn : " + ksn);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnStartEmvResult(result, ksn);
			}
		});
	}
	
	protected final void notifyDeviceInfo(final Hashtable<String, String> deviceInfoTable) {
		Log.d("[WisePadController] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfoTable);
		// While commandInFlight is set, the table goes to the OTA controller with an added
		// isNewProtocol entry, and the listener does not get it. Any failure in that path is
		// reported as UNKNOWN.
		if (commandInFlight) {
			try {
				deviceInfoTable.put("isNewProtocol", sessionActive + "");
				BBDeviceOTAController.getInstance(null, null).internalFunction2(deviceInfoTable);
			} catch (Throwable t) {
				notifyError(Error.UNKNOWN, "");
			}
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onReturnDeviceInfo(deviceInfoTable);
				}
			});
		}
	}
	
	protected final void notifyEmvTransactionLog(final String[] transactionLogs) {
		Log.d("[WisePadController] [onReturnEmvTransactionLog] transactionLogs : " + transactionLogs);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnEmvTransactionLog(transactionLogs);
			}
		});
	}
	
	protected final void notifyEmvLoadLog(final String[] loadLogs) {
		Log.d("[WisePadController] [onReturnEmvLoadLog] loadLogs : " + loadLogs);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnEmvLoadLog(loadLogs);
			}
		});
	}

}
