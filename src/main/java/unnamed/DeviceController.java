/*
 * Drives a card reader over one of two routes: a built-in audio link made of CommHandler,
 * AudioController and DeviceConnection, or an external EmvDevice used while useExternalDevice is
 * true. Most request methods first check the mode, the controller's liveness and the headset on
 * the caller's thread. They then start a worker thread that calls ensureTerminalReady, which
 * fetches terminal info once with command 0x50 and blocks on lock until it arrives. The worker
 * either forwards the request to emvDevice or builds a byte payload, led on most packets by
 * AudioConfig.headerByte, and passes a Packet to sendCommand. Replies return through
 * handleResponse and the on... methods, which post each result to the Callback through the
 * Handler. Almost all state is static and shared by every instance, including the cursors of
 * multi-step jobs such as file chunks, CAPK chunks and APDU batches, while HeadsetReceiver gates
 * the audio route on plug events and clears state on unplug.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.EmvSwipeController.ApprovalResult;
import unnamed.EmvSwipeController.BatteryLevel;
import unnamed.EmvSwipeController.Callback;
import unnamed.EmvSwipeController.CardDetectionStatus;
import unnamed.EmvSwipeController.CardEntryMode;
import unnamed.EmvSwipeController.CommunicationMode;
import unnamed.EmvSwipeController.DisplayMessage;
import unnamed.EmvSwipeController.EmvOption;
import unnamed.EmvSwipeController.EmvResult;
import unnamed.EmvSwipeController.EncryptionMethod;
import unnamed.EmvSwipeController.ErrorCode;
import unnamed.EmvSwipeController.KeyExchangeMode;
import unnamed.EmvSwipeController.KeyType;
import unnamed.EmvSwipeController.NfcStatus;
import unnamed.EmvSwipeController.PaddingMethod;
import unnamed.EmvSwipeController.TagWriteResult;
import unnamed.EmvSwipeController.TransactionOutcome;
import unnamed.EmvSwipeController.TransactionType;

/**
 * The facade builds one of these per instance it creates. Because nearly every field is static,
 * constructing a new controller overwrites whatever an earlier one held, including its callback,
 * its helpers and its registered receiver; only mode belongs to the instance.
 */
class DeviceController {

	static { DeviceController.class.getName(); };

	/**
	 * Holds references to all helper objects used by the controller.
	 */
	private static Context appContext;
	/**
	 * Created on the thread that runs the constructor and bound to that thread's Looper. Every
	 * callback is posted through it, so application callbacks run on that thread and never on a
	 * worker or audio thread. startDevice also posts the EmvDevice construction through it.
	 */
	private static Handler handler;
	private static AudioController audioController;
	/**
	 * Reset before most audio sends. Its pendingCommand decides in sendPacket whether the command
	 * queue survives an incoming packet.
	 */
	private static DeviceConnection packetSender;
	/**
	 * Owns the command queue and the actual sending. sendCommand returns its sendPacket result,
	 * and onError(COMM_ERROR), cancelOperation and resetOta all clear its queue.
	 */
	private static CommHandler commHandler;
	/**
	 * Also serves as the deleted marker. close sets it to null, and ensureNotDeleted throws
	 * whenever it is null, so audio-route calls made after close fail at once instead of touching
	 * released helpers.
	 */
	private static HeadsetReceiver headsetReceiver;

	/**
	 * Synchronization primitives used to coordinate concurrent access.
	 */
	protected static final Object lock = new Object();

	/**
	 * Callback interface the application uses to receive events from the
	 * controller.
	 */
	protected static Callback callback;

	/**
	 * Non-null only while an external device is attached. startDevice polls for it, and
	 * closeExternalDevice, close and an unplug event set it back to null.
	 */
	protected static EmvDevice emvDevice;

	/**
	 * Runtime flags describing controller connection state and mode.
	 */
	private static boolean volumeAdjusted = false;
	/**
	 * Null until the device answers command 0x50, and ensureTerminalReady treats null as the cue
	 * to fetch it. startTransaction compares it byte by byte against three fixed thresholds to
	 * choose a payload layout. An unplug event clears it, so the next request fetches it again.
	 */
	protected static byte[] terminalInfo = null;
	/**
	 * Chooses the branch taken inside every worker thread: true forwards the request to emvDevice,
	 * false builds an audio packet. startDevice sets it; close and an unplug event clear it.
	 */
	protected static boolean useExternalDevice = false;
	protected static boolean connected = false;
	/**
	 * Raised only around the stopAudioMode call inside startDevice. While it is set, stopAudioMode
	 * skips the OTA call and leaves mode at AUDIO while it stops the audio helpers.
	 */
	protected static boolean keepAudio = false;

	/**
	 * State used while processing a single in-flight operation.
	 */
	private static int savedVolume = 0;
	/**
	 * Set by cancelOperation. While it is true, handleResponse ignores every reply and sendPacket
	 * drops every packet. The next sendCommand clears it again.
	 */
	private static boolean cancelled = false;
	/**
	 * Size of the application list from the last onRequestSelectApplication. selectApplication
	 * accepts only indexes 0 to appCount-1, so with the initial -1 every index is rejected.
	 */
	private static int appCount = -1;
	/**
	 * These four fields hold the amount block of one transaction. startTransaction stages them and
	 * buildTransactionData or the external branch consumes them. Each consumer resets them right
	 * after use, so a later transaction does not resend the old amount.
	 */
	static String amountText = "0";
	static String cashbackText = "0";
	static String currencyText = "";
	static TransactionType transactionType = null;
	/**
	 * Complete payload for startEncryptedTransfer. The audio route sends it in 240-byte chunks,
	 * with chunkIndex as the cursor.
	 */
	private static byte[] fileData;
	/**
	 * One cursor shared by the file and CAPK transfers, so only one of them can be in progress at
	 * a time. Each audio send advances it by one inside its worker thread.
	 */
	private static int chunkIndex = 0;
	/**
	 * TLV block built by loadCapk. handleResponse sends the next chunk of it each time a reply of
	 * class 104 arrives.
	 */
	private static byte[] capkData;

	protected static boolean inProgress = false;
	/**
	 * Cleared by sendCommand and by each reply. Only a reply with code 0xF0 sets it.
	 */
	protected static boolean waitingResponse = false;
	/**
	 * Batch handed to exchangeBatchApdu. The external route forwards it whole, and sendNextApdu
	 * refuses to send while it is null.
	 */
	protected static Hashtable<Integer, String[]> tagTable;
	/**
	 * Extra APDUs from a batch entry of type 15, sent one per call by sendNextApdu once the batch
	 * commands are done. It is null when there are none, and sendSingleApdu nulls it so that its
	 * reply is reported as plain text.
	 */
	protected static String[] pendingApdus;
	/**
	 * Batch keys in ascending order, kept parallel to commandList, so each reply in responseTable
	 * is stored under the key the caller used.
	 */
	private static int[] keyIndexes;
	private static String[] commandList;
	private static int commandIndex;
	/**
	 * Position in pendingApdus; exchangeBatchApdu resets it to 0 and sendNextApdu advances it once
	 * per send.
	 */
	private static int apduIndex;
	/**
	 * Replies collected for the current batch, keyed by the caller's keys, and reported whole by
	 * onReturnBatchApduResult.
	 */
	private static Hashtable<Integer, String> responseTable;

	protected static final byte[] magicBytes = {(byte) 0xE2, (byte) 0x98, (byte) 0xE2, 0x31};
	protected static byte[] prefixBytes = {67,66,47,78,111,80,97};
	/**
	 * Set by whichever card-data request was sent last. getEmvCardNumber sets it, so
	 * onReturnEmvCardData reports only the masked PAN; getEmvCardData clears it, so the raw TLV is
	 * reported.
	 */
	private static boolean maskPan;

	/**
	 * The only per-instance field. NONE makes nearly every request fail with
	 * COMM_LINK_UNINITIALIZED, and startAudioMode and stopAudioMode move it between NONE and
	 * AUDIO.
	 */
	CommunicationMode mode = CommunicationMode.NONE;

	/**
	 * Builds the helpers and resets all shared static state, so a new instance starts with no
	 * staged transaction, no batch and no terminal info from an earlier one. The handler and the
	 * helpers are created before the receiver is registered, because HeadsetReceiver.onReceive
	 * uses them as soon as a plug broadcast arrives.
	 */
	protected DeviceController(Context context, Callback callback) {
		appContext = context.getApplicationContext();
		// callback is static, so this replaces the listener of every existing instance as well.
		this.callback = callback;

		// Runs before this instance's helpers exist. refreshState only calls a reload hook when
		// that helper is non-null, so on first construction it does no more than load AudioConfig.
		refreshState(false);

		ControllerUtils.init();
		ByteCodec.controller = this;

		handler = new Handler();
		commHandler = new CommHandler(this, context);
		audioController = new AudioController(this);
		packetSender = new DeviceConnection(this);

		terminalInfo = null;
		useExternalDevice = false;
		connected = false;
		cancelled = false;
		volumeAdjusted = false;
		appCount = -1;
		// These fields start empty here, while resetTransaction uses "0". buildTransactionData
		// still copes with an empty amount, because it pads it out to all zeros.
		amountText = "";
		cashbackText = "";
		currencyText = "";
		transactionType = null;
		fileData = null;
		chunkIndex = 0;
		inProgress = false;
		waitingResponse = false;
		tagTable = null;
		pendingApdus = null;
		keyIndexes = null;
		commandList = null;
		commandIndex = 0;
		apduIndex = 0;
		responseTable = null;
		maskPan = false;

		// AudioConfig's static references are pointed at the newest instance's helpers.
		AudioConfig.controller = this;
		AudioConfig.commHandler = commHandler;
		AudioConfig.audioController = audioController;
		AudioConfig.context = context;

		final DeviceController controller = this;
		// register BroadcastReceiver for ACTION_HEADSET_PLUG
		if (headsetReceiver != null) {
			try {
				// un-register a receiver left from an earlier instance
				appContext.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, for example when close has already unregistered it. That case is
				// ignored here.
				;
			}
		}
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// Volume of the music stream before any adjustment. close restores it.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		IntentFilter intFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// controller.new binds the receiver to this instance, whose mode field onReceive reads.
		headsetReceiver = controller.new HeadsetReceiver(controller);
		appContext.registerReceiver(headsetReceiver, intFilter);
	}

	/**
	 * Refresh controller runtime state from AudioConfig and propagate changes.
	 */
	private static void refreshState(boolean keepMode) {
		// Takes a snapshot of audioSetting and commSetting, reloads AudioConfig, and then resets
		// only the helper whose setting changed. For example, a changed audioSetting resets the
		// detector but leaves commHandler alone. keepMode is passed through to AudioConfig.load
		// unchanged.
		int enableLogValue = AudioConfig.audioSetting;
		boolean keepModeValue = AudioConfig.commSetting;
		AudioConfig.load(keepMode);
		if (audioController != null && enableLogValue != AudioConfig.audioSetting) {
			audioController.resetDetector();
		}
		if (commHandler != null && keepModeValue != AudioConfig.commSetting) {
			commHandler.reloadConfig();
		}
	}

	/**
	 * Validate that the controller has not been closed/deleted.
	 */
	private void ensureNotDeleted() {
		// Besides throwing, this forces mode to NONE. Later requests that check the mode first
		// therefore fail with COMM_LINK_UNINITIALIZED and never reach this check again.
		if (headsetReceiver == null) {
			mode = CommunicationMode.NONE;
			throw new IllegalStateException("EmvSwipeController has been deleted already");
		}
	}

	/**
	 * Configure device volume for reliable audio-mode communication.
	 */
	private static void adjustVolume() {
		// Sets the music stream to its maximum minus AudioConfig.volumeOffset, so a maximum of 15
		// with offset 2 gives 13. The vivo S11t model is set to 0 instead. When a set does not
		// take, one retry is posted with FLAG_SHOW_UI, which also shows the system volume panel.
		// With AudioConfig.delayVolume set, the whole attempt waits 300 ms on the handler.
		final AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// This model is zeroed first. Because it is not the vivo model, the branch below still
		// sets it to the normal target afterwards.
		if (Build.MODEL.equalsIgnoreCase("MI 1SC")) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		if (!AudioConfig.delayVolume) {
			if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				// Reads the volume back to check that the set took effect. Only a mismatch posts
				// the retry.
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
					handler.post(new Runnable() {
						public void run() {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
						}
					});
				}
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.volumeOffset, 0);
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.volumeOffset) {
					handler.post(new Runnable() {
						public void run() {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.volumeOffset, AudioManager.FLAG_SHOW_UI);
						}
					});
				}
			}
		} else {
			// set the volume after a short delay
			handler.postDelayed(new Runnable() {
				public void run() {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.volumeOffset, 0);
					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.volumeOffset) {
						handler.post(new Runnable() {
							public void run() {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.volumeOffset, AudioManager.FLAG_SHOW_UI);
							}
						});
					}
				}
			}, 300);
		}
	}

	// Initialize and start the external device connection
	protected final void startDevice(final Hashtable<String, String> param) {

		// set emvDevice to null
		emvDevice = null;

		// create listener
		final EmvDeviceListener listener = new EmvDeviceListener(this);

		// start the connection on the main thread
		handler.post(new Runnable() {
			// Runs on the handler's thread, so EmvDevice is built on the thread that owns the
			// callbacks, while the calling thread waits in the loop below.
			public void run() {

				// stopAudioMode only acts in AUDIO mode. In any other mode it reports
				// INVALID_FUNCTION_IN_CURRENT_MODE to the callback, and the rest of this runnable
				// goes ahead anyway.
				keepAudio = true;
				stopAudioMode();
				keepAudio = false;

				// Set before emvDevice is assigned. Worker threads released once the wait below
				// ends therefore already take the external branch.
				useExternalDevice = true;
				emvDevice = new EmvDevice(appContext, listener);

				emvDevice.initVolume();

				emvDevice.startDevice(param);
				// Replays a config string saved earlier by setConfigString onto the new device,
				// but only when it is non-empty.
				if (!AudioConfig.configString.equals("")) {
					emvDevice.setConfigString(AudioConfig.configString);
				}
			}
		});

		// Polls every 10 ms until the runnable above has built emvDevice and the listener reports
		// ready. There is no timeout. Calling startDevice on the handler's own thread would keep
		// the runnable from ever running, so the loop would never end.
		while (emvDevice == null || !listener.ready) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			// Waits a further fixed 500 ms after the device reports ready before returning to the
			// caller.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every audio send passes through here. It clears the audio failure count, waitingResponse and
	 * cancelled before queuing, so a send made after cancelOperation is accepted again. It returns
	 * commHandler's result, and the callers turn false into DEVICE_BUSY.
	 */
	protected static boolean sendCommand(Packet packet) {
		audioController.failureCount = 0;
		waitingResponse = false;
		cancelled = false;
		return commHandler.sendPacket(packet);
	}

	/**
	 * Queues the command behind any queued ones instead of sending it right away. It differs from
	 * sendSimpleCommandAlt only in the second constructor byte, 0x00 here against 0xF2 there.
	 */
	protected static void sendSimpleCommand(byte command) {
		BaseCommand xCmd = new CommandPacket(command, (byte) 0x00);
		commHandler.queueCommand(xCmd);
	}

	protected static void sendSimpleCommandAlt(byte command) {
		BaseCommand xCmd = new CommandPacket(command, (byte) 0xF2);
		commHandler.queueCommand(xCmd);
	}

	/**
	 * Sorts a reply by commandCode first and, for ordinary codes, by commandClass after that. 0xF0
	 * and 0xF2 return before processResponse. Classes 122, 126 and 104 are 0x7A, 0x7E and 0x68,
	 * the packets sent by startCheckCardFlow, requestCardPresence and sendNextCapkChunk. They get
	 * a follow-up action and then normal processing.
	 */
	protected final void handleResponse(CommandPacket commandPacket) {

		waitingResponse = false;

		// After cancelOperation every reply is ignored until the next sendCommand clears the flag.
		if (cancelled) {
			return;
		}

		// 0xF0 marks the device as still working. 0xF2 makes commHandler resend, with nothing
		// reported to the callback.
		if (commandPacket.commandCode == (byte) 0xF0) {
			waitingResponse = true;
			return;
		} else if (commandPacket.commandCode == (byte) 0xF2) {
			commHandler.retry();
			return;
		}

		if (commandPacket.commandCode == (byte) 0xF1) {
			// A 0xF1 that arrives before any terminal info still releases ensureTerminalReady.
			// terminalInfo is set from 000000, which ranks below the lowest threshold in
			// startTransaction, so that path sends packet 0x86 with only the header and option
			// bytes.
			if (terminalInfo == null) {
				commHandler.processResponse(commandPacket);
				terminalInfo = HexCodec.fromHexString("000000");
				synchronized (lock) {
					lock.notifyAll();
				}
				return;
			}
			// A 0xF1 for a command other than the current one is ignored. For the current command
			// it reports CMD_NOT_AVAILABLE and then continues to processResponse.
			if (commHandler.getCurrentCommand() != commandPacket.commandClass) {
				return;
			}
			onError(ErrorCode.CMD_NOT_AVAILABLE, "");
		} else if (commandPacket.commandCode == (byte) 0xF3) {
			onError(ErrorCode.TIMEOUT, "");
		} else if (commandPacket.commandCode == (byte) 0xF4) {
			return;
		} else if (commandPacket.commandCode == (byte) 0xF5) {
			// 0xF5 reports a low battery but still completes the reply, including the class
			// follow-up, and returns on its own. 0xF6 only reports a critically low battery and
			// then goes to processResponse without any class follow-up.
			onBatteryLow(BatteryLevel.LOW);
			commHandler.processResponse(commandPacket);
			if (commandPacket.commandClass == 122) {
				onWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
			} else if (commandPacket.commandClass == 126) {
				onReturnStatus(true);
			} else if (commandPacket.commandClass == 104) {
				sendNextCapkChunk();
			}
			return;
		} else if (commandPacket.commandCode == (byte) 0xF6) {
			onBatteryLow(BatteryLevel.CRITICALLY_LOW);
		} else if (commandPacket.commandClass == 122) {
			onWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
		} else if (commandPacket.commandClass == 126) {
			onReturnStatus(true);
		} else if (commandPacket.commandClass == 104) {
			sendNextCapkChunk();
		}

		commHandler.processResponse(commandPacket);
	}

	/**
	 * Packs the staged amount block for the audio route: a 6-byte amount, a 6-byte cashback, the
	 * currency bytes, then one type byte. Each value is split at the dot. The integer part is
	 * left-padded to 12 minus the currency's decimals and the fraction right-padded to the
	 * decimals, giving 12 digits decoded as hex, one digit per nibble. For example, 12.5 with 2
	 * decimals becomes 0000000012 plus 50, which gives bytes 00 00 00 00 12 50. A null or unlisted
	 * type writes nothing and returns an empty array.
	 */
	protected static byte[] buildTransactionData() {
		String amount = amountText;
		String cashback = cashbackText;
		String currency = currencyText;
		TransactionType transactionType = DeviceController.transactionType;

		// A currency missing from currencyDecimals falls back to 2 decimals here. startTransaction
		// rejects such currencies before staging succeeds.
		int decimals = 2;
		if (HexFormatter.currencyDecimals.containsKey(currency)) {
			decimals = HexFormatter.currencyDecimals.get(currency);
		}

		// amount
		int pointIndex = amount.indexOf(".");
		String amountOfInteger = null;
		String amountOfDecimal = null;
		if (pointIndex != -1) {
			amountOfInteger = amount.substring(0, pointIndex);
			amountOfDecimal = amount.substring(pointIndex + 1);
		} else {
			amountOfInteger = amount;
			amountOfDecimal = "";
		}
		// Only pads and never truncates. The pattern in startTransaction keeps the integer part
		// within 12 minus decimals digits, so the result stays 12 digits long.
		while (amountOfInteger.length() < 12 - decimals) {
			amountOfInteger = "0" + amountOfInteger;
		}
		while (amountOfDecimal.length() < decimals) {
			amountOfDecimal += "0";
		}
		byte[] amountB = HexCodec.fromHexString(amountOfInteger + amountOfDecimal);

		// cashback
		pointIndex = cashback.indexOf(".");
		String cashbackOfInteger = null;
		String cashbackOfDecimal = null;
		if (pointIndex != -1) {
			cashbackOfInteger = cashback.substring(0, pointIndex);
			cashbackOfDecimal = cashback.substring(pointIndex + 1);
		} else {
			cashbackOfInteger = cashback;
			cashbackOfDecimal = "";
		}
		while (cashbackOfInteger.length() < 12 - decimals) {
			cashbackOfInteger = "0" + cashbackOfInteger;
		}
		while (cashbackOfDecimal.length() < decimals) {
			cashbackOfDecimal += "0";
		}
		byte[] cashbackB = HexCodec.fromHexString(cashbackOfInteger + cashbackOfDecimal);

		// currency
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The currency is used as staged. startTransaction has already left-padded it to four hex
		// digits, which decode to two bytes.
		byte[] currencyB = HexCodec.fromHexString(currency);

		// transaction type
		if (transactionType == TransactionType.GOODS) {
			os.write(amountB, 0, amountB.length);
			os.write(cashbackB, 0, cashbackB.length);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x04);
		} else if (transactionType == TransactionType.SERVICES) {
			os.write(amountB, 0, amountB.length);
			os.write(cashbackB, 0, cashbackB.length);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x08);
		} else if (transactionType == TransactionType.CASHBACK) {
			os.write(amountB, 0, amountB.length);
			os.write(cashbackB, 0, cashbackB.length);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x02);
		} else if (transactionType == TransactionType.INQUIRY) {
			// INQUIRY sends twelve zero bytes in place of the amount and the cashback, whatever
			// values were staged.
			os.write(new byte[6], 0, 6);
			os.write(new byte[6], 0, 6);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x06);
		} else if (transactionType == TransactionType.TRANSFER) {
			os.write(amountB, 0, amountB.length);
			os.write(cashbackB, 0, cashbackB.length);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x10);
		} else if (transactionType == TransactionType.PAYMENT) {
			os.write(amountB, 0, amountB.length);
			os.write(cashbackB, 0, cashbackB.length);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x12);
		} else if (transactionType == TransactionType.REFUND) {
			os.write(amountB, 0, amountB.length);
			os.write(cashbackB, 0, cashbackB.length);
			os.write(currencyB, 0, currencyB.length);
			os.write(0x14);
		}

		return os.toByteArray();
	}

	/**
	 * Sends the chunk at chunkIndex: 240 bytes, or whatever remains at the end. For example, 500
	 * bytes gives chunks of 240, 240 and 20. A call with chunkIndex 3 computes a size of -220 and
	 * returns without sending. The audio packet 66 carries the header, the total chunk count (the
	 * ceiling of 500/240, which is 3), the 1-based number of this chunk, and the data.
	 */
	protected final void sendNextFileChunk() {
		final int chunkSize;
		if (chunkIndex * 240 + 240 > fileData.length) {
			chunkSize = fileData.length - chunkIndex * 240;
		} else {
			chunkSize = 240;
		}
		if (chunkSize <= 0) {
			return;
		}
		final byte[] chunk = new byte[chunkSize];
		System.arraycopy(fileData, chunkIndex * 240, chunk, 0, chunkSize);
		// no encryption parameters are passed on this path
		final Hashtable<String, Object> param = null;
		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized before send file data
				if (!ensureTerminalReady()) {
					return;
				}

				// send file data
				if (DeviceController.useExternalDevice) {
					if (param != null) {
						try {
							if (param.containsKey("encryptionMethod")) {
								param.put("encryptionMethod", HexFormatter.toEncryptionMethod((EncryptionMethod) param.get("encryptionMethod")));
							}
							if (param.containsKey("encryptionKeySource")) {
								param.put("encryptionKeySource", HexFormatter.toKeySource((KeyExchangeMode) param.get("encryptionKeySource")));
							}
							if (param.containsKey("encryptionPaddingMethod")) {
								param.put("encryptionPaddingMethod", HexFormatter.toPaddingMethod((PaddingMethod) param.get("encryptionPaddingMethod")));
							}
							if (param.containsKey("keyUsage")) {
								param.put("keyUsage", HexFormatter.toKeyUsage((KeyType) param.get("keyUsage")));
							}
							emvDevice.startEncryptedTransfer(param);
						} catch (Exception e) {
							e.printStackTrace();
							onError(ErrorCode.INPUT_INVALID, "");
						}

					} else {
						// The external device gets the whole fileData under the key data in one
						// call, not just the current chunk.
						Hashtable<String, Object> tempParam = new Hashtable<String, Object>();
						tempParam.put("data", fileData);

						emvDevice.startEncryptedTransfer(tempParam);

					}

				} else {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					os.write(AudioConfig.headerByte);
					os.write((int) Math.ceil((double) fileData.length / 240.0));
					// The pre-increment numbers chunks from 1 and leaves chunkIndex pointing at
					// the next chunk for the following call.
					os.write(++chunkIndex);
					os.write(chunk, 0, chunkSize);

					packetSender.reset();

					if (!sendCommand(new Packet((byte) 66, os.toByteArray()))) {
						onError(ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Uses the same 240-byte chunking and header as sendNextFileChunk, but over capkData and with
	 * packet 0x68. loadCapk sends the first chunk and handleResponse sends each later one.
	 */
	protected final void sendNextCapkChunk() {
		final int chunkSize;
		if (chunkIndex * 240 + 240 > capkData.length) {
			chunkSize = capkData.length - chunkIndex * 240;
		} else {
			chunkSize = 240;
		}
		if (chunkSize <= 0) {
			return;
		}
		final byte[] chunk = new byte[chunkSize];
		System.arraycopy(capkData, chunkIndex * 240, chunk, 0, chunkSize);
		new Thread(new Runnable() {
			public void run() {
				if (!ensureTerminalReady()) {
					return;
				}
				// CAPK upload by chunks exists only on the audio route. An external device reports
				// CMD_NOT_AVAILABLE.
				if (DeviceController.useExternalDevice) {
					onError(ErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					os.write(AudioConfig.headerByte);
					os.write((int) Math.ceil((double) capkData.length / 240.0));
					os.write(++chunkIndex);
					os.write(chunk, 0, chunkSize);
					packetSender.reset();
					if (!sendCommand(new Packet((byte) 0x68, os.toByteArray()))) {
						onError(ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Sends commandList[commandIndex] as audio packet 0x76. The payload is the header, 0x21, 0xFF,
	 * two zero bytes, a two-byte big-endian length, then the command. For example, a 17-byte
	 * command writes the length bytes 00 11. The external route sends the whole tagTable at once
	 * instead. The headset check runs before the thread, so a missing reader is reported without
	 * waiting for terminal info.
	 */
	private void sendNextCommand() {
		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.exchangeBatchApdu(tagTable);
					return;
				}

				packetSender.reset();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] cmd = HexCodec.fromHexString(commandList[commandIndex]);
				os.write(AudioConfig.headerByte);
				os.write(0x21);
				os.write(0xFF);
				os.write(0x0);
				os.write(0x0);
				os.write((cmd.length >> 8) & 0xFF);
				os.write(cmd.length & 0xFF);
				os.write(cmd, 0, cmd.length);
				if (!sendCommand(new Packet((byte) 0x76, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Sends pendingApdus one per call with the same framing as sendNextCommand, except that 0x1B
	 * replaces 0x21. When none are left, or when no batch is active, it reports the collected
	 * responseTable instead.
	 */
	private void sendNextApdu() {
		// check if there is any APDU in this batch
		if (tagTable != null && pendingApdus != null && apduIndex < pendingApdus.length) {

			if (!useExternalDevice) {
				ensureNotDeleted();
				if (!headsetReceiver.headsetPresent) {
					onDeviceNotReady();
					return;
				}
			}

			new Thread(new Runnable() {
				public void run() {

					// ensure terminal info is initialized
					if (!ensureTerminalReady()) {
						return;
					}

					packetSender.reset();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					byte[] cmd = HexCodec.fromHexString(pendingApdus[apduIndex++]);
					os.write(AudioConfig.headerByte);
					os.write(0x1B);
					os.write(0xFF);
					os.write(0x0);
					os.write(0x0);
					os.write((cmd.length >> 8) & 0xFF);
					os.write(cmd.length & 0xFF);
					os.write(cmd, 0, cmd.length);
					if (!sendCommand(new Packet((byte) 0x76, os.toByteArray()))) {
						onError(ErrorCode.DEVICE_BUSY, "");
					}
				}
			}).start();

		} else {
			// done with this batch
			onReturnBatchApduResult(responseTable);
		}
	}

	// receive response from command to send APDU
	protected final void onApduResponse(String apduResponse) {
		// Stores each batch reply under its caller key, then sends the next command. After the
		// last command it checks that reply's status word: a reply not ending in 9000 stops the
		// batch and reports the table, otherwise the pending APDUs follow. For example, with two
		// commands the first reply is stored under keyIndexes[0] and command 1 is sent; the second
		// is stored under keyIndexes[1] and sendNextApdu runs. Earlier replies are stored without
		// that check.
		responseTable.put(keyIndexes[commandIndex], apduResponse);
		commandIndex++;
		if (commandIndex < commandList.length) {
			sendNextCommand();
		}
		if (commandIndex >= commandList.length) {
			responseTable.put(keyIndexes[commandIndex - 1], apduResponse);
			if (!apduResponse.endsWith("9000")) {
				onReturnBatchApduResult(responseTable);
				return;
			}

			sendNextApdu();
		}
	}

	// receive response from command to send APDU
	protected final void onBatchApduResponse(String apduResponse) {
		// Every pending-APDU reply is stored under the last batch key, so each one replaces the
		// one before and the table keeps only the latest. A reply not ending in 9000 stops the
		// remaining APDUs. When pendingApdus is null, as it is after sendSingleApdu, the reply
		// goes straight to onMessageText.
		if (pendingApdus != null) {
			responseTable.put(keyIndexes[commandIndex - 1], apduResponse);
			if (!apduResponse.endsWith("9000")) {
				onReturnBatchApduResult(responseTable);
				return;
			}

			sendNextApdu();

		} else {
			onReturnString(apduResponse);
		}
	}

	/**
	 * Lazily fetches terminal info with command 0x50 and blocks on lock until handleResponse,
	 * setTerminalInfo or onError(COMM_ERROR) calls notifyAll. It must run off the handler thread,
	 * which is why every caller wraps it in a new Thread. Returns false if the send failed or the
	 * wake-up left terminalInfo null, for example after a COMM_ERROR.
	 */
	protected static boolean ensureTerminalReady() {

		// check if need to wait to get the terminal info
		if (terminalInfo == null) {

			// call 0x50 to get terminal info
			byte[] cmd = new byte[3];
			cmd[0] = AudioConfig.headerByte;
			cmd[2] = (byte) 0xFA;
			// wait for terminal info response
			synchronized (lock) {
				// Sent under the lock, so the answer's notifyAll cannot come before the wait. If
				// another thread's answer has come meanwhile, there is nothing to send or wait for.
				if (terminalInfo == null) {
					// If the send itself fails, DEVICE_BUSY is reported and the method returns
					// without waiting, which releases the lock at once.
					if (!sendCommand(new Packet((byte) 0x50, cmd))) {
						onError(ErrorCode.DEVICE_BUSY, "");
						return false;
					}
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

		}

		if (terminalInfo == null) {
			return false;
		}
		return true;
	}

	/**
	 * Stores the terminal info before calling notifyAll, so every thread woken in
	 * ensureTerminalReady finds it non-null and goes ahead. refreshState runs in between, which
	 * can reset the audio detector or reload commHandler if the reload changed their settings.
	 */
	protected static void setTerminalInfo(byte[] resp) {
		terminalInfo = resp;
		refreshState(false);
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Passes a packet to packetSender.receive unless the controller is cancelled.
	 */
	protected static void sendPacket(Packet packet) {
		// don't send more commands after cancelled
		if (cancelled) {
			return;
		}

		// skip 0x4E while a command is still pending
		if (packet.command == (byte) 0x4E) {
			// A 0x4E packet is dropped while commHandler has a current command, meaning any value
			// other than -1.
			if (commHandler.getCurrentCommand() != -1) {
				return;
			}
		}

		// keep the queue if the packet continues the pending command
		boolean clearQueue = true;
		// The queue is kept only when the packet repeats packetSender's pending command with a
		// non-zero length. Any other packet clears the queue before it is received.
		if (packetSender.pendingCommand == packet.command) {
			if (packet.length != 0) {
				clearQueue = false;
			}
		}

		if (clearQueue) {
			commHandler.clearQueue();
		}
		packetSender.receive(packet);
	}

	/**
	 * Most event methods from here on follow the same pattern: a trace call, then a post to
	 * handler, so the callback runs on the handler's thread rather than on the audio or worker
	 * thread that produced the event. Arguments are final so the posted runnable can capture them.
	 */
	protected static void onWaitingForCard(final CardEntryMode checkCardMode) {
		new StringBuilder("[EmvSwipe] [onWaitingForCard] checkCardMode : ").append(checkCardMode);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onCardInputMode(checkCardMode);
			}
		});
	}

	protected static void notifyIdle() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void notifyStarted() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void notifyStopped() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Passes null as the decode data, so a result arriving through this entry point always reaches
	 * onCardDetected with a null table.
	 */
	protected static void onReturnCheckCardResult(final CardDetectionStatus cardStatus) {
		new StringBuilder("[EmvSwipe] [onReturnCheckCardResult] cardStatus : ").append(cardStatus);
		ControllerUtils.trace();

		onReturnCheckCardResultWithData(cardStatus, null);
	}

	protected static void onReturnEncryptPinResult(final Hashtable<String, String> data) {
		new StringBuilder("[EmvSwipe] [onReturnEncryptPinResult] data : ").append(data);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onReportData(data);
			}
		});
	}

	protected static void onReturnEncryptDataResult(final boolean isSuccess, final Hashtable<String, String> data) {
		new StringBuilder("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : ").append(isSuccess).append(", data : ").append(data);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onCardDataReady(isSuccess, data);
			}
		});
	}

	protected static void onReturnCheckCardResultWithData(final CardDetectionStatus cardStatus, final Hashtable<String, String> decodeData) {
		new StringBuilder("[EmvSwipe] [onReturnCheckCardResult] cardStatus : ").append(cardStatus).append(", decodeData : ")
				.append(decodeData);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onCardDetected(cardStatus, decodeData);
			}
		});
	}

	protected static void onReturnStatus(final boolean emvReady) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onCardStateChanged(emvReady);
			}
		});
	}

	protected static void onReturnStartEmvResult(final EmvResult result) {
		new StringBuilder("[EmvSwipe] [onReturnStartEmvResult] result : ").append(result);
		ControllerUtils.trace();

		onReturnStartEmvResultWithKsn(result, "");
	}

	protected static void onReturnStartEmvResultWithKsn(final EmvResult result, final String ksn) {
		new StringBuilder("[EmvSwipe] [onReturnStartEmvResult] result : ").append(result).append(", ksn : ").append(ksn);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnDeviceInfo(final Hashtable<String, String> deviceInfoTable) {
		new StringBuilder("[EmvSwipe] [onReturnDeviceInfo] deviceInfoTable : ").append(deviceInfoTable);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onExtraData(deviceInfoTable);
			}
		});
	}

	protected static void onReturnCapkList(final List<ApduInfo> capkList) {
		new StringBuilder("[EmvSwipe] [onReturnCAPKList] capkList : ").append(capkList);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onApduResponses(capkList);
			}
		});
	}

	protected static void onReturnCapkDetail(final ApduInfo capk) {
		new StringBuilder("[EmvSwipe] [onReturnCAPKDetail] capk : ").append(capk);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onApduResponse(capk);
			}
		});
	}

	protected static void onReturnCardData(final String cardData) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onStatusText(cardData);
			}
		});
	}

	protected static void onReturnFlag(final boolean success) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onPinBypass(success);
			}
		});
	}

	protected static void onReturnEmvReportList(final Hashtable<String, String> emvReportList) {
		new StringBuilder("[EmvSwipe] [onReturnEmvReportList] data : ").append(emvReportList);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onDataReport(emvReportList);
			}
		});
	}

	protected static void onReturnText(final String text) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onResultText(text);
			}
		});
	}

	protected static void onReturnTransactionResult(final TransactionOutcome transResult, final Hashtable<String, String> decodeData) {
		new StringBuilder("[EmvSwipe] [onReturnTransactionResult] transResult : ").append(transResult).append(", data : ")
				.append(decodeData);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onTransactionResult(transResult);
			}
		});
	}

	protected static void onReturnMessage(final String message) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onLabelText(message);
			}
		});
	}

	protected static void onReturnEmpty(final String emptyText) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnValue(final String value) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onAmountText(value);
			}
		});
	}

	protected static void onReturnPowerOnIccResult(final boolean isSuccess, final String ksn, final String atr, final int atrLength) {
		new StringBuilder("[EmvSwipe] [onReturnPowerOnIccResult] isSuccess : ").append(isSuccess).append(", ksn : ").append(ksn)
				.append(", atr : ").append(atr).append(", atrLength : ").append(atrLength);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onAtrReceived(isSuccess, ksn, atr, atrLength);
			}
		});
	}

	protected static void onReturnFlagAlt(final boolean success) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onOnlineStatus(success);
			}
		});
	}

	protected static void onReturnApduResult(final boolean isSuccess, final String apdu, final int apduLength) {
		new StringBuilder("[EmvSwipe] [onReturnApduResult] isSuccess : ").append(isSuccess).append(", apdu : ").append(apdu)
				.append(", apduLength : ").append(apduLength);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onApduSent(isSuccess, apdu, apduLength);
			}
		});
	}

	protected static void onReturnString(final String text) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onMessageText(text);
			}
		});
	}

	protected static void onReturnBatchApduResult(final Hashtable<Integer, String> apduResults) {
		new StringBuilder("[EmvSwipe] [onReturnViposBatchExchangeApduResult] data : ").append(apduResults);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onKeyData(apduResults);
			}
		});
	}

	protected static void onReturnEmvCardBalance(final boolean isSuccess, final String balance) {
		new StringBuilder("[EmvSwipe] [onReturnEmvCardBalance] isSuccess : ").append(isSuccess).append(", tlv : ").append(balance);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onSignal(isSuccess, balance);
			}
		});
	}

	/**
	 * When maskPan is clear, the TLV goes to onCommandResult unchanged. When it is set, the TLV is
	 * parsed on the handler's thread and only maskedPAN is sent through onText: every f or F
	 * becomes X, then trailing X characters are trimmed. For example, 12FFFF34FF becomes
	 * 12XXXX34XX and then 12XXXX34. A failed result or a missing maskedPAN reports an empty
	 * string.
	 */
	protected static void onReturnEmvCardData(final boolean isSuccess, final String cardData) {
		new StringBuilder("[EmvSwipe] [onReturnEmvCardDataResult] isSuccess : ").append(isSuccess).append(", tlv : ").append(cardData);
		ControllerUtils.trace();

		if (!maskPan) {
			handler.post(new Runnable() {
				public void run() {
					callback.onCommandResult(isSuccess, cardData);
				}
			});
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				if (!isSuccess) {
					callback.onText("");
					return;
				}
				Hashtable<String, String> info = parseTlv(cardData);

				String maskedPAN = info.get("maskedPAN");
				if (maskedPAN == null) {
					maskedPAN = "";
				}
				String ret = maskedPAN.replaceAll("f", "X").replaceAll("F", "X");
				while (ret.endsWith("X")) {
					ret = ret.substring(0, ret.length() - 1);
				}

				callback.onText(ret);
			}
		});
	}

	protected static void onReturnStringAlt(final String text) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onText(text);
			}
		});
	}

	protected static void onReturnEmvLoadLog(final String[] emvLoadLog) {
		new StringBuilder("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : ").append(emvLoadLog);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnEmvTransactionLog(final String[] emvTransactionLog) {
		new StringBuilder("[EmvSwipe] [onReturnEmvTransactionLog] transactionLogs : ").append(emvTransactionLog);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnPowerOnNfcResult(final boolean isSuccess, final String response, final int responseLength) {
		new StringBuilder("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : ").append(isSuccess).append(", response : ")
				.append(response).append(", responseLength : ").append(responseLength);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnFlagThird(final boolean success) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnNfcDataResult(final NfcStatus nfcDataExchangeStatus, final String data, final int dataLength) {
		new StringBuilder("[EmvSwipe] [onReturnNfcDataResult] nfcDataExchangeStatus : ").append(nfcDataExchangeStatus).append(", data : ")
				.append(data).append(", dataLength : ").append(dataLength);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnFelicaCardDataResult(final NfcStatus felicaCardStatus, final String data) {
		new StringBuilder("[EmvSwipe] [onReturnFelicaCardDataResult] nfcDataExchangeStatus : ").append(felicaCardStatus)
				.append(", result : ").append(data);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onReturnKsn(final Hashtable<String, String> ksn) {
		new StringBuilder("[EmvSwipe] [onReturnKsn] ksnTable : ").append(ksn);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onTags(ksn);
			}
		});
	}

	protected static void onReturnUpdateTerminalSettingResult(final TagWriteResult result) {
		new StringBuilder("[EmvSwipe] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : ").append(result);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onTerminalSettingUpdated(result);
			}
		});
	}

	protected static void onReturnReadTerminalSettingResult(final TagWriteResult result, final String tlv) {
		new StringBuilder("[EmvSwipe] [onReturnReadTerminalSettingResult] terminalSettingStatus : ").append(result)
				.append(", value : ").append(tlv);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onCardInfo(result, tlv);
			}
		});
	}

	protected static void onReturnInjectMasterKeyResult(final boolean success, final Hashtable<String, String> keyInfo) {
		new StringBuilder("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : ").append(success).append(", data : ")
				.append(keyInfo);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				if (callback instanceof ExtendedController.EmvSwipeControllerExtendedListener) {
				}
			}
		});
	}

	protected static void onReturnKeyExchangeResult(final boolean success, final Hashtable<String, String> keyInfo) {
		new StringBuilder("[EmvSwipe] [onReturnKeyExchangeResult] isSuccess : ").append(success).append(", data : ").append(keyInfo);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				if (callback instanceof ExtendedController.EmvSwipeControllerExtendedListener) {
				}
			}
		});
	}

	protected static void onReturnFlagFourth(final boolean success) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				if (callback instanceof ExtendedController.EmvSwipeControllerExtendedListener) {
				}
			}
		});
	}

	protected static void onRequestSelectApplication(final ArrayList<String> appList) {
		new StringBuilder("[EmvSwipe] [onRequestSelectApplication] appList : ").append(appList);
		ControllerUtils.trace();

		// Stored before the post, so selectApplication can check the index the user picks. A list
		// of three applications allows 0, 1 and 2.
		appCount = appList.size();
		handler.post(new Runnable() {
			public void run() {
				callback.onRequestSelectApplication(appList);
			}
		});
	}

	/**
	 * Acts only while startTransaction has a transaction type staged. Without one, it posts
	 * INPUT_INVALID straight to the callback and skips onError's extra handling. The audio route
	 * queues simple command 0x0E behind any queued commands instead of sending it at once.
	 */
	protected final void startCardCheck() {
		ControllerUtils.trace();

		if (transactionType != null) {
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}

			new Thread(new Runnable() {
				public void run() {
					if (!ensureTerminalReady()) {
						return;
					}
					if (useExternalDevice) {
						emvDevice.getEmvCardNumber();
						return;
					}
					sendSimpleCommand((byte) 0x0E);
				}
			}).start();
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				callback.onError(ErrorCode.INPUT_INVALID, "");
			}
		});
	}

	protected static void notifyCardPresent() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onCardPresent();
			}
		});
	}

	protected static void onRequestStringInput(final String text) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onSecondaryText(text);
			}
		});
	}

	protected static void onRequestEntry() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onRequestPhone();
			}
		});
	}

	protected static void onRequestOnlineProcess(final String tlv) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				new StringBuilder("onRequestOnlineProcess: ").append(tlv);
				ControllerUtils.debug();
				callback.onCodeText(tlv);
			}
		});
	}

	protected static void onRequestPrompt() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onInitialized();
			}
		});
	}

	protected static void onRequestDisplayText(final DisplayMessage displayText) {
		new StringBuilder("[EmvSwipe] [onRequestDisplayText] displayText : ").append(displayText);
		ControllerUtils.trace();

		// ENTER_AMOUNT and ENTER_PIN stop here and never reach onDisplayMessage.
		if (displayText == DisplayMessage.ENTER_AMOUNT
				|| displayText == DisplayMessage.ENTER_PIN) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				callback.onDisplayMessage(displayText);
			}
		});
	}

	protected static void onRequestAmount() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onWaiting();
			}
		});
	}

	protected static void onRequestConfirm(final String tlv) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onStopped();
			}
		});
	}

	protected static void notifyMessage(final String message) {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onRequestPin() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onPowerOff();
			}
		});
	}

	protected static void onBatteryLow(final BatteryLevel status) {
		new StringBuilder("[EmvSwipe] [onBatteryLow] batteryStatus : ").append(status);
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onBatteryStatus(status);
			}
		});
	}

	protected static void onDeviceNotReady() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onDisconnected();
			}
		});
	}

	protected static void onDeviceReady() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
				callback.onDeviceReady();
			}
		});
	}

	/**
	 * Calls the OTA controller with true and an empty text. Any Throwable from it, errors
	 * included, is swallowed, so OTA problems never stop the queue from being cleared.
	 */
	protected static void resetOta() {
		ControllerUtils.trace();
		try {
			BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
		} catch (Throwable t) {
			;
		}

		commHandler.clearQueue();
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Posts the error to the callback and also acts on the error kind. COMM_ERROR clears the
	 * command queue and wakes every thread blocked in ensureTerminalReady; those threads return
	 * false if terminalInfo is still null. COMM, CRC, busy, invalid-input and unknown errors call
	 * the OTA controller with an empty text. CMD_NOT_AVAILABLE and TIMEOUT pass a text. Every
	 * other code only reaches the callback.
	 */
	protected static void onError(final ErrorCode errorState, final String errorMessage) {
		new StringBuilder("[EmvSwipe] [onError] errorState : ").append(errorState).append(", errorMessage : ").append(errorMessage);
		ControllerUtils.trace();

		if (errorState == ErrorCode.COMM_ERROR) {
			commHandler.clearQueue();
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		if (errorState == ErrorCode.COMM_ERROR
				|| errorState == ErrorCode.CRC_ERROR
				|| errorState == ErrorCode.DEVICE_BUSY
				|| errorState == ErrorCode.INPUT_INVALID
				|| errorState == ErrorCode.UNKNOWN) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
			} catch (Throwable t) {
				;
			}
		}

		if (errorState == ErrorCode.CMD_NOT_AVAILABLE) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
			} catch (Throwable t) {
				;
			}
		}

		if (errorState == ErrorCode.TIMEOUT) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
			} catch (Throwable t) {
				;
			}
		}

		handler.post(new Runnable() {
			public void run() {
				callback.onError(errorState, errorMessage);
			}
		});
	}

	protected static void notifyReset() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void notifyPowerOff() {
		ControllerUtils.trace();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void onUsbDisconnected() {
		ControllerUtils.trace();

		try {
			BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "USB disconnected");
		} catch (Throwable t) {
			;
		}

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void noOp() {
	}

	/**
	 * This is the template for the request methods that follow. It fails when mode is NONE, checks
	 * liveness and the headset on the audio route, and does the rest on a new thread because
	 * ensureTerminalReady may block. Requests without arguments send only the header byte, here as
	 * packet 0x08.
	 */
	protected final void queryStatus() {

		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.queryStatus();
					return;
				}

				packetSender.reset();
				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;
				if (!sendCommand(new Packet((byte) 0x08, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void requestKeyStatus() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.requestKeyStatus();
					return;
				}
				packetSender.reset();

				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;
				if (!sendCommand(new Packet((byte) 0x60, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Checks the input on the worker thread after terminal info is ready, so audio-route input
	 * errors appear only after that round trip; the external route forwards the location without
	 * checking it. The location becomes a single TLV under tag DF824A. For example, location 3 is
	 * padded to 03 and sent as DF824A, then ApduInfo.encodeLength(1), then 03, in packet 0x64.
	 */
	protected final void loadCapkByLocation(final String location) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.loadCapkByLocation(location);
					return;
				}

				// validate hex string
				if (!HexFormatter.isHex(location)) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}

				// create hashtable
				Hashtable<String, String> hashtable = new Hashtable<String, String>();
				hashtable.put("location", location);

				// validate hashtable
				if (!HexFormatter.validateCapkParams(hashtable)) {
					onError(ErrorCode.INPUT_INVALID, "Invalid CAPK location");
					return;
				}

				String ret = location;

				// add prefix 0 if location length is not even
				if (ret.length() % 2 != 0) {
					ret = "0" + ret;
				}

				// build tlv for CAPK location
				ret = "DF824A" + ApduInfo.encodeLength(ret.length() / 2) + ret;

				// translate tlv to byte[]
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				byte[] cmd = HexCodec.fromHexString(ret);
				// ret holds only whole hex pairs, so ret.length()/2 is the full size of the
				// decoded TLV.
				os.write(cmd, 0, ret.length() / 2);

				packetSender.reset();
				if (!sendCommand(new Packet((byte) 0x64, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * A missing rid or index reports INPUT_INVALID. It builds two TLVs in a fixed order, the index
	 * under 9F22 and then the RID under DF824B, each value left-padded to an even number of
	 * digits, so index 5 is sent as 05. They go out together in packet 0x66.
	 */
	protected final void loadCapkByRid(final Hashtable<String, String> param) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.loadCapkByRid(param);
					return;
				}

				String rid = param.get("rid");
				String index = param.get("index");

				if (rid == null || index == null) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}

				// validate data
				if (!HexFormatter.validateCapkParams(param)) {
					onError(ErrorCode.INPUT_INVALID, "Invalid input");
					return;
				}

				// combine tlv
				String ret = "";

				// index
				String indexValue = index;
				if (indexValue.length() % 2 != 0) {
					indexValue = "0" + indexValue;
				}
				ret += "9F22" + ApduInfo.encodeLength(indexValue.length() / 2) + indexValue;
				// rid
				String ridValue = rid;
				if (ridValue.length() % 2 != 0) {
					ridValue = "0" + ridValue;
				}
				ret += "DF824B" + ApduInfo.encodeLength(ridValue.length() / 2) + ridValue;

				// translate tlv to byte[]
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				byte[] cmd = HexCodec.fromHexString(ret);
				os.write(cmd, 0, ret.length() / 2);

				packetSender.reset();
				if (!sendCommand(new Packet((byte) 0x66, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Checks format and checksum on the audio route, then joins seven TLVs in a fixed order:
	 * location, RID, index, modulus, exponent, hash algorithm and checksum. Each value is
	 * left-padded to an even number of digits. The block is sent through the 240-byte chunking of
	 * sendNextCapkChunk, so a long modulus spreads over several packets. The external route hands
	 * the converted CAPK over unchecked.
	 */
	protected final void loadCapk(final ApduInfo capk) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.loadCapk(HexFormatter.toDeviceCapk(capk));
					return;
				}

				// validate format and checksum
				if (!HexFormatter.isValidCapk(capk)) {
					onError(ErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
					return;
				}
				if (!HexFormatter.computeChecksum(capk).equalsIgnoreCase(capk.checksum)) {
					onError(ErrorCode.INPUT_INVALID, "Invalid input. CAPK checksum error");
					return;
				}

				// combine tlv
				String ret = "";

				// location
				String locationValue = capk.location;
				if (locationValue.length() % 2 != 0) {
					locationValue = "0" + locationValue;
				}
				ret += "DF824A" + ApduInfo.encodeLength(locationValue.length() / 2) + locationValue;
				// rid
				String ridValue = capk.rid;
				if (ridValue.length() % 2 != 0) {
					ridValue = "0" + ridValue;
				}
				ret += "DF824B" + ApduInfo.encodeLength(ridValue.length() / 2) + ridValue;
				// index
				String indexValue = capk.index;
				if (indexValue.length() % 2 != 0) {
					indexValue = "0" + indexValue;
				}
				ret += "9F22" + ApduInfo.encodeLength(indexValue.length() / 2) + indexValue;
				String modulus = capk.modulus;
				if (modulus.length() % 2 != 0) {
					modulus = "0" + modulus;
				}
				ret += "DF824D" + ApduInfo.encodeLength(modulus.length() / 2) + modulus;
				String exponent = capk.exponent;
				if (exponent.length() % 2 != 0) {
					exponent = "0" + exponent;
				}
				ret += "DF8250" + ApduInfo.encodeLength(exponent.length() / 2) + exponent;

				String hashAlgorithm = capk.hashAlgorithm;
				if (hashAlgorithm.length() % 2 != 0) {
					hashAlgorithm = "0" + hashAlgorithm;
				}
				ret += "DF824E" + ApduInfo.encodeLength(hashAlgorithm.length() / 2) + hashAlgorithm;
				// checksum
				String checksum = capk.checksum;
				if (checksum.length() % 2 != 0) {
					checksum = "0" + checksum;
				}
				ret += "DF824F" + ApduInfo.encodeLength(checksum.length() / 2) + checksum;

				// Resets the shared cursor. File transfers use the same chunkIndex, so a file
				// transfer must not run while this upload does.
				capkData = HexCodec.fromHexString(ret);
				chunkIndex = 0;

				sendNextCapkChunk();
			}
		}).start();
	}

	protected final void startAudioModeCheck() {

		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.startAudioModeCheck();
					return;
				}

				packetSender.reset();
				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;
				if (!sendCommand(new Packet((byte) 0x6A, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Takes any hex string and wraps it as one DF24 TLV sent in packet 0x6C. For example, ABC is
	 * padded to 0ABC and sent with length 2. A string that is not hex reports INPUT_INVALID on the
	 * audio route only.
	 */
	protected final void bypassPin(final String value) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.bypassPin(value);
					return;
				}

				if (!HexFormatter.isHex(value)) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}

				String ret = value;
				if (ret.length() % 2 != 0) {
					ret = "0" + ret;
				}
				ret = "DF24" + ApduInfo.encodeLength(ret.length() / 2) + ret;

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				os.write(HexCodec.fromHexString(ret), 0, ret.length() / 2);

				packetSender.reset();
				if (!sendCommand(new Packet((byte) 0x6C, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Unlike the other requests, this runs entirely on the caller's thread and does not wait for
	 * terminal info. The audio route resets the staged amount fields to their defaults and sends
	 * packet 0x04 with the single byte 0xF4. The external route leaves them staged.
	 */
	protected final void resetTransaction() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (useExternalDevice) {
			emvDevice.resetTransaction();
			return;
		}

		ensureNotDeleted();
		if (!headsetReceiver.headsetPresent) {
			onDeviceNotReady();
			return;
		}

		amountText = "0";
		cashbackText = "0";
		currencyText = "";
		transactionType = null;
		if (!sendCommand(new Packet((byte) 0x04, new byte[]{(byte) 0xF4}))) {
			onError(ErrorCode.DEVICE_BUSY, "");
		}
	}

	/**
	 * The card mode may be a CardEntryMode, converted by HexFormatter, or a String. The accepted
	 * String names here, such as SWIPE_INSERT and INSERT_TAP, differ from the ones
	 * startTransaction accepts, such as SWIPE_OR_INSERT. Any other value or type reports
	 * INPUT_INVALID.
	 */
	protected final void startCheckCardFlow(final Hashtable<String, Object> param) {

		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		// check param
		EmvDevice.CheckCardModeType checkCardMode = EmvDevice.CheckCardModeType.SWIPE_OR_INSERT;
		if (param.containsKey("checkCardMode")) {
			Object obj = param.get("checkCardMode");
			if (obj instanceof CardEntryMode) {
				CardEntryMode checkCardModeTemp = (CardEntryMode) obj;
				checkCardMode = HexFormatter.toCheckCardModeType(checkCardModeTemp);
				if (checkCardMode == null) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else if (obj instanceof String) {
				String checkCardModeTemp = (String) obj;
				if (checkCardModeTemp.equals("SWIPE")) {
					checkCardMode = EmvDevice.CheckCardModeType.SWIPE;
				} else if (checkCardModeTemp.equals("INSERT")) {
					checkCardMode = EmvDevice.CheckCardModeType.INSERT;
				} else if (checkCardModeTemp.equals("TAP")) {
					checkCardMode = EmvDevice.CheckCardModeType.TAP;
				} else if (checkCardModeTemp.equals("SWIPE_INSERT")) {
					checkCardMode = EmvDevice.CheckCardModeType.SWIPE_OR_INSERT;
				} else if (checkCardModeTemp.equals("SWIPE_TAP")) {
					checkCardMode = EmvDevice.CheckCardModeType.SWIPE_OR_TAP;
				} else if (checkCardModeTemp.equals("INSERT_TAP")) {
					checkCardMode = EmvDevice.CheckCardModeType.INSERT_OR_TAP;
				} else if (checkCardModeTemp.equals("SWIPE_INSERT_TAP")) {
					checkCardMode = EmvDevice.CheckCardModeType.SWIPE_OR_INSERT_OR_TAP;
				} else {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}

		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		// get parameters from hashtable
		final String checkCardTimeout, orderID, randomNumber, encPinKey, encDataKey, encMacKey, amount;
		final EmvDevice.CheckCardModeType checkCardModeTemp = checkCardMode;
		try {
			// A value of the wrong type fails its cast, and that failure is caught and reported as
			// INPUT_INVALID.
			checkCardTimeout = (String) (param.get("checkCardTimeout"));
			orderID = (String) (param.get("orderID"));
			randomNumber = (String) (param.get("randomNumber"));
			encPinKey = (String) (param.get("encPinKey"));
			encDataKey = (String) (param.get("encDataKey"));
			encMacKey = (String) (param.get("encMacKey"));
			amount = (String) (param.get("amount"));
		} catch (Exception e) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}

		// null checking
		if (randomNumber != null) {
			if (checkCardTimeout == null || randomNumber == null) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
		}

		// parameter validation
		final int checkCardTimeout1;
		// checkCardTimeout is required. When it is missing, Integer.parseInt gets null, throws,
		// and the result is INPUT_INVALID. The range 0 to 65535 keeps it within the two bytes
		// written below.
		try {
			checkCardTimeout1 = Integer.parseInt(checkCardTimeout);
		} catch (Exception e) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		if (checkCardTimeout1 < 0 || checkCardTimeout1 > 65535) {
			onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					Hashtable<String, Object> param2 = new Hashtable<String, Object>();
					if (checkCardModeTemp != null) {
						param2.put("checkCardMode", checkCardModeTemp);
					}
					if (checkCardTimeout != null) {
						param2.put("checkCardTimeout", checkCardTimeout);
					}
					if (orderID != null) {
						param2.put("orderID", orderID);
					}
					if (randomNumber != null) {
						param2.put("randomNumber", randomNumber);
					}
					if (encPinKey != null) {
						param2.put("encPinKey", encPinKey);
					}
					if (encDataKey != null) {
						param2.put("encDataKey", encDataKey);
					}
					if (encMacKey != null) {
						param2.put("encMacKey", encMacKey);
					}
					if (amount != null) {
						param2.put("amount", amount);
					}
					emvDevice.startCheckCardFlow(param2);
					return;
				}

				packetSender.reset();

				// Audio packet 0x7A: the header, the timeout as two big-endian bytes, then orderID
				// and randomNumber, each prefixed by its byte length, with a single zero standing
				// for an absent one. For example, a timeout of 60 with neither ID sends the header
				// followed by 00 3C 00 00. encPinKey, encDataKey, encMacKey and amount reach only
				// the external device.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				os.write((byte) (checkCardTimeout1 >> 8));
				os.write((byte) checkCardTimeout1);
				if (orderID != null) {
					byte[] orderIdInBytes = HexCodec.fromHexString(orderID);
					os.write(orderIdInBytes.length);
					os.write(orderIdInBytes, 0, orderIdInBytes.length);
				} else {
					os.write(0x00);
				}
				if (randomNumber != null) {
					byte[] randomNumberInBytes = HexCodec.fromHexString(randomNumber);
					os.write(randomNumberInBytes.length);
					os.write(randomNumberInBytes, 0, randomNumberInBytes.length);
				} else {
					os.write(0x00);
				}

				if (!sendCommand(new Packet((byte) 0x7A, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}

			}

		}).start();
	}

	/**
	 * The reply arrives as class 126. handleResponse then reports onCardStateChanged(true) before
	 * normal processing.
	 */
	protected final void requestCardPresence() {

		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.requestCardPresence();
					return;
				}
				packetSender.reset();
				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;

				if (!sendCommand(new Packet((byte) 0x7E, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();

	}

	/**
	 * Checks and pads on the caller's thread. The PAN must be 13 to 19 characters and is
	 * right-padded with 0 to 20; the PIN must be 4 to 12 and is padded to 12, so both decode to
	 * whole bytes. Packet 0x40 carries the original lengths, so a 16-digit PAN and a 4-digit PIN
	 * are sent as header, 16, 10 PAN bytes, 4, 6 PIN bytes. A missing pin or pan throws
	 * NullPointerException on the caller's thread.
	 */
	protected final void startPinEntry(final Hashtable<String, Object> param) {

		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		// get parameters from hashtable
		String pinTemp = (String) (param.get("pin"));
		String panTemp = (String) (param.get("pan"));

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		// pad pan
		final int panLength = panTemp.length();
		if (panLength < 13 || panLength > 19) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		while(panTemp.length() < 20) {
			panTemp += "0";
		}

		// pad pin
		final int pinLength = pinTemp.length();
		if (pinLength < 4 || pinLength > 12) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		while(pinTemp.length() < 12) {
			pinTemp += "0";
		}

		final String pin = pinTemp;
		final String pan = panTemp;

		new Thread(new Runnable() {
			public void run() {
				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				// The external device gets the caller's original param, not the padded values.
				if (DeviceController.useExternalDevice) {
					emvDevice.startPinEntry(param);
					return;
				}

				byte[] panInBytes = HexCodec.fromHexString(pan);
				byte[] pinInBytes = HexCodec.fromHexString(pin);

				packetSender.reset();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				os.write(panLength);
				os.write(panInBytes, 0, panInBytes.length);
				os.write(pinLength);
				os.write(pinInBytes, 0, pinInBytes.length);

				if (!sendCommand(new Packet((byte) 0x40, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}

			}

		}).start();
	}

	/**
	 * The hex string must have a length that is a multiple of 16 characters, which is 8 bytes. For
	 * example, 48 characters give 24 bytes and fit in one 240-byte chunk. Only chunk 0 is sent
	 * from here. The length check runs on both routes, even though the external route later sends
	 * the whole data at once.
	 */
	protected final void startEncryptedTransfer(final String hexString) {

		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		// data length must be a multiple of 16
		if (hexString.length() % 16 != 0) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}

		// init variables
		fileData = HexCodec.fromHexString(hexString);

		chunkIndex = 0;

		sendNextFileChunk();
	}

	/**
	 * Checks every input on the caller's thread and stages amount, cashback, currency and type in
	 * static fields. The worker thread then chooses the payload layout by comparing terminalInfo
	 * with three thresholds. Whichever route writes the staged fields out resets them right after,
	 * so a repeated call has to stage them again. A failed check returns without sending anything.
	 */
	protected final void startTransaction(final Hashtable<String, Object> param) {

		// check if communication mode initialized
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		// get parameters from hashtable
		final String checkCardTimeout, setAmountTimeout,selectAppTimeout, finalConfirmTimeout, onlineProcessTimeout, pinEntryTimeout, terminalTime, orderID, randomNumber;
		// These casts are outside the try below, so a value that is not a String throws
		// ClassCastException to the caller instead of reporting INPUT_INVALID.
		terminalTime = (String) (param.get("terminalTime"));
		checkCardTimeout = (String) (param.get("checkCardTimeout"));
		setAmountTimeout = (String) (param.get("setAmountTimeout"));
		selectAppTimeout = (String) (param.get("selectApplicationTimeout"));
		finalConfirmTimeout = (String) (param.get("finalConfirmTimeout"));
		onlineProcessTimeout = (String) (param.get("onlineProcessTimeout"));
		pinEntryTimeout = (String) (param.get("pinEntryTimeout"));
		orderID = (String) (param.get("orderID"));
		randomNumber = (String) (param.get("randomNumber"));
		// The amount block is staged only when all four of amount, cashbackAmount, currencyCode
		// and transactionType are present. Otherwise the staged fields keep their earlier values,
		// normally the reset ones with a null type, and no amount block is sent.
		try {
			// get others
			if (param.containsKey("amount") && param.containsKey("cashbackAmount") && param.containsKey("currencyCode") && param.containsKey("transactionType")) {

				// amount
				amountText = (String) param.get("amount");
				cashbackText = (String) param.get("cashbackAmount");
				currencyText = (String) param.get("currencyCode");
				transactionType = (TransactionType) param.get("transactionType");

				// check amount
				if (amountText == null || amountText.equals("")) {
					amountText = "0";
				}
				if (cashbackText == null || cashbackText.equals("")) {
					cashbackText = "0";
				}
				// A comma counts as a decimal separator, so 12,50 is read as 12.50.
				amountText = amountText.replaceAll(",", ".");
				cashbackText = cashbackText.replaceAll(",", ".");

				// check currency
				while (currencyText.length() < 4) {
					// Left-pads the currency to four hex digits; 840 becomes 0840 and decodes to
					// two bytes. A longer or non-hex code fails the two-byte check below.
					currencyText = "0" + currencyText;
				}
				try {
					byte[] source = HexCodec.fromHexString(currencyText);
					if (source.length != 2) {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				} catch (Exception e) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}

				if (transactionType == null) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}

				// check number of decimal points
				if (!HexFormatter.currencyDecimals.containsKey(currencyText)) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				// The currency must appear in currencyDecimals, which also fixes how many fraction
				// digits the amount may have.
				int decimals = HexFormatter.currencyDecimals.get(currencyText);

				// check amount format
				String regValue = "\\d{1,12}";
				// With d decimals the pattern allows 1 to 12-d integer digits and an optional
				// fraction of 1 to d digits, so the padded amount never exceeds 12 digits. With d
				// = 2 it accepts 1234.5 but not 1234.567. With d = 0 the plain pattern allows up
				// to 12 digits and no fraction at all.
				if (decimals > 0) {
					regValue = "\\d{1,"+(12-decimals)+"}(\\.\\d{1,"+decimals+"})?";
				}
				if (!Pattern.matches(regValue, amountText)) {
					onError(ErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
				double amountDouble = Double.parseDouble(amountText);
				if (!Pattern.matches(regValue, cashbackText)) {
					onError(ErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
				double cashbackDouble = Double.parseDouble(cashbackText);

				// check amount value
				if (transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES || transactionType == TransactionType.TRANSFER || transactionType == TransactionType.PAYMENT || transactionType == TransactionType.REFUND) {
					// GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need a positive amount and
					// reject any cashback above zero. CASHBACK needs both to be positive. INQUIRY
					// allows zeros, and buildTransactionData sends zeros for it anyway.
					if (amountDouble <= 0) {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					if (cashbackDouble > 0) {
						onError(ErrorCode.CASHBACK_NOT_SUPPORTED, "");
						return;
					}
				} else if (transactionType == TransactionType.CASHBACK) {
					if (amountDouble <= 0 || cashbackDouble <= 0) {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
			}

		} catch (Exception e) {
			// init variables
			amountText = "";
			// Reached when any step in the block throws, for example a currency or transactionType
			// of the wrong type. The staged fields are cleared before INPUT_INVALID is reported.
			cashbackText = "";
			currencyText = "";
			transactionType = null;

			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}

		// get EmvOption
		EmvOption emvOption = EmvOption.START;
		// Accepts the enum or its name as a String. A missing value or an empty string means
		// START.
		if (param.get("emvOption") == null) {
			emvOption = EmvOption.START;
		} else {
			if (param.get("emvOption") instanceof EmvOption) {
				emvOption = (EmvOption) param.get("emvOption");
			} else if (param.get("emvOption") instanceof String) {
				if (param.get("emvOption").equals("") || param.get("emvOption").equals("START")) {
					emvOption = EmvOption.START;
				} else if (param.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
					emvOption = EmvOption.START_WITH_FORCE_ONLINE;
				} else {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
		}

		// get CheckCardModeType
		CardEntryMode checkCardMode = null;
		// A missing mode defaults to INSERT, while an empty string leaves it null.
		if (param.get("checkCardMode") == null) {
			checkCardMode = CardEntryMode.INSERT;
		} else {
			if (param.get("checkCardMode") instanceof CardEntryMode) {
				checkCardMode = (CardEntryMode) param.get("checkCardMode");
			} else if (param.get("checkCardMode") instanceof String) {
				if (param.get("checkCardMode").equals("SWIPE")) {
					checkCardMode = CardEntryMode.SWIPE;
				}
				else if (param.get("checkCardMode").equals("INSERT")) {
					checkCardMode = CardEntryMode.INSERT;
				}
				else if (param.get("checkCardMode").equals("TAP")) {
					checkCardMode = CardEntryMode.TAP;
				}
				else if (param.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
					checkCardMode = CardEntryMode.SWIPE_OR_INSERT;
				}
				else if (param.get("checkCardMode").equals("SWIPE_OR_TAP")) {
					checkCardMode = CardEntryMode.SWIPE_OR_TAP;
				}
				else if (param.get("checkCardMode").equals("INSERT_OR_TAP")) {
					checkCardMode = CardEntryMode.INSERT_OR_TAP;
				}
				else if (param.get("checkCardMode").equals("SWIPE_OR_INSERT_OR_TAP")) {
					checkCardMode = CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
				}
				else if (param.get("checkCardMode").equals("")) {
					// an empty mode leaves the card mode unset
				}
				else {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
		}

		// get display text
		final Object enableDisplayText = param.get("enableDisplayText");

		// check terminal status
		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		// validate terminal time
		if (terminalTime != null && terminalTime.length() != 12) {
			// When terminal time is given it must be exactly 12 characters, and it is parsed
			// further down.
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}

		// validate timeout
		int checkCardTimeout2 = -1;
		int setAmountTimeout2 = -1;
		int selectAppTimeout2 = -1;
		int finalConfirmTimeout2 = -1;
		int onlineProcessTimeout2 = -1;
		// Timeouts are all or nothing: naming any one of them requires all six, each an integer
		// from 0 to 65535 so it fits in two bytes. When none is given, every value stays -1 and
		// the audio layouts leave out the timeout block. pinEntryTimeout is range-checked here but
		// only the external route sends it.
		if (checkCardTimeout != null || setAmountTimeout != null || selectAppTimeout != null || onlineProcessTimeout != null || finalConfirmTimeout != null || pinEntryTimeout != null) {
			if (checkCardTimeout == null || setAmountTimeout == null || selectAppTimeout == null || onlineProcessTimeout == null || finalConfirmTimeout == null || pinEntryTimeout == null) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			try {
				checkCardTimeout2 = Integer.parseInt(checkCardTimeout);
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				setAmountTimeout2 = Integer.parseInt(setAmountTimeout);
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				selectAppTimeout2 = Integer.parseInt(selectAppTimeout);
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				finalConfirmTimeout2 = Integer.parseInt(finalConfirmTimeout);
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			try {
				onlineProcessTimeout2 = Integer.parseInt(onlineProcessTimeout);
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			int pinEntryTimeout2;
			try {
				pinEntryTimeout2 = Integer.parseInt(pinEntryTimeout);
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			if (checkCardTimeout2 < 0 || checkCardTimeout2 > 65535 ||
			setAmountTimeout2 < 0 || setAmountTimeout2 > 65535 ||
			selectAppTimeout2 < 0 || selectAppTimeout2 > 65535 ||
			finalConfirmTimeout2 < 0 || finalConfirmTimeout2 > 65535 ||
			onlineProcessTimeout2 < 0 || onlineProcessTimeout2 > 65535 ||
			pinEntryTimeout2 < 0 || pinEntryTimeout2 > 65535) {
				onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
				return;
			}
		}

		// parse terminal time to byte array
		final byte[] timeString;
		if (terminalTime != null) {
			try {
				timeString = new byte[terminalTime.length() / 2];
				// Reads six two-digit decimal numbers, one per byte, not hex pairs. For example,
				// 000102030405 gives the byte values 0 to 5, and a non-digit pair reports
				// INPUT_INVALID_FORMAT.
				for (int i = 0; i < terminalTime.length() - 1; i += 2) {
					timeString[i / 2] = (byte) Integer.parseInt(terminalTime.substring(i, i + 2));
				}
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
		} else {
			timeString = null;
		}

		final EmvOption selectedEmvOption = emvOption;
		final CardEntryMode selectedCheckCardMode = checkCardMode;
		final int checkCardTimeoutValue = checkCardTimeout2;
		final int setAmountTimeoutValue = setAmountTimeout2;
		final int selectAppTimeoutValue = selectAppTimeout2;
		final int finalConfirmTimeoutValue = finalConfirmTimeout2;
		final int onlineProcessTimeoutValue = onlineProcessTimeout2;

		new Thread(new Runnable() {
			public void run() {
				if (!ensureTerminalReady()) {
					return;
				}
				// The external route passes the timeouts and the amounts as the caller's strings
				// and leaves the packing to the device.
				if (DeviceController.useExternalDevice) {
					Hashtable<String, Object> tempParam = new Hashtable<String, Object>();
					EmvDevice.EmvOptionType emvOptionType = HexFormatter.toEmvOptionType(selectedEmvOption);
					if (emvOptionType != null) {
						tempParam.put("emvOption", emvOptionType);
					}
					EmvDevice.CheckCardModeType checkCardModeType = HexFormatter.toCheckCardModeType(selectedCheckCardMode);
					if (checkCardModeType != null) {
						tempParam.put("checkCardMode", checkCardModeType);
					}
					if (terminalTime != null) {
						tempParam.put("terminalTime", terminalTime);
					}
					if (checkCardTimeout != null) {
						tempParam.put("checkCardTimeout", checkCardTimeout);
					}
					if (setAmountTimeout != null) {
						tempParam.put("setAmountTimeout", setAmountTimeout);
					}
					if (selectAppTimeout != null) {
						tempParam.put("selectApplicationTimeout", selectAppTimeout);
					}
					if (finalConfirmTimeout != null) {
						tempParam.put("finalConfirmTimeout", finalConfirmTimeout);
					}
					if (onlineProcessTimeout != null) {
						tempParam.put("onlineProcessTimeout", onlineProcessTimeout);
					}
					if (pinEntryTimeout != null) {
						tempParam.put("pinEntryTimeout", pinEntryTimeout);
					}
					if (orderID != null) {
						tempParam.put("orderID", orderID);
					}
					if (randomNumber != null) {
						tempParam.put("randomNumber", randomNumber);
					}
					if (enableDisplayText != null) {
						tempParam.put("enableDisplayText", enableDisplayText);
					}
					// This route also uses the staged fields and then resets them, so they are not
					// sent again later.
					if (transactionType != null) {
						EmvDevice.TransactionTypeParam transactionTypeParam = HexFormatter.toTransactionTypeParam(transactionType);
						if (transactionTypeParam == null) {
							onError(ErrorCode.INPUT_INVALID, "");
							return;
						}
						tempParam.put("transactionType", transactionTypeParam);
						tempParam.put("currencyCode", currencyText);
						tempParam.put("amount", amountText);
						tempParam.put("cashbackAmount", cashbackText);
						// reset variables
						amountText = "0";
						cashbackText = "0";
						transactionType = null;
						currencyText = "";
					}
					if (param.containsKey("encOnlineMessageTags")) {
						tempParam.put("encOnlineMessageTags", param.get("encOnlineMessageTags"));
					}
					if (param.containsKey("encBatchDataTags")) {
						tempParam.put("encBatchDataTags", param.get("encBatchDataTags"));
					}
					if (param.containsKey("encReversalDataTags")) {
						tempParam.put("encReversalDataTags", param.get("encReversalDataTags"));
					}
					if (param.containsKey("encPinKey")) {
						tempParam.put("encPinKey", param.get("encPinKey"));
					}
					if (param.containsKey("encDataKey")) {
						tempParam.put("encDataKey", param.get("encDataKey"));
					}
					if (param.containsKey("encMacKey")) {
						tempParam.put("encMacKey", param.get("encMacKey"));
					}
					emvDevice.startTransaction(tempParam);
					return;
				}

				packetSender.reset();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Every audio layout starts with the header and an option byte: 0 for START, 1 for
				// START_WITH_FORCE_ONLINE.
				os.write(AudioConfig.headerByte);
				if (selectedEmvOption == EmvOption.START) {
					os.write(0);
				} else {
					os.write(1);
				}
				// The layout depends on terminalInfo compared as unsigned bytes. Below 070963 only
				// the option goes out in 0x86. From 070963 up to 070B61 and from 070B61 up to
				// 070B63, a given terminal time switches to 0x87 with the time, a flag and the
				// amount block, and the second range adds the timeouts. From 070B63 up, the
				// timeouts and the length-prefixed order ID and random number are sent as well.
				// Without a time, 0x86 is used.
				if (compareBytes(terminalInfo, HexCodec.fromHexString("070963")) < 0) {
					if (!sendCommand(new Packet((byte) 0x86, os.toByteArray()))) {
						onError(ErrorCode.DEVICE_BUSY, "");
					}
				} else if (compareBytes(terminalInfo, HexCodec.fromHexString("070963")) >= 0 && compareBytes(terminalInfo, HexCodec.fromHexString("070B61")) < 0) {
					if (timeString == null) {
						if (!sendCommand(new Packet((byte) 0x86, os.toByteArray()))) {
							onError(ErrorCode.DEVICE_BUSY, "");
						}
					} else {
						os.write(timeString, 0, timeString.length);
						// Flag 1 says the 15-byte amount block follows: 6 amount bytes, 6 cashback
						// bytes, 2 currency bytes and 1 type byte. Flag 0 says it is absent.
						if (transactionType != null) {
							os.write(1);
							byte[] transactionDataB = buildTransactionData();
							os.write(transactionDataB, 0, transactionDataB.length);
							// reset variables
							amountText = "0";
							cashbackText = "0";
							transactionType = null;
							currencyText = "";
						} else {
							os.write(0);
						}
						if (!sendCommand(new Packet((byte) 0x87, os.toByteArray()))) {
							onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				} else if (compareBytes(terminalInfo, HexCodec.fromHexString("070B61")) >= 0 && compareBytes(terminalInfo, HexCodec.fromHexString("070B63")) < 0) {
					if (timeString == null) {
						if (!sendCommand(new Packet((byte) 0x86, os.toByteArray()))) {
							onError(ErrorCode.DEVICE_BUSY, "");
						}
					} else {
						os.write(timeString, 0, timeString.length);
						if (transactionType != null) {
							os.write(1);
							byte[] transactionDataB = buildTransactionData();
							os.write(transactionDataB, 0, transactionDataB.length);
							// reset variables
							amountText = "0";
							cashbackText = "0";
							transactionType = null;
							currencyText = "";
						} else {
							os.write(0);
						}

						// append supported timeout value
						if (setAmountTimeoutValue >= 0) {
							// The timeout block is 10 bytes: five big-endian pairs in the order
							// set-amount, check-card, select-application, final-confirm and
							// online-process.
							os.write((setAmountTimeoutValue >> 8) & 0xFF);
							os.write(setAmountTimeoutValue & 0xFF);
							os.write((checkCardTimeoutValue >> 8) & 0xFF);
							os.write(checkCardTimeoutValue & 0xFF);
							os.write((selectAppTimeoutValue >> 8) & 0xFF);
							os.write(selectAppTimeoutValue & 0xFF);
							os.write((finalConfirmTimeoutValue >> 8) & 0xFF);
							os.write(finalConfirmTimeoutValue & 0xFF);
							os.write((onlineProcessTimeoutValue >> 8) & 0xFF);
							os.write(onlineProcessTimeoutValue & 0xFF);
						}

						if (!sendCommand(new Packet((byte) 0x87, os.toByteArray()))) {
							onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				} else if (compareBytes(terminalInfo, HexCodec.fromHexString("070B63")) >= 0) {
					if (timeString == null) {
						// append supported timeout value
						if (setAmountTimeoutValue >= 0) {
							os.write((setAmountTimeoutValue >> 8) & 0xFF);
							os.write(setAmountTimeoutValue & 0xFF);
							os.write((checkCardTimeoutValue >> 8) & 0xFF);
							os.write(checkCardTimeoutValue & 0xFF);
							os.write((selectAppTimeoutValue >> 8) & 0xFF);
							os.write(selectAppTimeoutValue & 0xFF);
							os.write((finalConfirmTimeoutValue >> 8) & 0xFF);
							os.write(finalConfirmTimeoutValue & 0xFF);
							os.write((onlineProcessTimeoutValue >> 8) & 0xFF);
							os.write(onlineProcessTimeoutValue & 0xFF);
						}

						// append supported ID value
						if (orderID != null) {
							byte[] orderIdInBytes = HexCodec.fromHexString(orderID);
							os.write(orderIdInBytes.length);
							os.write(orderIdInBytes, 0, orderIdInBytes.length);
						} else {
							os.write(0x00);
						}
						if (randomNumber != null) {
							byte[] randomNumberInBytes = HexCodec.fromHexString(randomNumber);
							os.write(randomNumberInBytes.length);
							os.write(randomNumberInBytes, 0, randomNumberInBytes.length);
						} else {
							os.write(0x00);
						}

						if (!sendCommand(new Packet((byte) 0x86, os.toByteArray()))) {
							onError(ErrorCode.DEVICE_BUSY, "");
						}
					} else {
						os.write(timeString, 0, timeString.length);
						if (transactionType != null) {
							os.write(1);
							byte[] transactionDataB = buildTransactionData();
							os.write(transactionDataB, 0, transactionDataB.length);
							// reset variables
							amountText = "0";
							cashbackText = "0";
							transactionType = null;
							currencyText = "";
						} else {
							os.write(0);
						}
						// In this layout one more zero byte follows the flag and the amount block,
						// before the timeouts.
						os.write(0);

						// append supported timeout value
						if (setAmountTimeoutValue >= 0) {
							os.write((setAmountTimeoutValue >> 8) & 0xFF);
							os.write(setAmountTimeoutValue & 0xFF);
							os.write((checkCardTimeoutValue >> 8) & 0xFF);
							os.write(checkCardTimeoutValue & 0xFF);
							os.write((selectAppTimeoutValue >> 8) & 0xFF);
							os.write(selectAppTimeoutValue & 0xFF);
							os.write((finalConfirmTimeoutValue >> 8) & 0xFF);
							os.write(finalConfirmTimeoutValue & 0xFF);
							os.write((onlineProcessTimeoutValue >> 8) & 0xFF);
							os.write(onlineProcessTimeoutValue & 0xFF);
						}

						// append supported ID value
						if (orderID != null) {
							byte[] orderIdInBytes = HexCodec.fromHexString(orderID);
							os.write(orderIdInBytes.length);
							os.write(orderIdInBytes, 0, orderIdInBytes.length);
						} else {
							os.write(0x00);
						}
						if (randomNumber != null) {
							byte[] randomNumberInBytes = HexCodec.fromHexString(randomNumber);
							os.write(randomNumberInBytes.length);
							os.write(randomNumberInBytes, 0, randomNumberInBytes.length);
						} else {
							os.write(0x00);
						}

						if (!sendCommand(new Packet((byte) 0x87, os.toByteArray()))) {
							onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				} else {
					onError(ErrorCode.UNKNOWN, "");
				}
			}
		}).start();
	}

	protected final void selectApplication(final int number) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}
		// An out-of-range index reports INPUT_OUT_OF_RANGE and also cancels the selection on the
		// device, so the device is not left waiting for a choice.
		if (number < 0 || number >= appCount) {
			onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
			cancelSelect();
			return;
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.selectApplication(number);
					return;
				}

				byte[] cmd = new byte[1];
				// Sent 1-based, leaving 0 for cancelSelect; index 2 goes out as 3.
				cmd[0] = (byte) (number + 1);

				if (!sendCommand(new Packet((byte) 0x06, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void cancelSelect() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.cancelSelect();
					return;
				}

				byte[] cmd = new byte[1];
				cmd[0] = (byte) 0x00;

				if (!sendCommand(new Packet((byte) 0x06, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void enterPin(final String pinEntry) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}
		// A PIN that is not 4 to 12 digits reports INPUT_INVALID_FORMAT and then skips PIN entry
		// on the device.
		if (!Pattern.matches("\\d{4,12}", pinEntry)) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			skipPin();
			return;
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.enterPin(pinEntry);
					return;
				}

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				for (int i = 0; i < pinEntry.length(); i++) {
					// Sends one byte per digit holding its numeric value, so 1234 becomes 01 02 03
					// 04. cancelPinEntry and skipPin reuse packet 0x0A with the single bytes 0xFF
					// and 0xFE.
					int pin = Integer.parseInt(pinEntry.substring(i, i + 1));
					os.write(pin);
				}
				if (!sendCommand(new Packet((byte) 0x0A, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void cancelPinEntry() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.cancelPinEntry();
					return;
				}

				byte[] cmd = new byte[1];
				cmd[0] = (byte) 0xFF;
				if (!sendCommand(new Packet((byte) 0x0A, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void skipPin() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.skipPin();
					return;
				}

				byte[] cmd = new byte[1];
				cmd[0] = (byte) 0xFE;
				if (!sendCommand(new Packet((byte) 0x0A, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void setBeepEnabled(final boolean enabled) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.setBeepEnabled(enabled);
					return;
				}

				// The encoding is inverted: 0 turns the beep on and 1 turns it off.
				int value = 0x00;
				if (!enabled) {
					value = 0x01;
				}
				byte[] cmd = new byte[1];
				cmd[0] = (byte) value;
				if (!sendCommand(new Packet((byte) 0x44, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Sends exactly what cancelPinEntry sends on both routes: emvDevice.cancelPinEntry, or packet
	 * 0x0A with 0xFF.
	 */
	protected final void cancelBypassPin() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.cancelPinEntry();
					return;
				}

				byte[] cmd = new byte[1];
				cmd[0] = (byte) 0xFF;
				if (!sendCommand(new Packet((byte) 0x0A, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void sendOnlineResponse(final String response) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.sendOnlineResponse(response);
					return;
				}

				// The response is decoded as given, with no header byte, into packet 0x12. A null
				// response sends the packet with null data.
				boolean ret = false;
				if (response != null) {
					ret = sendCommand(new Packet((byte) 0x12, HexCodec.fromHexString(response)));
				} else {
					ret = sendCommand(new Packet((byte) 0x12, null));
				}
				if (!ret) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Works on the audio route only; the external route reports CMD_NOT_AVAILABLE. APPROVED sends
	 * 0 and DECLINED sends 1, and a null result also sends 0, because status starts at 0.
	 */
	@Deprecated
	protected final void sendApprovalResult(final ApprovalResult approval) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}
				if (DeviceController.useExternalDevice) {
					onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					return;
				}
				int status = 0x00;
				if (approval == ApprovalResult.APPROVED) {
					status = 0x00;
				} else if (approval == ApprovalResult.DECLINED) {
					status = 0x01;
				}
				byte[] cmd = new byte[1];
				cmd[0] = (byte) status;
				if (!sendCommand(new Packet((byte) 0x1C, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void loadCardNumber(final String cardNumber) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		// The value must be exactly 12 characters. It is packed into six bytes, each from a
		// two-digit decimal pair rather than a hex pair, so 123456789012 gives 12, 34, 56, 78, 90,
		// 12. A non-digit pair reports INPUT_INVALID_FORMAT before any thread starts.
		if (cardNumber.length() != 12) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}

		final byte[] cmd;
		try {
			cmd = new byte[cardNumber.length() / 2];
			for (int i = 0; i < cardNumber.length() - 1; i += 2) {
				cmd[i / 2] = (byte) Integer.parseInt(cardNumber.substring(i, i + 2));
			}
		} catch (Exception e) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.loadCardNumber(cardNumber);
					return;
				}

				if (!sendCommand(new Packet((byte) 0x80, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void setPinRequired(final boolean pinRequired) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.setPinRequired(pinRequired);
					return;
				}

				// 0 means a PIN is required and 1 means it is not, both sent as packet 0x24.
				boolean ret = false;
				if (pinRequired) {
					byte[] cmd = new byte[1];
					cmd[0] = (byte) 0x00;
					ret = sendCommand(new Packet((byte) 0x24, cmd));
				} else {
					byte[] cmd = new byte[1];
					cmd[0] = (byte) 0x01;
					ret = sendCommand(new Packet((byte) 0x24, cmd));
				}
				if (!ret) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void requestCardStatus() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.requestCardStatus();
					return;
				}

				packetSender.reset();

				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;

				if (!sendCommand(new Packet((byte) 0x26, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void queryEmvState() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.queryEmvState();
					return;
				}

				packetSender.reset();

				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;

				if (!sendCommand(new Packet((byte) 0x28, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void sendApdu(final String apdu, final int apduLength) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		// apduLength must be between 1 and 65535 so that it fits in the two big-endian bytes
		// written before the APDU.
		if (apduLength <= 0 || apduLength >= 65536) {
			onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
			return;
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					Hashtable<String, Object> tempParam = new Hashtable<String, Object>();
					tempParam.put("apdu", apdu);
					tempParam.put("apduLength", apduLength);
					emvDevice.sendApdu(tempParam);
					return;
				}

				inProgress = false;
				packetSender.reset();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Packet 0x78 has no header byte. The length is sent as given and never compared
				// with the decoded APDU, so length 5 with 00A4040000 sends 00 05 00 A4 04 00 00.
				os.write((byte) (apduLength >> 8));
				os.write((byte) apduLength);
				byte[] cmd = HexCodec.fromHexString(apdu);
				os.write(cmd, 0, cmd.length);
				if (!sendCommand(new Packet((byte) 0x78, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Uses the 0x1B framing of sendNextApdu for one APDU outside any batch.
	 */
	protected final void sendSingleApdu(final String apdu) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.sendSingleApdu(apdu);
					return;
				}

				packetSender.reset();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] cmd = HexCodec.fromHexString(apdu);
				os.write(AudioConfig.headerByte);
				os.write(0x1B);
				os.write(0xFF);
				os.write(0x0);
				os.write(0x0);
				os.write((cmd.length >> 8) & 0xFF);
				os.write(cmd.length & 0xFF);
				os.write(cmd, 0, cmd.length);
				if (!sendCommand(new Packet((byte) 0x76, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
					return;
				}
				// Cleared only after a successful send, so onBatchApduResponse passes the reply to
				// onMessageText instead of treating it as part of a batch.
				pendingApdus = null;
			}
		}).start();
	}

	/**
	 * Checks the whole batch before anything is sent. Each entry is a String array made of a
	 * two-character type, a 14-character field and an even-length hex field, joined into one
	 * command. Only type 15 may carry more elements, and those become pendingApdus. Any null or
	 * empty element, or a wrong length, reports INPUT_INVALID.
	 */
	protected final void exchangeBatchApdu(Hashtable<Integer, String[]> batch) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		// Assigned before any check, so even a rejected batch replaces the previous tagTable.
		tagTable = batch;
		if (batch == null || batch.size() == 0) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}

		ArrayList<String> commands = new ArrayList<String>();
		Object[] keys = batch.keySet().toArray();
		// Keys are sorted ascending, so commands go out in key order. With keys 3 and 1, entry 1
		// is sent first and its reply is stored under key 1.
		Arrays.sort(keys);
		pendingApdus = null;
		for (int i = 0; i < keys.length; i++) {
			String[] entry = batch.get(keys[i]);
			if (entry == null || entry.length < 3) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (!entry[0].equalsIgnoreCase("15") && entry.length != 3) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			for (int j = 0; j < entry.length; j++) {
				if (entry[j] == null || entry[j].length() == 0) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			if (entry[0].length() != 2) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (entry[1].length() != 14) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (entry[2].length() % 2 != 0) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			// entries of type 15 carry extra APDUs after the first three fields
			if (entry[0].equalsIgnoreCase("15")) {
				// Each type-15 entry replaces pendingApdus, so only the last such entry's extra
				// APDUs are sent.
				pendingApdus = new String[entry.length - 3];
				for (int j = 0; j < pendingApdus.length; j++) {
					if (entry[j + 3].length() % 2 != 0) {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					pendingApdus[j] = entry[j + 3];
				}
			}
			commands.add(entry[0] + entry[1] + entry[2]);
		}

		commandIndex = 0;
		apduIndex = 0;
		// commands and keys have the same length, because every key adds exactly one command or
		// ends the method.
		keyIndexes = new int[commands.size()];
		for (int i = 0; i < keys.length; i++) {
			keyIndexes[i] = (Integer) keys[i];
		}
		commandList = new String[commands.size()];
		for (int i = 0; i < commands.size(); i++) {
			commandList[i] = commands.get(i);
		}
		responseTable = new Hashtable<Integer, String>();
		sendNextCommand();
	}

	protected final void getEmvCardData() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.getEmvCardData();
					return;
				}

				packetSender.reset();
				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;
				if (!sendCommand(new Packet((byte) 0x2C, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
					return;
				}
				// Both this and getEmvCardNumber send packet 0x2C. They differ only in maskPan,
				// which is set after a successful send and chooses how onReturnEmvCardData
				// reports. The external route leaves maskPan unchanged.
				maskPan = false;
			}
		}).start();
	}

	protected final void getEmvCardNumber() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.getEmvCardNumber();
					return;
				}

				packetSender.reset();
				byte[] cmd = new byte[1];
				cmd[0] = AudioConfig.headerByte;
				if (!sendCommand(new Packet((byte) 0x2C, cmd))) {
					onError(ErrorCode.DEVICE_BUSY, "");
					return;
				}
				maskPan = true;
			}
		}).start();
	}

	/**
	 * Accepts one TLV of even length and at most 480 hex characters, which is 240 bytes. Its tag
	 * must be one of fourteen listed tags or fall in the decimal range 14648320 to 14648575. Any
	 * other tag reports TAG_NOT_WRITTEN_CORRECTLY through the callback rather than onError. Six of
	 * the listed tags have their value length checked.
	 */
	protected final void updateTerminalSetting(final String tlv) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		if (tlv.length() > 480) {
			onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
			return;
		}
		if (tlv.length() % 2 != 0) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}
		if (!HexFormatter.isHex(tlv)) {
			onError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
			return;
		}
		Hashtable tlvTable = ApduInfo.splitTlv(tlv);
		// Only more than one TLV is rejected, so an input that yields no tags passes this check
		// and is sent as it is.
		if (tlvTable.size() > 1) {
			onError(ErrorCode.INPUT_INVALID, "Multiple TLV");
			return;
		}
		Object[] tags = tlvTable.keySet().toArray();
		Arrays.sort(tags);
		for (int i = 0; i < tags.length; i++) {
			String tag = (String) tags[i];
			// The tag string is read as hex, so the range check compares its numeric value.
			int tagValue = Integer.parseInt(tag, 16);
			if (!tag.equalsIgnoreCase("9F01") && !tag.equalsIgnoreCase("9F1A") && !tag.equalsIgnoreCase("5F2A")
					&& !tag.equalsIgnoreCase("5F36") && !tag.equalsIgnoreCase("9F4E") && !tag.equalsIgnoreCase("9F16")
					&& !tag.equalsIgnoreCase("9F1C") && !tag.equalsIgnoreCase("DF8238") && !tag.equalsIgnoreCase("DF8272")
					&& !tag.equalsIgnoreCase("DF8273") && !tag.equalsIgnoreCase("DF8274")
					&& !tag.equalsIgnoreCase("DF8275") && !tag.equalsIgnoreCase("DF8276")
					&& !tag.equalsIgnoreCase("DF8277")) {
				if (tagValue < 14648320 || tagValue > 14648575) {
					onReturnUpdateTerminalSettingResult(TagWriteResult.TAG_NOT_WRITTEN_CORRECTLY);
					return;
				}
			} else {
				String value = (String) tlvTable.get(tag);
				if (tag.equalsIgnoreCase("9F01")) {
					// Lengths are counted in hex characters, twice the byte count; 9F01 must
					// therefore be 12 characters, which is 6 bytes.
					if (value.length() != 12) {
						onError(ErrorCode.INPUT_INVALID, "The length of 9F01 is not equal to 6");
						return;
					}
				} else if (tag.equalsIgnoreCase("9F1A")) {
					if (value.length() != 4) {
						onError(ErrorCode.INPUT_INVALID, "The length of 9F1A is not equal to 2");
						return;
					}
				} else if (tag.equalsIgnoreCase("5F2A")) {
					if (value.length() != 4) {
						onError(ErrorCode.INPUT_INVALID, "The length of 5F2A is not equal to 2");
						return;
					}
				} else if (tag.equalsIgnoreCase("5F36")) {
					if (value.length() != 2) {
						onError(ErrorCode.INPUT_INVALID, "The length of 5F36 is not equal to 1");
						return;
					}
				} else if (!tag.equalsIgnoreCase("9F4E")) {
					if (tag.equalsIgnoreCase("9F16")) {
						if (value.length() != 30) {
							onError(ErrorCode.INPUT_INVALID, "The length of 9F16 is not equal to 15");
							return;
						}
					} else if (tag.equalsIgnoreCase("9F1C") && value.length() != 16) {
						onError(ErrorCode.INPUT_INVALID, "The length of 9F1C is not equal to 8");
						return;
					}
				}
			}
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.updateTerminalSetting(tlv);
					return;
				}

				byte[] cmd = HexCodec.fromHexString(tlv);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				os.write(cmd, 0, cmd.length);
				packetSender.reset();
				if (!sendCommand(new Packet((byte) 0x46, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void readTerminalSetting(final String tag) {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!useExternalDevice) {
			ensureNotDeleted();
			if (!headsetReceiver.headsetPresent) {
				onDeviceNotReady();
				return;
			}
		}

		if (tag.length() == 0 || tag.length() % 2 != 0) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}
		if (!HexFormatter.isHex(tag)) {
			onError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
			return;
		}
		if (HexFormatter.splitTags(tag).size() > 1) {
			onError(ErrorCode.INPUT_INVALID, "Multiple Tags");
			return;
		}
		// Applies the same allowed-tag rule as updateTerminalSetting. A tag outside it reports
		// TAG_NOT_ALLOWED_TO_CHANGE through onCardInfo with an empty value, and an allowed tag is
		// sent after the header in packet 0x48.
		int tagValue = Integer.parseInt(tag, 16);
		if (!tag.equalsIgnoreCase("9F01") && !tag.equalsIgnoreCase("9F1A") && !tag.equalsIgnoreCase("5F2A")
				&& !tag.equalsIgnoreCase("5F36") && !tag.equalsIgnoreCase("9F4E") && !tag.equalsIgnoreCase("9F16")
				&& !tag.equalsIgnoreCase("9F1C") && !tag.equalsIgnoreCase("DF8238") && !tag.equalsIgnoreCase("DF8272")
				&& !tag.equalsIgnoreCase("DF8273") && !tag.equalsIgnoreCase("DF8274") && !tag.equalsIgnoreCase("DF8275")
				&& !tag.equalsIgnoreCase("DF8276") && !tag.equalsIgnoreCase("DF8277")
				&& (tagValue < 14648320 || tagValue > 14648575)) {
			onReturnReadTerminalSettingResult(TagWriteResult.TAG_NOT_ALLOWED_TO_CHANGE, "");
			return;
		}

		new Thread(new Runnable() {
			public void run() {

				// ensure terminal info is initialized
				if (!ensureTerminalReady()) {
					return;
				}

				if (DeviceController.useExternalDevice) {
					emvDevice.readTerminalSetting(tag);
					return;
				}

				byte[] cmd = HexCodec.fromHexString(tag);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(AudioConfig.headerByte);
				os.write(cmd, 0, cmd.length);
				packetSender.reset();
				if (!sendCommand(new Packet((byte) 0x48, os.toByteArray()))) {
					onError(ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	protected final void setConfigString(final String value) {
		// Unlike the other requests, this does not check the mode. The value is stored in
		// AudioConfig on a separate thread, and startDevice replays it onto a newly attached
		// external device.
		if (useExternalDevice) {
			emvDevice.setConfigString(value);
		} else {
			ensureNotDeleted();
		}
		new Thread(new Runnable() {
			public void run() {
				AudioConfig.configString = value;
			}
		}).start();
	}

	protected final void resetConfigString() {
		if (mode == CommunicationMode.NONE) {
			onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (useExternalDevice) {
			emvDevice.resetConfigString();
		} else {
			ensureNotDeleted();
		}
		AudioConfig.configString = "";
		// refreshState(true) reloads AudioConfig with the string cleared and resets whichever
		// helper's setting changed.
		refreshState(true);
	}

	/**
	 * Valid only in AUDIO mode; in any other mode it reports INVALID_FUNCTION_IN_CURRENT_MODE.
	 * While keepAudio is set, as during startDevice, the OTA call is skipped and mode stays AUDIO
	 * even though the helpers stop.
	 */
	protected final void stopAudioMode() {
		if (mode == CommunicationMode.AUDIO) {
			if (!keepAudio) {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
				} catch (Throwable t) {
					;
				}
			}
			// The external route always drops to NONE, whatever keepAudio holds.
			if (useExternalDevice) {
				emvDevice.stopAudioMode();
				mode = CommunicationMode.NONE;
				return;
			}
			ensureNotDeleted();
			commHandler.stop();
			audioController.stopRecording();
			if (!keepAudio) {
				mode = CommunicationMode.NONE;
			}
		} else {
			onError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	protected final void startAudioMode() {
		if (mode == CommunicationMode.NONE) {
			// Moved to AUDIO before starting, so a second call reports
			// INVALID_FUNCTION_IN_CURRENT_MODE.
			mode = CommunicationMode.AUDIO;
			if (useExternalDevice) {
				emvDevice.startAudioMode();
				return;
			}
			ensureNotDeleted();
			commHandler.start();
			try {
				audioController.startRecording();
				return;
			} catch (Exception e) {
				// When recording fails to start, the link is stopped and mode goes back to NONE,
				// so the call can be retried.
				commHandler.stop();
				mode = CommunicationMode.NONE;
				onError(ErrorCode.FAIL_TO_START_AUDIO, "");
				return;
			}
		}
		onError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
	}

	/**
	 * Works like the audio route of startAudioMode, but also hands in terminal info, so
	 * ensureTerminalReady never has to send 0x50.
	 */
	protected final void startAudioModeWithTerminalInfo(byte[] info) {
		if (mode == CommunicationMode.NONE) {
			mode = CommunicationMode.AUDIO;
			ensureNotDeleted();
			commHandler.start();
			try {
				audioController.startRecording();
			} catch (Exception e) {
				commHandler.stop();
				mode = CommunicationMode.NONE;
				onError(ErrorCode.FAIL_TO_START_AUDIO, "");
			}
			// Runs even when recording failed, so terminalInfo is set and waiting threads are
			// woken either way.
			setTerminalInfo(info);
			return;
		}
		onError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
	}

	/**
	 * Stops the link the device reports, audio or USB, then releases the device and clears the
	 * reference. useExternalDevice is left as it was.
	 */
	protected static void closeExternalDevice() {
		if (emvDevice != null) {
			if (emvDevice.getConnectionType() == EmvDevice.ConnectionType.AUDIO) {
				emvDevice.stopAudioMode();
			} else if (emvDevice.getConnectionType() == EmvDevice.ConnectionType.USB) {
				emvDevice.stopUsbMode();
			}
			emvDevice.release();
			emvDevice = null;
		}
	}

	/**
	 * Sets cancelled and clears the queue. Replies and incoming packets are then dropped until the
	 * next sendCommand.
	 */
	protected final void cancelOperation() {
		if (!useExternalDevice) {
			ensureNotDeleted();
		}
		cancelled = true;
		commHandler.clearQueue();
	}

	/**
	 * Adjusts the volume only if a headset plug event has been seen and a headset is present.
	 * volumeAdjusted becomes true either way, so no later call adjusts again. From then on
	 * HeadsetReceiver reports onDeviceReady on each plug-in.
	 */
	protected final void initVolume() {

		if (!DeviceController.useExternalDevice) {
			ensureNotDeleted();
			if (!volumeAdjusted && headsetReceiver.headsetEvent && headsetReceiver.headsetPresent) {
				adjustVolume();
			}
			volumeAdjusted = true;
		} else {
			DeviceController.emvDevice.initVolume();
		}
	}

	/**
	 * Releases any external device, stops the audio link, unregisters the receiver and restores
	 * the volume saved at construction. headsetReceiver is nulled last, which marks the controller
	 * as deleted, so a second close throws from ensureNotDeleted.
	 */
	protected final void close() {

		if (DeviceController.useExternalDevice) {
			try {
				emvDevice.release();
				emvDevice = null;
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			DeviceController.useExternalDevice = false;
		} else {
			ensureNotDeleted();
		}

		commHandler.stop();
		audioController.stopRecording();

		try {
			appContext.unregisterReceiver(headsetReceiver);
		} catch (Exception e2) {
			// do nothing, broadcast receiver has been un-registered already
		}

		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// savedVolume is the level read in the constructor, before any adjustment.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		headsetReceiver = null;
	}

	// static method, parse from a string to a hashtable
	protected static Hashtable<String, String> parseTlv(String data) {
		return ApduInfo.decodeTlv(data);
	}

	// compare bytes as unsigned values from the first byte on
	private static int compareBytes(byte[] sourceB, byte[] destB) {
		// A null source ranks below anything. Only as many bytes as sourceB holds are compared, so
		// 07 0A 00 against 07 09 63 returns 1 at the second byte.
		if (sourceB == null) {
			return -1;
		}
		for (int i = 0; i < sourceB.length; i++) {
			if ((sourceB[i] & 0xFF) > (destB[i] & 0xFF)) {
				return 1;
			} else if ((sourceB[i] & 0xFF) < (destB[i] & 0xFF)) {
				return -1;
			}
		}
		return 0;
	}

	// Broadcast receiver
	final class HeadsetReceiver extends BroadcastReceiver {

		/**
		 * Present only when both the state and the microphone extras are non-zero. Plain
		 * headphones without a microphone therefore count as absent, and the audio-route requests
		 * report onDisconnected.
		 */
		private boolean headsetPresent = false;
		/**
		 * Set by the first plug broadcast. initVolume adjusts nothing until one has arrived.
		 */
		private boolean headsetEvent = false;
		private DeviceController controller;

		private HeadsetReceiver(DeviceController controller) {
			this.controller = controller;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Plug events are ignored in any mode other than AUDIO and NONE, USB for example.
			if (controller.mode != CommunicationMode.AUDIO && controller.mode != CommunicationMode.NONE) {
				return;
			}

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				headsetEvent = true;
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				headsetPresent = (state != 0 && microphone != 0);

				final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (headsetPresent) {
					refreshState(false);

					// onDeviceReady is reported only once initVolume has run.
					if (volumeAdjusted) {
						onDeviceReady();
					}

					// restart audio on these models
					if ((Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID2") || Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("ME525+"))
							&& audioController.running) {
						// On the five listed models, recording that was running is stopped and
						// started again 200 ms later. A failure to restart is ignored.
						audioController.stopRecording();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							audioController.startRecording();
						} catch (Exception e) {
							;
						}
					}

					adjustVolume();
				} else {
					// The OTA reset runs on unplug only once initVolume has run.
					if (volumeAdjusted) {
						resetOta();
					}

					// An external device is dropped on unplug. If it was using the audio
					// connection, the built-in audio link starts in its place, with mode forced to
					// NONE first so that startAudioMode accepts the call.
					if (DeviceController.useExternalDevice) {

						// get connection type
						EmvDevice.ConnectionType connectionType = emvDevice.getConnectionType();

						// close the external device
						DeviceController.useExternalDevice = false;
						emvDevice.stopAudioMode();
						emvDevice.release();
						DeviceController.emvDevice = null;

						// if audio connection, open audio connection
						if (connectionType == EmvDevice.ConnectionType.AUDIO) {
							mode = CommunicationMode.NONE;
							startAudioMode();
						}
					}

					// clear terminal info and cancel pending commands
					terminalInfo = null;
					// With terminalInfo null, the next request fetches it again through
					// ensureTerminalReady. cancelled stays set until that request's sendCommand.
					controller.cancelOperation();

					// With delayVolume set, the volume drops to 0 after 200 ms on a new thread.
					// Otherwise it changes at once: to 0, except the vivo S11t, which is set to
					// its maximum.
					if (AudioConfig.delayVolume) {
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							}
						}).start();
					} else {
						if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						} else {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
						}
					}
				}
			}
		}
	}
}
