package com.bbpos.wisepad;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.regex.Pattern;

import unnamed.PosTerminal;

/**
 * Every field is static, so all callers share one device state whichever reference they hold. Each
 * command method follows the same order. An active session delegates to activeConnection.
 * Otherwise, in audio mode with no device detected, only onAudioDeviceNotFound is posted.
 * Otherwise a command is built and sent, and a false from send is reported as DEVICE_BUSY.
 */
public class WisePadController {
	public enum SessionError {
		SessionError_FirmwareNotSupported,
		SessionError_InvalidSession,
		SessionError_InvalidVendorToken,
		SessionError_SessionNotInitialized
	}

	public static enum BatteryStatus {
		LOW, CRITICALLY_LOW;
	}

	public static enum CheckCardMode {
		SWIPE_OR_INSERT, SWIPE, INSERT, TAP, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP;
	}

	/**
	 * setAmount accepts one to three of these per call.
	 */
	public static enum CurrencyCharacter {
		A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
		RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR,
		SPACE, SLASH_AND_DOT, DOT, YUAN;
	}

	public static enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID, REVERSAL;
	}

	public enum ConnectionMode {
		NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4, SERIAL, USB;
	}

	protected static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();

	/**
	 * Bound to the main looper, so every listener callback posted through it runs on the main
	 * thread whichever thread raised the event.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	protected static PosTerminal activeConnection;

	private static AudioLink audioController;

	private static CommandBuffer commandBuffer;

	protected static WisePadController instance;

	protected static WisePadControllerListener listener;

	private static ConnectionMode connectionMode;
	private static AudioDetector audioState;

	protected static boolean sessionActive = false;
	private static boolean initialized = false;
	protected static byte commandHeader;
	private static int appCount = -1;
	/**
	 * When set, setAmount sends the transaction directly instead of issuing a new amount command.
	 */
	private static boolean amountPending = false;
	private static String amount = "0";
	private static String cashbackAmount = "0";
	private static String currencyCode = "";
	private static TransactionType transactionType = null;
	private static CurrencyCharacter[] currencyCharacters = null;
	private static boolean commandInFlight = false;
	private static byte[] dataBuffer;
	private static int[] checkCardModeOrdinalTable;

	protected static void resetState() {

	}

	/**
	 * The listener is required on every call and replaces the shared one. The context is needed
	 * only when the instance is first created and is ignored afterwards.
	 */
	public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
		Log.debug("[WisePadController] [getInstance] context : " + context + ", listener : " + listener);

		if (listener == null) {
			throw new IllegalArgumentException("WisePadControllerListener cannot be null");
		}

		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null");
			}
			instance = new WisePadController(context, listener);
		} else {
			instance.listener = listener;
		}

		return instance;

	}

	public void getDeviceInfo() {
		Log.debug("[WisePadController] [getDeviceInfo]");
		if (sessionActive) {
			activeConnection.getDeviceInfo();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		// Also clears commandInFlight, which the other command methods leave untouched.
		commandInFlight = false;
		send(new Command((byte) 0x08, new byte[] { commandHeader }));
	}// getDeviceInfo

	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType, CurrencyCharacter[] currencyCharacters) {
		Log.debug("[WisePadController] [setAmount] amount : " + amount + ", cashbackAmount : " + cashbackAmount + ", currencyCode : " + currencyCode + ", transactionType : "
				+ transactionType + ", currencyCharacters : " + currencyCharacters);
		if (sessionActive) {
			Hashtable<String, Object> tags = new Hashtable<String, Object>();
			tags.put("amount", amount);
			tags.put("cashbackAmount", cashbackAmount);
			tags.put("currencyCode", currencyCode);
			PosTerminal.TransactionType a = DataConverter.toPosTransactionType(transactionType);
			if (a == null) {
				notifyError(Error.INPUT_INVALID, "");
				return false;
			}
			tags.put("transactionType", a);
			if (currencyCharacters != null) {
				tags.put("currencyCharacters", DataConverter.toPosCurrencyCharacters(currencyCharacters));
			}
			// In a session only the transaction type is checked here. The other values go to the
			// terminal unchanged, and its result is returned.
			return activeConnection.setAmount(tags);
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			// Returns true although nothing is sent, so the caller learns of the missing device
			// only through onAudioDeviceNotFound.
			return true;
		}

		if (amount == null || amount.equals(""))
			amount = "0";
		if (cashbackAmount == null || cashbackAmount.equals(""))
			cashbackAmount = "0";

		// A comma is accepted as the decimal separator, so "12,50" becomes "12.50" before the
		// pattern check, which allows only a dot.
		amount = amount.replaceAll(",", ".");
		cashbackAmount = cashbackAmount.replaceAll(",", ".");

		// Left-pads to four hex digits so the code converts to exactly two bytes, for example
		// "840" becomes "0840". Longer codes give more than two bytes and are rejected below.
		while (currencyCode.length() < 4) {
			currencyCode = "0" + currencyCode;
		}

		// Any exception from the conversion, such as a non-hex digit, is reported as INPUT_INVALID
		// instead of reaching the caller.
		try {
			if (HexUtil.hexToBytes(currencyCode).length != 2) {
				notifyError(Error.INPUT_INVALID, "");
				return false;
			}
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return false;
		}

		if (transactionType == null) {
			notifyError(Error.INPUT_INVALID, "");
			return false;
		}

		// The padded code is the lookup key, so currencyDecimals must hold four-digit keys. A code
		// missing from the table is rejected as INPUT_INVALID by the final else.
		if (currencyDecimals.containsKey(currencyCode)) {
			int decimalNum = currencyDecimals.get(currencyCode);

			if (currencyCharacters != null) {
				// When given, one to three currency characters are accepted. A null array is
				// stored as it is.
				if (!(currencyCharacters.length > 0 && currencyCharacters.length <= 3)) {
					notifyError(Error.INPUT_INVALID, "");
					return false;
				}
			}

			String pattern;
			if (decimalNum > 0) {
				// Digits before and after the point together stay within 12. With 2 decimals the
				// pattern is \d{1,10}(\.\d{1,2})?, so "1234567890.99" passes, and "12.345" and
				// "12345678901" fail.
				pattern = "\\d{1," + (12 - decimalNum) + "}(\\.\\d{1," + decimalNum + "})?";
			} else {
				pattern = "\\d{1,12}";
			}
			if (!Pattern.matches(pattern, amount)) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return false;
			}
			double a = Double.parseDouble(amount);

			if (!Pattern.matches(pattern, cashbackAmount)) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return false;
			}
			double b = Double.parseDouble(cashbackAmount);

			// These types need a positive amount and no cashback. CASHBACK needs a positive
			// cashback. INQUIRY, VOID and REVERSAL pass with any amount that matched the pattern,
			// zero included.
			if (transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES || transactionType == TransactionType.TRANSFER
					|| transactionType == TransactionType.PAYMENT || transactionType == TransactionType.REFUND) {
				if (a <= 0) {
					notifyError(Error.INPUT_INVALID, "");
					return false;
				}
				if (b > 0) {
					notifyError(Error.CASHBACK_NOT_SUPPORTED, "");
					return false;
				}
			} else if (transactionType == TransactionType.CASHBACK) {
				if (b <= 0) {
					notifyError(Error.INPUT_INVALID, "");
					return false;
				}
			}

			// A value equal to zero is stored as "0", so "0.00" or "000" is not kept as typed.
			WisePadController.amount = (a == 0 ? "0" : amount);
			WisePadController.cashbackAmount = (b == 0 ? "0" : cashbackAmount);
			WisePadController.currencyCode = currencyCode;
			WisePadController.transactionType = transactionType;
			WisePadController.currencyCharacters = currencyCharacters;

			// The values are stored before either branch runs. When amountPending is set,
			// sendTransaction is called directly and no new command is sent.
			if (amountPending) {
				sendTransaction();
			} else {
				commandBuffer.reset();
				if (!send(new Command((byte) 0x7C, new byte[] { commandHeader }))) {
					notifyError(Error.DEVICE_BUSY, "");
				}
			}

		} else {
			notifyError(Error.INPUT_INVALID, "");
			return false;
		}
		return true;
	}// setAmount

	public void cancelSetAmount() {
		Log.debug("[WisePadController] [cancelSetAmount]");
		if (sessionActive) {
			activeConnection.cancelSetAmount();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		// The pending amount state is cleared before the command goes out, so the cleared values
		// hold even when send fails and DEVICE_BUSY is reported.
		WisePadController.amountPending = false;
		WisePadController.amount = "0";
		WisePadController.cashbackAmount = "0";
		WisePadController.currencyCode = "";
		WisePadController.transactionType = null;

		if (!send(new Command((byte) 0x04, new byte[] { (byte) 0xf4 }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void checkCard() {
		Log.debug("[WisePadController] [checkCard]");
		if (sessionActive) {
			Hashtable<String, Object> tags = new Hashtable<String, Object>();
			tags.put("checkCardMode", PosTerminal.CardReadMode.SWIPE_OR_INSERT);
			activeConnection.checkCard(tags);
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x7A, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}// checkCard

	public void checkCard(Hashtable<String, Object> tags) {
		Log.debug("[WisePadController] [checkCard] data : " + tags);
		if (sessionActive) {
			Hashtable<String, Object> tags2 = new Hashtable<String, Object>();
			// A value that is not a CheckCardMode fails the cast and is reported as INPUT_INVALID.
			// Without the key the mode defaults to SWIPE_OR_INSERT.
			if (tags.containsKey("checkCardMode")) {
				CheckCardMode checkCardMode;
				try {
					checkCardMode = (CheckCardMode) tags.get("checkCardMode");
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
				PosTerminal.CardReadMode a = DataConverter.toPosCardReadMode(checkCardMode);
				if (a == null) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
				tags2.put("checkCardMode", a);
			} else {
				tags2.put("checkCardMode", PosTerminal.CardReadMode.SWIPE_OR_INSERT);
			}
			// Only the keys listed here are copied to the terminal. Any other key in tags is
			// dropped.
			if (tags.containsKey("checkCardTimeout")) {
				tags2.put("checkCardTimeout", tags.get("checkCardTimeout"));
			}
			if (tags.containsKey("orderID")) {
				tags2.put("orderID", tags.get("orderID"));
			}
			if (tags.containsKey("randomNumber")) {
				tags2.put("randomNumber", tags.get("randomNumber"));
			}
			if (tags.containsKey("encPinKey")) {
				tags2.put("encPinKey", tags.get("encPinKey"));
			}
			if (tags.containsKey("encDataKey")) {
				tags2.put("encDataKey", tags.get("encDataKey"));
			}
			if (tags.containsKey("encMacKey")) {
				tags2.put("encMacKey", tags.get("encMacKey"));
			}
			if (tags.containsKey("amount")) {
				tags2.put("amount", tags.get("amount"));
			}
			if (tags.containsKey("data")) {
				tags2.put("data", tags.get("data"));
			}
			activeConnection.checkCard(tags2);
			return;
		}

		// The cast is checked before the audio check, so a wrongly typed mode is reported as
		// INPUT_INVALID even when no device is detected.
		CheckCardMode checkCardMode;
		try {
			checkCardMode = (CheckCardMode) tags.get("checkCardMode");
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}

		if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		ByteArrayOutputStream command = new ByteArrayOutputStream();
		command.write(commandHeader);

		// The ordinal map decides the byte after the header. Case 2 adds 0x02 and case 3 adds
		// 0x01, while case 1 or a mode with no case sends the header alone.
		switch (checkCardModeOrdinalMap()[checkCardMode.ordinal()]) {
		case 1:
			break;
		case 2:
			command.write(0x02);
			break;

		case 3:
			command.write(0x01);
			break;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x7A, command.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}

	}

	public void startSwipe() {
		Log.debug("[WisePadController] [startSwipe]");
		if (sessionActive) {
			Hashtable<String, Object> tags = new Hashtable<String, Object>();
			tags.put("checkCardMode", PosTerminal.CardReadMode.SWIPE);
			activeConnection.checkCard(tags);
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0xfa, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void cancelCheckCard() {
		Log.debug("[WisePadController] [cancelCheckCard]");
		if (sessionActive) {
			activeConnection.cancelCheckCard();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x7E, null))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void startPinEntry(Hashtable<String, Object> tags) {
		Log.debug("[WisePadController] [startPinEntry] data : " + tags);
		if (sessionActive) {
			Hashtable<String, Object> tags2 = new Hashtable<String, Object>();
			if (tags.containsKey("randomNumber")) {
				tags2.put("randomNumber", tags.get("randomNumber"));
			}
			if (tags.containsKey("pinEntryTimeout")) {
				tags2.put("pinEntryTimeout", tags.get("pinEntryTimeout"));
			}

			if (tags.containsKey("pan")) {
				tags2.put("pan", tags.get("pan"));
			}
			activeConnection.startPinEntry(tags2);
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		boolean sendCom;
		// The pan is sent as a TLV under tag DF03, after the header byte. A null pan leaves the
		// header as the only payload, and a value encodeTlv cannot encode is reported as
		// INPUT_INVALID.
		if (tags.containsKey("pan")) {
			String str = "";
			try {
				Object obj = tags.get("pan");
				if (obj != null) {
					String temp;
					temp = DataConverter.encodeTlv(obj, "DF03");
					if (temp == null) {
						notifyError(Error.INPUT_INVALID, "");
						return;
					} else {
						str += temp;
					}
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			byte[] b = DataConverter.hexToBytes(str);
			byte[] data = new byte[1 + b.length];
			System.arraycopy(b, 0, data, 1, b.length);
			data[0] = commandHeader;
			sendCom = send(new Command((byte) 0x70, data));
		} else {
			sendCom = send(new Command((byte) 0x70, new byte[] { commandHeader }));
		}
		if (!sendCom) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}// startPinEntry

	public void cancelPinEntry() {
		Log.debug("[WisePadController] [cancelPinEntry]");
		if (sessionActive) {
			activeConnection.cancelPinEntry();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		// Cancel and bypass share command 0x0a and differ only in the following byte, 0xfe here
		// and 0xff for bypass.
		if (!send(new Command((byte) 0x0a, new byte[] { (byte) 0xfe }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void bypassPinEntry() {
		Log.debug("[WisePadController] [bypassPinEntry]");
		if (sessionActive) {
			activeConnection.bypassPinEntry();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x0a, new byte[] { (byte) 0xff }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void sendPinEntryResult(String pin) {
		Log.debug("[WisePadController] [sendPinEntryResult]");
		if (sessionActive) {
			activeConnection.sendPinEntryResult(pin);
			return;
		} else {
			// Only available in a session. Without one nothing is sent, whatever the connection
			// mode.
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return;
		}
	}

	public void startGetPhoneNumber() {
		Log.debug("[WisePadController] [startGetPhoneNumber]");
		if (sessionActive) {
			activeConnection.startGetPhoneNumber();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x72, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}// startGetPhoneNumber

	public void cancelGetPhoneNumber() {
		Log.debug("[WisePadController] [cancelGetPhoneNumber]");
		if (sessionActive) {
			activeConnection.cancelGetPhoneNumber();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && audioState.deviceDetected == false) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x74, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	protected final void notifyWaitingForCard(CheckCardMode checkCardMode) {
		Log.debug("[WisePadController] [onWaitingForCard] checkCardMode : " + checkCardMode);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingForCard(checkCardMode);
			}
		});
	}

	protected final void notifyWaitingReprintOrPrintNext() {
		Log.debug("[WisePadController] [onWaitingReprintOrPrintNext]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingReprintOrPrintNext();
			}
		});
	}

	protected final void notifyRequestPrintData(int index, boolean isReprint) {
		Log.debug("[WisePadController] [onRequestPrintData] index : " + index + ", isReprint : " + isReprint);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestPrintData(index, isReprint);
			}
		});
	}

	protected final void notifyBatteryLow(BatteryStatus batteryStatus) {
		Log.debug("[WisePadController] [onBatteryLow] batteryStatus : " + batteryStatus);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBatteryLow(batteryStatus);
			}
		});
	}

	/**
	 * Only logs. The listener is not called.
	 */
	protected static void notifyBtV2DeviceNotFound() {
		Log.debug("[WisePadController] [onBTv2DeviceNotFound]");
	}

	private void notifyAudioDeviceNotFound() {
		Log.debug("[WisePadController] [onAudioDeviceNotFound]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAudioDeviceNotFound();
			}
		});
	}

	protected final void notifyDevicePlugged() {
		Log.debug("[WisePadController] [onDevicePlugged]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}

	protected final void notifyDeviceUnplugged() {
		Log.debug("[WisePadController] [onDeviceUnplugged]");
		// The session flag is cleared and audio stopped at once, before the callback is posted, so
		// calls made in between already skip the session path.
		sessionActive = false;
		audioController.stop();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDeviceUnplugged();
			}
		});
	}

	protected final void notifySessionInitialized() {
		Log.debug("[WisePadController] [onSessionInitialized]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSessionInitialized();
			}
		});
	}

	protected final void notifySessionError(final SessionError sessionError, final String errorMessage) {
		Log.debug("[WisePadController] [onSessionError] sessionError : " + sessionError + ", errorMessage : " + errorMessage);
		// For these session errors a message also goes to BBDeviceOTAController. It is posted
		// before the listener callback, so it runs first on the main thread.
		if (sessionError == SessionError.SessionError_SessionNotInitialized) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// A throwable from the OTA controller is swallowed so it cannot break the
					// main-thread queue ahead of the listener callback.
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Session not initialized");
					} catch (Throwable e) {
					}
				}
			});
		} else if (sessionError == SessionError.SessionError_FirmwareNotSupported) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Fimware not supported");
					} catch (Throwable e) {
					}
				}
			});
		} else if (sessionError == SessionError.SessionError_InvalidSession) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Invalid session");
					} catch (Throwable e) {
					}
				}
			});
		} else if (sessionError == SessionError.SessionError_InvalidVendorToken) {
			try {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Invalid Vendor Token");
					}
				});
			} catch (Throwable th) {
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSessionError(sessionError, errorMessage);
			}
		});
	}

	protected final void notifyError(final Error error, final String errorMessage) {
		Log.debug("[WisePadController] [onError] errorState : " + error + ", errorMessage" + errorMessage);
		// Only the errors checked here are also passed to BBDeviceOTAController. Others, such as
		// INPUT_INVALID_FORMAT and CASHBACK_NOT_SUPPORTED, reach the listener alone.
		if (error == Error.COMM_ERROR) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Communication error");
					} catch (Throwable e) {
					}
				}
			});
		} // if comm error
		if (error == Error.CRC_ERROR) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "CRC error");
					} catch (Throwable e) {
					}
				}
			});
		} // if crc error
		if (error == Error.DEVICE_BUSY) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device busy");
					} catch (Throwable e) {
					}
				}
			});
		} // if BUSY
		if (error == Error.INPUT_INVALID) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Input invalid");
					} catch (Throwable e) {
					}
				}
			});
		} // if INPUT INVALID
		if (error == Error.UNKNOWN) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Unknown");
					} catch (Throwable e) {
					}
				}
			});
		} // if UNKNOWN
		if (error == Error.CMD_NOT_AVAILABLE) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
					} catch (Throwable e) {
					}
				}
			});
		} // if CMD NOT AVAILABLE
		if (error == Error.TIMEOUT) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
					} catch (Throwable e) {
					}
				}
			});
		} // if timeout
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error, errorMessage);
			}
		});
	} // notifyError

}
