package com.bbpos.wisepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.util.Hashtable;
import java.util.Locale;
import unnamed.PipeReader;
import unnamed.PosTerminal;

public class WisePadController {

	private static Context context;
	/**
	 * Bound to the main looper at class load. Work posted here, such as the connection setup in
	 * connect2(), runs on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	protected static WisePadController instance;
	private static AudioLink audioController;
	private static AudioSignalReceiver audioController2;
	private static CommandBuffer commandBuffer;
	private static AudioState audioState;
	protected static WisePadControllerListener listener;
	private static BluetoothManager bluetoothManager;
	protected static PosTerminal activeConnection;
	protected static byte[] firmwareVersion = null;
	/**
	 * Set to true by connect2() for serial, USB and successful Bluetooth setup.
	 */
	protected static boolean sessionActive = false;
	private static ConnectionMode connectionMode;

	protected static boolean isAudioVolumeAdjusted;
	private static int savedVolume = 0;
	private static boolean initialized = false;
	private static int appCount = -1;

	private static boolean amountPending = false;
	private static String amount = "0";
	private static String cashbackAmount = "0";
	private static String transactionDate = "";
	private static TransactionType transactionType = null;
	private static CurrencyCharacter[] currencyCharacters = null;

	protected static boolean callbackEnabled = false;

	protected static final byte[] SIGNATURE_BYTES = new byte[] { (byte) 0xcc, 0x6d, 0x61, 0x1d };
	protected static byte[] DEFAULT_KEY_DATA = new byte[] { (byte) 'C', (byte) 'B', (byte) '/', (byte) 'N', (byte) 'o', (byte) 'P', (byte) 'a' };
	protected static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();
	private static byte[] buffer;
	private static int dataOffset = 0;
	protected static boolean isAmountInputEnabled = false;
	private static boolean EMVCardDataMasked;

	/**
	 * Derived from sampleRate and the model list in the static initializer, never from a
	 * connection.
	 */
	protected static byte commandHeader;

	private static boolean commandInFlight = false;
	protected static boolean isSending = false;
	protected static boolean aborted = false;

	/**
	 * Fixed once per process by the static initializer from Build.MODEL, together with
	 * commandHeader.
	 */
	protected static int sampleRate;

	private static byte[] pendingBytes;
	private static int[] checkCardModeOrdinals;
	private static int[] checkCardModeOrdinals2;
	private String deviceName = "";
	private String deviceAddress = "";

	/**
	 * Connection modes.
	 */
	public enum ConnectionMode {
		/** no connection mode selected */
		NONE,
		/** audio connection mode */
		AUDIO,
		/** bluetooth-v2 connection mode */
		BLUETOOTH_2,
		/** bluetooth-v4 connection mode */
		BLUETOOTH_4,
		/** serial connection mode */
		SERIAL,
		/** usb connection mode */
		USB
	}

	/**
	 * Transaction types.
	 */
	public enum TransactionType {
		/** Goods */
		GOODS,
		/** Services */
		SERVICES,
		/** Cashback */
		CASHBACK,
		/** Inquiry */
		INQUIRY,
		/** Transfer */
		TRANSFER,
		PAYMENT,
		REFUND,
		VOID,
		REVERSAL
	}

	/**
	 * Currency characters.
	 */
	public enum CurrencyCharacter {
		A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN
	}

	static {
		// the audio sample rate and the command header are chosen per phone model
		boolean useAlternateHeader = false;
		// Only sets the flag. The header value itself is picked after the sample rate is known.
		if (Build.MODEL.equalsIgnoreCase("mb860") || Build.MODEL.equalsIgnoreCase("droid2") || Build.MODEL.equalsIgnoreCase("LG-P920") || Build.MODEL.equalsIgnoreCase("DROIDX")
				|| Build.MODEL.equalsIgnoreCase("MB525") || Build.MODEL.equalsIgnoreCase("ME722") || Build.MODEL.equalsIgnoreCase("MT870") || Build.MODEL.equalsIgnoreCase("XT800")
				|| Build.MODEL.equalsIgnoreCase("XT882") || Build.MODEL.equalsIgnoreCase("ME600") || Build.MODEL.equalsIgnoreCase("HTC T528w") || Build.MODEL.equalsIgnoreCase("milestone")
				|| Build.MODEL.equalsIgnoreCase("MB855") || Build.MODEL.equalsIgnoreCase("DROID RAZR HD") || Build.MODEL.equalsIgnoreCase("MT680") || Build.MODEL.equalsIgnoreCase("GT-P3110")
				|| Build.MODEL.equalsIgnoreCase("XT702") || Build.MODEL.equalsIgnoreCase("ST25i") || Build.MODEL.equalsIgnoreCase("Q10") || Build.MODEL.equalsIgnoreCase("ME525+")
				|| Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("XT1058") || Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID X2")
				|| Build.MODEL.equalsIgnoreCase("Motorola Electrify") || Build.MODEL.equalsIgnoreCase("MT620")) {
			useAlternateHeader = true;
		}

		// The branches are tested in order and the first match wins, so a model in both rate lists
		// would get 2000. A model may sit in the header list and also in a rate list; the two
		// choices are independent.
		if (Build.MODEL.equalsIgnoreCase("L39H") || Build.MODEL.equalsIgnoreCase("C6902")
				|| Build.MODEL.equalsIgnoreCase("C6903") || Build.MODEL.equalsIgnoreCase("C6906") || Build.MODEL.equalsIgnoreCase("GT-I8268") || Build.MODEL.equalsIgnoreCase("vivo S3")
				|| Build.MODEL.equalsIgnoreCase("G17") || Build.MODEL.equalsIgnoreCase("GHONG W100")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A65") || Build.MODEL.equalsIgnoreCase("Lenovo A366t") || Build.MODEL.equalsIgnoreCase("Lenovo A520")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A500") || Build.MODEL.equalsIgnoreCase("XT390")
				|| Build.MODEL.equalsIgnoreCase("VS930 4G")
				|| Build.MODEL.equalsIgnoreCase("GT-S6102")
				|| Build.MODEL.equalsIgnoreCase("SCH-R680")
				|| Build.MODEL.equalsIgnoreCase("MT620")
				|| Build.MODEL.equalsIgnoreCase("Huawei-M835")
				|| Build.MODEL.equalsIgnoreCase("VS840 4G")
				|| Build.MODEL.equalsIgnoreCase("LG-LS840")
				|| Build.MODEL.equalsIgnoreCase("LG-P999")
				|| Build.MODEL.equalsIgnoreCase("SCH-I200")
				|| Build.MODEL.equalsIgnoreCase("SGH-T769")
				|| Build.MODEL.equalsIgnoreCase("HUAWEI T8950") || Build.MODEL.equalsIgnoreCase("YUSUN--W 800") || Build.MODEL.equalsIgnoreCase("ZTE-T U830")
				|| Build.MODEL.equalsIgnoreCase("IM-A850K")
		) {
			sampleRate = 2000;
		} else if (Build.MODEL.equalsIgnoreCase("Lenovo A360") || Build.MODEL.equalsIgnoreCase("Lenovo A690") ||
				Build.MODEL.equalsIgnoreCase("Lenovo A789") || Build.MODEL.equalsIgnoreCase("Lenovo A798T") || Build.MODEL.equalsIgnoreCase("Lenovo S720") ||
				Build.MODEL.equalsIgnoreCase("Lenovo S880") || Build.MODEL.equalsIgnoreCase("Nexus One") ||
				Build.MODEL.equalsIgnoreCase("HTC One X") ||
				Build.MODEL.equalsIgnoreCase("HTC X920e") ||
				Build.MODEL.equalsIgnoreCase("TOOKY T1982") || Build.MODEL.equalsIgnoreCase("TOOKY T85") ||
				Build.MODEL.equalsIgnoreCase("Hyundai H6") ||
				Build.MODEL.equalsIgnoreCase("HUAWEI T8951") || Build.MODEL.equalsIgnoreCase("R801") ||
				Build.MODEL.equalsIgnoreCase("XT800") ||
				Build.MODEL.equalsIgnoreCase("MI 1SC") ||
				Build.MODEL.equalsIgnoreCase("MI-One Plus") ||
				Build.MODEL.equalsIgnoreCase("MI 2") ||
				Build.MODEL.equalsIgnoreCase("MI 2S") ||
				Build.MODEL.equalsIgnoreCase("LG-LS970") ||
				Build.MODEL.equalsIgnoreCase("LG-E975") ||
				Build.MODEL.equalsIgnoreCase("ST25i") ||
				Build.MODEL.equalsIgnoreCase("LT22i") ||
				Build.MODEL.equalsIgnoreCase("K-Touch W619") || Build.MODEL.equalsIgnoreCase("U705T") || Build.MODEL.equalsIgnoreCase("HTC One X+") ||
				Build.MODEL.equalsIgnoreCase("C771") || Build.MODEL.equalsIgnoreCase("ADR6400L") || Build.MODEL.equalsIgnoreCase("VS920 4G") ||
				Build.MODEL.equalsIgnoreCase("LG-E739") || Build.MODEL.equalsIgnoreCase("LG-MS840") || Build.MODEL.equalsIgnoreCase("7260A") ||
				Build.MODEL.equalsIgnoreCase("Lenovo P700i") ||
				Build.MODEL.equalsIgnoreCase("R811") || Build.MODEL.equalsIgnoreCase("GT-I9082i") ||
				Build.MODEL.equalsIgnoreCase("R821T") || Build.MODEL.equalsIgnoreCase("2013022") ||
				Build.MODEL.equalsIgnoreCase("Lenovo A750") || Build.MODEL.equalsIgnoreCase("H30-T00") ||
				Build.MODEL.equalsIgnoreCase("HTC S720t") || Build.MODEL.equalsIgnoreCase("GT-I9082") ||
				Build.MODEL.equalsIgnoreCase("S36h") ||
				Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717") ||
				Build.MODEL.equalsIgnoreCase("SM-N9009") ||
				Build.MODEL.equalsIgnoreCase("SM-N9005") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9300")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9305") || Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E210") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-T999")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I747")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R530")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I535")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L710")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9308")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I939") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N064") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-06D") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N035") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-03E") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-J021") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCL21") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7500") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7510") ||
				Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I905")
		) {
			sampleRate = 4000;
		} else {
			sampleRate = 7350;
		}

		// The sample rate only ever takes 2000, 4000 or 7350, so the final else covers 7350. An
		// alternate header is always the base header plus one: 2/0/16 become 3/1/17, so a listed
		// model at 4000 gets header 1 instead of 0.
		if (useAlternateHeader) {
			if (sampleRate == 2000) {
				commandHeader = 3;
			} else if (sampleRate == 4000) {
				commandHeader = 1;
			} else {
				commandHeader = 17;
			}
		} else {
			if (sampleRate == 2000) {
				commandHeader = 2;
			} else if (sampleRate == 4000) {
				commandHeader = 0;
			} else {
				commandHeader = 16;
			}
		}

		// numeric currency code -> number of decimal places
		currencyDecimals.put("0108", 0);
		currencyDecimals.put("0152", 0);
		currencyDecimals.put("0174", 0);
		currencyDecimals.put("0218", 0);
		currencyDecimals.put("0262", 0);
		currencyDecimals.put("0324", 0);
		currencyDecimals.put("0352", 0);
		currencyDecimals.put("0392", 0);
		currencyDecimals.put("0410", 0);
		currencyDecimals.put("0548", 0);
		currencyDecimals.put("0600", 0);
		currencyDecimals.put("0646", 0);
		currencyDecimals.put("0704", 0);
		currencyDecimals.put("0800", 0);
		currencyDecimals.put("0940", 0);
		currencyDecimals.put("0950", 0);
		currencyDecimals.put("0952", 0);
		currencyDecimals.put("0953", 0);
		currencyDecimals.put("0974", 0);
		currencyDecimals.put("0990", 0);

		currencyDecimals.put("0008", 2);
		currencyDecimals.put("0012", 2);
		currencyDecimals.put("0032", 2);
		currencyDecimals.put("0036", 2);
		currencyDecimals.put("0044", 2);
		currencyDecimals.put("0050", 2);
		currencyDecimals.put("0051", 2);
		currencyDecimals.put("0052", 2);
		currencyDecimals.put("0060", 2);
		currencyDecimals.put("0064", 2);
		currencyDecimals.put("0068", 2);
		currencyDecimals.put("0072", 2);
		currencyDecimals.put("0084", 2);
		currencyDecimals.put("0090", 2);
		currencyDecimals.put("0096", 2);
		currencyDecimals.put("0104", 2);
		currencyDecimals.put("0116", 2);
		currencyDecimals.put("0124", 2);
		currencyDecimals.put("0132", 2);
		currencyDecimals.put("0136", 2);
		currencyDecimals.put("0144", 2);
		currencyDecimals.put("0156", 2);
		currencyDecimals.put("0170", 2);
		currencyDecimals.put("0188", 2);
		currencyDecimals.put("0191", 2);
		currencyDecimals.put("0192", 2);
		currencyDecimals.put("0203", 2);
		currencyDecimals.put("0208", 2);
		currencyDecimals.put("0214", 2);
		currencyDecimals.put("0222", 2);
		currencyDecimals.put("0230", 2);
		currencyDecimals.put("0232", 2);
		currencyDecimals.put("0238", 2);
		currencyDecimals.put("0242", 2);
		currencyDecimals.put("0270", 2);
		currencyDecimals.put("0292", 2);
		currencyDecimals.put("0320", 2);
		currencyDecimals.put("0328", 2);
		currencyDecimals.put("0332", 2);
		currencyDecimals.put("0340", 2);
		currencyDecimals.put("0344", 2);
		currencyDecimals.put("0348", 2);
		currencyDecimals.put("0356", 2);
		currencyDecimals.put("0360", 2);
		currencyDecimals.put("0364", 2);
		currencyDecimals.put("0376", 2);
		currencyDecimals.put("0388", 2);
		currencyDecimals.put("0398", 2);
		currencyDecimals.put("0404", 2);
		currencyDecimals.put("0408", 2);
		currencyDecimals.put("0417", 2);
		currencyDecimals.put("0418", 2);
		currencyDecimals.put("0422", 2);
		currencyDecimals.put("0426", 2);
		currencyDecimals.put("0428", 2);
		currencyDecimals.put("0430", 2);
		currencyDecimals.put("0440", 2);
		currencyDecimals.put("0446", 2);
		currencyDecimals.put("0454", 2);
		currencyDecimals.put("0458", 2);
		currencyDecimals.put("0462", 2);
		currencyDecimals.put("0478", 2);
		currencyDecimals.put("0480", 2);
		currencyDecimals.put("0484", 2);
		currencyDecimals.put("0496", 2);
		currencyDecimals.put("0498", 2);
		currencyDecimals.put("0504", 2);
		currencyDecimals.put("0516", 2);
		currencyDecimals.put("0524", 2);
		currencyDecimals.put("0532", 2);
		currencyDecimals.put("0533", 2);
		currencyDecimals.put("0554", 2);
		currencyDecimals.put("0558", 2);
		currencyDecimals.put("0566", 2);
		currencyDecimals.put("0578", 2);
		currencyDecimals.put("0586", 2);
		currencyDecimals.put("0590", 2);
		currencyDecimals.put("0598", 2);
		currencyDecimals.put("0604", 2);
		currencyDecimals.put("0608", 2);
		currencyDecimals.put("0634", 2);
		currencyDecimals.put("0643", 2);
		currencyDecimals.put("0654", 2);
		currencyDecimals.put("0678", 2);
		currencyDecimals.put("0682", 2);
		currencyDecimals.put("0690", 2);
		currencyDecimals.put("0694", 2);
		currencyDecimals.put("0702", 2);
		currencyDecimals.put("0706", 2);
		currencyDecimals.put("0710", 2);
		currencyDecimals.put("0728", 2);
		currencyDecimals.put("0748", 2);
		currencyDecimals.put("0752", 2);
		currencyDecimals.put("0756", 2);
		currencyDecimals.put("0760", 2);
		currencyDecimals.put("0764", 2);
		currencyDecimals.put("0776", 2);
		currencyDecimals.put("0780", 2);
		currencyDecimals.put("0784", 2);
		currencyDecimals.put("0807", 2);
		currencyDecimals.put("0818", 2);
		currencyDecimals.put("0826", 2);
		currencyDecimals.put("0834", 2);
		currencyDecimals.put("0840", 2);
		currencyDecimals.put("0858", 2);
		currencyDecimals.put("0860", 2);
		currencyDecimals.put("0882", 2);
		currencyDecimals.put("0886", 2);
		currencyDecimals.put("0901", 2);
		currencyDecimals.put("0931", 2);
		currencyDecimals.put("0932", 2);
		currencyDecimals.put("0934", 2);
		currencyDecimals.put("0936", 2);
		currencyDecimals.put("0937", 2);
		currencyDecimals.put("0938", 2);
		currencyDecimals.put("0941", 2);
		currencyDecimals.put("0943", 2);
		currencyDecimals.put("0944", 2);
		currencyDecimals.put("0946", 2);
		currencyDecimals.put("0947", 2);
		currencyDecimals.put("0948", 2);
		currencyDecimals.put("0949", 2);
		currencyDecimals.put("0951", 2);
		currencyDecimals.put("0967", 2);
		currencyDecimals.put("0968", 2);
		currencyDecimals.put("0969", 2);
		currencyDecimals.put("0970", 2);
		currencyDecimals.put("0971", 2);
		currencyDecimals.put("0972", 2);
		currencyDecimals.put("0973", 2);
		currencyDecimals.put("0975", 2);
		currencyDecimals.put("0976", 2);
		currencyDecimals.put("0977", 2);
		currencyDecimals.put("0978", 2);
		currencyDecimals.put("0979", 2);
		currencyDecimals.put("0980", 2);
		currencyDecimals.put("0981", 2);
		currencyDecimals.put("0984", 2);
		currencyDecimals.put("0985", 2);
		currencyDecimals.put("0986", 2);
		currencyDecimals.put("0997", 2);
		currencyDecimals.put("0998", 2);
		// Entry order does not matter in a Hashtable. A second put() with the same key would
		// silently replace the earlier value.
		currencyDecimals.put("0933", 2);

		currencyDecimals.put("0048", 3);
		currencyDecimals.put("0368", 3);
		currencyDecimals.put("0400", 3);
		currencyDecimals.put("0414", 3);
		currencyDecimals.put("0434", 3);
		currencyDecimals.put("0512", 3);
		currencyDecimals.put("0788", 3);
	}

	/**
	 * Context and listener are static, so building a second controller replaces them for every
	 * caller. ByteUtils gets this controller before CommandBuffer and BluetoothManager are built
	 * around it. The mode starts as NONE, so send() reports an uninitialized link until a mode is
	 * chosen.
	 */
	private WisePadController(Context context, WisePadControllerListener listener) {

		Log.debug("[WisePadController] [WisePadController]");
		WisePadController.context = context;
		WisePadController.listener = listener;

		Log.reset();

		ByteUtils.controller = this;

		resetState2();

		commandBuffer = new CommandBuffer(this);

		bluetoothManager = new BluetoothManager(context, this);

		PosTerminal.configure(5538, 0x0101);
		setConnectionMode(ConnectionMode.NONE);
	}

	/**
	 * activeConnection is cleared at once, but the new one is built later on the main thread.
	 * Until that runs, it stays null. The mode is read again inside run(), so the mode at run time
	 * decides the transport. AUDIO and NONE build nothing.
	 */
	protected final void connect2() {

		activeConnection = null;

		// Auto-connect is turned off before the post, so it is already off when the posted work
		// runs.
		if (getConnectionMode() == ConnectionMode.BLUETOOTH_2)
			bluetoothManager.autoConnect = false;

		mainHandler.post(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public final void run() {

				if (getConnectionMode() == ConnectionMode.BLUETOOTH_2) {

					// For both Bluetooth modes, sessionActive is set only after the connect call
					// returns. Serial and USB set it before the terminal is built.
					activeConnection = new PosTerminal(context, new ControllerCallbackBridge(instance));
					bluetoothManager.prepare();
					activeConnection.connectBluetoothV2(BluetoothManager.serviceUuid, BluetoothManager.characteristicUuid);
					sessionActive = true;
				} else if (getConnectionMode() == ConnectionMode.BLUETOOTH_4) {

					activeConnection = new PosTerminal(context, new ControllerCallbackBridge(instance));
					PipeReader pipe = bluetoothManager.openPipe();
					// With no pipe, this returns with activeConnection set to a terminal that was
					// never connected, and sessionActive is left unchanged.
					if (pipe == null)
						return;
					activeConnection.connectBluetoothV4(bluetoothManager.device, bluetoothManager.mode, pipe, BluetoothManager.notifyUuid);
					sessionActive = true;
				} else if (getConnectionMode() == ConnectionMode.SERIAL) {

					sessionActive = true;
					activeConnection = new PosTerminal(context, new ControllerCallbackBridge(instance));
					activeConnection.startSerial();
				} else if (getConnectionMode() == ConnectionMode.USB) {

					sessionActive = true;
					activeConnection = new PosTerminal(context, new ControllerCallbackBridge(instance));
					activeConnection.startUsb();
				}
			}
		});
	}

	/**
	 * Does nothing when no connection exists. Audio and USB transports are stopped before close();
	 * other transports are only closed.
	 */
	protected static void disconnect2() {

		if (activeConnection != null) {
			if (activeConnection.getTransport() == PosTerminal.Transport.AUDIO) {
				activeConnection.stopAudio();
			} else if (activeConnection.getTransport() == PosTerminal.Transport.USB) {
				activeConnection.stopUsb();
			}
			activeConnection.close();
			activeConnection = null;
		}
	}

	/**
	 * Clears the device identity and the static Command fields that setDeviceAddress() fills. This
	 * runs once in the constructor, before CommandBuffer is built.
	 */
	private void resetState2() {

		deviceName = "";
		deviceAddress = "";
		Command.active = false;
		Command.payload = null;
	}

	protected final String getDeviceName() {
		return deviceName;
	}

	protected final String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * The field is assigned before parsing because parse() reads deviceAddress, not the argument.
	 * Command.active and Command.payload are static, so they follow the latest address across all
	 * users of Command.
	 */
	protected final void setDeviceAddress(String address) {
		this.deviceAddress = address;
		Command.active = true;
		Command.payload = DataConverter.parse(deviceAddress);
	}

	protected static void setConnectionMode(ConnectionMode connectionMode) {
		WisePadController.connectionMode = connectionMode;
	}

	protected static ConnectionMode getCurrentConnectionMode() {
		return WisePadController.connectionMode;
	}

	/**
	 * Returns whatever the audio or Bluetooth sender returns. For SERIAL, USB and NONE it reports
	 * COMM_LINK_UNINITIALIZED and still returns true.
	 */
	protected final boolean send(Command2 command) {

		// initialized and aborted are cleared only for Command instances, before the command is
		// dispatched.
		if (command instanceof Command) {
			initialized = false;
			aborted = false;
		}

		if (WisePadController.connectionMode == ConnectionMode.AUDIO)
			return audioController.send(command);

		if (WisePadController.connectionMode == ConnectionMode.BLUETOOTH_2 || WisePadController.connectionMode == ConnectionMode.BLUETOOTH_4)
			return bluetoothManager.send(command);
		else {
			notifyError(Error.COMM_LINK_UNINITIALIZED, "");
			return true;
		}
	}

	/**
	 * Sends the one-byte command wrapped with a zero second byte.
	 */
	protected final void sendCommand(byte command) {
		send(new Response(command, (byte) 0));
	}

	/**
	 * Same as sendCommand() except that the second byte is 0xF2.
	 */
	protected final void sendSpecialCommand(byte command) {
		send(new Response(command, (byte) 0xF2));
	}
}
