/*
 * Exposes a card-reader terminal to an Android app through one process-wide controller whose state
 * is almost all static. Public methods take one of two paths: with sessionActive set they forward
 * to the PosTerminal in activeConnection; otherwise they build a Command frame, usually the
 * commandHeader byte and then a payload, and call send, which routes it by connectionMode to the
 * audio link or the Bluetooth manager. Replies return through onPacketReceived and receivePacket,
 * and listener callbacks are posted to a main-looper Handler. startAudio or connect must move
 * connectionMode out of NONE before legacy commands can be sent.
 */
package com.bbpos.wisepad;

import unnamed.HexCodec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import unnamed.PipeReader;
import unnamed.PosTerminal;

/**
 * WisePad controller
 *
 */
public class WisePadController {

    /**
     * Application context kept from the first getInstance call. It is used for system services,
     * headset receiver registration, the location permission check and building each PosTerminal.
     * Later getInstance calls do not replace it.
     */
    private static Context context;
	/**
	 * Bound to the main looper, so every runnable posted here, and with it every listener
	 * callback, runs on the UI thread in the order it was posted. Runnables that sleep, as in
	 * notifyCheckCardResultWithData and dispatchAmountConfirmResult, hold back everything queued
	 * behind them.
	 */
	private static Handler							mainHandler							= new Handler(Looper.getMainLooper());
	/**
	 * The single controller. getInstance creates it once and later only swaps the listener;
	 * connect2 passes it to each new ControllerCallbackBridge, so terminal events reach this
	 * object.
	 */
	protected static WisePadController				instance;

	/**
	 * An instance of <code>AudioLink</code> class
	 */
	private static AudioLink audioController;
	
	/**
	 * An instance of <code>AudioSignalReceiver</code> class
	 */
	private static AudioSignalReceiver audioController2;

    /**
     * Collects reply packets for the current command. Most legacy senders reset it just before
     * sending, so packets left over from an earlier command are dropped; receivePacket hands every
     * accepted packet to it.
     */
    private static CommandBuffer commandBuffer;
	/**
	 * Receiver of every callback. getInstance refuses a null listener, so the posted runnables
	 * call it without a null check; only the most recently registered listener is kept.
	 */
	protected static WisePadControllerListener		listener;
	/**
	 * Created in the constructor and kept for the life of the process. It handles both classic and
	 * LE scanning, connecting, sending and resetting while connectionMode is BLUETOOTH_2 or
	 * BLUETOOTH_4.
	 */
	private static BluetoothManager					bluetoothManager;
	
	/**
	 * An instance of <code>PosTerminal</code> class
	 */
	protected static PosTerminal activeConnection;
    /**
     * Compared with compareBytes against fixed versions to choose payload formats: TLV parameters
     * for startEmv from 0338, the amount input type byte from 0321. While it is null, compareBytes
     * returns -1 and the older formats are used.
     */
    protected static byte[] firmwareVersion = null;
	/**
	 * Chooses the path for the whole API. True sends requests through PosTerminal; false builds
	 * the Command frames in this class. It is set in connect2 and cleared by the Bluetooth
	 * disconnect handlers and by an audio unplug.
	 */
	protected static boolean						sessionActive						= false;
	/**
	 * Current transport. startAudio, connect and the internal connect functions move it out of
	 * NONE, and stopAudio, disconnect and the Bluetooth disconnect handlers return it to NONE.
	 */
	private static ConnectionMode					connectionMode;

	protected static boolean isAudioVolumeAdjusted;
	/**
	 * Music stream volume read in startAudio before the headset receiver starts changing the
	 * volume. stopAudio restores it.
	 */
	private static int								savedVolume							= 0;

    /**
     * Set by resetWisePadController and cleared by send for each Command. While it is set,
     * onPacketReceived and receivePacket drop every incoming packet, so replies from before the
     * reset are ignored.
     */
    private static boolean initialized = false;
	/**
	 * Size of the last application list passed to dispatchRequestSelectApplication.
	 * selectApplication accepts indexes 0 to appCount-1; the starting value -1 makes every index
	 * fail until a list has arrived.
	 */
	private static int								appCount							= -1;
	/**
	 * Set when the terminal asks for an amount before setAmount has stored one. The next setAmount
	 * then sends the transaction at once instead of command 0x7C; sendTransaction and
	 * cancelSetAmount clear it.
	 */
	private static boolean							amountPending						= false;
    /**
     * Decimal amount string stored by setAmount and read by sendTransaction. Zero is stored as
     * "0", and the value goes back to "0" after each transaction is sent.
     */
    private static String amount = "0";
	private static String cashbackAmount = "0";
	private static String transactionDate = "";
	/**
	 * A non-null value means setAmount has stored a complete transaction. dispatchRequestSetAmount
	 * checks it to decide between sending at once and asking the listener.
	 */
	private static TransactionType					transactionType						= null;
	/**
	 * Optional currency symbols stored by setAmount. sendTransaction appends them only when
	 * callbackEnabled is true.
	 */
	private static CurrencyCharacter[] currencyCharacters = null;

	/**
	 * Gate for the optional tail of the 0x04 payload (currency exponent, character count and
	 * character bytes) in sendTransaction.
	 */
	protected static boolean callbackEnabled = false;

	protected static final byte[] SIGNATURE_BYTES = new byte[] { (byte) 0xcc, 0x6d, 0x61, 0x1d };
	protected static byte[] DEFAULT_KEY_DATA = new byte[] { (byte) 'C', (byte) 'B', (byte) '/', (byte) 'N', (byte) 'o', (byte) 'P', (byte) 'a' };

	/**
	 * Keys are four-digit numeric currency codes held as strings, zero-padded in the same way
	 * setAmount and enableInputAmount pad their input. Those methods reject any code missing here,
	 * and sendTransaction assumes 2 decimals for a code missing here.
	 */
	protected static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();
	
	/**
	 * Bytes to encrypt, set by encryptData and encryptDataWithSettings and sliced by
	 * sendNextUpdateChunk.
	 */
	private static byte[] buffer;
	/**
	 * Chunk counter shared by the CAPK upload and the encrypt-data upload. Each upload resets it
	 * to 0 and it is incremented as each chunk goes out, so two uploads running at once would
	 * disturb each other's chunk numbers.
	 */
	private static int dataOffset = 0;
	protected static boolean isAmountInputEnabled = false;
	private static boolean EMVCardDataMasked;

	/**
	 * First byte of most legacy payloads. The static initializer picks it from sampleRate and the
	 * model list: 2, 0 or 16 normally, one higher for the alternate model list.
	 */
	protected static byte commandHeader;

    /**
     * Set only by internalFunction4 and cleared by getDeviceInfo. notifyDeviceInfo uses it to hand
     * the device information to the OTA controller instead of the listener.
     */
    private static boolean commandInFlight = false;
	/**
	 * Records which caller sent the last 0x78 command: true after sendApduWithPkcs7Padding, false
	 * after sendApdu.
	 */
	protected static boolean						isSending							= false;

	/**
	 * Cleared by send for each Command and by onPacketReceived for each packet; onPacketReceived
	 * sets it again only for the abort statuses -16 and -14.
	 */
	protected static boolean						aborted								= false;

	/**
	 * Chosen once from the phone model in the static initializer (2000, 4000 or the default 7350).
	 * commandHeader is derived from it.
	 */
	protected static int sampleRate;

	private static byte[] pendingBytes;

    private static int[] checkCardModeOrdinals;
	private static int[] checkCardModeOrdinals2;
	private String deviceName = "";
	private String deviceAddress = "";

    /**
     * Transport in use. NONE is the only state from which startAudio, startScan and connect go
     * ahead; the other states make most transport calls report INVALID_FUNCTION_IN_CURRENT_MODE.
     */
    public static enum ConnectionMode
    {
        NONE,
        AUDIO,
        BLUETOOTH_2,
        BLUETOOTH_4,
        SERIAL,
        USB;
    }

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
     * Symbols shown next to an amount. Each maps to bytes in CurrencyCodes.codeTable, and
     * setAmount and enableInputAmount accept between one and three of them.
     */
    public enum CurrencyCharacter {
        A, B, C, D, E, F, G, H, I, J, K, L, M,
        N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
        RUPEE, YEN, POUND, EURO, WON, DIRHAM,
        RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT,
        DOT, YUAN
    }

	static {
		// the audio sample rate and the command header are chosen per phone model
		boolean useAlternateHeader = false;
		// Models in this list use the alternate header set, where each rate's header is one higher
		// than usual: 3, 1 and 17 instead of 2, 0 and 16.
		if (Build.MODEL.equalsIgnoreCase("mb860") || Build.MODEL.equalsIgnoreCase("droid2") || Build.MODEL.equalsIgnoreCase("LG-P920") || Build.MODEL.equalsIgnoreCase("DROIDX")
				|| Build.MODEL.equalsIgnoreCase("MB525") || Build.MODEL.equalsIgnoreCase("ME722") || Build.MODEL.equalsIgnoreCase("MT870") || Build.MODEL.equalsIgnoreCase("XT800")
				|| Build.MODEL.equalsIgnoreCase("XT882") || Build.MODEL.equalsIgnoreCase("ME600") || Build.MODEL.equalsIgnoreCase("HTC T528w") || Build.MODEL.equalsIgnoreCase("milestone")
				|| Build.MODEL.equalsIgnoreCase("MB855") || Build.MODEL.equalsIgnoreCase("DROID RAZR HD") || Build.MODEL.equalsIgnoreCase("MT680") || Build.MODEL.equalsIgnoreCase("GT-P3110")
				|| Build.MODEL.equalsIgnoreCase("XT702") || Build.MODEL.equalsIgnoreCase("ST25i") || Build.MODEL.equalsIgnoreCase("Q10") || Build.MODEL.equalsIgnoreCase("ME525+")
				|| Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("XT1058") || Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID X2")
				|| Build.MODEL.equalsIgnoreCase("Motorola Electrify") || Build.MODEL.equalsIgnoreCase("MT620")) {
			useAlternateHeader = true;
		}

		// Rate selection runs as an if/else chain, so the first matching list wins. These exact
		// names give 2000; the next list, with exact names and then substring matches, gives 4000;
		// every other model gets 7350.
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
			// The substring tests upper-case the model with Locale.ENGLISH, so the result does not
			// depend on the phone's locale, and they match any model name that contains the listed
			// code.
			sampleRate = 4000;
		} else {
			sampleRate = 7350;
		}

		// Example: a model in the alternate list that falls to the default rate gets sampleRate
		// 7350 and commandHeader 17; a model in no list gets 7350 and 16.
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
		// Codes with no decimal places. setAmount accepts only whole amounts of 1 to 12 digits for
		// them, and sendTransaction writes all 12 digits as the integer part.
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

		// Codes with two decimal places. Two is also the exponent sendTransaction uses for a code
		// missing from the table.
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
		currencyDecimals.put("0933", 2);

		// Codes with three decimal places. setAmount then allows up to 9 integer digits and 1 to 3
		// decimal digits, because the pattern allows 12 minus the decimal count integer digits.
		currencyDecimals.put("0048", 3);
		currencyDecimals.put("0368", 3);
		currencyDecimals.put("0400", 3);
		currencyDecimals.put("0414", 3);
		currencyDecimals.put("0434", 3);
		currencyDecimals.put("0512", 3);
		currencyDecimals.put("0788", 3);
	}

	/**
	 * Private so that getInstance is the only way to build it. It fills the static fields, clears
	 * the logger and the device identity, creates the command buffer and the Bluetooth manager,
	 * configures PosTerminal and starts with no transport.
	 */
	private WisePadController(Context context, WisePadControllerListener listener) {

		Logger.debug("[WisePadController] [WisePadController]");
		WisePadController.context = context;
		WisePadController.listener = listener;

		Logger.reset();

		// ByteUtils gets a reference to this controller before any command is built.
		ByteUtils.controller = this;

		resetState2();

		commandBuffer = new CommandBuffer(this);

		bluetoothManager = new BluetoothManager(context, this);

		PosTerminal.configure(5538, 0x0101);
		// Starting in NONE lets startAudio, startScan or connect choose the transport.
		setConnectionMode(ConnectionMode.NONE);
	}

	/**
	 * Replaces the current terminal with a new PosTerminal for the active mode. The work runs on
	 * the main thread, so the caller returns before the terminal exists. Modes other than the two
	 * Bluetooth modes, serial and USB create nothing.
	 */
	protected final void connect2() {

		// Cleared before the new terminal is built. If the LE pipe cannot be opened below, it
		// stays null.
		activeConnection = null;

		if (getConnectionMode() == ConnectionMode.BLUETOOTH_2)
			bluetoothManager.autoConnect = false;

		mainHandler.post(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public final void run() {

				// Every branch builds the terminal with a callback bridge to instance. For
				// Bluetooth, sessionActive is set after the connect call; for serial and USB it is
				// set before the terminal is created and started.
				if (getConnectionMode() == ConnectionMode.BLUETOOTH_2) {

					activeConnection = new PosTerminal(context, new ControllerCallbackBridge(instance));
					bluetoothManager.prepare();
					activeConnection.connectBluetoothV2(BluetoothManager.serviceUuid, BluetoothManager.characteristicUuid);
					sessionActive = true;
				} else if (getConnectionMode() == ConnectionMode.BLUETOOTH_4) {

					activeConnection = new PosTerminal(context, new ControllerCallbackBridge(instance));
					// When openPipe returns null, the runnable stops with activeConnection null
					// and sessionActive unchanged, so calls keep using the legacy Command path.
					PipeReader pipe = bluetoothManager.openPipe();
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
	 * Stops the audio or USB side of the terminal, closes it and drops the reference; it does
	 * nothing when no terminal exists. sessionActive is not changed here.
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
	 * Clears the stored device name and address and the static Command payload state. It runs at
	 * construction and on every Bluetooth disconnect, and it leaves isSessionInitialized returning
	 * false.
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
	 * Stores the address and turns it into the static Command payload through DataConverter.parse,
	 * marking Command as active; resetState2 undoes both.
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
	 * Routes one frame to the transport for connectionMode and returns that transport's result,
	 * which most callers treat as busy when false. Command frames first clear initialized and
	 * aborted, so replies are accepted again after a reset. In NONE, SERIAL or USB mode nothing is
	 * sent: COMM_LINK_UNINITIALIZED is reported and true is returned, so callers add no
	 * DEVICE_BUSY error.
	 */
	protected final boolean send(Frame command) {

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
	 * Wraps a single code in a Response frame whose second constructor argument is 0 and sends it.
	 * sendSpecialCommand differs only by passing 0xF2.
	 */
	protected final void sendCommand(byte command) {
		send(new Response(command, (byte) 0));
	}

	protected final void sendSpecialCommand(byte command) {
		send(new Response(command, (byte) 0xF2));
	}

	/**
	 * Set by enableInputAmount and cleared by disableInputAmount, which both send command 0x5C.
	 * onPacketReceived reads it to report a 0x5C reply as an enable result or a disable result.
	 */
	protected static boolean amountInputEnabled = false;
	
	protected static boolean stopped = false;
	
	/**
	 * Set after injectSessionKey has sent either form of its command.
	 */
	protected static boolean cancelled = false;
	
	private String text = "";
	private static int[] values;
	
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

    public enum CheckCardResult {
        NONE,
        ICC,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        NO_RESPONSE,
        @Deprecated
        TRACK2_ONLY,
        USE_ICC_CARD,
        TAP_CARD_DETECTED,
        KEY_ERROR
    }

    @Deprecated
    public enum StartEmvResult {
        SUCCESS,
        FAIL
    }

    /**
     * Reported through notifySessionError. Reply statuses -7 and -8 both map to
     * SessionError_InvalidSession.
     */
    public enum SessionError {
        SessionError_FirmwareNotSupported,
        SessionError_InvalidSession,
        SessionError_InvalidVendorToken,
        SessionError_SessionNotInitialized
    }
	
	/**
	 * Restores the defaults that sendTransaction reads: both amounts "0", no currency code and no type.
	 */
	protected static void resetTransactionState() {
		amount = "0";
		cashbackAmount = "0";
		transactionType = null;
		currencyCode = "";
	}

	/**
	 * Handles status replies. Everything is dropped while initialized is set. Otherwise the status
	 * code (negative values mark conditions) and the command code decide which listener event to
	 * raise, and the reply then goes to the active transport's handleResponse so the command is
	 * completed. Replies to 0x7E and 0x5C are answered with the cancel-check-card or input-amount
	 * callback: true on success or low battery, false when the command is not available.
	 */
	protected final void onPacketReceived(Response responseData) {
		// aborted is cleared for every packet and set again only by the abort statuses below.
		aborted = false;
		if (initialized) {
			return;
		}
		// Abort statuses call the transport's abortCommand instead of handleResponse and raise no
		// listener event.
		if (responseData.getStatus() == -16 || responseData.getStatus() == -14) { // aborted
			aborted = true;
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.abortCommand();
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.abortCommand();
			}
		}
		else if (responseData.getStatus() == -15) { // command not available
			if (connectionMode == ConnectionMode.AUDIO) {
				// The command-not-available status is handled only when its command code matches
				// the transport's current command, so a late reply to an earlier command is
				// ignored without completing anything.
				if (audioController.getCurrentCommandCode() == responseData.getCommandCode()) {
					if (responseData.getCommandCode() == (byte)0x7e) {
						notifyCancelCheckCardResult(false);
					} else if (responseData.getCommandCode() == (byte)0x5c) {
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
						// On Bluetooth, this status for 0x50, the command initSession sends, is
						// reported as a plain connection to connectedDevice rather than as an
						// error.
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
			// A timeout raises TIMEOUT and still completes the command through handleResponse, so
			// the next command can go out.
			notifyError(Error.TIMEOUT, "");
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -12) {
		} else if (responseData.getStatus() == -11) { // low battery
			// Low battery still counts as done: the same per-command events as a success are
			// raised, including sending the next CAPK chunk for 0x68, and then onBatteryLow with
			// LOW.
			if (responseData.getCommandCode() == (byte)0x7e) {
				notifyCancelCheckCardResult(true);
			} else if (responseData.getCommandCode() == (byte)0x5c) {
				if (amountInputEnabled) {
					dispatchEnableInputAmountResult(true);
				} else {
					dispatchDisableInputAmountResult(true);
				}
			} else if (responseData.getCommandCode() == (byte)0x68) {
				sendNextFirmwareChunk();
			}
			notifyBatteryLow(BatteryStatus.LOW);
			if (connectionMode == ConnectionMode.AUDIO) {
				audioController.handleResponse(responseData);
			} else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
				bluetoothManager.handleResponse(responseData);
			}
		} else if (responseData.getStatus() == -10) { // critical low battery
			// Critically low raises only onBatteryLow; no per-command event follows, and 0x68 does
			// not advance the CAPK upload.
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
			// Statuses -8 and -7 both report an invalid session and then complete the command.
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
			// Any other status counts as success. For 0x68 the next CAPK chunk goes out, which is
			// how the upload started by updateCAPK advances one chunk per reply.
			if (responseData.getCommandCode() == (byte)0x7e) {
				notifyCancelCheckCardResult(true);
			} else if (responseData.getCommandCode() == (byte)0x5c) {
				if (amountInputEnabled) {
					dispatchEnableInputAmountResult(true);
				} else {
					dispatchDisableInputAmountResult(true);
				}
			} else if (responseData.getCommandCode() == (byte)0x68) {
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
	 * Builds the 0x04 transaction payload: a 6-byte amount, a 6-byte cashback amount, the currency
	 * code bytes, then one byte for the transaction type.
	 */
	private void sendTransaction() {
		// The static state is read once into locals; resetTransactionState clears it at the end.
		String amountString = amount;
		String cashbackAmountString = cashbackAmount;
		String currencyCodeString = currencyCode;
		TransactionType transactionTypeEnum = transactionType;
		
		// Number of decimal digits from currencyDecimals, with 2 for an unknown code.
		int currencyExponent = 2;
		if (currencyDecimals.containsKey(currencyCodeString)) {
			currencyExponent = currencyDecimals.get(currencyCodeString);
		}
		// Splits at the decimal point. setAmount has already turned commas into points and checked
		// that the decimal part is no longer than the exponent.
		int decimalIndex1 = amountString.indexOf(".");
		String amount_integer = "";
		String amount_decimal = "";
		if (decimalIndex1 != -1) {
			amount_integer = amountString.substring(0, decimalIndex1);
			amount_decimal = amountString.substring(decimalIndex1 + 1);
		} else {
			amount_integer = amountString;
		}
		// Pads to 12 digits in total, 12 minus exponent integer digits followed by exponent
		// decimal digits; hexToBytes then packs two digits per byte into 6 bytes. Example: "12.5"
		// with exponent 2 becomes "0000000012" + "50" = "000000001250", giving bytes 00 00 00 00
		// 12 50.
		while (amount_integer.length() < 12 - currencyExponent) {
			amount_integer = "0" + amount_integer;
		}
		while (amount_decimal.length() < currencyExponent) {
			amount_decimal += "0";
		}
		byte[] amountBytes = ByteUtils.hexToBytes(amount_integer + amount_decimal);
		
		int decimalIndex2 = cashbackAmountString.indexOf(".");
		String cashbackAmount_integer = "";
		String cashbackAmount_decimal = "";
		if (decimalIndex2 != -1) {
			cashbackAmount_integer = cashbackAmountString.substring(0, decimalIndex2);
			cashbackAmount_decimal = cashbackAmountString.substring(decimalIndex2 + 1);
		} else {
			cashbackAmount_integer = cashbackAmountString;
		}
		// Cashback gets the same 12-digit layout. Example: "0" with exponent 2 becomes
		// "0000000000" + "00", giving six zero bytes.
		while (cashbackAmount_integer.length() < 12 - currencyExponent) {
			cashbackAmount_integer = "0" + cashbackAmount_integer;
		}
		while (cashbackAmount_decimal.length() < currencyExponent) {
			cashbackAmount_decimal += "0";
		}
		byte[] cashbackAmountBytes = ByteUtils.hexToBytes(cashbackAmount_integer + cashbackAmount_decimal);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The currency code was padded to four digits by setAmount, so this gives two bytes, e.g.
		// "0840" becomes 08 40.
		byte[] currencyCodeBytes = ByteUtils.hexToBytes(currencyCodeString);
		// Each type writes amount, cashback and currency code and then its own type byte; INQUIRY
		// alone writes twelve zero bytes in place of the two amounts.
		if (transactionTypeEnum == TransactionType.GOODS) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x04);
			
		} else if (transactionTypeEnum == TransactionType.SERVICES) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x08);
			
		} else if (transactionTypeEnum == TransactionType.CASHBACK) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x02);
			
		} else if (transactionTypeEnum == TransactionType.INQUIRY) {
			baos.write(new byte[6], 0, 6);
			baos.write(new byte[6], 0, 6);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x06);
			
		} else if (transactionTypeEnum == TransactionType.TRANSFER) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x10);
			
		} else if (transactionTypeEnum == TransactionType.PAYMENT) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x12);
			
		} else if (transactionTypeEnum == TransactionType.REFUND) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x14);
			
		} else if (transactionTypeEnum == TransactionType.VOID) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x5a);
			
		} else if (transactionTypeEnum == TransactionType.REVERSAL) {
			baos.write(amountBytes, 0, amountBytes.length);
			baos.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			baos.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			baos.write(0x5b);
			
		}
		// Optional tail: the exponent, the number of characters, then each character's bytes from
		// the code table.
		if (callbackEnabled && currencyCharacters != null) {
			baos.write((byte)currencyExponent);
			baos.write((byte)currencyCharacters.length);
			for (int i = 0; i < currencyCharacters.length; i++) {
				byte[] currencyBytes = CurrencyCodes.codeTable.get(currencyCharacters[i]);
				baos.write(currencyBytes, 0, currencyBytes.length);
			}
		}
		// The command goes out before the state is cleared, so a later amount request needs a new
		// setAmount.
		send(new Command((byte)0x04, baos.toByteArray()));
		amountPending = false;
		resetTransactionState();
	}
	
	private static final int capkChunkSize = 240;
	/**
	 * Sends the next 240-byte slice of capkData as a 0x68 command. dataOffset counts the chunks
	 * already sent. For example, a 500-byte buffer goes as 240, 240 and 20 bytes, with a total of
	 * ceil(500/240) = 3.
	 */
	private void sendNextFirmwareChunk() {
		// The last chunk is shorter. Example with 250 bytes at offset 1: 240 + 240 = 480 > 250, so
		// length is 250 - 240 = 10.
		int length = capkChunkSize;
		if (dataOffset * capkChunkSize + capkChunkSize > capkData.length) {
			length = capkData.length - dataOffset * capkChunkSize;
		}
		// Zero or less once every chunk has been sent, so a reply to the final chunk starts
		// nothing further.
		if (length <= 0) {
			return;
		}
		// The slice is copied before the thread starts, so the bytes no longer depend on
		// dataOffset.
		final byte[] sendingBuffer = new byte[length];
		System.arraycopy(capkData, dataOffset * capkChunkSize, sendingBuffer, 0, length);
		// The send runs on a new thread. dataOffset is incremented inside it, after the slice was
		// chosen, and its new value is the 1-based chunk number written into the frame. With a
		// session active, the thread reports CMD_NOT_AVAILABLE and sends nothing.
		new Thread(new Runnable() {
			public void run() {
				if (sessionActive) {
					notifyError(Error.CMD_NOT_AVAILABLE, "");
					return;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Frame layout: header, total chunk count, 1-based chunk number, chunk bytes.
				// Example: 250 bytes give a total of 2, then chunk 1 with 240 bytes and chunk 2
				// with 10 bytes.
				baos.write(commandHeader);
				baos.write((int)(Math.ceil((double)capkData.length / (double)capkChunkSize)));
				dataOffset++;
				baos.write(dataOffset);
				baos.write(sendingBuffer, 0, sendingBuffer.length);
				// Reply collection starts again for each chunk, just before it is sent.
				commandBuffer.reset();
				if (!WisePadController.this.send(new Command((byte)0x68, baos.toByteArray()))) {
					notifyError(Error.DEVICE_BUSY, "");
				}
			}
		}).start();
	}
	
	/**
	 * Slice sizes for the encrypt-data upload: 240 bytes, or 80 bytes when the link is Bluetooth
	 * LE.
	 */
	private static final int chunkSize = 240;
	private static final int chunkSizeForBLE = 80;
	/**
	 * Sends the next slice of buffer as command 0x42, with the same header, total, chunk number
	 * and bytes layout as the CAPK upload. encryptData and encryptDataWithSettings start it with
	 * dataOffset 0.
	 */
	protected final void sendNextUpdateChunk() {
		int chunkSizeTemp = chunkSize;
		if (connectionMode == ConnectionMode.BLUETOOTH_4) {
			chunkSizeTemp = chunkSizeForBLE;
		}
		final int blockSize = chunkSizeTemp;
		int length = blockSize;
		// Example over LE with a 200-byte buffer: slices of 80, 80 and 40 bytes, with a total of
		// ceil(200/80) = 3 in every frame.
		if (dataOffset * blockSize + blockSize > buffer.length) {
			length = buffer.length - dataOffset * blockSize;
		}
		if (length <= 0) {
			return;
		}
		final byte[] sendingBuffer = new byte[length];
		System.arraycopy(buffer, dataOffset * blockSize, sendingBuffer, 0, length);
		// Unlike the CAPK upload, the buffer reset here happens on the calling thread before the
		// sending thread starts.
		commandBuffer.reset();
		final int chunkLength = length;
		new Thread(new Runnable() {
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(commandHeader);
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
	 * Entry point for data packets. Unless a reset is in progress, the transport's current command
	 * is finished when the packet belongs to a different command or carries status 0, and the
	 * packet always goes to commandBuffer afterwards.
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
	
	/**
	 * Called by AudioSignalReceiver after each decoded packet, whose text it builds and drops, so
	 * nothing is left here to write.
	 */
	protected static void debugLog() {
	}

	// Compares two byte arrays as unsigned values, byte by byte
	private static int compareBytes(byte[] first, byte[] second) {
		// A null first array, which is firmwareVersion before it is known, counts as lower, so
		// version-gated formats stay off.
		if (first == null) {
			return -1;
		}
		// Walks the length of the first array and returns at the first differing byte; equal bytes
		// all the way give 0. Example: 03 38 against 03 21 differs at the second byte, 0x38 >
		// 0x21, so the result is 1.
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
	
	/**
	 * Only logs; no listener callback exists for this event.
	 */
	protected static void notifyBluetoothV2Detected() {
		Logger.d("[WisePadController] [onBTv2Detected]");
	
	}
	
	/**
	 * The classic and LE scan results both reach the listener through the same onReturnScanResults
	 * callback.
	 */
	protected final void notifyBluetoothV2DeviceListRefresh(final List<BluetoothDevice> foundDevices) {
		Logger.d("[WisePadController] [onBTv2DeviceListRefresh] foundDevices : " + foundDevices);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnScanResults(foundDevices);
			}
		});
	}

	/**
	 * The classic and LE connection events both reach the same onConnected callback.
	 */
	protected final void notifyBluetoothV2Connected(final BluetoothDevice bluetoothDevice) {
		Logger.d("[WisePadController] [onBTv2Connected] bluetoothDevice : " + bluetoothDevice);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConnected(bluetoothDevice);
			}
		});
	}
	
	/**
	 * Tells the OTA controller first. Then the shared state is cleared on the calling thread
	 * (session off, mode NONE, transaction fields and device identity reset) before onDisconnected
	 * is posted, so the listener sees a controller ready for a new connect.
	 */
	protected final void notifyBluetoothV2Disconnected() {
		Logger.d("[WisePadController] [onBTv2Disconnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					// getInstance(null, null) reaches the existing OTA singleton. Any Throwable,
					// including failure to obtain it, is swallowed so the disconnect still reaches
					// the listener.
					BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Bluetooth disconnected");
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

	protected final void notifyBluetoothV2ScanTimeout() {
		Logger.d("[WisePadController] [onBTv2ScanTimeout]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onScanTimeout();
			}
		});
	}
	
	protected final void notifyBluetoothV4DeviceListRefresh(final List<BluetoothDevice> foundDevices) {
		Logger.d("[WisePadController] [onBTv4DeviceListRefresh] foundDevices : " + foundDevices);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnScanResults(foundDevices);
			}
		});
	}

	protected final void notifyBluetoothV4Connected(final BluetoothDevice bluetoothDevice) {
		Logger.d("[WisePadController] [onBTv4Connected] bluetoothDevice : " + bluetoothDevice);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConnected(bluetoothDevice);
			}
		});
	}

	/**
	 * Same steps as the classic disconnect; only the message passed to the OTA controller differs.
	 */
	protected final void notifyBluetoothV4Disconnected() {
		Logger.d("[WisePadController] [onBTv4Disconnected]");
		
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
		Logger.d("[WisePadController] [onBTv4ScanTimeout]");
		
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Serial events reach only listeners that also implement SerialListener; other listeners
	 * receive nothing.
	 */
	protected final void notifySerialConnected() {
		Logger.d("[WisePadController] [onSerialConnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener instanceof SerialListener) {
					((SerialListener)listener).onSerialConnected();
				}
			}
		});
	}
	
	/**
	 * Tells the OTA controller, then posts onSerialDisconnected to SerialListener implementations.
	 * Session flag and mode are left as they are here.
	 */
	protected final void notifySerialDisconnected() {
		Logger.d("[WisePadController] [onSerialDisconnected]");
		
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
		Logger.d("[WisePadController] [onUsbConnected]");
		
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}
	
	/**
	 * Tells the OTA controller about the USB disconnect; no listener event follows it.
	 */
	protected final void notifyUsbDisconnected() {
		Logger.d("[WisePadController] [onUsbDisconnected]");
		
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

	/**
	 * Shortcut for a result that carries no decoded data.
	 */
	protected final void notifyCheckCardResult(final CheckCardResult result) {
		Logger.d("[WisePadController] [onReturnCheckCardResult] cardStatus : " + result);
		
		notifyCheckCardResultWithData(result, null);
	}

	protected final void notifyCheckCardResultWithData(final CheckCardResult result, final Hashtable<String, String> decodeData) {
		Logger.d("[WisePadController] [onReturnCheckCardResult] cardStatus : " + result);
		// Only the keys are logged, the values hold card data
		Logger.d("[WisePadController] [onReturnCheckCardResult] decodeData : " + (decodeData == null ? null : decodeData.keySet()));
		
		// Chip and swipe results wait 100 ms on the main thread before the callback, which also
		// delays everything posted after them.
		mainHandler.post(new Runnable() {
			public void run() {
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
		Logger.d("[WisePadController] [onReturnCancelCheckCardResult] isSuccess : " + isSuccess);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnCancelCheckCardResult(isSuccess);
			}
		});
	}
	
	protected final void notifyStartEmvResult(final StartEmvResult result) {
		Logger.d("[WisePadController] [onReturnStartEmvResult] result : " + result);
		
		notifyStartEmvResultWithKsn(result, "");
	}
	
	/**
	 * notifyStartEmvResult passes an empty KSN through this method.
	 */
	protected final void notifyStartEmvResultWithKsn(final StartEmvResult result, final String ksn) {
		Logger.d("[WisePadController] [onReturnStartEmvResult] result : " + result + ", ksn : " + ksn);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnStartEmvResult(result, ksn);
			}
		});
	}
	
	/**
	 * When commandInFlight is set, as internalFunction4 does, the table gains an isNewProtocol
	 * entry holding sessionActive as "true" or "false" and is handed to the OTA controller at once
	 * on the calling thread; any failure there becomes Error.UNKNOWN. Otherwise the listener
	 * receives the table on the main thread.
	 */
	protected final void notifyDeviceInfo(final Hashtable<String, String> deviceInfoTable) {
		Logger.d("[WisePadController] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfoTable);
		if (commandInFlight) {
			try {
				// This entry is written into the caller's table itself, before it is handed on.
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
		Logger.d("[WisePadController] [onReturnEmvTransactionLog] transactionLogs : " + transactionLogs);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnEmvTransactionLog(transactionLogs);
			}
		});
	}
	
	protected final void notifyEmvLoadLog(final String[] loadLogs) {
		Logger.d("[WisePadController] [onReturnEmvLoadLog] loadLogs : " + loadLogs);
		
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onReturnEmvLoadLog(loadLogs);
			}
		});
	}


	// when set, EMV card data is reported as the masked card number only
	private static boolean							emvCardDataMasked;

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR,
        APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED,
        CONDITION_NOT_SATISFIED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA,
        NO_EMV_APPS, CARD_SCHEME_NOT_MATCHED
    }

    /**
     * Returned for terminal setting reads and updates. updateTerminalSetting and
     * readTerminalSetting produce TAG_NOT_WRITTEN_CORRECTLY and TAG_NOT_ALLOWED_TO_CHANGE
     * themselves for tags outside their allowed list.
     */
    public static enum TerminalSettingStatus
    {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_CHANGE,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY;
    }



    public enum PinEntryResult {
        ENTERED,
        BYPASS,
        CANCEL,
        TIMEOUT,
        KEY_ERROR,
        NO_PIN,
        WRONG_PIN_LENGTH,
        INCORRECT_PIN
    }

    public enum PinEntrySource {
        PHONE, KEYPAD
    }

    public enum PrintResult {
        SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR
    }

    public enum PhoneEntryResult {
        ENTERED,
        TIMEOUT,
        CANCEL,
        WRONG_LENGTH,
        BYPASS
    }
	
	/**
	 * Posts the result with its TLV table. The deprecated one-argument onReturnTransactionResult
	 * is not called anywhere in this class.
	 */
	protected final void dispatchTransactionResult( final TransactionResult transactionResult, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnTransactionResult] transResult : " + transactionResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnTransactionResult(transactionResult, data);
			}
		});
	}

	protected final void dispatchBatchData( final String tlvTable ) {
		Logger.debug("[WisePadController] [onReturnBatchData]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnBatchData(tlvTable);
			}
		});
	}

	protected final void dispatchReversalData( final String tlvTable ) {
		Logger.debug("[WisePadController] [onReturnReversalData]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReversalData(tlvTable);
			}
		});
	}

	/**
	 * The posted runnable sleeps 100 ms on the main thread before calling the listener.
	 */
	protected final void dispatchAmountConfirmResult( final boolean isConfirmed ) {
		Logger.debug("[WisePadController] [onReturnAmountConfirmResult] isConfirmed : " + isConfirmed);
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				WisePadController.listener.onReturnAmountConfirmResult(isConfirmed);
			}
		});
	}

	protected final void dispatchPinEntryResult( final PinEntryResult pinEntryResult, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnPinEntryResult] pinEntryResult : " + pinEntryResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPinEntryResult(pinEntryResult, data);
			}
		});
	}

	protected final void dispatchPhoneNumber( final PhoneEntryResult phoneEntryResult, final String phoneNumber ) {
		Logger.debug("[WisePadController] [onReturnPhoneNumber] phoneEntryResult : " + phoneEntryResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPhoneNumber(phoneEntryResult, phoneNumber);
			}
		});
	}

	protected final void dispatchEmvCardBalance( final boolean isSuccess, final String tlv ) {
		Logger.debug("[WisePadController] [onReturnEmvCardBalance] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvCardBalance(isSuccess, tlv);
			}
		});
	}

	/**
	 * getEmvCardData and getEmvCardNumber send the same command 44 (0x2C) and differ only in
	 * emvCardDataMasked, so this one reply handler chooses the form. Unmasked, the raw TLV goes to
	 * onReturnEmvCardDataResult; masked, only a card number reaches onReturnEmvCardNumber.
	 */
	protected final void dispatchEmvCardDataResult( final boolean isSuccess, final String tlv ) {
		Logger.debug("[WisePadController] [onReturnEmvCardDataResult] isSuccess : " + isSuccess);

		if( !emvCardDataMasked ) {
			mainHandler.post(new Runnable() {
				public void run() {
					WisePadController.listener.onReturnEmvCardDataResult(isSuccess, tlv);
				}
			});
			return;
		}

		mainHandler.post(new Runnable() {
			public void run() {
				// A failed read is reported as an empty card number rather than as a failure flag.
				if( !isSuccess ) {
					WisePadController.listener.onReturnEmvCardNumber("");
					return;
				}

				// Takes maskedPAN from the decoded TLV, turns each F nibble in either case into X
				// and trims trailing X. Example: "412345FFFFFF1234FFFF" becomes
				// "412345XXXXXX1234XXXX" and then "412345XXXXXX1234"; a missing tag gives "".
				Hashtable<String, String> tlvData = WisePadController.decodeTlv(tlv);
				String maskedPAN = tlvData.get("maskedPAN");
				if( maskedPAN == null ) {
					maskedPAN = "";
				}

				String cardNumber = maskedPAN.replaceAll("f", "X").replaceAll("F", "X");
				while( cardNumber.endsWith("X") ) {
					cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
				}
				WisePadController.listener.onReturnEmvCardNumber(cardNumber);
			}
		});
	}

	/**
	 * Reports a card number that another handler has already extracted, without masking it here.
	 */
	protected final void dispatchEmvCardNumber( final String cardNumber ) {
		Logger.debug("[WisePadController] [onReturnEmvCardNumber]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvCardNumber(cardNumber);
			}
		});
	}

	protected final void dispatchCapkList( final List<CAPK> capkList ) {
		Logger.debug("[WisePadController] [onReturnCAPKList] capkList : " + capkList);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnCAPKList(capkList);
			}
		});
	}

	protected final void dispatchCapkDetail( final CAPK capk ) {
		Logger.debug("[WisePadController] [onReturnCAPKDetail] capk : " + capk);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnCAPKDetail(capk);
			}
		});
	}

	protected final void dispatchCapkLocation( final String location ) {
		Logger.debug("[WisePadController] [onReturnCAPKLocation] location : " + location);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnCAPKLocation(location);
			}
		});
	}

	protected final void dispatchUpdateCapkResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnUpdateCAPKResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateCAPKResult(isSuccess);
			}
		});
	}

	protected final void dispatchEmvReportList( final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnEmvReportList]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvReportList(data);
			}
		});
	}

	protected final void dispatchEmvReport( final String tlv ) {
		Logger.debug("[WisePadController] [onReturnEmvReport]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEmvReport(tlv);
			}
		});
	}

	protected final void dispatchMagStripeCardNumber( final CheckCardResult checkCardResult, final String cardNumber ) {
		Logger.debug("[WisePadController] [onReturnMagStripeCardNumber] checkCardResult : " + checkCardResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnMagStripeCardNumber(checkCardResult, cardNumber);
			}
		});
	}

	/**
	 * Public, unlike the other dispatchers, but it only reposts the data to the listener on the
	 * main thread.
	 */
	public void onReturnEncryptPinResult( final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnEncryptPinResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEncryptPinResult(data);
			}
		});
	}

	protected final void dispatchEncryptDataResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnEncryptDataResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEncryptDataResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchInjectSessionKeyResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnInjectSessionKeyResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnInjectSessionKeyResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchViposBatchExchangeApduResult( final Hashtable<Integer, String> data ) {
		Logger.debug("[WisePadController] [onReturnViposBatchExchangeApduResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnViposBatchExchangeApduResult(data);
			}
		});
	}

	protected final void dispatchViposExchangeApduResult( final String apdu ) {
		Logger.debug("[WisePadController] [onReturnViposExchangeApduResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnViposExchangeApduResult(apdu);
			}
		});
	}

	protected final void dispatchPowerOnIccResult( final boolean isSuccess, final String ksn, final String atr, final int atrLength ) {
		Logger.debug("[WisePadController] [onReturnPowerOnIccResult] isSuccess : " + isSuccess + ", atr : " + atr + ", atrLength : "
				+ atrLength);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPowerOnIccResult(isSuccess, ksn, atr, atrLength);
			}
		});
	}

	protected final void dispatchPowerOffIccResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnPowerOffIccResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPowerOffIccResult(isSuccess);
			}
		});
	}

	protected final void dispatchApduResult( final boolean isSuccess, final String apdu, final int apduLength ) {
		Logger.debug("[WisePadController] [onReturnApduResult] isSuccess : " + isSuccess + ", apduLength : " + apduLength);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnApduResult(isSuccess, apdu, apduLength);
			}
		});
	}

	protected final void dispatchApduResultWithPkcs7Padding( final boolean isSuccess, final String apdu ) {
		Logger.debug("[WisePadController] [onReturnApduResultWithPkcs7Padding] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnApduResultWithPkcs7Padding(isSuccess, apdu);
			}
		});
	}

	protected final void dispatchPrintResult( final PrintResult printResult ) {
		Logger.debug("[WisePadController] [onReturnPrintResult] printResult : " + printResult);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPrintResult(printResult);
			}
		});
	}

	protected final void dispatchAmount( final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnAmount] data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnAmount(data);
			}
		});
	}

	protected final void dispatchUpdateGprsSettingsResult( final boolean isSuccess, final Hashtable<String, TerminalSettingStatus> data ) {
		Logger.debug("[WisePadController] [onReturnUpdateGprsSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateGprsSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchUpdateTerminalSettingResult( final TerminalSettingStatus terminalSettingStatus ) {
		Logger.debug("[WisePadController] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateTerminalSettingResult(terminalSettingStatus);
			}
		});
	}

	protected final void dispatchUpdateWiFiSettingsResult( final boolean isSuccess, final Hashtable<String, TerminalSettingStatus> data ) {
		Logger.debug("[WisePadController] [onReturnUpdateWiFiSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnUpdateWiFiSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchReadGprsSettingsResult( final boolean isSuccess, final Hashtable<String, Object> data ) {
		Logger.debug("[WisePadController] [onReturnReadGprsSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReadGprsSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchReadTerminalSettingResult( final TerminalSettingStatus terminalSettingStatus, final String value ) {
		Logger.debug("[WisePadController] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus + ", value : " + value);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReadTerminalSettingResult(terminalSettingStatus, value);
			}
		});
	}

	protected final void dispatchReadWiFiSettingsResult( final boolean isSuccess, final Hashtable<String, Object> data ) {
		Logger.debug("[WisePadController] [onReturnReadWiFiSettingsResult] isSuccess : " + isSuccess + ", data : " + data);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnReadWiFiSettingsResult(isSuccess, data);
			}
		});
	}

	protected final void dispatchEnableInputAmountResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnEnableInputAmountResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnEnableInputAmountResult(isSuccess);
			}
		});
	}

	protected final void dispatchDisableInputAmountResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnDisableInputAmountResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnDisableInputAmountResult(isSuccess);
			}
		});
	}

	protected final void dispatchPrintDataCancelled() {
		Logger.debug("[WisePadController] [onPrintDataCancelled]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onPrintDataCancelled();
			}
		});
	}

	protected final void dispatchPrintDataEnd() {
		Logger.debug("[WisePadController] [onPrintDataEnd]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onPrintDataEnd();
			}
		});
	}

	/**
	 * Reaches only listeners that implement KeyManagement.KeyManagementListener. That callback
	 * takes no arguments, so isSuccess is only logged and data is not passed on.
	 */
	protected final void dispatchKeyExchangeResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnKeyExchangeResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof KeyManagement.KeyManagementListener ) {
					((KeyManagement.KeyManagementListener) WisePadController.listener).onReturnKeyExchangeResult();
				}
			}
		});
	}

	protected final void dispatchRequestPanConfirm() {
		Logger.debug("[WisePadController] [onRequestPanConfirm]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestPanConfirm();
			}
		});
	}

	protected final void dispatchPanConfirmResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnPanConfirmResult]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onReturnPanConfirmResult(isSuccess);
			}
		});
	}

	/**
	 * Same pattern as the key exchange result: only KeyManagementListener implementations hear of
	 * it, and with no arguments.
	 */
	protected final void dispatchInjectMasterKeyResult( final boolean isSuccess, final Hashtable<String, String> data ) {
		Logger.debug("[WisePadController] [onReturnInjectMasterKeyResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof KeyManagement.KeyManagementListener ) {
					((KeyManagement.KeyManagementListener) WisePadController.listener).onReturnInjectMasterKeyResult();
				}
			}
		});
	}

	/**
	 * Integrity check results follow the same KeyManagementListener-only, argument-free pattern.
	 */
	protected final void dispatchIntegrityCheckResult( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnIntegrityCheckResult] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof KeyManagement.KeyManagementListener ) {
					((KeyManagement.KeyManagementListener) WisePadController.listener).onReturnIntegrityCheckResult();
				}
			}
		});
	}
	
	protected final void dispatchDisableInjectMasterKey( final boolean isSuccess ) {
		Logger.debug("[WisePadController] [onReturnDisableInjectMasterKey] isSuccess : " + isSuccess);
		mainHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * When setAmount has already stored a transaction type, the transaction goes out at once with
	 * no listener call. Otherwise amountPending is set, so the setAmount made in answer to
	 * onRequestSetAmount sends it directly.
	 */
	protected final void dispatchRequestSetAmount() {
		Logger.debug("[WisePadController] [onRequestSetAmount]");
		if( transactionType != null ) {
			sendTransaction();
		} else {
			amountPending = true;
			mainHandler.post(new Runnable() {
				public void run() {
					WisePadController.listener.onRequestSetAmount();
				}
			});
		}
	}

	/**
	 * The list size is recorded for selectApplication's range check before the list is posted.
	 */
	protected final void dispatchRequestSelectApplication( final ArrayList<String> appList ) {
		Logger.debug("[WisePadController] [onRequestSelectApplication] appList : " + appList);
		appCount = appList.size();
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestSelectApplication(appList);
			}
		});
	}

	protected final void dispatchRequestPinEntry( final PinEntrySource pinEntrySource ) {
		Logger.debug("[WisePadController] [onRequestPinEntry] pinEntrySource : " + pinEntrySource);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestPinEntry(pinEntrySource);
			}
		});
	}

	protected final void dispatchRequestCheckServerConnectivity() {
		Logger.debug("[WisePadController] [onRequestCheckServerConnectivity]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestCheckServerConnectivity();
			}
		});
	}

	protected final void dispatchRequestOnlineProcess( final String tlv ) {
		Logger.debug("[WisePadController] [onRequestOnlineProcess]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestOnlineProcess(tlv);
			}
		});
	}

	protected final void dispatchRequestTerminalTime() {
		Logger.debug("[WisePadController] [onRequestTerminalTime]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestTerminalTime();
			}
		});
	}

	protected final void dispatchRequestDisplayText( final DisplayText displayText ) {
		Logger.debug("[WisePadController] [onRequestDisplayText] displayText : " + displayText);
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestDisplayText(displayText);
			}
		});
	}

	/**
	 * Reaches only AsteriskDisplayListener implementations; the count is logged but not passed on.
	 */
	protected final void dispatchRequestDisplayAsterisk( final int numofAsterisk ) {
		Logger.debug("[WisePadController] [onRequestDisplayAsterisk] numofAsterisk : " + numofAsterisk);
		mainHandler.post(new Runnable() {
			public void run() {
				if( WisePadController.listener instanceof AsteriskDisplayListener ) {
					((AsteriskDisplayListener) WisePadController.listener).onRequestDisplayAsterisk();
				}
			}
		});
	}

	protected final void dispatchRequestClearDisplay() {
		Logger.debug("[WisePadController] [onRequestClearDisplay]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestClearDisplay();
			}
		});
	}

	protected final void dispatchRequestReferProcess( final String pan ) {
		Logger.debug("[WisePadController] [onRequestReferProcess]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestReferProcess(pan);
			}
		});
	}

	protected final void dispatchRequestAdviceProcess( final String resultTable ) {
		Logger.debug("[WisePadController] [onRequestAdviceProcess]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestAdviceProcess(resultTable);
			}
		});
	}

	protected final void dispatchRequestFinalConfirm() {
		Logger.debug("[WisePadController] [onRequestFinalConfirm]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestFinalConfirm();
			}
		});
	}

	protected final void dispatchRequestVerifyId( final String tlv ) {
		Logger.debug("[WisePadController] [onRequestVerifyID]");
		mainHandler.post(new Runnable() {
			public void run() {
				WisePadController.listener.onRequestVerifyID(tlv);
			}
		});
	}


	/**
	 * Card read modes. The legacy checkCard maps them through checkCardModeOrdinals, and the
	 * session path converts them with DataConverter.toPosCardReadMode.
	 */
	public static enum CheckCardMode {
		SWIPE_OR_INSERT, SWIPE, INSERT,
		TAP,
		SWIPE_OR_TAP,
		INSERT_OR_TAP,
		SWIPE_OR_INSERT_OR_TAP
	}
	/**
	 * Four-digit, zero-padded currency code stored by setAmount. resetTransactionState and
	 * cancelSetAmount set it back to empty.
	 */
	private static String currencyCode = "";
	private static byte[] dataBuffer;
	private static int[] checkCardModeOrdinalTable;

	protected static void resetState() {

	}

	/**
	 * Returns the single controller and creates it on the first call. A context is required only
	 * for that first call; a listener is required every time and replaces the previous one, so
	 * callbacks go to the most recently registered listener.
	 */
	public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
		Logger.debug("[WisePadController] [getInstance] context : " + context + ", listener : " + listener);

		if (listener == null) {
			throw new IllegalArgumentException("WisePadControllerListener cannot be null");
		}

		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null");
			}
			instance = new WisePadController(context, listener);
		} else {
			// Writes the static listener through the instance reference; the context argument is
			// not used on this path.
			instance.listener = listener;
		}

		return instance;

	}

	/**
	 * The legacy path sends command 0x08 with only the header and clears commandInFlight, so
	 * notifyDeviceInfo gives the reply to the listener; internalFunction4 sends the same frame
	 * with the flag set.
	 */
	public void getDeviceInfo() {
		Logger.debug("[WisePadController] [getDeviceInfo]");
		if (sessionActive) {
			activeConnection.getDeviceInfo();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		commandInFlight = false;
		send(new Command((byte) 0x08, new byte[] { commandHeader }));
	}// getDeviceInfo

	/**
	 * Validates and stores the amount for the terminal's next amount request. With a session, the
	 * values go to PosTerminal as tags. Otherwise the strings are normalised, the currency code
	 * and amount format are checked against currencyDecimals, and the values are stored and then
	 * sent with the transaction or followed by command 0x7C. The return value is false only after
	 * an input error has been reported.
	 */
	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType, CurrencyCharacter[] currencyCharacters) {
		Logger.debug("[WisePadController] [setAmount] amount : " + amount + ", cashbackAmount : " + cashbackAmount + ", currencyCode : " + currencyCode + ", transactionType : "
				+ transactionType + ", currencyCharacters : " + currencyCharacters);
		if (sessionActive) {
			Hashtable<String, Object> tags = new Hashtable<String, Object>();
			tags.put("amount", amount);
			tags.put("cashbackAmount", cashbackAmount);
			tags.put("currencyCode", currencyCode);
			// A transaction type the converter cannot map ends the call with INPUT_INVALID before
			// anything is forwarded.
			PosTerminal.TransactionType a = DataConverter.toPosTransactionType(transactionType);
			if (a == null) {
				notifyError(Error.INPUT_INVALID, "");
				return false;
			}
			tags.put("transactionType", a);
			if (currencyCharacters != null) {
				tags.put("currencyCharacters", DataConverter.toPosCurrencyCharacters(currencyCharacters));
			}
			return activeConnection.setAmount(tags);
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return true;
		}

		// Null or empty amounts count as zero.
		if (amount == null || amount.equals(""))
			amount = "0";
		if (cashbackAmount == null || cashbackAmount.equals(""))
			cashbackAmount = "0";

		// Commas are accepted as decimal separators, so "12,50" becomes "12.50".
		amount = amount.replaceAll(",", ".");
		cashbackAmount = cashbackAmount.replaceAll(",", ".");

		// Left-pads the code to four characters, e.g. "840" becomes "0840". A code that is not
		// four hex digits fails the two-byte check or throws, and both cases are reported as
		// INPUT_INVALID.
		while (currencyCode.length() < 4) {
			currencyCode = "0" + currencyCode;
		}

		try {
			if (ByteUtils.hexToBytes(currencyCode).length != 2) {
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

		// Only codes listed in currencyDecimals go further, because the amount pattern below
		// depends on their decimal count.
		if (currencyDecimals.containsKey(currencyCode)) {
			int decimalNum = currencyDecimals.get(currencyCode);

			if (currencyCharacters != null) {
				// Null is allowed; otherwise one to three characters are required.
				if (!(currencyCharacters.length > 0 && currencyCharacters.length <= 3)) {
					notifyError(Error.INPUT_INVALID, "");
					return false;
				}
			}

			// For 2 decimals the pattern is \d{1,10}(\.\d{1,2})?, so "1234.5" passes while "1.234"
			// and ".5" fail. For 0 decimals any decimal point fails.
			String pattern;
			if (decimalNum > 0) {
				pattern = "\\d{1," + (12 - decimalNum) + "}(\\.\\d{1," + decimalNum + "})?";
			} else {
				pattern = "\\d{1,12}";
			}
			if (!Pattern.matches(pattern, amount)) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return false;
			}
			// Parsed only after the pattern matched, so parseDouble cannot throw here.
			double a = Double.parseDouble(amount);

			if (!Pattern.matches(pattern, cashbackAmount)) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return false;
			}
			double b = Double.parseDouble(cashbackAmount);

			// Purchase-like types need a positive amount and no cashback, and CASHBACK needs
			// positive cashback. INQUIRY, VOID and REVERSAL have no amount rule.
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

			// Zero values are stored as "0", so "0.00" becomes "0"; any other value is stored
			// exactly as validated.
			WisePadController.amount = (a == 0 ? "0" : amount);
			WisePadController.cashbackAmount = (b == 0 ? "0" : cashbackAmount);
			WisePadController.currencyCode = currencyCode;
			WisePadController.transactionType = transactionType;
			WisePadController.currencyCharacters = currencyCharacters;

			// If the terminal has already asked for an amount, the transaction goes out now.
			// Otherwise command 0x7C with the header is sent, and the stored values wait until
			// dispatchRequestSetAmount runs.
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

	/**
	 * Clears the stored transaction by hand (currencyCharacters is kept) and sends command 0x04,
	 * the code sendTransaction uses, with the single byte 0xF4 and no header.
	 */
	public void cancelSetAmount() {
		Logger.debug("[WisePadController] [cancelSetAmount]");
		if (sessionActive) {
			activeConnection.cancelSetAmount();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		WisePadController.amountPending = false;
		WisePadController.amount = "0";
		WisePadController.cashbackAmount = "0";
		WisePadController.currencyCode = "";
		WisePadController.transactionType = null;

		if (!send(new Command((byte) 0x04, new byte[] { (byte) 0xf4 }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	/**
	 * Swipe or insert on both paths: the SWIPE_OR_INSERT read mode, or command 0x7A with only the
	 * header.
	 */
	public void checkCard() {
		Logger.debug("[WisePadController] [checkCard]");
		if (sessionActive) {
			Hashtable<String, Object> tags = new Hashtable<String, Object>();
			tags.put("checkCardMode", PosTerminal.CardReadMode.SWIPE_OR_INSERT);
			activeConnection.checkCard(tags);
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x7A, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}// checkCard

	/**
	 * The session path copies a fixed list of keys into a new table, converts checkCardMode to the
	 * terminal's read mode with SWIPE_OR_INSERT as default, and drops every other key. The legacy
	 * path sends command 0x7A with the header and, for some modes, one mode byte.
	 */
	public void checkCard(Hashtable<String, Object> tags) {
		Logger.debug("[WisePadController] [checkCard] data : " + tags);
		if (sessionActive) {
			Hashtable<String, Object> tags2 = new Hashtable<String, Object>();
			if (tags.containsKey("checkCardMode")) {
				CheckCardMode checkCardMode;
				try {
					// A value of the wrong type throws ClassCastException here, which is reported
					// as INPUT_INVALID.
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

		CheckCardMode checkCardMode;
		try {
			checkCardMode = (CheckCardMode) tags.get("checkCardMode");
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		// A missing mode defaults to SWIPE_OR_INSERT, which adds no mode byte.
		if (checkCardMode == null) {
			checkCardMode = CheckCardMode.SWIPE_OR_INSERT;
		}

		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		ByteArrayOutputStream command = new ByteArrayOutputStream();
		command.write(commandHeader);

		// checkCardModeOrdinals gives 1 for SWIPE_OR_INSERT (header only), 2 for SWIPE (adds 0x02)
		// and 3 for INSERT (adds 0x01).
		switch (checkCardModeOrdinals()[checkCardMode.ordinal()]) {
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

	/**
	 * Swipe only: the SWIPE read mode, or command 0xFA with only the header.
	 */
	public void startSwipe() {
		Logger.debug("[WisePadController] [startSwipe]");
		if (sessionActive) {
			Hashtable<String, Object> tags = new Hashtable<String, Object>();
			tags.put("checkCardMode", PosTerminal.CardReadMode.SWIPE);
			activeConnection.checkCard(tags);
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0xfa, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	/**
	 * The legacy command 0x7E carries no payload. Its reply reaches onPacketReceived, which
	 * answers through onReturnCancelCheckCardResult.
	 */
	public void cancelCheckCard() {
		Logger.debug("[WisePadController] [cancelCheckCard]");
		if (sessionActive) {
			activeConnection.cancelCheckCard();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x7E, null))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	/**
	 * The session path passes only randomNumber, pinEntryTimeout and pan. The legacy path sends
	 * command 0x70 with the header, followed by the PAN as a DF03 TLV when a pan key is present.
	 */
	public void startPinEntry(Hashtable<String, Object> tags) {
		Logger.debug("[WisePadController] [startPinEntry] data : " + tags);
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
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		boolean sendCom;
		if (tags.containsKey("pan")) {
			String str = "";
			try {
				Object obj = tags.get("pan");
				if (obj != null) {
					String temp;
					// encodeTlv returns null for a value it cannot encode, and that ends the call
					// with INPUT_INVALID; any exception does the same.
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

			// The TLV hex is packed into bytes and placed after the header byte.
			byte[] b = ByteUtils.hexToBytes(str);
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

	/**
	 * Cancel and bypass both send command 0x0A without the header and differ only in the byte:
	 * 0xFE here, 0xFF for bypass.
	 */
	public void cancelPinEntry() {
		Logger.debug("[WisePadController] [cancelPinEntry]");
		if (sessionActive) {
			activeConnection.cancelPinEntry();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x0a, new byte[] { (byte) 0xfe }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void bypassPinEntry() {
		Logger.debug("[WisePadController] [bypassPinEntry]");
		if (sessionActive) {
			activeConnection.bypassPinEntry();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x0a, new byte[] { (byte) 0xff }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	/**
	 * A PIN entered on the phone can only be sent through a session; the legacy path reports
	 * CMD_NOT_AVAILABLE.
	 */
	public void sendPinEntryResult(String pin) {
		Logger.debug("[WisePadController] [sendPinEntryResult]");
		if (sessionActive) {
			activeConnection.sendPinEntryResult(pin);
			return;
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return;
		}
	}

	/**
	 * Legacy command 0x72 with only the header; cancelGetPhoneNumber uses 0x74 in the same form.
	 */
	public void startGetPhoneNumber() {
		Logger.debug("[WisePadController] [startGetPhoneNumber]");
		if (sessionActive) {
			activeConnection.startGetPhoneNumber();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x72, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}// startGetPhoneNumber

	public void cancelGetPhoneNumber() {
		Logger.debug("[WisePadController] [cancelGetPhoneNumber]");
		if (sessionActive) {
			activeConnection.cancelGetPhoneNumber();
			return;
		} else if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}

		commandBuffer.reset();
		if (!send(new Command((byte) 0x74, new byte[] { commandHeader }))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	protected final void notifyWaitingForCard(CheckCardMode checkCardMode) {
		Logger.debug("[WisePadController] [onWaitingForCard] checkCardMode : " + checkCardMode);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingForCard(checkCardMode);
			}
		});
	}

	protected final void notifyWaitingReprintOrPrintNext() {
		Logger.debug("[WisePadController] [onWaitingReprintOrPrintNext]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingReprintOrPrintNext();
			}
		});
	}

	protected final void notifyRequestPrintData(int index, boolean isReprint) {
		Logger.debug("[WisePadController] [onRequestPrintData] index : " + index + ", isReprint : " + isReprint);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestPrintData(index, isReprint);
			}
		});
	}

	protected final void notifyBatteryLow(BatteryStatus batteryStatus) {
		Logger.debug("[WisePadController] [onBatteryLow] batteryStatus : " + batteryStatus);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBatteryLow(batteryStatus);
			}
		});
	}

	protected static void notifyBtV2DeviceNotFound() {
		Logger.debug("[WisePadController] [onBTv2DeviceNotFound]");
	}

	private void notifyAudioDeviceNotFound() {
		Logger.debug("[WisePadController] [onAudioDeviceNotFound]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAudioDeviceNotFound();
			}
		});
	}

	protected final void notifyDevicePlugged() {
		Logger.debug("[WisePadController] [onDevicePlugged]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}

	/**
	 * Clears the session flag and stops the audio controller before telling the listener.
	 * HeadsetPlugReceiver calls it when the reader is pulled out.
	 */
	protected final void notifyDeviceUnplugged() {
		Logger.debug("[WisePadController] [onDeviceUnplugged]");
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
		Logger.debug("[WisePadController] [onSessionInitialized]");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSessionInitialized();
			}
		});
	}

	/**
	 * Each session error is first passed to the OTA controller with a fixed message in its own
	 * guarded runnable, and then always reaches onSessionError.
	 */
	protected final void notifySessionError(final SessionError sessionError, final String errorMessage) {
		Logger.debug("[WisePadController] [onSessionError] sessionError : " + sessionError + ", errorMessage : " + errorMessage);
		if (sessionError == SessionError.SessionError_SessionNotInitialized) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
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
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						com.bbpos.bbdevice.ota.BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Invalid Vendor Token");
					} catch (Throwable th) {
					}
				}
			});
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSessionError(sessionError, errorMessage);
			}
		});
	}

	/**
	 * Seven error kinds (COMM_ERROR, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, UNKNOWN,
	 * CMD_NOT_AVAILABLE, TIMEOUT) are first passed to the OTA controller with a fixed message.
	 * Every error, including those seven, then reaches onError, posted after the OTA runnable so
	 * the order on the main thread is kept.
	 */
	protected final void notifyError(final Error error, final String errorMessage) {
		Logger.debug("[WisePadController] [onError] errorState : " + error + ", errorMessage" + errorMessage);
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



    /**
     * On the legacy path these become the second payload byte of command 0x86: 0x00 for START and
     * 0x01 for START_WITH_FORCE_ONLINE.
     */
    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE
    }

    @Deprecated
    public enum ReferralResult {
        APPROVED, DECLINED
    }

	/**
	 * The session path always asks for INSERT mode. The legacy path sends command 0x86 with the
	 * header and the option byte and no TLV parameters, whatever the firmware version.
	 */
	public void startEmv(EmvOption emvOption) {
		Logger.debug("[WisePadController] [startEmv] emvOption : " + emvOption);
		if (sessionActive) {
			Hashtable<String, Object> emvData = new Hashtable<String, Object>();
			switch (emvOption) {
				case START:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START);
					break;
				case START_WITH_FORCE_ONLINE:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START_WITH_FORCE_ONLINE);
					break;
				default:
					notifyError(Error.INPUT_INVALID, "");
					break;
			}
			emvData.put("checkCardMode", PosTerminal.CardReadMode.INSERT);
			activeConnection.startEmvTransaction(emvData);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			commandBuffer.reset();
			boolean result = false;
			if (emvOption == EmvOption.START) {
				result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x00 }));
			}
			else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
				result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x01 }));
			}
			else {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * Starts an EMV transaction from a table of options. emvOption may be absent, an EmvOption, or
	 * one of the strings "", "START" and "START_WITH_FORCE_ONLINE". With a session, the known keys
	 * are copied and several are converted to terminal types. Without one, firmware 0338 or later
	 * receives the parameters as TLV after the header and option byte, and older firmware receives
	 * only the header and option byte.
	 */
	public void startEmv(Hashtable<String, Object> emvDataHashtable) {
		Logger.debug("[WisePadController] [startEmv] data : " + emvDataHashtable);
		if (sessionActive) {
			Hashtable<String, Object> emvData = new Hashtable<String, Object>();
			EmvOption emvOption = null;
			// The same option parsing is repeated in the legacy branch below, and both branches
			// accept the same inputs.
			if (emvDataHashtable.get("emvOption") == null) {
				emvOption = EmvOption.START;
			}
			else if (emvDataHashtable.get("emvOption") instanceof EmvOption) {
				emvOption = (EmvOption) emvDataHashtable.get("emvOption");
			}
			else if (emvDataHashtable.get("emvOption") instanceof String) {
				if (emvDataHashtable.get("emvOption").equals("") || emvDataHashtable.get("emvOption").equals("START")) {
					emvOption = EmvOption.START;
				}
				else if (emvDataHashtable.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
					emvOption = EmvOption.START_WITH_FORCE_ONLINE;
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			else {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			switch (emvOption) {
				case START:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START);
					break;
				case START_WITH_FORCE_ONLINE:
					emvData.put("emvOption", PosTerminal.EmvOptionValue.START_WITH_FORCE_ONLINE);
					break;
				default:
					notifyError(Error.INPUT_INVALID, "");
					return;
			}

			if (emvDataHashtable.containsKey("orderID")) {
				emvData.put("orderID", emvDataHashtable.get("orderID"));
			}
			if (emvDataHashtable.containsKey("randomNumber")) {
				emvData.put("randomNumber", emvDataHashtable.get("randomNumber"));
			}
			if (emvDataHashtable.containsKey("epbRandomNumber")) {
				emvData.put("epbRandomNumber", emvDataHashtable.get("epbRandomNumber"));
			}
			if (emvDataHashtable.containsKey("checkCardTimeout")) {
				emvData.put("checkCardTimeout", emvDataHashtable.get("checkCardTimeout"));
			}
			if (emvDataHashtable.containsKey("pinEntryTimeout")) {
				emvData.put("pinEntryTimeout", emvDataHashtable.get("pinEntryTimeout"));
			}
			if (emvDataHashtable.containsKey("selectApplicationTimeout")) {
				emvData.put("selectApplicationTimeout", emvDataHashtable.get("selectApplicationTimeout"));
			}
			if (emvDataHashtable.containsKey("setAmountTimeout")) {
				emvData.put("setAmountTimeout", emvDataHashtable.get("setAmountTimeout"));
			}
			if (emvDataHashtable.containsKey("onlineProcessTimeout")) {
				emvData.put("onlineProcessTimeout", emvDataHashtable.get("onlineProcessTimeout"));
			}
			if (emvDataHashtable.containsKey("finalConfirmTimeout")) {
				emvData.put("finalConfirmTimeout", emvDataHashtable.get("finalConfirmTimeout"));
			}
			if (emvDataHashtable.containsKey("amount")) {
				emvData.put("amount", emvDataHashtable.get("amount"));
			}
			if (emvDataHashtable.containsKey("cashbackAmount")) {
				emvData.put("cashbackAmount", emvDataHashtable.get("cashbackAmount"));
			}
			if (emvDataHashtable.containsKey("currencyCode")) {
				emvData.put("currencyCode", emvDataHashtable.get("currencyCode"));
			}
			// Currency characters must be a CurrencyCharacter array; anything else is
			// INPUT_INVALID.
			if (emvDataHashtable.containsKey("currencyCharacters")) {
				Object currencyCharacters = emvDataHashtable.get("currencyCharacters");
				if (currencyCharacters instanceof CurrencyCharacter[]) {
					emvData.put("currencyCharacters", DataConverter.toPosCurrencyCharacters((CurrencyCharacter[]) currencyCharacters));
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			if (emvDataHashtable.containsKey("encPinKey")) {
				emvData.put("encPinKey", emvDataHashtable.get("encPinKey"));
			}
			if (emvDataHashtable.containsKey("encDataKey")) {
				emvData.put("encDataKey", emvDataHashtable.get("encDataKey"));
			}
			if (emvDataHashtable.containsKey("encMacKey")) {
				emvData.put("encMacKey", emvDataHashtable.get("encMacKey"));
			}
			if (emvDataHashtable.containsKey("transactionType")) {
				TransactionType transactionType;
				try {
					transactionType = (TransactionType) emvDataHashtable.get("transactionType");
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
				PosTerminal.TransactionType transactionTypeValue = DataConverter.toPosTransactionType(transactionType);
				if (transactionTypeValue != null) {
					emvData.put("transactionType", transactionTypeValue);
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			if (emvDataHashtable.containsKey("terminalTime")) {
				emvData.put("terminalTime", emvDataHashtable.get("terminalTime"));
			}
			if (emvDataHashtable.containsKey("checkCardMode")) {
				CheckCardMode checkCardMode;
				try {
					checkCardMode = (CheckCardMode) emvDataHashtable.get("checkCardMode");
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
				PosTerminal.CardReadMode cardReadMode = DataConverter.toPosCardReadMode(checkCardMode);
				if (cardReadMode != null) {
					emvData.put("checkCardMode", cardReadMode);
				}
				else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			else {
				// Without checkCardMode, the session defaults to INSERT.
				emvData.put("checkCardMode", PosTerminal.CardReadMode.INSERT);
			}
			if (emvDataHashtable.containsKey("enableDisplayText")) {
				emvData.put("enableDisplayText", emvDataHashtable.get("enableDisplayText"));
			}
			if (emvDataHashtable.containsKey("systemRef")) {
				emvData.put("systemRef", emvDataHashtable.get("systemRef"));
			}
			if (emvDataHashtable.containsKey("transactionNo")) {
				emvData.put("transactionNo", emvDataHashtable.get("transactionNo"));
			}
			if (emvDataHashtable.containsKey("transactionDate")) {
				emvData.put("transactionDate", emvDataHashtable.get("transactionDate"));
			}
			if (emvDataHashtable.containsKey("voidType")) {
				emvData.put("voidType", emvDataHashtable.get("voidType"));
			}
			if (emvDataHashtable.containsKey("authCode")) {
				emvData.put("authCode", emvDataHashtable.get("authCode"));
			}
			activeConnection.startEmvTransaction(emvData);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			commandBuffer.reset();
			EmvOption emvOption;
			if (emvDataHashtable.get("emvOption") == null) {
				emvOption = EmvOption.START;
			} else if (emvDataHashtable.get("emvOption") instanceof EmvOption) {
				emvOption = (EmvOption) emvDataHashtable.get("emvOption");
			} else if (emvDataHashtable.get("emvOption") instanceof String) {
				if (emvDataHashtable.get("emvOption").equals("") || emvDataHashtable.get("emvOption").equals("START")) {
					emvOption = EmvOption.START;
				} else if (emvDataHashtable.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
					emvOption = EmvOption.START_WITH_FORCE_ONLINE;
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} else {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}

			boolean result = false;
			// firmware 0338 and later take the parameters as TLV data
			boolean isTlvSupported = compareBytes(firmwareVersion, ByteUtils.hexToBytes("0338")) >= 0 ? true : false;
			if (isTlvSupported) {
				String tlv = "";
				// The DF39 entry with the value 100 always leads the TLV string.
				tlv += DataConverter.encodeTlv(100, "DF39");

				try {
					Object object;
					// Each optional key adds one TLV in this fixed order. encodeTlv returning
					// null, or any exception such as a failed cast, gives INPUT_INVALID and
					// nothing is sent.
					if ((object = emvDataHashtable.get("checkCardTimeout")) != null) {
						String checkCardTimeoutTlv = DataConverter.encodeTlv(object, "DF60");
						if (checkCardTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += checkCardTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("pinEntryTimeout")) != null) {
						String pinEntryTimeoutTlv = DataConverter.encodeTlv(object, "DF61");
						if (pinEntryTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += pinEntryTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("selectApplicationTimeout")) != null) {
						String selectApplicationTimeoutTlv = DataConverter.encodeTlv(object, "DF64");
						if (selectApplicationTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += selectApplicationTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("setAmountTimeout")) != null) {
						String setAmountTimeoutTlv = DataConverter.encodeTlv(object, "DF65");
						if (setAmountTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += setAmountTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("onlineProcessTimeout")) != null) {
						String onlineProcessTimeoutTlv = DataConverter.encodeTlv(object, "DF67");
						if (onlineProcessTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += onlineProcessTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("finalConfirmTimeout")) != null) {
						String finalConfirmTimeoutTlv = DataConverter.encodeTlv(object, "DF68");
						if (finalConfirmTimeoutTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += finalConfirmTimeoutTlv;
					}
					if ((object = emvDataHashtable.get("systemRef")) != null) {
						String systemRefTlv = DataConverter.encodeTlv(object, "DF8236");
						if (systemRefTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						// The length is checked after encoding: systemRef must have 24 characters,
						// transactionDate 4 and authCode 12. A non-String value throws
						// ClassCastException and ends in the catch below.
						if (((String) object).length() != 24) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += systemRefTlv;
					}
					if ((object = emvDataHashtable.get("transactionNo")) != null) {
						String transactionNoTlv = DataConverter.encodeTlv(object, "DF826C");
						if (transactionNoTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += transactionNoTlv;
					}
					if ((object = emvDataHashtable.get("transactionDate")) != null) {
						String transactionDateTlv = DataConverter.encodeTlv(object, "DF826D");
						if (transactionDateTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						if (((String) object).length() != 4) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += transactionDateTlv;
					}
					if ((object = emvDataHashtable.get("voidType")) != null) {
						String voidTypeTlv = DataConverter.encodeTlv(object, "DF8234");
						if (voidTypeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += voidTypeTlv;
					}
					if ((object = emvDataHashtable.get("authCode")) != null) {
						String authCodeTlv = DataConverter.encodeTlv(object, "DF8235");
						if (authCodeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						if (((String) object).length() != 12) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += authCodeTlv;
					}
					if ((object = emvDataHashtable.get("checkCardMode")) != null) {
						String checkCardModeTlv = DataConverter.encodeTlv(object, "DF0E");
						if (checkCardModeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += checkCardModeTlv;
					}

					// Amount, cashback, currency code and transaction type are encoded together by
					// encodeAmountTlv when either amount key is present; currency and type on
					// their own add nothing.
					Object amount = emvDataHashtable.get("amount");
					Object cashbackAmount = emvDataHashtable.get("cashbackAmount");
					if (amount != null || cashbackAmount != null) {
						String amountTlv = DataConverter.encodeAmountTlv(amount,
								cashbackAmount,
								emvDataHashtable.get("currencyCode"),
								emvDataHashtable.get("transactionType"));
						if (amountTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += amountTlv;
					}
					if ((object = emvDataHashtable.get("currencyCharacters")) != null) {
						String currencyCharactersTlv = DataConverter.encodeTlv(object, "DF32");
						if (currencyCharactersTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += currencyCharactersTlv;
					}
					if ((object = emvDataHashtable.get("cardScheme")) != null) {
						String cardSchemeTlv = DataConverter.encodeTlv(object, "DF8318");
						if (cardSchemeTlv == null) {
							notifyError(Error.INPUT_INVALID, "");
							return;
						}
						tlv += cardSchemeTlv;
					}
				} catch (Exception e) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}

				// Payload layout: header, option byte, then the TLV bytes. Example: header 16 with
				// START gives 10 00 followed by the TLV bytes.
				byte[] tlvBytes = ByteUtils.hexToBytes(tlv);
				byte[] apduData = new byte[2 + tlvBytes.length];
				System.arraycopy(tlvBytes, 0, apduData, 2, tlvBytes.length);
				apduData[0] = commandHeader;

				if (emvOption == EmvOption.START) {
					apduData[1] = 0x00;
					result = send(new Command((byte) 0x86, apduData));
				} else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
					apduData[1] = 0x01;
					result = send(new Command((byte) 0x86, apduData));
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}

			} else {
				if (emvOption == EmvOption.START) {
					result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x00 }));
				} else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
					result = send(new Command((byte) 0x86, new byte[] { commandHeader, (byte) 0x01 }));
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}

			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * The legacy path sends the 1-based index in command 0x06, so index 0 goes out as byte 1. An
	 * index outside 0 to appCount-1 reports INPUT_OUT_OF_RANGE and then cancels the selection,
	 * which sends 0x06 with byte 0.
	 */
	public void selectApplication(int index) {
		Logger.debug("[WisePadController] [selectApplication] index : " + index);
		if (sessionActive) {
			activeConnection.selectApplication(index);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			if (index < 0 || index >= appCount) {
				notifyError(Error.INPUT_OUT_OF_RANGE, "");
				cancelSelectApplication();
				return;
			}
			boolean result = send(new Command((byte) 0x06, new byte[] { (byte) (index + 1) }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	public void cancelSelectApplication() {
		Logger.debug("[WisePadController] [cancelSelectApplication]");
		if (sessionActive) {
			activeConnection.cancelSelection();
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = send(new Command((byte) 0x06, new byte[1]));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * Does nothing with a session. The legacy command 0x0C carries 0x00 when the server is
	 * reachable and 0x01 when it is not.
	 */
	public void sendServerConnectivity(boolean isConnected) {
		Logger.debug("[WisePadController] [sendServerConnectivity] isConnected : " + isConnected);
		if (sessionActive) {
			return;
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = send(new Command((byte) 0x0C, new byte[] { (byte) (isConnected ? 0x00 : 0x01) }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * The legacy command 0x12 carries the TLV hex converted to bytes, or no payload for null;
	 * there is no header byte.
	 */
	public void sendOnlineProcessResult(String tlv) {
		Logger.debug("[WisePadController] [sendOnlineProcessResult] tlv : " + tlv);
		if (sessionActive) {
			activeConnection.sendOnlineResult(tlv);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = false;
			if (tlv != null) {
				result = send(new Command((byte) 0x12, ByteUtils.hexToBytes(tlv)));
			} else {
				result = send(new Command((byte) 0x12, null));
			}
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * There is no referral step with a session. The legacy command 0x1C carries 0x00 for approved
	 * and 0x01 for declined, and a null result also sends 0x00.
	 */
	@Deprecated
	public void sendReferProcessResult(ReferralResult referalResult) {
		Logger.debug("[WisePadController] [sendReferProcessResult] referalResult : " + referalResult);
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			byte status = 0x00;
			if (referalResult == ReferralResult.APPROVED) {
				status = 0x00;
			}
			else if (referalResult == ReferralResult.DECLINED) {
				status = 0x01;
			}
			boolean result = send(new Command((byte) 0x1C, new byte[] { status }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * Same command 0x1C as the referral result, with byte 0x02.
	 */
	@Deprecated
	public void cancelReferProcess() {
		Logger.debug("[WisePadController] [cancelReferProcess]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = send(new Command((byte) 0x1C, new byte[] { 0x02 }));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * The legacy path needs exactly 12 characters. Each two-character pair is parsed as a decimal
	 * number into one byte, e.g. "123456789012" gives 12, 34, 56, 78, 90, 12. A pair that is not a
	 * number throws and is reported as INPUT_INVALID_FORMAT.
	 */
	public void sendTerminalTime(String terminalTime) {
		Logger.debug("[WisePadController] [sendTerminalTime] terminalTime : " + terminalTime);
		if (sessionActive) {
			activeConnection.sendTerminalTime(terminalTime);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			if (terminalTime.length() != 12) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return;
			}

			byte[] timeBcdArr;
			try {
				timeBcdArr = new byte[terminalTime.length() / 2];
				for (int i = 0; i < terminalTime.length() - 1; i += 2) {
					timeBcdArr[i / 2] = (byte) Integer.parseInt(terminalTime.substring(i, i + 2));
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID_FORMAT, "");
				return;
			}

			boolean result = send(new Command((byte) 0x80, timeBcdArr));
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

	/**
	 * Command 0x24 without the header: 0x00 when confirmed, 0x01 when not.
	 */
	public void sendFinalConfirmResult(boolean isConfirmed) {
		Logger.debug("[WisePadController] [sendFinalConfirmResult] isConfirmed : " + isConfirmed);
		if (sessionActive) {
			activeConnection.sendFinalConfirm(isConfirmed);
		} else {
			if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
				notifyAudioDeviceNotFound();
				return;
			}
			boolean result = false;
			if (isConfirmed) {
				result = send(new Command((byte) 0x24, new byte[1]));
			} else {
				result = send(new Command((byte) 0x24, new byte[] { (byte) 0x01 }));
			}
			if (!result) {
				notifyError(Error.DEVICE_BUSY, "");
			}
		}
	}

    private static int[] ordinalMap;

    /**
     * Command 68 (0x44) without the header: 0x00 for success, 0x01 for failure.
     */
    public void sendVerifyIDResult(boolean isSuccess)
    {
        Logger.log("[WisePadController] [sendVerifyIDResult] isSuccess : " + isSuccess);

        if (sessionActive) {
            activeConnection.sendVerifyIdResult(isSuccess);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        boolean status = false;
        if (isSuccess) {
            status = send(new Command((byte) 68, new byte[1]));
        } else {
            status = send(new Command((byte) 68, new byte[]{(byte) 0x01}));
        }
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    /**
     * Printing is available only through a session; the legacy path reports CMD_NOT_AVAILABLE.
     * sendPrintData follows the same rule.
     */
    public void startPrinting(int numOfReceipt, int reprintTimeout)
    {
        Logger.log("[WisePadController] [startPrinting] numOfReceipt : " + numOfReceipt + ", reprintTimeout : " + reprintTimeout);

        if (sessionActive) {
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("numOfReceipt", numOfReceipt);
            data.put("reprintTimeout", reprintTimeout);
            activeConnection.startPrinting(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void sendPrintData(byte[] data)
    {
        Logger.log("[WisePadController] [sendPrintData] data : " + data);

        if (sessionActive) {
            activeConnection.sendPrintData(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    /**
     * Lets the customer key in the amount. Legacy payload: header, 0x00, two currency code bytes,
     * the decimal count, the character count and then each character's code-table bytes. Missing
     * characters default to a single DOLLAR, and one to three are allowed. amountInputEnabled is
     * set before sending, so the 0x5C reply is reported as an enable result.
     */
    public void enableInputAmount(String currencyCode, CurrencyCharacter[] currencyCharacters)
    {
        Logger.log("[WisePadController] [enableInputAmount] currencyCode : " + currencyCode + ", currencyCharacters : " + currencyCharacters);

        if (sessionActive) {
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("currencyCode", currencyCode);
            data.put("currencyCharacters", DataConverter.toPosCurrencyCharacters(currencyCharacters));
            activeConnection.enableInputAmount(data);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        String value = currencyCode;
        while (value.length() < 4) {
            value = "0" + value;
        }
        // This local buffer hides the static upload buffer, which is left untouched.
        byte[] buffer = null;
        try {
            buffer = ByteUtils.hexToBytes(value);
            if (buffer.length != 2) {
                notifyError(Error.INPUT_INVALID, "");
                return;
            }
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        // Only codes in currencyDecimals are accepted, because the decimal count is part of the
        // payload.
        if (currencyDecimals.containsKey(value) == false) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        int decimal = currencyDecimals.get(value);

        CurrencyCharacter[] characters = currencyCharacters;
        if ((characters == null) || (characters.length > 0 && characters.length <= 3)) {
            if (characters == null) {
                characters = new CurrencyCharacter[1];
                characters[0] = CurrencyCharacter.DOLLAR;
            }

            amountInputEnabled = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandHeader);  // command header
            baos.write(0x00);
            baos.write(buffer, 0, buffer.length);  // currency code
            baos.write(decimal);    // currency decimals
            baos.write(characters.length);  // currency characters length
            for (int i=0; i<characters.length; i++)
            {
                byte[] characterString = CurrencyCodes.codeTable.get(characters[i]);
                baos.write(characterString, 0, characterString.length);
            }
            boolean status = send(new Command((byte) 92, baos.toByteArray()));
            if (status == false) {
                notifyError(Error.DEVICE_BUSY, "");
            }
        } else {
            notifyError(Error.INPUT_INVALID, "");
        }
    }

    /**
     * Same as the other overload with the values taken from a table. A type byte (0x00, 0x01 or
     * 0x02) is appended only for firmware 0321 or later and only when amountInputType is given;
     * the session path does not pass the type on.
     */
    public void enableInputAmount(Hashtable<String, Object> data)
    {
        Logger.log("[WisePadController] [enableInputAmount] data : " + data);

        String currencyCode = null;
        // A value of the wrong type throws ClassCastException, which is reported as INPUT_INVALID;
        // a missing key gives null.
        try {
            currencyCode = (String) data.get("currencyCode");
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }
        CurrencyCharacter[] currencyCharacters = null;
        try {
            currencyCharacters = (CurrencyCharacter[]) data.get("currencyCharacters");
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }
        AmountInputType amountInputType = null;
        try {
            amountInputType = (AmountInputType) data.get("amountInputType");
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        if (sessionActive) {
            Hashtable<String, Object> lastData = new Hashtable<String, Object>();
            lastData.put("currencyCode", currencyCode);
            lastData.put("currencyCharacters", DataConverter.toPosCurrencyCharacters(currencyCharacters));
            activeConnection.enableInputAmount(lastData);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        String value = currencyCode;
        while (value.length() < 4) {
            value = "0" + value;
        }
        byte[] buffer = null;
        try {
            buffer = ByteUtils.hexToBytes(value);
            if (buffer.length != 2) {
                notifyError(Error.INPUT_INVALID, "");
                return;
            }
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        if (currencyDecimals.containsKey(value) == false) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        int decimal = currencyDecimals.get(value);

        CurrencyCharacter[] characters = currencyCharacters;
        if ((characters == null) || (characters.length > 0 && characters.length <= 3)) {
            if (characters == null) {
                characters = new CurrencyCharacter[1];
                characters[0] = CurrencyCharacter.DOLLAR;
            }

            amountInputEnabled = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandHeader);
            baos.write(0x00);
            baos.write(buffer, 0, buffer.length);
            baos.write(decimal);
            baos.write(characters.length);
            for (int i=0; i<characters.length; i++)
            {
                byte[] characterString = CurrencyCodes.codeTable.get(characters[i]);
                baos.write(characterString, 0, characterString.length);
            }

            if (compareBytes(firmwareVersion, ByteUtils.hexToBytes("0321")) >= 0) {
                if (amountInputType != null) {
                    if (amountInputType == AmountInputType.AMOUNT_ONLY) {
                        baos.write(0x00);
                    } else if (amountInputType == AmountInputType.AMOUNT_AND_CASHBACK) {
                        baos.write(0x01);
                    } else if (amountInputType == AmountInputType.CASHBACK_ONLY) {
                        baos.write(0x02);
                    }
                }
            }

            boolean status = false;
            status = send(new Command((byte) 92, baos.toByteArray()));
            if (status == false) {
                notifyError(Error.DEVICE_BUSY, "");
            }
        } else {
            notifyError(Error.INPUT_INVALID, "");
        }
    }

    /**
     * Clears amountInputEnabled before sending 0x5C with the header and 0x01, so the reply is
     * reported through onReturnDisableInputAmountResult.
     */
    public void disableInputAmount()
    {
        Logger.log("[WisePadController] [disableInputAmount]");

        if (sessionActive) {
            activeConnection.disableInputAmount();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        amountInputEnabled = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(0x01);
        boolean status = false;
        status = send(new Command((byte) 92, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    /**
     * GPRS and WiFi settings can only be read or written through a session; the legacy path
     * reports CMD_NOT_AVAILABLE.
     */
    public void updateGprsSettings(Hashtable<String, String> data)
    {
        Logger.log("[WisePadController] [updateGprsSettings] data : " + data);

        if (sessionActive) {
            activeConnection.updateGprsSettings(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    /**
     * Writes one TLV setting. Legacy checks: at most 480 hex characters (240 bytes), an even
     * length, hex digits only, exactly one tag from the allowed list, and fixed lengths for some
     * tags. Command 70 (0x46) then carries the header and the TLV bytes.
     */
    public void updateTerminalSetting(String data)
    {
        Logger.log("[WisePadController] [updateTerminalSetting] tlv : " + data);

        if (sessionActive) {
            activeConnection.updateTerminalSetting(data);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        if (data.length() > 240*2) {
            notifyError(Error.INPUT_OUT_OF_RANGE, "");
            return;
        }

        if (data.length()%2 != 0) {
            notifyError(Error.INPUT_INVALID_FORMAT, "");
            return;
        }

        if (DataHelper.isHexString(data) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        Hashtable<String, String> tlv = BluetoothManager.TlvCodec.parseTlv(data);
        // Input that parses to more than one tag is rejected.
        if (tlv.size() > 1) {
            notifyError(Error.INPUT_INVALID, "Multiple TLV");
            return;
        }

        Object[] keySet = tlv.keySet().toArray();
        // Sorting gives a fixed order; with at most one tag it changes nothing.
        Arrays.sort(keySet);

        for (Object key : keySet) {
            String tag = (String) key;
            // The tag is parsed as hex for the DF8400 to DF84FF range test, e.g. "DF8410" is
            // 14648336 and lies inside the range.
            int pos = Integer.parseInt(tag, 16);
            if (tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A") || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16") || tag.equalsIgnoreCase("9F1C")
                    || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272") || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275") || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277")
                    || (pos >= Integer.parseInt("DF8400", 16) && pos <= Integer.parseInt("DF84FF", 16))) {
                // Lengths are counted in hex characters, two per byte: 9F01 needs 12, 9F1A and
                // 5F2A need 4, 5F36 needs 2, 9F16 needs 30 and 9F1C needs 16. 9F4E and the DF82
                // and DF84 tags have no length check.
                String value = tlv.get(tag);
                if (tag.equalsIgnoreCase("9F01")) {
                    if (value.length() != 6*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F01 is not equal to 6");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("9F1A")) {
                    if (value.length() != 2*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F1A is not equal to 2");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("5F2A")) {
                    if (value.length() != 2*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 5F2A is not equal to 2");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("5F36")) {
                    if (value.length() != 1*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 5F36 is not equal to 1");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("9F4E")) {
                } else if (tag.equalsIgnoreCase("9F16")) {
                    if (value.length() != 15*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F16 is not equal to 15");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("9F1C")) {
                    if (value.length() != 8*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F1C is not equal to 8");
                        return;
                    }
                }

                continue;
            }

            // A tag outside the list is answered with TAG_NOT_WRITTEN_CORRECTLY through the
            // listener rather than onError, and nothing is sent.
            dispatchUpdateTerminalSettingResult(TerminalSettingStatus.TAG_NOT_WRITTEN_CORRECTLY);
            return;
        }

        byte[] buffer = ByteUtils.hexToBytes(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(buffer, 0, buffer.length);
        commandBuffer.reset();
        boolean status = send(new Command((byte) 70, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void updateWiFiSettings(Hashtable<String, String> params)
    {
        Logger.log("[WisePadController] [updateWiFiSettings] data : " + params);

        if (sessionActive) {
            activeConnection.updateWiFiSettings(params);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void readGprsSettings()
    {
        Logger.log("[WisePadController] [readGprsSettings]");

        if (sessionActive) {
            activeConnection.readGprsSettings();
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    /**
     * Uses the same tag list as updateTerminalSetting. The tag must be non-empty, even-length hex
     * naming a single tag. A tag outside the list returns TAG_NOT_ALLOWED_TO_CHANGE with an empty
     * value; otherwise command 72 (0x48) carries the header and the tag bytes.
     */
    public void readTerminalSetting(String tag)
    {
        Logger.log("[WisePadController] [readTerminalSetting] tag : " + tag);

        if (sessionActive) {
            activeConnection.readTerminalSetting(tag);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        if ((tag.length() == 0) || (tag.length()%2 != 0)) {
            notifyError(Error.INPUT_INVALID_FORMAT, "");
            return;
        }

        if (DataHelper.isHexString(tag) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        if (DataHelper.parseTags(tag).size() > 1) {
            notifyError(Error.INPUT_INVALID, "Multiple Tags");
            return;
        }

        int pos = Integer.parseInt(tag, 16);
        if (tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A") || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16") || tag.equalsIgnoreCase("9F1C")
                || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272") || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275") || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277")
                || (pos >= Integer.parseInt("DF8400", 16) && pos <= Integer.parseInt("DF84FF", 16))) {
        } else {
            dispatchReadTerminalSettingResult(TerminalSettingStatus.TAG_NOT_ALLOWED_TO_CHANGE, "");
            return;
        }

        byte[] buffer = ByteUtils.hexToBytes(tag);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(buffer, 0, buffer.length);
        commandBuffer.reset();
        boolean status = send(new Command((byte) 72, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void readWiFiSettings()
    {
        Logger.log("[WisePadController] [readWiFiSettings]");

        if (sessionActive) {
            activeConnection.readWiFiSettings();
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    /**
     * Transaction logs, load logs and card balance are available only through a session.
     */
    public void getEmvTransactionLog(Hashtable<String, Object> data)
    {
        Logger.log("[WisePadController] [getEmvTransactionLog] data : " + data);

        if (sessionActive) {
            activeConnection.getEmvTransactionLog(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void getEmvLoadLog(Hashtable<String, Object> data)
    {
        Logger.log("[WisePadController] [getEmvLoadLog] data : " + data);

        if (sessionActive) {
            activeConnection.getEmvLoadLog(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void getEmvCardBalance(Hashtable<String, Object> data)
    {
        Logger.log("[WisePadController] [getEmvCardBalance] data : " + data);

        if (sessionActive) {
            activeConnection.getEmvCardBalance(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    /**
     * The mask flag is set only after a successful send, so a busy send leaves the previous mode
     * in place for any reply still to come.
     */
    public void getEmvCardData()
    {
        Logger.log("[WisePadController] [getEmvCardData]");

        if (sessionActive) {
            activeConnection.getEmvCardData();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        commandBuffer.reset();
        boolean status = send(new Command((byte) 44, new byte[]{commandHeader}));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
            return;
        }
        emvCardDataMasked = false;
    }

    /**
     * Same command as getEmvCardData; only the mask flag differs, and it makes
     * dispatchEmvCardDataResult return a card number.
     */
    public void getEmvCardNumber()
    {
        Logger.log("[WisePadController] [getEmvCardNumber]");

        if (sessionActive) {
            activeConnection.getEmvCardNumber();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        commandBuffer.reset();
        boolean status = send(new Command((byte) 44, new byte[]{commandHeader}));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
            return;
        }
        emvCardDataMasked = true;
    }

    /**
     * Command 110 (0x6E) with only the header.
     */
    public void getCAPKList()
    {
        Logger.log("[WisePadController] [getCAPKList]");

        if (sessionActive) {
            activeConnection.getCAPKList();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        commandBuffer.reset();
        boolean status = send(new Command((byte) 110, new byte[]{commandHeader}));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    /**
     * Sends the location as TLV DF824A in command 100 (0x64). The location must be hex and pass
     * DataHelper.isValidCapkData. An odd length gets a leading zero, so "3" goes out as DF824A,
     * the encoded length 1, then 03.
     */
    public void getCAPKDetail(String location)
    {
        Logger.log("[WisePadController] [getCAPKDetail] location : " + location);

        if (sessionActive) {
            activeConnection.getCAPKDetail(location);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        if (DataHelper.isHexString(location) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        Hashtable<String, String> locationData = new Hashtable<String, String>();
        locationData.put("location", location);
        if (DataHelper.isValidCapkData(locationData) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid CAPK location");
            return;
        }

        String paddedLocation = location;
        if (paddedLocation.length()%2 != 0) {
            paddedLocation = "0" + paddedLocation;
        }

        String data = "";
        data += "DF824A";
        data += BluetoothManager.TlvCodec.encodeLength(paddedLocation.length()/2);
        data += paddedLocation;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        // The byte count is half the hex string length, which matches what hexToBytes returns for
        // valid hex.
        baos.write(ByteUtils.hexToBytes(data), 0, data.length()/2);
        commandBuffer.reset();
        boolean status = send(new Command((byte) 100, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    /**
     * Both rid and index are required. The index goes out as 9F22 and the rid as DF824B, each
     * left-padded to whole bytes, after the header in command 102 (0x66).
     */
    public void findCAPKLocation(Hashtable<String, String> data)
    {
        Logger.log("[WisePadController] [findCAPKLocation] data : " + data);

        if (sessionActive) {
            activeConnection.findCAPKLocation(data);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
            notifyAudioDeviceNotFound();
            return;
        }

        String rid = data.get("rid");
        String index = data.get("index");
        if (rid == null || index == null) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        if (DataHelper.isValidCapkData(data) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid input");
            return;
        }

        String padded = index;
        if (padded.length()%2 != 0) {
            padded = "0" + padded;
        }

        String dataStr = "";
        dataStr += "9F22";
        dataStr += BluetoothManager.TlvCodec.encodeLength(padded.length()/2);
        dataStr += padded;

        padded = rid;
        if (padded.length()%2 != 0) {
            padded = "0" + padded;
        }

        dataStr += "DF824B";
        dataStr += BluetoothManager.TlvCodec.encodeLength(padded.length()/2);
        dataStr += padded;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(ByteUtils.hexToBytes(dataStr), 0, dataStr.length()/2);
        commandBuffer.reset();
        boolean status = send(new Command((byte) 102, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    /**
     * Encoded by enableInputAmount as 0x00, 0x01 and 0x02, in declaration order.
     */
    public static enum AmountInputType
    {
        AMOUNT_ONLY,
        AMOUNT_AND_CASHBACK,
        CASHBACK_ONLY;
    }
	
	
	/**
	 * Encoded CAPK TLV bytes built by updateCAPK and sent in 240-byte chunks by
	 * sendNextFirmwareChunk.
	 */
	private static byte[] capkData;
	
	private static int[] primarySwitchMap;
	private static int[] secondarySwitchMap;
	
	/**
	 * The encryption enums are converted by DataConverter only on the session path of
	 * encryptDataWithSettings; the legacy path does not read them.
	 */
	public static enum EncryptionMethod {
		TDES_ECB,
		TDES_CBC,
		AES_ECB,
		AES_CBC,
		MAC_ANSI_X9_9,
		MAC_ANSI_X9_19,
		MAC_METHOD_1,
		MAC_METHOD_2,
	}

    public enum EncryptionKeySource {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER,
        BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY,
        BY_SERVER_8_BYTES_WORKING_KEY,
        STORED_IN_DEVICE_16_BYTES_KEY
    }
	
	public static enum EncryptionPaddingMethod {
		ZERO_PADDING,
		PKCS7,
	}
	
	public static enum EncryptionKeyUsage {
		TEK,
		TAK,
		TPK,
	}
	
	/**
	 * The session path hands the encoded CAPK to PosTerminal. The legacy path checks format and
	 * checksum, builds seven TLVs (location, rid, index, exponent, size, modulus, checksum) in
	 * that order and uploads them as 0x68 chunks, where each reply makes onPacketReceived send the
	 * next chunk.
	 */
	public void updateCAPK(CAPK capk) {
		Logger.d("[WisePadController] [getEmvReportList] updateCAPK : " + capk);
		
		if (sessionActive) {
			activeConnection.updateCapk(DataConverter.encodeCapk(capk));
			return;
		}

		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		if (!DataConverter.isValidCapk(capk)) {
			notifyError(Error.INPUT_INVALID, "Invalid input. CAPK format error");
			return;
		}
		
		// The checksum carried in the CAPK must match DataConverter's own calculation, compared
		// without regard to case.
		if (!DataConverter.calculateChecksum(capk).equalsIgnoreCase(capk.checksum)) {
			notifyError(Error.INPUT_INVALID, "Invalid input. CAPK checksum error");
			return;
		}

		// each field is appended as tag, length byte and value padded to whole bytes
		String data="";
    data=data+"DF824A";
    String field=capk.location;
    // Odd-length hex gets a leading zero, e.g. an exponent "3" becomes "03", and the length field
    // then counts whole bytes.
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    data=data+"DF824B";
    field=capk.rid;
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    data=data+"9F22";
    field=capk.index;
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    data=data+"DF824D";
    field=capk.exponent;
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    data=data+"DF8250";
    field=capk.size;
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    data=data+"DF824E";
    field=capk.modulus;
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    data=data+"DF824F";
    field=capk.checksum;
    if (field.length()%2!=0) {
    	field="0"+field;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(field.length()/2);
    data=data+field;
    
		// The offset is reset before the first chunk; the later chunks are sent as replies arrive.
		capkData = ByteUtils.hexToBytes(data);
		dataOffset = 0;
		sendNextFirmwareChunk();
	}
	
	/**
	 * Command 0x6A with only the header.
	 */
	public void getEmvReportList() {
		Logger.d("[WisePadController] [getEmvReportList]");
		
		if (sessionActive) {
			activeConnection.getEmvReportList();
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandBuffer.reset();
		if (!send(new Command((byte)0x6A, new byte[] {commandHeader}))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	/**
	 * The index goes out as TLV DF24 after the header in command 0x6C; an odd length is padded, so
	 * "1" becomes "01".
	 */
	public void getEmvReport(String applicationIndex) {
		Logger.d("[WisePadController] [getEmvReport] applicationIndex : " + applicationIndex);
		
		if (sessionActive) {
			activeConnection.getEmvReport(applicationIndex);
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		String data = "";
		String paddedIndex = applicationIndex;
		if (paddedIndex.length()%2!=0) {
			paddedIndex = "0"+paddedIndex;
		}
		data = data+"DF24"+BluetoothManager.TlvCodec.encodeLength(paddedIndex.length()/2)+paddedIndex;
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		dataStream.write(commandHeader);
		dataStream.write(ByteUtils.hexToBytes(data), 0, data.length()/2);
		
		commandBuffer.reset();
		if (!send(new Command((byte)0x6C, dataStream.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	/**
	 * Reading the magnetic stripe card number and encrypting a PIN are available only through a
	 * session.
	 */
	public void getMagStripeCardNumber() {
		Logger.d("[WisePadController] [getMagStripeCardNumber]");
		if (sessionActive) {
			activeConnection.getMagStripeCardNumber();
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}

	public void encryptPin(Hashtable<String, Object> data) {
		Logger.d("[WisePadController] [encryptPin]");
		if (sessionActive) {
			activeConnection.encryptPin(data);
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}
	
	/**
	 * The legacy path needs hex whose length is a multiple of 16 characters, i.e. whole 8-byte
	 * blocks, so 32 characters give 16 bytes. The bytes are stored in buffer and sent chunk by
	 * chunk from offset 0.
	 */
	public void encryptData(String dataToEncrypt) {
		Logger.d("[WisePadController] [encryptData]");
		
		if (sessionActive) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("data", dataToEncrypt);
			activeConnection.encryptData(data);
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandBuffer.reset();
		
		if (dataToEncrypt.length()%16!=0) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		buffer = ByteUtils.hexToBytes(dataToEncrypt);
		dataOffset = 0;
		sendNextUpdateChunk();
	}
	
	/**
	 * The session path replaces the enum values in the caller's own table with their encoded forms
	 * and passes that same table on, so the caller sees the change; a value of the wrong type is
	 * reported as INPUT_INVALID. The legacy path reads only the data key and then behaves like
	 * encryptData.
	 */
	public void encryptDataWithSettings(Hashtable<String, Object> settings) {
		Logger.d("[WisePadController] [encryptDataWithSettings]");
		
		if (sessionActive) {
			try {
				if (settings.containsKey("encryptionMethod")) {
					settings.put("encryptionMethod", DataConverter.encodeEncryptionMethod((EncryptionMethod) settings.get("encryptionMethod")));
				}
				if (settings.containsKey("encryptionKeySource")) {
					settings.put("encryptionKeySource", DataConverter.encodeEncryptionKeySource((EncryptionKeySource) settings.get("encryptionKeySource")));
				}
				if (settings.containsKey("encryptionPaddingMethod")) {
					settings.put("encryptionPaddingMethod", DataConverter.encodeEncryptionPaddingMethod((EncryptionPaddingMethod) settings.get("encryptionPaddingMethod")));
				}
				if (settings.containsKey("keyUsage")) {
					settings.put("keyUsage", DataConverter.encodeEncryptionKeyUsage((EncryptionKeyUsage) settings.get("keyUsage")));
				}
				activeConnection.encryptData(settings);
			} catch (Exception e) {
				e.printStackTrace();
				notifyError(Error.INPUT_INVALID, "");
			}
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandBuffer.reset();
		
		if (!settings.containsKey("data")) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		String data = "";
		try {
			data = (String) settings.get("data");
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		if (data.length()%16!=0) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		buffer = ByteUtils.hexToBytes(data);
		dataOffset = 0;
		sendNextUpdateChunk();
	}

	/**
	 * Two legacy forms. A non-empty data value is sent as TLV DF827D in command 0xA2; otherwise
	 * index, encSK and kcv must all be non-empty, and they build command 0x90. Anything else is
	 * INPUT_INVALID, and cancelled is set after either send succeeds.
	 */
	public void injectSessionKey(Hashtable<String, String> data) {
		Logger.d("[WisePadController] [injectSessionKey]");
		if (sessionActive) {
			activeConnection.injectSessionKey(data);
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		String encryptedData = data.get("data");
		String keyIndex = data.get("index");
		String encryptedKey = data.get("encSK");
		String keyCheckValue = data.get("kcv");
		
		if (encryptedData!=null && !encryptedData.equals("")) {
			commandBuffer.reset();
			String finalString = "";
			String str = "";
			Object obj = data.get("data");
			if (obj != null) {
				if ((str = DataConverter.encodeTlv(obj, "DF827D")) != null) {
					finalString += str;
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();	
			byte[] stringData = ByteUtils.hexToBytes(finalString);
			dataStream.write(commandHeader);
			dataStream.write(stringData, 0, stringData.length);
			
			if (!send(new Command((byte)0xA2, dataStream.toByteArray()))) {
				notifyError(Error.DEVICE_BUSY, "");
				return;
			}
			cancelled = true;
		} else if (keyIndex!=null && encryptedKey!=null && keyCheckValue!=null && !keyIndex.equals("") && !encryptedKey.equals("") && !keyCheckValue.equals("")) {
			// The key index must be 0 to 4, the encrypted key 8 or 16 bytes and the check value 3
			// bytes; a parse failure of any of them is INPUT_INVALID.
			int pekIndex = 0;
			
			try {
				if ((pekIndex = Integer.parseInt(keyIndex)) < 0 || pekIndex > 4) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}
			
			byte[] encPEK;
			
			try {	
				encPEK = ByteUtils.hexToBytes(encryptedKey);
				if (encPEK.length != 16 && encPEK.length != 8) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}
			
			byte[] kcv;
			
			try {
				kcv = ByteUtils.hexToBytes(keyCheckValue);
				if (kcv.length != 3) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}
			
			commandBuffer.reset();
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();			
			// Fixed prefix A8 00 01 01 followed by the length of the rest: a 16-byte key gives 1 +
			// 16 + 3 = 20, written as 0x14.
			byte[] header = ByteUtils.hexToBytes("A80001" + "01" + HexCodec.byteToHex((byte) (1+encPEK.length+kcv.length)));
			
			dataStream.write(commandHeader);
			dataStream.write(header, 0, header.length);
			// Then the index byte, the key bytes and the check value; the whole payload follows
			// the header.
			dataStream.write(pekIndex);
			dataStream.write(encPEK, 0, encPEK.length);
			dataStream.write(kcv, 0, kcv.length);
			
			if (!send(new Command((byte)0x90, dataStream.toByteArray()))) {
				notifyError(Error.DEVICE_BUSY, "");
				return;
			}
			
			cancelled = true;
		} else {
			notifyError(Error.INPUT_INVALID, "");
		}
	}

	/**
	 * APDU exchange with the vipos calls is available only through a session.
	 */
	public void viposExchangeApdu(String message) {
		Logger.d("[WisePadController] [viposExchangeApdu] apdu : " + message);
		if (sessionActive) {
			activeConnection.viposExchangeApdu(message);
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}

	public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
		Logger.d("[WisePadController] [viposBatchExchangeApdu] apduCommands : " + apduCommands);
		if (sessionActive) {
			activeConnection.viposBatchExchangeApdu(apduCommands);
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}
	
	/**
	 * Power on and off use commands 0x26 and 0x28 with only the header.
	 */
	public void powerOnIcc() {
		Logger.d("[WisePadController] [powerOnIcc]");
		if (sessionActive) {
			activeConnection.powerOnIcc();
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandBuffer.reset();
		if (!send(new Command((byte) 0x26, new byte[] {commandHeader}))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	public void powerOffIcc() {
		Logger.d("[WisePadController] [powerOffIcc]");
		if (sessionActive) {
			activeConnection.powerOffIcc();
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandBuffer.reset();
		if (!send(new Command((byte) 0x28, new byte[] {commandHeader}))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	/**
	 * The legacy payload has no header byte: the expected response length as two bytes, high byte
	 * first, then the APDU bytes. Example: length 258 gives 01 02.
	 */
	public void sendApdu(String apduMessage, int expectedResponseLength) {
		Logger.d("[WisePadController] [sendApdu] apdu : " + apduMessage + ", apduLength : " + expectedResponseLength);
		if (sessionActive) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("apdu", apduMessage);
			data.put("apduLength", expectedResponseLength);
			activeConnection.sendApdu(data);
			return;
		}
		
		isSending = false;
		commandBuffer.reset();
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();	
		dataStream.write((byte)(expectedResponseLength>>8));
		dataStream.write((byte)(expectedResponseLength));
		byte[] stringData = ByteUtils.hexToBytes(apduMessage);
		dataStream.write(stringData, 0, stringData.length);
		
		if (!send(new Command((byte) 0x78, dataStream.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	/**
	 * Same command with the length 00 00, and isSending set to true. The session path sends the
	 * same table form as sendApdu but without apduLength.
	 */
	public void sendApduWithPkcs7Padding(String apduMessage) {
		Logger.d("[WisePadController] [sendApduWithPkcs7Padding] apdu : " + apduMessage);
		if (sessionActive) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("apdu", apduMessage);
			activeConnection.sendApdu(data);
			return;
		}
		
		isSending = true;
		commandBuffer.reset();
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();	
		dataStream.write((byte)(0));
		dataStream.write((byte)(0));
		byte[] stringData = ByteUtils.hexToBytes(apduMessage);
		dataStream.write(stringData, 0, stringData.length);
		
		if (!send(new Command((byte) 0x78, dataStream.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	/**
	 * Not allowed with a session. The mac is stored in deviceAddress, which is what
	 * isSessionInitialized tests, and command 0x50 goes out with the header, 00, FA and the padded
	 * data, using control byte 0. A non-empty mac adds only a DF8303 TLV whose value is the
	 * constant "00".
	 */
	public void initSession(String mac) {
		Logger.d("[WisePadController] [initSession]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandBuffer.reset();
		
		String data="";
		try {
			if (mac!=null && !mac.equalsIgnoreCase("")) {
				String str = DataConverter.encodeTlv("00", "DF8303");
				if (str != null) {
					data = data + str;
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}

		deviceAddress = mac;
		
		byte[] paddedDataByte = DataConverter.toPaddedBytes(data);
		byte[] paddedDataByte2 = new byte[3+paddedDataByte.length];
		System.arraycopy(paddedDataByte, 0, paddedDataByte2, 3, paddedDataByte.length);
		paddedDataByte2[0] = commandHeader;
		paddedDataByte2[1] = 0x00;
		paddedDataByte2[2] = (byte) 0xFA;
		
		Command command = new Command((byte) 0x50, paddedDataByte2);
		command.setControlByte((byte) 0x00);
		send(command);
	}
	
	/**
	 * Legacy only: true when deviceAddress is non-empty, which initSession and setDeviceAddress
	 * set and resetState2 clears. With a session it reports CMD_NOT_AVAILABLE and returns false.
	 */
	public boolean isSessionInitialized() {
		Logger.d("[WisePadController] [isSessionInitialized]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return false;
		} else {
			return deviceAddress!=null && !deviceAddress.equalsIgnoreCase("") ? true : false;
		}
	}
	
	public void resetSession() {
		Logger.d("[WisePadController] [resetSession]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return;
		}
		resetState();
	}

	/**
	 * The Bluetooth modes count as present as soon as the mode is set, even before a link exists.
	 * Audio needs a plugged headset with a microphone, and other modes need a connected terminal.
	 */
	public boolean isDevicePresent() {
		if ((connectionMode == ConnectionMode.AUDIO && audioState.headsetPlugged)
				|| (connectionMode == ConnectionMode.BLUETOOTH_2)
				|| (connectionMode == ConnectionMode.BLUETOOTH_4)
				|| (activeConnection != null && activeConnection.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	public static String getApiVersion() {
		return "2.8.2";
	}
	
	public ConnectionMode getConnectionMode() {
		return connectionMode;
	}
	
	/**
	 * Keeps only entries whose tag is in this fixed list, joining tag, length and value as they
	 * were parsed. The input order is kept and any unlisted tag, such as 5A, is dropped.
	 */
	public static String viposGetIccData(String tagList) {
		Logger.d("[WisePadController] [viposGetIccData] tlv : " + tagList);
		String data = "";
		List<TlvEntry> mTlvList = BluetoothManager.TlvCodec.parseTlvList(tagList);
		
		for (int i=0; i<mTlvList.size(); i++) {
    	TlvEntry entry = mTlvList.get(i);
    	if (entry.tag.equalsIgnoreCase("9F26")
				||entry.tag.equalsIgnoreCase("9F27")
				||entry.tag.equalsIgnoreCase("9F10")
				||entry.tag.equalsIgnoreCase("9F37")
				||entry.tag.equalsIgnoreCase("9F36")
				||entry.tag.equalsIgnoreCase("95")
				||entry.tag.equalsIgnoreCase("9A")
				||entry.tag.equalsIgnoreCase("9C")
				||entry.tag.equalsIgnoreCase("9F02")
				||entry.tag.equalsIgnoreCase("5F2A")
				||entry.tag.equalsIgnoreCase("82")
				||entry.tag.equalsIgnoreCase("9F1A")
				||entry.tag.equalsIgnoreCase("9F03")
				||entry.tag.equalsIgnoreCase("9F33")
				||entry.tag.equalsIgnoreCase("9F34")
				||entry.tag.equalsIgnoreCase("9F35")
				||entry.tag.equalsIgnoreCase("9F1E")
				||entry.tag.equalsIgnoreCase("84")
				||entry.tag.equalsIgnoreCase("9F09")
				||entry.tag.equalsIgnoreCase("9F41")
				||entry.tag.equalsIgnoreCase("91")
				||entry.tag.equalsIgnoreCase("71")
				||entry.tag.equalsIgnoreCase("72")
				||entry.tag.equalsIgnoreCase("DF31")
				||entry.tag.equalsIgnoreCase("9F74")
				||entry.tag.equalsIgnoreCase("9F63")
				) {
					data += entry.tag + entry.length + entry.value;
				}
		}
		
		return data;
	}

	/**
	 * Creates printer commands for the given bitmap. Two encodings are built: run lengths of dark and
	 * light pixels for every row (1B2A43), and columns packed into bands of eight rows (1B2A00).
	 * The shorter of the two is returned.
	 *
	 * @param bitmap  the image to print; null is returned when it is wider than 384 pixels
	 * @param threshold  a pixel with an alpha of at least 50 is dark when the average of its colour channels is below this value
	 */
	public static byte[] getImageCommand(Bitmap bitmap, int threshold) {
		if (bitmap.getWidth() > 384) {
			return null;
		}
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		
		// Run-length form, row by row: header 1B2A43, width low byte then high byte, alternating
		// light and dark run lengths starting with light, then 0x0A.
		boolean isBlack = false;
		int numberOfConsecutivePixels = 0;
		// One entry per pixel, 1 for dark, kept for the banded encoding built afterwards.
		byte[] pixelValue = new byte[bitmap.getWidth() * bitmap.getHeight()];
		
		for (int y=0; y<bitmap.getHeight(); y++) {
			isBlack = false;
			numberOfConsecutivePixels = 0;
			
			byte[] header = ByteUtils.hexToBytes("1B2A43");
			dataStream.write(header, 0, header.length);
			dataStream.write((byte)bitmap.getWidth());
			dataStream.write((byte)(bitmap.getWidth()>>8));
			
			for (int x=0; x<bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				
				// Dark means alpha of at least 50 and a colour average below threshold; grey (100,
				// 100, 100) with threshold 128 averages 100 and is dark.
				if (((pixel>>24)&0xff) >= 50 && ((((pixel>>16)&0xff)+((pixel>>8)&0xff)+((pixel)&0xff))/3) < threshold) {
					pixelValue[x + y * bitmap.getWidth()] = 1;
					if (isBlack == true) {
						numberOfConsecutivePixels++;
						// Runs longer than 255 are split into 255, a zero-length run of the other
						// colour, and the remainder; 300 light pixels give FF 00 2D.
						if (numberOfConsecutivePixels > 255) {
							dataStream.write((byte)0xff);
							dataStream.write((byte)0x00);
							numberOfConsecutivePixels -= 255;
						}
					} else {
						isBlack = true;
						// A colour change writes the finished run, so a row that starts dark first
						// writes a light run of 0.
						dataStream.write((byte)numberOfConsecutivePixels);
						numberOfConsecutivePixels = 0;
						numberOfConsecutivePixels++;
					}
				} else {
					pixelValue[x + y * bitmap.getWidth()] = 0;
					if (isBlack == false) {
						numberOfConsecutivePixels++;
						if (numberOfConsecutivePixels > 255) {
							dataStream.write((byte)0xff);
							dataStream.write((byte)0x00);
							numberOfConsecutivePixels -= 255;
						}
					} else {
						isBlack = false;
						dataStream.write((byte)numberOfConsecutivePixels);
						numberOfConsecutivePixels = 0;
						numberOfConsecutivePixels++;
					}
				}
			}
			
			// Writes the run still open at the end of the row.
			if (numberOfConsecutivePixels > 0) {
				dataStream.write((byte)numberOfConsecutivePixels);
				numberOfConsecutivePixels = 0;
			}
			
			dataStream.write((byte)0x0a);
		}
		
		byte[] printCommands1 = dataStream.toByteArray();
		
		// Banded form: one byte per column per band of 8 rows, with the top row in the high bit. A
		// 20-row image has 3 bands, and the last band uses only 4 rows.
		byte[] pd2 = new byte[bitmap.getWidth() * (int)Math.ceil(bitmap.getHeight() / 8.0)];
		
		for (int x=0; x<bitmap.getWidth(); x++) {
			for (int y=0; y<(int)Math.ceil(bitmap.getHeight() / 8.0); y++) {
				for (int z=0; z<8; z++) {
					if (y*8+z < bitmap.getHeight()) {
						pd2[x + y * bitmap.getWidth()] |= pixelValue[x + (y*8+z) * bitmap.getWidth()] << (7-z);
					}
				}
			}
		}
		
		dataStream.reset();
		// Each band becomes 1B2A00, the width low and high bytes, one byte per column, then 0x0A.
		for (int i=0; i<pd2.length/bitmap.getWidth(); i++) {
			byte[] header = ByteUtils.hexToBytes("1B2A00");
			dataStream.write(header, 0, header.length);
			dataStream.write((byte)bitmap.getWidth());
			dataStream.write((byte)(bitmap.getWidth()>>8));
			byte[] data = new byte[bitmap.getWidth()];
			System.arraycopy(pd2, i*bitmap.getWidth(), data, 0, data.length);
			dataStream.write(data, 0, data.length);
			dataStream.write((byte)0x0a);
		}
		
		byte[] printCommands2 = dataStream.toByteArray();

		// A tie goes to the banded form.
		if (printCommands1.length < printCommands2.length) {
			return printCommands1;
		} else {
			return printCommands2;
		}
	}

    /**
     * Created and registered by startAudio. Its headsetPlugged flag gates every legacy command in
     * audio mode.
     */
    private static HeadsetPlugReceiver audioState;
    
	/**
	 * To get the corresponding data in barcode format, based on the input data string to be conversed, the height of the barcode
	 * and the barcode encoding type.
	 * 
	 * @param barcodeConfigParams contains the barcode configuration params data
	 * @return byte array of the corresponding data converted from the input params to the barcode format
	 */
	public static byte[] getBarcodeCommand(Hashtable<String, String> barcodeConfigParams) {
		byte[] buffer = null;
		
		String dataStr = barcodeConfigParams.get("barcodeDataString");
		String widthStr = barcodeConfigParams.get("barcodeHeight");
		String type = barcodeConfigParams.get("barcodeType");
		// Missing keys, empty data or a height that is not a number give null.
		if (dataStr == null || widthStr == null || type == null) {
			return buffer;
		}
		if (dataStr.equals("")) {
			return buffer;
		}
		
		int width = 0;
		try {
			width = Integer.parseInt(widthStr);
		} catch (Exception e) {
			return buffer;
		}
		
		// Code 39: start pattern, then each character's pattern followed by a one-module gap, then
		// the stop pattern. An unknown character gives null.
		if (type.equals("39")) {
			String temp = "1001011011010";
			for (int i=0; i<dataStr.length(); i++) {
				char temp2 = dataStr.charAt(i);
				if (!ModelMapper.code39CharIndexes.containsKey(temp2)) {
					return buffer;
				}
				int temp3 = ModelMapper.code39CharIndexes.get(temp2);
				temp = temp + ModelMapper.code39Patterns[temp3] + "0";
			}
			temp = temp + "100101101101";
			// More than 384 modules, the same limit as getImageCommand's width, gives null.
			if (temp.length() > 384) {
				return buffer;
			}
			buffer = DataConverter.toBarcodeCommand(temp, width);
		} else if (type.equals("128")) {
			// Code 128: start pattern with a check sum starting at 104, each character's value
			// weighted by its 1-based position, the sum modulo 103 as the check pattern, then the
			// stop pattern. Example with values 33 and 34: 104 + 33 + 68 = 205, and 205 mod 103 =
			// 102.
			String temp = "11010010000";
			int checkData = 104;
			for (int i=0; i<dataStr.length(); i++) {
				char temp2 = dataStr.charAt(i);
				if (!ModelMapper.code128CharIndexes.containsKey(temp2)) {
					return buffer;
				}
				int temp3 = ModelMapper.code128CharIndexes.get(temp2);
				temp = temp + ModelMapper.code128Patterns[temp3];
				checkData = checkData + temp3*(i+1);
			}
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
			return new byte[0];
		}
		
		// Each char becomes two bytes, high byte first, after the prefix 1C 55 and the byte length
		// written low byte first. Example: "AB" gives 1C 55 04 00 00 41 00 42; null gives an empty
		// array.
		byte[] temp = new byte[stringToEncodeWithUnicode.length()<<1];
		for (int i=0; i<stringToEncodeWithUnicode.length(); i++) {
			char c = stringToEncodeWithUnicode.charAt(i);
			temp[i<<1] = (byte)(c >> 8);
			temp[(i<<1)+1] = (byte)(c);
		}
		buffer = new byte[temp.length+4];
		buffer[0] = 0x1C;
		buffer[1] = 0x55;
		buffer[2] = (byte)temp.length;
		buffer[3] = (byte)(temp.length>>8);
		System.arraycopy(temp, 0, buffer, 4, temp.length);
		
		return buffer;
	}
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
		        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				IntentFilter mIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
			
		    	audioState = new HeadsetPlugReceiver(WisePadController.this);
				context.registerReceiver(audioState, mIntentFilter);
				
				audioController2.start();
				connectionMode = ConnectionMode.AUDIO;
			} catch(Exception e) {
				try {
					// The receiver may not exist yet or may not be registered; both failures are
					// ignored.
					context.unregisterReceiver(audioState);
				} catch (Exception e2) {
				}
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
				context.unregisterReceiver(audioState);
			}catch(Exception e){
				
			}
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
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
				scanTimeout = 0;
			}
			if (connectionMode == ConnectionMode.NONE) {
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
			bluetoothManager.stopBTv2Scan();
			final WisePadController p = WisePadController.this;
			Logger.log("[WisePadController] [onBTv2ScanStopped]");
			mainHandler.post(new Runnable() {
				public void run() {
					listener.onScanStopped();
				}
			});	
			
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					bluetoothManager.stopBTv4Scan();
					Logger.log("[WisePadController] [onBTv4ScanStopped]");
					mainHandler.post(new Runnable() {
						public void run() {
							listener.onScanStopped();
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
			bluetoothManager.stopBTv2Scan();
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				bluetoothManager.stopBTv4Scan();
			}
			
			if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (bluetoothDevice.getType() == 1) {
					connectBluetoothV2(bluetoothDevice);
				} else if (bluetoothDevice.getType() == 2) {
					// an LE device may have a classic counterpart to connect to instead
					BluetoothDevice classicDevice = bluetoothManager.findClassicDevice(bluetoothDevice);
					if (classicDevice != null) {
						connectBluetoothV2(classicDevice);
						return;
					}
					if (connectionMode == ConnectionMode.NONE) {
						if ((android.os.Build.VERSION.SDK_INT >= 18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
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
	
	/**
	 * The mode is set to BLUETOOTH_2 before the manager starts connecting, so a second connect
	 * during the attempt reports BTV2_ALREADY_STARTED.
	 */
	private void connectBluetoothV2(BluetoothDevice bluetoothDevice) {
		if (connectionMode == ConnectionMode.NONE) {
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

    /**
     * Every listener call made in this class is posted through mainHandler, so an implementation
     * runs on the UI thread.
     */
    public interface WisePadControllerListener {

        @Deprecated
        public void onRequestInsertCard();

        public void onRequestSelectApplication(ArrayList<String> appList);
        public void onRequestSetAmount();
        public void onRequestPinEntry(PinEntrySource source);
        public void onRequestCheckServerConnectivity();

        @Deprecated
        public void onRequestReferProcess(String referData);
        public void onRequestOnlineProcess(String tlv);
        public void onRequestTerminalTime();
        public void onRequestDisplayText(DisplayText displayText);
        public void onRequestClearDisplay();

        @Deprecated
        public void onRequestAdviceProcess(String transactionLog);
        public void onRequestPrintData(int index, boolean isLastMsg);
        public void onPrintDataCancelled();
        public void onPrintDataEnd();

         /**
         * Return icc transaction result.
         *
         * @param result    icc transaction result.
         * @param tlvData   tlv data of icc.
         */
        public void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> tlvData);

         /**
         * Return icc transaction result.
         *
         * @param result    icc transaction result.
         */
        @Deprecated
        public void onReturnTransactionResult(TransactionResult result);

        @Deprecated
        public void onReturnTransactionLog(String tlv);
        public void onReturnBatchData(String tlv);
        public void onReturnReversalData(String tlv);
        public void onReturnPrintResult(PrintResult result);

        public void onRequestFinalConfirm();
        public void onRequestVerifyID(String reason);

        public void onReturnApduResult(boolean isSuccess, String apduResult, int apduResultLen);
        public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResult);
        public void onReturnPowerOffIccResult(boolean isSuccess);
        public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        public void onReturnEmvReport(String report);
        public void onReturnEmvReportList(Hashtable<String, String> reportList);

        public void onReturnMagStripeCardNumber(CheckCardResult result, String maskedCardNumber);
        public void onReturnEmvCardNumber(String cardNumber);
        public void onRequestPanConfirm();
        public void onReturnPanConfirmResult(boolean isConfirmed);

        public void onReturnStartEmvResult(StartEmvResult result, String ksn);

        public void onReturnEmvCardBalance(boolean isSuccess, String balance);
        public void onReturnEmvCardDataResult(boolean isSuccess, String cardData);

        public void onReturnAmountConfirmResult(boolean isSuccess);
        public void onReturnEnableInputAmountResult(boolean isSuccess);
        public void onReturnAmount(Hashtable<String, String> decodeData);
        public void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> decodeData);

        public void onReturnEncryptPinResult(Hashtable<String, String> data);
        public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
        public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data);

        public void onReturnEmvTransactionLog(String[] transactionLogs);
        public void onReturnEmvLoadLog(String[] loadLogs);

        public void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);

        public void onDevicePlugged();
        public void onDeviceUnplugged();
        public void onWaitingForCard(CheckCardMode checkCardMode);
        public void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);
        public void onReturnCancelCheckCardResult(boolean isSuccess);
        public void onReturnDisableInputAmountResult(boolean isSuccess);

        public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> statusList);
        public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> statusList);

        public void onReturnUpdateCAPKResult(boolean isSuccess);
        public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus result);

        public void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> gprsSettingsData);
        public void onReturnReadTerminalSettingResult(TerminalSettingStatus result, String tagValue);
        public void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> wifiSettingsData);
        public void onReturnCAPKList(List<CAPK> capkList);

        public void onReturnCAPKDetail(CAPK capk);

        public void onReturnCAPKLocation(String location);

        public void onSessionInitialized();
        public void onSessionError(SessionError errorType, String message);

        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResultList);

        public void onReturnScanResults(List<BluetoothDevice> foundDevices);
        public void onDisconnected();
        public void onConnected(BluetoothDevice device);

        public void onReturnViposExchangeApduResult(String apduResult);
        public void onScanTimeout();
        public void onScanStopped();
        public void onAudioDeviceNotFound();
        public void onWaitingReprintOrPrintNext();

        public void onBatteryLow(BatteryStatus batteryStatus);
        public void onError(Error errorState, String message);

    }

    public enum Error {
        UNKNOWN,
        CMD_NOT_AVAILABLE,
        TIMEOUT,
        @Deprecated
        DEVICE_RESET,
        DEVICE_BUSY,
        INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        CRC_ERROR,
        COMM_ERROR,
        FAIL_TO_START_BTV2,
        @Deprecated
        FAIL_TO_START_BTV4,
        FAIL_TO_START_AUDIO,
        INVALID_FUNCTION_IN_CURRENT_MODE,
        COMM_LINK_UNINITIALIZED,
        BTV2_ALREADY_STARTED,
        @Deprecated
        BTV4_ALREADY_STARTED,
        @Deprecated
        BTV4_NOT_SUPPORTED,
        FAIL_TO_START_SERIAL,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED,
        CHANNEL_BUFFER_FULL,
        BLUETOOTH_PERMISSION_DENIED
    }

    public enum CardScheme {
        Visa, Master, UnionPay
    }

    public enum DisplayText {
        AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED,
        ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR,
        REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD,
        CAPK_LOADING_FAILED, LAST_PIN_TRY, SELECT_ACCOUNT, ENTER_AMOUNT, INSERT_OR_TAP_CARD,
        APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED
    }
    private static int[] emvOptionOrdinals;

//---------------------------------------------------- common API's ----------------------------------------------------
    public void internalFunction3(String data) {
        Logger.debug("[WisePadController] [internalFunction3] command : " + data);
        if (sessionActive) {
            activeConnection.internalFunction3(data);
        } else {
            if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
                notifyAudioDeviceNotFound();
            } else if (data == null || data.equals("")) {
                notifyError(Error.INPUT_INVALID, "");
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(commandHeader);
                byte[] byteData = ByteUtils.hexToBytes(data);
                baos.write(byteData, 0, byteData.length);
                if (!send(new Command((byte) 0x90, baos.toByteArray()))) {
                    notifyError(Error.DEVICE_BUSY, "");
                }
            }
        }
    }

    /**
     * Requests device information like getDeviceInfo, but sets commandInFlight so notifyDeviceInfo
     * hands the reply to the OTA controller. No busy error is raised if the send fails.
     */
    public void internalFunction4() {
        Logger.debug("[WisePadController] [internalFunction4]");
        if (sessionActive) {
            activeConnection.internalFunction4();
        } else {
            if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
                notifyAudioDeviceNotFound();
            } else {
                commandBuffer.reset();
                commandInFlight = true;
                send(new Command((byte) 0x08, new byte[] { commandHeader}));
            }
        }
    }

    /**
     * Reset the Wisepad controller.
     *
     */
    public void resetWisePadController() {
        Logger.info("[WisePadController] [resetWisePadController]");
        if (connectionMode == ConnectionMode.AUDIO) {
            initialized = true;
            audioController.reset();
        } else if (connectionMode == ConnectionMode.BLUETOOTH_2 || connectionMode == ConnectionMode.BLUETOOTH_4) {
            initialized = true;
            bluetoothManager.resetConnection();
        }
    }
    /**
     * decode TLV format
     *
     * @param data     the TLV format data
     * @return the Hashtable result(s) of the decode
     */
    public static Hashtable<String, String> decodeTlv(String data) {
        return BluetoothManager.TlvCodec.parseTlv(data);
    }
    /**
     * encode data with TLV format
     *
     * @param data     the Hashtable data
     * @return the String result(s) of the encode
     */
    public static String encodeTlv(Hashtable<String, String> data) {
        return BluetoothManager.TlvCodec.encodeTlv(data);
    }

    /**
     * Enable debug log.
     *
     * @param isEnabled boolean value indicates of debug Log is for enable (true)  or   disable(false)
     */
    public static void setDebugLogEnabled(boolean isEnabled) {
        Logger.info("[WisePadController] [setDebugLogEnabled] isEnabled : " + isEnabled);
        Logger.setEnabled(isEnabled);
    }
    /**
     * get debug Log is for enable (true) or disable (false)
     *
     * @return the boolean result(s) of the debug Log is for enable (true) or disable (false)
     */
    public static boolean isDebugLogEnabled() {
        Logger.info("[WisePadController] [isDebugLogEnabled]");
        return Logger.isEnabled();
    }
    /**
     * On Android 6 and later, ACCESS_COARSE_LOCATION must be granted before Bluetooth scanning or
     * connecting goes ahead; earlier versions always pass.
     */
    private static boolean hasCoarseLocationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // Android 6.0 (M) and above
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

//--------------------------------------------------- HeadsetPlugReceiver ----------------------------------------------------
    final class HeadsetPlugReceiver extends BroadcastReceiver {
        private boolean headsetPlugged = false;
        private WisePadController controller;

        private HeadsetPlugReceiver(WisePadController controller) {
            this.controller = controller;
        }

        @Override
        public final void onReceive(Context context, Intent paramIntent) {
            // The reader counts as plugged in only when the broadcast reports both a headset and a
            // microphone, so plain headphones count as unplugged.
            if (paramIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int headset = paramIntent.getExtras().getInt("state");
                int micPhone = paramIntent.getExtras().getInt("microphone");

                headsetPlugged = headset != 0 && micPhone != 0;

                final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // On plug the listener is told, then the music stream is set to its maximum minus
                // a per-model reduction of 0 to 4 steps; a reduction of 2 on a 15-step stream
                // gives 13.
                if (headsetPlugged) {
                    int volumeReduction = 0;

                    controller.notifyDevicePlugged();

                    // device specific volume reduction
                    if (Build.MODEL.equalsIgnoreCase("HTC One")) {
                        volumeReduction = 4;
                    } else if (Build.MODEL.equalsIgnoreCase("HYUNDAI H6")) {
                        volumeReduction = 3;
                    } else if (Build.MODEL.equalsIgnoreCase("milestone")
                            || Build.MODEL.equalsIgnoreCase("mb860")
                            || Build.MODEL.equalsIgnoreCase("DROID RAZR")
                            || Build.MODEL.equalsIgnoreCase("droid2")
                            || Build.MODEL.equalsIgnoreCase("GT-P3100")
                            || Build.MODEL.equalsIgnoreCase("GT-P3110")
                            || Build.MODEL.equalsIgnoreCase("GT-P3113")
                            || Build.MODEL.equalsIgnoreCase("GT-I8250")
                            || Build.MODEL.equalsIgnoreCase("GT-S5570I")
                            || Build.MODEL.equalsIgnoreCase("ME525+")) {
                        volumeReduction = 2;
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("motorola")
                            || Build.MODEL.equalsIgnoreCase("Galaxy Nexus")
                            || Build.MODEL.equalsIgnoreCase("GT-P7510")
                            || Build.MODEL.equalsIgnoreCase("U9500")
                            || Build.MODEL.equalsIgnoreCase("T9200")
                            || Build.MODEL.equalsIgnoreCase("MT870")
                            || Build.MODEL.equalsIgnoreCase("GT-I9300")
                            || Build.MODEL.equalsIgnoreCase("GT-I9500")
                            || Build.MODEL.equalsIgnoreCase("GT-I9505")
                            || Build.MODEL.equalsIgnoreCase("GT-S7568")
                            || Build.MODEL.equalsIgnoreCase("ZTE N881E")
                            || Build.MODEL.equalsIgnoreCase("XT1058")
                            || Build.MODEL.equalsIgnoreCase("HTC One_M8")) {
                        volumeReduction = 1;
                    } else {
                        volumeReduction = 0;
                    }

                    final int volumeReductionCopy = volumeReduction;
                    // Three timings: one model posts the change to the main thread after 50 ms,
                    // three models change it on a new thread after 300 ms, and all others sleep 50
                    // ms on the receiver's thread before changing it.
                    if (Build.MODEL.equalsIgnoreCase("GT-I8250")) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVolume - volumeReductionCopy, 0);
                            }
                        });
                    } else if (Build.MODEL.equalsIgnoreCase("SPH-D600") || Build.MODEL.equalsIgnoreCase("SPH-M830")
                            || Build.MODEL.equalsIgnoreCase("SPH-M950")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                audioManager
                                        .setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVolume - volumeReductionCopy, 0);
                            }
                        }).start();
                    } else {

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }

                        int maxMusicVolume2 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVolume2 - volumeReductionCopy, 0);
                    }
                } else {
                    // On unplug the listener is told and the music volume drops to 0, on a new
                    // thread after 300 ms for the same three models.
                    controller.notifyDeviceUnplugged();

                    if (Build.MODEL.equalsIgnoreCase("SPH-D600") || Build.MODEL.equalsIgnoreCase("SPH-M830")
                            || Build.MODEL.equalsIgnoreCase("SPH-M950")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            }
                        }).start();
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }
            }
        }
    }

//---------------------------------------------------------------------------------------------------------
    // lazily built switch map for CheckCardMode
    private static int[] checkCardModeOrdinals() {
        // Built once, on first use. Each mode maps to a number from 1 to 7, and checkCard's switch
        // reads it.
        if(checkCardModeOrdinals == null) {
            checkCardModeOrdinals = new int[CheckCardMode.values().length];

            try {
                checkCardModeOrdinals[CheckCardMode.INSERT.ordinal()] = 3;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.INSERT_OR_TAP.ordinal()] = 6;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE.ordinal()] = 2;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE_OR_INSERT.ordinal()] = 1;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE_OR_TAP.ordinal()] = 5;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.TAP.ordinal()] = 4;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

        }
        return checkCardModeOrdinals;
    }
    // lazily built switch map for EmvOption
    private static int[] emvOptionOrdinalMap() {
        if(emvOptionOrdinals == null) {
            emvOptionOrdinals = new int[EmvOption.values().length];

            try {
                emvOptionOrdinals[EmvOption.START.ordinal()] = 1;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

            try {
                emvOptionOrdinals[EmvOption.START_WITH_FORCE_ONLINE.ordinal()] = 2;
            } catch (NoSuchFieldError noSuchFieldError) {
            }

        }
        return emvOptionOrdinals;
    }

}
