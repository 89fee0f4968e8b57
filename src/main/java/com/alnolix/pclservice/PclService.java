/*
 * Wraps a native library in an Android Service: each public operation (printing, transactions,
 * barcode reader, terminal info, messaging) turns its Java arguments into byte arrays or buffers,
 * calls a matching native method and returns that method's result. The first bind or start command
 * initialises the native side and starts BluetoothService, and onDestroy undoes both. The should*
 * methods run the other way: each posts a message to the static mHandler and blocks on
 * mHandlerSync for a bounded time while the handler forwards the request to the one registered
 * IPclServiceCallback. Signature capture adds a polled result field, a Timer-driven timeout and a
 * lock, so only the first of a submitted image, an explicit result or the timeout is kept. Barcode
 * and connection events go out as broadcasts limited to this app's package, and device state
 * (battery, Android id, system managers) is cached in static fields filled by onCreate and a
 * battery receiver.
 */
package com.alnolix.pclservice;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PclService extends Service implements IPclService
{
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Single static callback slot shared by every instance. registerCallback replaces it and
	 * unregisterCallback clears it, while mHandler and checkSignatureTimeout read it; when it is
	 * null, each forwarded request yields result 1.
	 */
	private static IPclServiceCallback mCallbacks;		// Callbacks to be called by the service

	/**
	 * Native entry points for starting and stopping the native library and adding bridges. start()
	 * calls StartPCLFromJNI and then startServiceC, onDestroy calls stopServiceC and then
	 * StopPCLFromJNI, and the addDynamicBridge wrappers return the int result unchanged.
	 */
	public native void StartPCLFromJNI(boolean bEnableLog);
	public native void StopPCLFromJNI();
	public native int AddDynamicBridge(int flags, int bHWKeypad);
	public native int AddDynamicBridgeLocal(int flags, int bHWKeypad);

	private static final String mVersionName = "1.9.23";				// Package version name
	private static final String ADDON_VERSION = "1.07.00";
	/**
	 * The log tag includes mVersionName, so each log line carries the library version.
	 */
	static final String TAG  = "PCLSERVICELIB_" + mVersionName;

	/**
	 * Action names and extra keys for the broadcasts sent by barcodeEvent, barcodeEventExt and
	 * barcodeEventClose; receivers must use exactly these strings.
	 */
	private static final String ACTION_BARCODE_EVENT = "com.alnolix.pclservice.action.BARCODE_EVENT";
	private static final String ACTION_BARCODE_CLOSED = "com.alnolix.pclservice.action.BARCODE_CLOSED";
	private static final String EXTRA_BARCODE = "barcode";
	private static final String EXTRA_BARCODE_SYMBOLOGY = "barcode_symbology";

	private static final byte EMPTY_CHARACTER_CODE = 0x20;

	private static final int SIGNATURE_ACTIVITY = 1;
	static final int MSG_SIGNATURE_RESULT = 1;

	// Device management parameters
	private static final int MAX_SIMCARDNUMBER_SIZE = 20;

	/**
	 * Masks tested against the single status byte from getPrinterStatus. isPrinterConnected
	 * reports disconnected when bit 0x40 is set, and isPrinterBatteryLow reports low when bit 0x80
	 * is set.
	 */
	private static final int CONNECT_KO = 0x40;
	private static final int PRINTER_BAT_LOW = 0x80;

	// Direct Printing variables
	private static final int MODE_QUAD_HEIGHT = 0x02;
	/**
	 * Bits of the mode byte that the MSG_PRINT_TEXT handler decodes, together with
	 * MODE_QUAD_HEIGHT just above; when both are set, a double flag takes priority over the
	 * matching quad flag.
	 */
	private static final int MODE_QUAD_WIDTH = 0x04;
	private static final int MODE_DOUBLE_HEIGHT = 0x10;
	private static final int MODE_DOUBLE_WIDTH = 0x20;
	private static final int MODE_UNDERLINED = 0x80;

	// Message numbers handled by mHandler
	private static final int MSG_FEED_PAPER = 1;
	/**
	 * Message what-codes for mHandler, together with MSG_FEED_PAPER just above; each should*
	 * method posts one of them and waits on mHandlerSync until the matching case stores a result.
	 */
	private static final int MSG_CUT_PAPER = 2;
	private static final int MSG_PRINT_TEXT = 3;
	private static final int MSG_PRINT_IMAGE = 4;
	private static final int MSG_SIGN = 5;
	private static final int MSG_ADD_SIGNATURE = 6;
	private static final int MSG_START_RECEIPT = 7;
	private static final int MSG_END_RECEIPT = 8;

	/**
	 * Charset codes accepted in the charset argument of shouldPrintText. The MSG_PRINT_TEXT
	 * handler maps USA and UK to ISO-8859-1, JAPAN and UTF8 to UTF-8 and the other listed codes to
	 * ISO-8859-15; any other value is also decoded as UTF-8.
	 */
	private static final int ISMP_CHARSET_USA = 0;
	private static final int ISMP_CHARSET_FRANCE = 1;
	private static final int ISMP_CHARSET_GERMANY = 2;
	private static final int ISMP_CHARSET_UK = 3;
	private static final int ISMP_CHARSET_DENMARK1 = 4;
    private static final int ISMP_CHARSET_SWEDEN = 5;
    private static final int ISMP_CHARSET_ITALY = 6;
    private static final int ISMP_CHARSET_SPAIN1 = 7;
    private static final int ISMP_CHARSET_JAPAN = 8;
    private static final int ISMP_CHARSET_NORMWAY = 9;
    private static final int ISMP_CHARSET_DENMARK2 = 10;
    private static final int ISMP_CHARSET_SPAIN2 = 11;
    private static final int ISMP_CHARSET_LATIN_AMERICA = 12;
    private static final int ISMP_CHARSET_UTF8 = 13;

	// Maximum time to wait for a callback to finish before returning an error
	private static final int CALLBACK_DEFAULT_TIMEOUT_MS = 5000;

    // Battery information received from Android
	private static int mBatteryHealth;
	/**
	 * Last battery values copied from ACTION_BATTERY_CHANGED by batteryInfoReceiver, along with
	 * mBatteryHealth above. getBatteryInfo returns them in declaration order; each stays 0 until
	 * the first broadcast arrives, or when the intent lacks that extra.
	 */
	private static int mBatteryLevel;
	private static int mBatteryPlugged;
	private static int mBatteryScale;
	private static int mBatteryStatus;
	private static int mBatteryTemperature;
	private static int mBatteryVoltage;

	/**
	 * Settings.Secure.ANDROID_ID, read once in onCreate and returned by getSerialNumber.
	 */
	private static String mstrAndroidId; // Android platform id

	// Manager classes received from Android
	private static ConnectivityManager mConnMgr;
	/**
	 * System services cached by onCreate, along with mConnMgr above. They are set only there, so
	 * getConnectionStatus, getSimCardNumber and getSignatureCapture assume the service has already
	 * been created.
	 */
	private static WifiManager mWifiMgr;
	private static TelephonyManager mTelMgr;
	private static BluetoothAdapter mBtAdapter;
	private static WindowManager mWindowMgr;

	// Manager classes retrieved from Android
	private static PowerManager mPowerMgr;
	private static PowerManager.WakeLock mWakeLock;
	private static KeyguardManager mKeyguardMgr;

	// Context set during onCreate
	private static Context mContext;

	// Variables for signature capture activity
	private static int mSignatureCaptureResult;
	/**
	 * Result fields for a signature capture, shared with mSignatureCaptureResult above. The result
	 * is 0xFF while pending, 0 on success and 1 on failure or timeout. The bitmap is non-null only
	 * when submitSignatureWithImage received an image.
	 */
	private static Bitmap mSignatureCaptureBitmap = null;
	/**
	 * Start uptime and allowed duration, in milliseconds, of the current capture;
	 * checkSignatureTimeout compares uptimeMillis minus mStartTime with mTimeout.
	 */
	private long mStartTime, mTimeout;
	private static NotificationManager mNM;
    /**
     * True from getSignatureCapture until the first of setSignatureCaptureResult,
     * submitSignatureWithImage or the timeout check clears it. Each of those acts only while it is
     * true, so the later ones are ignored.
     */
    private static boolean mWaitingForSignature = false;
	/**
	 * Monitor held by those three paths while they test and clear mWaitingForSignature, so only
	 * one of them stores a result and cancels the timer.
	 */
	static final Object mWaitingForSignatureLock = new Object();

	// Timer for signature timeout check
	private static Timer timeoutCheck;

	// Result of message handler
	private static int mHandlerResult;
	/**
	 * Monitor that pairs each should* caller with mHandler. The caller holds it while posting and
	 * then waits on it; the handler takes it to store mHandlerResult and notify. Because wait
	 * releases the monitor, the handler can enter while the caller is blocked.
	 */
	private static final Object mHandlerSync = new Object();

	private native String startServiceC(boolean bEnableLog);
	private native String stopServiceC();

	/**
	 * Static guard that lets start() initialise the native library and BluetoothService only once
	 * until onDestroy clears it. Later binds or start commands reuse that state, and their intent
	 * extras are ignored.
	 */
	private static boolean mServiceStarted = false;
	/**
	 * Fonts ordinal chosen by setPrinterFont; printText picks its text encoding from it. The
	 * initial value, ISO8859_15, matches the encoding printText uses by default.
	 */
	private static int mPrinterFont = Fonts.ISO8859_15.ordinal();

	/**
	 * Inactivity value that openBarcode passes to openBarcodeC when the caller gives none.
	 */
	private static final int DEFAULT_BARCODE_INACTIVITY_TO = 60000;
	private String mPackageName = null;
	private String mFileName = null;

	// PCLService library logging is done based on this variable
	private static boolean mLogEnabled = true;

	/**
	 * Native counterparts of the public API. Most take a status or response array that the native
	 * side fills, and return whether the native call succeeded. The Java wrappers below add only
	 * argument conversion, checks and logging.
	 */
	private native boolean serverStatusC(byte[] param);
	private native boolean openPrinterC(byte[] param);
	private native boolean closePrinterC(byte[] param);
	private native boolean printTextC(byte[] param, byte[] p0);
	private native boolean printBitmapC(ByteBuffer bytes, int iSize, byte[] param);
    private native boolean storeLogoC(String filename, int c1, ByteBuffer bytes, int iSize, byte[] param);
	private native boolean printLogoC(String filename, byte[] param);
	private native boolean getPrinterStatusC(byte[] param);
	private native boolean getTerminalTimeC(byte[] param);
	private native boolean setTerminalTimeC(byte[] param);
	private native boolean getTerminalInfoC(byte[] param);
	private native boolean getTerminalComponentsC(String filename);
	private native boolean doTransactionC(byte[] buffer1, byte[] buffer2);
	/**
	 * Extended transaction call. Besides the request and response buffers it takes a timeout, an
	 * additional-info input with its length, an output byte array and a one-element long array.
	 */
	private native boolean doTransactionExC(byte[] buffer1, byte[] buffer2, int iTimeoutMs,
			byte[] strAdditionalInfo, long iAdditionalInfoBufferLength, byte[] buffer3,
			long[] iReceivedAdditionalInfoBufferLength);
    private native boolean doUpdateC(byte[] param);
    private native boolean resetTerminalC(int iTlv);
	private native boolean inputSimulC(byte[] param);
	private native boolean sendMessageC(byte[] buffer, int iSend, int[] piReturn);
	private native boolean receiveMessageC(byte[] buffer, int iTimeOut, int[] piReturn);
	private native boolean flushMessagesC();
	private native boolean launchM2OSShortcutC(byte[] param);
	private native boolean openBarcodeC(int c, byte[] param);
	private native boolean closeBarcodeC(byte[] param);
	private native boolean getFirmwareVersionC(byte[] param, int length);
	private native boolean getFullSerialNumberC(byte[] param);
	private native boolean bcrStartScanC(byte[] param);
	private native boolean bcrStopScanC(byte[] param);
	private native boolean bcrSetReaderModeC(int mode, byte[] param);
	private native boolean bcrSetGoodScanBeepC(int mode, byte[] param);
	private native boolean bcrEnableTriggerC(int mode, byte[] param);
	private native boolean bcrSetImagerModeC(int mode, byte[] param);
	private native boolean bcrSetIlluminationModeC(int mode, byte[] param);
	private native boolean bcrSetBeepC(int mode, int volume, byte[] param);
	private native boolean bcrSetLightingGoalC(int goal, byte[] param);
	private native boolean bcrSetIlluminationLevelC(int level, byte[] param);
	private native boolean bcrSetLightingModeC(int level, byte[] param);
	private native boolean bcrSoftResetC(byte[] param);
	private native boolean bcrEnableSymbologiesC(int[] symbologies, int count, byte[] param);
	private native boolean bcrDisableSymbologiesC(int[] symbologies, int count, byte[] param);
	private native boolean bcrSetNonVolatileModeC(int mode, byte[] param);
	private native boolean bcrSetSettingsVersionC(byte[] version, byte[] param);
	private native boolean bcrGetSettingsVersionC(byte[] buffer, int length);
	private native boolean readTmsParamC(StringBuffer profilename, StringBuffer startdate,
			StringBuffer enddate, StringBuffer[] ssl_profiles, StringBuffer current_ssl_profile, byte[] param);
    private native boolean writeTmsParamC(String profilename, String proxy, String startdate,
            String enddate, byte[] param);
    private native boolean setPrinterFontC(byte[] fontname, byte[] param);
	private native boolean setBacklightLockC(int level, byte[] response);
    private native boolean getBatteryLevelC(int[] level);
	private native void enableLogC(boolean enable);

    /**
     * Shared by onBind and onStartCommand, and acts only on the first call with a non-null intent.
     * It reads PACKAGE_NAME, FILE_NAME and ENABLE_LOG (default true), starts BluetoothService with
     * the first two forwarded when present, then starts the native library with the log flag.
     * Setting mServiceStarted first makes later calls no-ops, and onDestroy uses the same flag to
     * decide whether anything needs stopping.
     */
    private void start(Intent intent) {
		if (mServiceStarted == false && intent != null)
		{
			mServiceStarted = true;

			mPackageName = intent.getStringExtra("PACKAGE_NAME");
			mFileName = intent.getStringExtra("FILE_NAME");
			mLogEnabled = intent.getBooleanExtra("ENABLE_LOG", true);
			PclLog.d(TAG, new StringBuilder("Start BluetoothService with ")
					.append(mPackageName).append(" ")
					.append(mFileName).toString());

			Intent BTIntent = new Intent(this, BluetoothService.class);
			if (mPackageName != null) BTIntent.putExtra("PACKAGE_NAME", mPackageName);
			if (mFileName != null) BTIntent.putExtra("FILE_NAME", mFileName);
			startService(BTIntent);

			StartPCLFromJNI(mLogEnabled);
			startServiceC(mLogEnabled);
		}
	}

	/**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a client in the same process that bound to the service get the service object and
         * call its public methods directly.
         */
        public PclService getService() {
            // Return this instance of PclService so clients can call public methods
            return PclService.this;
        }
    }

    /**
     * Binding also runs start(), so a client that only binds, and never calls startService, still
     * gets an initialised native library. The binder returned is the LocalBinder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
		start(intent);
        return mBinder;
    }

	/**
	 * Either entry point may come first, because start() ignores whichever call is second. The
	 * return value is the Service default for this intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start(intent);
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Caches the Android id, the system services and this context in static fields, and registers
     * for battery broadcasts. ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets
     * the current values right after registering; onDestroy unregisters it.
     */
    @Override
    public void onCreate() {	// Called when the service is first created
		super.onCreate();

        // Get Manager classes at start
		mstrAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mTelMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Kept statically so the broadcast helpers and getBluetoothInfo can reach a Context; it is
    	// the service itself.
    	mContext = this;

        // register for battery information
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public boolean serverStatus(byte[] status) {

		return serverStatusC(status);
	}

	@Override
	public boolean openPrinter(byte[] status) {
		PclLog.d(TAG, "Java:openPrinter");
		return openPrinterC(status);
	}

	@Override
	public boolean closePrinter(byte[] status) {
		PclLog.d(TAG, "Java:closePrinter");
		return closePrinterC(status);
	}

	/**
	 * Encodes str in the charset that matches the font last chosen by setPrinterFont, appends a 0
	 * byte and passes the bytes to the native printer call. For example, with ISO8859_1 selected,
	 * "Hé" becomes 0x48 0xE9 0x00. If the runtime lacks the charset, it returns false without
	 * calling native code.
	 */
	@Override
	public boolean printText(String str, byte[] status) {
		PclLog.d(TAG, "Java:printText");

		String line_buffer;
		String encoding = "ISO-8859-15";

		// Fonts that are not listed keep ISO-8859-15; setPrinterFont accepts only these same seven
		// values, so mPrinterFont always holds one of them.
		if (mPrinterFont == Fonts.ISO8859_1.ordinal())
			encoding = "ISO-8859-1";
		else if (mPrinterFont == Fonts.ISO8859_2.ordinal())
			encoding = "ISO-8859-2";
		else if (mPrinterFont == Fonts.ISO8859_3.ordinal())
			encoding = "ISO-8859-3";
		else if (mPrinterFont == Fonts.ISO8859_5.ordinal())
			encoding = "ISO-8859-5";
		else if (mPrinterFont == Fonts.ISO8859_6.ordinal())
			encoding = "ISO-8859-6";
		else if (mPrinterFont == Fonts.ISO8859_7.ordinal())
			encoding = "ISO-8859-7";
		else if (mPrinterFont == Fonts.ISO8859_15.ordinal())
			encoding = "ISO-8859-15";

		try {
			line_buffer = str;
			byte[] intermediary_buffer = line_buffer.getBytes(encoding);
			// One extra byte for the terminating 0, because the native side receives a bare byte
			// array with no separate length.
			byte[] line_byte_buffer = new byte[intermediary_buffer.length + 1];

			for (int i = 0; i < intermediary_buffer.length; i++) {
				line_byte_buffer[i] = intermediary_buffer[i];
			}
			line_byte_buffer[intermediary_buffer.length] = 0;

			return printTextC(line_byte_buffer, status);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the first iSize bytes of bitmap into a direct buffer, whose memory JNI code can
	 * address, and passes it with its size. iSize must not exceed bitmap.length, or put throws
	 * IndexOutOfBoundsException. rewind moves the position back to 0 after the copy.
	 */
	@Override
	public boolean printBitmap(byte[] bitmap, int iSize, byte[] status) {
		PclLog.d(TAG, "Java:printBitmap");

		ByteBuffer image_buffer;
		image_buffer = ByteBuffer.allocateDirect(iSize);
		image_buffer.put(bitmap, 0, iSize);
		image_buffer.rewind();

		return printBitmapC(image_buffer, iSize, status);
	}

	/**
	 * Converts the Bitmap through BitmapConvertor and sends the whole resulting buffer, using its
	 * capacity as the size given to the native side.
	 */
	@Override
	public boolean printBitmapObject(Bitmap bitmap, byte[] status) {
		PclLog.d(TAG, "Java:printBitmapObject");

		ByteBuffer image_buffer;
		image_buffer = new BitmapConvertor().convertBitmap(bitmap);//BMP BITMAP
		return printBitmapC(image_buffer, image_buffer.capacity(), status);

	}

	/**
	 * Names longer than 8 characters are refused before any native call, which returns false and
	 * leaves status untouched. Otherwise the bitmap bytes are copied into a direct buffer as in
	 * printBitmap and stored under that name, with c1 passed through unchanged.
	 */
	@Override
	public boolean storeLogo(String filename, int c1, byte[] bitmap, int iSize, byte[] status) {
		if (filename.length() > 8)
		{
			PclLog.d(TAG, "Java:storeLogo name too long");
			return false;
		}

		PclLog.d(TAG, "Java:storeLogo");

		ByteBuffer image_buffer;
		image_buffer = ByteBuffer.allocateDirect(iSize);
		image_buffer.put(bitmap, 0, iSize);
		image_buffer.rewind();

		return storeLogoC(filename, c1, image_buffer, iSize, status);
	}

	/**
	 * Applies the same 8-character name limit as storeLogo before asking the native side to print
	 * the stored logo.
	 */
	@Override
	public boolean printLogo(String filename, byte[] status) {
		if (filename.length() > 8)
		{
			PclLog.d(TAG, "Java:printLogo name too long");
			return false;
		}

		PclLog.d(TAG, "Java:printLogo");
		return printLogoC(filename, status);
	}

	@Override
	public boolean getPrinterStatus(byte[] status) {
		PclLog.d(TAG, "Java:getPrinterStatus");

		return getPrinterStatusC(status);
	}

	/**
	 * Reads the printer status byte and turns bit 0x80 into status[0] = 1 (low) or 0. A failed
	 * read, or a status byte of 0xFF, returns false and leaves status untouched. Example: a byte
	 * of 0x80 gives 1, and 0x40 gives 0.
	 */
	@Override
	public boolean isPrinterBatteryLow(byte[] status) {
		PclLog.d(TAG, "Java:isPrinterBatteryLow");

		byte[] DevicePrinterStatus = new byte[1];

		boolean bRet = getPrinterStatus(DevicePrinterStatus);
		if (bRet) {
			if (DevicePrinterStatus[0] == (byte) 0xff)
				return false;

			if ((DevicePrinterStatus[0] & 0x80) == PRINTER_BAT_LOW)
				status[0] = 0x01;
			else
				status[0] = 0x00;
		}

		return bRet;
	}

	/**
	 * Same read as isPrinterBatteryLow, but here bit 0x40 set means not connected, so status[0] is
	 * then 0, and otherwise 1. A failed read or a byte of 0xFF returns false without writing
	 * status. Example: 0x41 gives 0 and 0x01 gives 1.
	 */
	@Override
	public boolean isPrinterConnected(byte[] status) {
		PclLog.d(TAG, "Java:isPrinterConnected");

		byte[] DevicePrinterStatus = new byte[1];

		boolean bRet = getPrinterStatus(DevicePrinterStatus);
		if (bRet) {
			if (DevicePrinterStatus[0] == (byte) 0xff)
				return false;

			if ((DevicePrinterStatus[0] & 0x40) == CONNECT_KO)
				status[0] = 0x00;
			else
				status[0] = 0x01;
		}

		return bRet;
	}

	/**
	 * Maps a Fonts ordinal to a font file path, remembers the ordinal in mPrinterFont and sends
	 * the path to the native side as 0-terminated bytes. An ordinal outside the seven listed
	 * returns false and keeps the current font.
	 */
	@Override
	public boolean setPrinterFont(int font, byte[] status) {
		PclLog.d(TAG, "Java:setPrinterFont");

		String localFont = null;

		if (font == Fonts.ISO8859_1.ordinal())
			localFont = "/SYSTEM/ISO1.SGN";
		else if (font == Fonts.ISO8859_2.ordinal())
			localFont = "/SYSTEM/ISO2.SGN";
		else if (font == Fonts.ISO8859_3.ordinal())
			localFont = "/SYSTEM/ISO3.SGN";
		else if (font == Fonts.ISO8859_5.ordinal())
			localFont = "/SYSTEM/ISO5.SGN";
		else if (font == Fonts.ISO8859_6.ordinal())
			localFont = "/SYSTEM/ISO6.SGN";
		else if (font == Fonts.ISO8859_7.ordinal())
			localFont = "/SYSTEM/ISO7.SGN";
		else if (font == Fonts.ISO8859_15.ordinal())
			localFont = "/SYSTEM/ISO15.SGN";
		else
			return false;

		// Stored before the native call, so printText switches encoding even when setPrinterFontC
		// returns false.
		mPrinterFont = font;

		byte[] byte_buffer = localFont.getBytes();
		// The path bytes plus a trailing 0, laid out the same way printText lays out text;
		// getBytes uses the platform default charset, and every path here is plain ASCII.
		byte[] null_buffer = new byte[byte_buffer.length + 1];

		for (int i = 0; i < byte_buffer.length; i++) {
			null_buffer[i] = byte_buffer[i];
		}
		null_buffer[byte_buffer.length] = 0;

		return setPrinterFontC(null_buffer, status);
	}

	@Override
	public boolean getTerminalTime(byte[] status) {
		PclLog.d(TAG, "Java:getTerminalTime");
		return getTerminalTimeC(status);
	}

	@Override
	public boolean setTerminalTime(byte[] status) {
		PclLog.d(TAG, "Java:setTerminalTime");
		return setTerminalTimeC(status);
	}

	/**
	 * Asks the native side for an 8-byte reply and splits it: bytes 0–3 go into
	 * terminal_serial_number and bytes 4–7 into application_version. Both output arrays need at
	 * least 4 bytes. On failure their first 4 bytes are set to 0, so no earlier content remains
	 * there.
	 */
	@Override
	public boolean getTerminalInfo(byte[] terminal_serial_number, byte[] application_version) {
		PclLog.d(TAG, "Java:getTerminalInfo");

		byte[] buffer = new byte[8];
		boolean bRet = getTerminalInfoC(buffer);

		PclLog.d(TAG, String.format("bRet=%s response=%02x%02x%02x%02x%02x%02x%02x%02x", (bRet)?"true":"false", buffer[0], buffer[1], buffer[2], buffer[3], buffer[4], buffer[5], buffer[6], buffer[7]));
		if (bRet) {
			for (int i = 0; i < 4; i++) {
				terminal_serial_number[i] = buffer[i];
				application_version[i] = buffer[i+4];
			}
		} else {
			for (int i = 0; i < 4; i++) {
				terminal_serial_number[i] = 0x00;
				application_version[i] = 0x00;
			}
		}

		return bRet;
	}

	@Override
	public boolean getTerminalComponents(String filename) {
		PclLog.d(TAG, "Java:getTerminalComponents");

		FileOutputStream fos;
		try {
			// Creating and closing the file creates it, or empties it, in app-private storage
			// before the native side is given its path. Errors here are only printed, and the
			// native call still runs.
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The native side gets the absolute path rather than the bare name that openFileOutput
		// used.
		File mFile = getFileStreamPath(filename);
		String absolutePath = mFile.getAbsolutePath();

		return getTerminalComponentsC(absolutePath);
	}

	/**
	 * Writes the request fields one after another into a buffer of requestMessage.getLength()
	 * bytes, runs the native transaction, then reads the response buffer back into the response
	 * fields in a fixed order. That put and get order is the byte layout exchanged with the native
	 * side, so adding, removing or reordering a field changes the layout. If the fields need more
	 * bytes than getLength() gives, put throws BufferOverflowException or get throws
	 * BufferUnderflowException.
	 */
	@Override
	public boolean doTransaction(TransactionIn requestMessage, TransactionOut responseMessage) {
		PclLog.d(TAG, "Java:doTransaction");

		byte [] request_buffer = null;
		ByteBuffer request_bytebuffer;

		request_buffer = new byte[requestMessage.getLength()];
		request_bytebuffer = ByteBuffer.wrap(request_buffer);

		request_bytebuffer.put(requestMessage.cAmount);
		request_bytebuffer.put(requestMessage.cCurrencyCode);
		request_bytebuffer.put(requestMessage.cAmount2);
		request_bytebuffer.put(requestMessage.cCurrencyCode2);
		request_bytebuffer.put(requestMessage.cOperation);
		request_bytebuffer.put(requestMessage.cTenderType);
		request_bytebuffer.put(requestMessage.cReaderType);
		request_bytebuffer.put(requestMessage.cCustomerPresent);
		request_bytebuffer.put(requestMessage.cTermNum);
		request_bytebuffer.put(requestMessage.cCashNum);
		request_bytebuffer.put(requestMessage.cTrnsNum);
		request_bytebuffer.put(requestMessage.cPan);
		request_bytebuffer.put(requestMessage.cCryptoVAD);
		request_bytebuffer.put(requestMessage.cDateInitValidite);
		request_bytebuffer.put(requestMessage.cDateFinValidite);
		request_bytebuffer.put(requestMessage.cIso2);
		request_bytebuffer.put(requestMessage.cAutoType);
		request_bytebuffer.put(requestMessage.cNumContexte);
		request_bytebuffer.put(requestMessage.cNumAuto);
		request_bytebuffer.put(requestMessage.cCtrlCheque);
		request_bytebuffer.put(requestMessage.cIdentCheque);
		request_bytebuffer.put(requestMessage.cCmc7);
		request_bytebuffer.put(requestMessage.cUserData1);
		request_bytebuffer.put(requestMessage.cUserData2);
		request_bytebuffer.put(requestMessage.cOption);
		request_bytebuffer.put(requestMessage.cTutorialMode);
		request_bytebuffer.put(requestMessage.cNumTicket);
		request_bytebuffer.put(requestMessage.cNumDossier);
		request_bytebuffer.put(requestMessage.cTypeFacture);
		request_bytebuffer.put(requestMessage.FFU);

		// Resets only the ByteBuffer's position; the native call receives request_buffer itself.
		request_bytebuffer.rewind();

		byte [] response_buffer = null;
		ByteBuffer response_bytebuffer;

		response_buffer = new byte[responseMessage.getLength()];
		response_bytebuffer = ByteBuffer.wrap(response_buffer);

		// The native call writes into response_buffer, which response_bytebuffer wraps, so the
		// reads below see those bytes directly; the reads run whether or not bRet is true.
		boolean bRet = doTransactionC(request_buffer, response_buffer);

		response_bytebuffer.get(responseMessage.cAmount);
		response_bytebuffer.get(responseMessage.cCurrencyCode);
		response_bytebuffer.get(responseMessage.cAmount2);
		response_bytebuffer.get(responseMessage.cCurrencyCode2);
		response_bytebuffer.get(responseMessage.cReponseCode);
		response_bytebuffer.get(responseMessage.cC3Error);
		response_bytebuffer.get(responseMessage.cTicketAvailable);
		response_bytebuffer.get(responseMessage.cPan);
		response_bytebuffer.get(responseMessage.cNumAuto);
		response_bytebuffer.get(responseMessage.cSignatureDemande);
		response_bytebuffer.get(responseMessage.cNumTerm);
		response_bytebuffer.get(responseMessage.cTypeMedia);
		response_bytebuffer.get(responseMessage.cIso2);
		response_bytebuffer.get(responseMessage.cCmc7);
		response_bytebuffer.get(responseMessage.cCardType);
		response_bytebuffer.get(responseMessage.cSSCarte);
		response_bytebuffer.get(responseMessage.cTimeLoc);
		response_bytebuffer.get(responseMessage.cCardEndValidityDate);
		response_bytebuffer.get(responseMessage.cCodeService);
		response_bytebuffer.get(responseMessage.cTypeForcage);
		response_bytebuffer.get(responseMessage.cTenderIdent);
		response_bytebuffer.get(responseMessage.cCertificateVA);
		response_bytebuffer.get(responseMessage.cDateTrns);
		response_bytebuffer.get(responseMessage.cHeureTrns);
		response_bytebuffer.get(responseMessage.cPisteK);
		response_bytebuffer.get(responseMessage.cDepassPuce);
		response_bytebuffer.get(responseMessage.cIncidentCam);
		response_bytebuffer.get(responseMessage.cCondSaisie);
		response_bytebuffer.get(responseMessage.cOptionChoisie);
		response_bytebuffer.get(responseMessage.cOptionLibelle);
		response_bytebuffer.get(responseMessage.cNumContexte);
		response_bytebuffer.get(responseMessage.cCodeRejet);
		response_bytebuffer.get(responseMessage.cCAI_Emetteur);
		response_bytebuffer.get(responseMessage.cCAI_Auto);
		response_bytebuffer.get(responseMessage.cTrnsNum);
		response_bytebuffer.get(responseMessage.cNumFile);
		response_bytebuffer.get(responseMessage.cUserData1);
		response_bytebuffer.get(responseMessage.cUserData2);
		response_bytebuffer.get(responseMessage.cNumDossier);
		response_bytebuffer.get(responseMessage.cTypeFacture);
		response_bytebuffer.get(responseMessage.cAxis);
		response_bytebuffer.get(responseMessage.cNumFileV5);
		response_bytebuffer.get(responseMessage.FFU);

		return bRet;
	}

	/**
	 * Same packing and unpacking as doTransaction, plus a timeout and an additional-info exchange.
	 * additionalInfo and receivedAdditionalInfoBufferLength must be non-null, or
	 * IllegalArgumentException is thrown before any work is done; additionalInfoBuffer is passed
	 * through as given.
	 */
	@Override
	public boolean doTransactionEx(TransactionIn requestMessage, TransactionOut responseMessage,
								   int iTimeoutMs, byte[] additionalInfoBuffer,
								   long additionalInfoBufferLength,
								   byte[] additionalInfo,
								   long[] receivedAdditionalInfoBufferLength) {
		PclLog.d(TAG, "Java:doTransactionEx");

		if (additionalInfo == null)
			throw new IllegalArgumentException("outBuffer is null");

		if (receivedAdditionalInfoBufferLength == null)
			throw new IllegalArgumentException("outBufferSize is null");

		byte [] request_buffer = null;
		ByteBuffer request_bytebuffer;

		request_buffer = new byte[requestMessage.getLength()];
		request_bytebuffer = ByteBuffer.wrap(request_buffer);

		request_bytebuffer.put(requestMessage.cAmount);
		request_bytebuffer.put(requestMessage.cCurrencyCode);
		request_bytebuffer.put(requestMessage.cAmount2);
		request_bytebuffer.put(requestMessage.cCurrencyCode2);
		request_bytebuffer.put(requestMessage.cOperation);
		request_bytebuffer.put(requestMessage.cTenderType);
		request_bytebuffer.put(requestMessage.cReaderType);
		request_bytebuffer.put(requestMessage.cCustomerPresent);
		request_bytebuffer.put(requestMessage.cTermNum);
		request_bytebuffer.put(requestMessage.cCashNum);
		request_bytebuffer.put(requestMessage.cTrnsNum);
		request_bytebuffer.put(requestMessage.cPan);
		request_bytebuffer.put(requestMessage.cCryptoVAD);
		request_bytebuffer.put(requestMessage.cDateInitValidite);
		request_bytebuffer.put(requestMessage.cDateFinValidite);
		request_bytebuffer.put(requestMessage.cIso2);
		request_bytebuffer.put(requestMessage.cAutoType);
		request_bytebuffer.put(requestMessage.cNumContexte);
		request_bytebuffer.put(requestMessage.cNumAuto);
		request_bytebuffer.put(requestMessage.cCtrlCheque);
		request_bytebuffer.put(requestMessage.cIdentCheque);
		request_bytebuffer.put(requestMessage.cCmc7);
		request_bytebuffer.put(requestMessage.cUserData1);
		request_bytebuffer.put(requestMessage.cUserData2);
		request_bytebuffer.put(requestMessage.cOption);
		request_bytebuffer.put(requestMessage.cTutorialMode);
		request_bytebuffer.put(requestMessage.cNumTicket);
		request_bytebuffer.put(requestMessage.cNumDossier);
		request_bytebuffer.put(requestMessage.cTypeFacture);
		request_bytebuffer.put(requestMessage.FFU);

		request_bytebuffer.rewind();

		byte [] response_buffer = null;
		ByteBuffer response_bytebuffer;

		response_buffer = new byte[responseMessage.getLength()];
		response_bytebuffer = ByteBuffer.wrap(response_buffer);

		boolean bRet = doTransactionExC(request_buffer, response_buffer, iTimeoutMs, additionalInfoBuffer,
				additionalInfoBufferLength, additionalInfo, receivedAdditionalInfoBufferLength);

		response_bytebuffer.get(responseMessage.cAmount);
		response_bytebuffer.get(responseMessage.cCurrencyCode);
		response_bytebuffer.get(responseMessage.cAmount2);
		response_bytebuffer.get(responseMessage.cCurrencyCode2);
		response_bytebuffer.get(responseMessage.cReponseCode);
		response_bytebuffer.get(responseMessage.cC3Error);
		response_bytebuffer.get(responseMessage.cTicketAvailable);
		response_bytebuffer.get(responseMessage.cPan);
		response_bytebuffer.get(responseMessage.cNumAuto);
		response_bytebuffer.get(responseMessage.cSignatureDemande);
		response_bytebuffer.get(responseMessage.cNumTerm);
		response_bytebuffer.get(responseMessage.cTypeMedia);
		response_bytebuffer.get(responseMessage.cIso2);
		response_bytebuffer.get(responseMessage.cCmc7);
		response_bytebuffer.get(responseMessage.cCardType);
		response_bytebuffer.get(responseMessage.cSSCarte);
		response_bytebuffer.get(responseMessage.cTimeLoc);
		response_bytebuffer.get(responseMessage.cCardEndValidityDate);
		response_bytebuffer.get(responseMessage.cCodeService);
		response_bytebuffer.get(responseMessage.cTypeForcage);
		response_bytebuffer.get(responseMessage.cTenderIdent);
		response_bytebuffer.get(responseMessage.cCertificateVA);
		response_bytebuffer.get(responseMessage.cDateTrns);
		response_bytebuffer.get(responseMessage.cHeureTrns);
		response_bytebuffer.get(responseMessage.cPisteK);
		response_bytebuffer.get(responseMessage.cDepassPuce);
		response_bytebuffer.get(responseMessage.cIncidentCam);
		response_bytebuffer.get(responseMessage.cCondSaisie);
		response_bytebuffer.get(responseMessage.cOptionChoisie);
		response_bytebuffer.get(responseMessage.cOptionLibelle);
		response_bytebuffer.get(responseMessage.cNumContexte);
		response_bytebuffer.get(responseMessage.cCodeRejet);
		response_bytebuffer.get(responseMessage.cCAI_Emetteur);
		response_bytebuffer.get(responseMessage.cCAI_Auto);
		response_bytebuffer.get(responseMessage.cTrnsNum);
		response_bytebuffer.get(responseMessage.cNumFile);
		response_bytebuffer.get(responseMessage.cUserData1);
		response_bytebuffer.get(responseMessage.cUserData2);
		response_bytebuffer.get(responseMessage.cNumDossier);
		response_bytebuffer.get(responseMessage.cTypeFacture);
		response_bytebuffer.get(responseMessage.cAxis);
		response_bytebuffer.get(responseMessage.cNumFileV5);
		response_bytebuffer.get(responseMessage.FFU);

		return bRet;
	}

	@Override
	public boolean doUpdate(byte[] buffer) {
		PclLog.d(TAG, "Java:doUpdate");
		return doUpdateC(buffer);
	}

    @Override
	public boolean resetTerminal(int iPrintTlv) {
        PclLog.d(TAG, "Java:resetTerminal");
        return resetTerminalC(iPrintTlv);
    }

	@Override
	public boolean inputSimul(byte[] response) {
        PclLog.d(TAG, "Java:inputSimul");
		return inputSimulC(response);
	}

	/**
	 * Sends the whole buffer, since its length is passed as the send size; size receives whatever
	 * value the native side writes back.
	 */
	@Override
	public boolean sendMessage(byte[] buffer, int[] size) {
        PclLog.d(TAG, "Java:sendMessage");
		return sendMessageC(buffer, buffer.length, size);
	}

	/**
	 * Fills buffer from the native side, then logs size[0] and the first three bytes. The log line
	 * is built in every case, so buffer must hold at least three bytes or it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public boolean receiveMessage(byte[] buffer, int[] size) {
        PclLog.d(TAG, "Java:receiveMessage");

        boolean bRet = receiveMessageC(buffer, buffer.length, size);
        PclLog.d(TAG, String.format("Java:receiveMessage Len=%d Msg=%02x%02x%02x", size[0], buffer[0], buffer[1], buffer[2]));

       return bRet;
	}

	@Override
	public boolean flushMessages() {
		PclLog.d(TAG, "Java:flushMessages");
		return flushMessagesC();
	}

	@Override
	public boolean launchM2OSShortcut(byte[] response) {
		PclLog.d(TAG, "launchM2OSShortcut");
		return launchM2OSShortcutC(response);
	}

	/**
	 * Carries the signature area and timeout from getSignatureCapture to the MSG_SIGN handler as a
	 * single Message.obj.
	 */
	class SignObject {
		private int x_pos;
		private int y_pos;
		private int width;
		private int height;
		private int timeout;

		public SignObject(int x_pos, int y_pos, int width, int height, int timeout) {
			this.setXpos(x_pos);
			this.setYpos(y_pos);
			this.setWidth(width);
			this.setHeight(height);
			this.setTimeout(timeout);
		}

		public int getXpos() {
			return x_pos;
		}

		public void setXpos(int x_pos) {
			this.x_pos = x_pos;
		}

		public int getYpos() {
			return y_pos;
		}

		public void setYpos(int y_pos) {
			this.y_pos = y_pos;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
	}

	/**
	 * Carries the raw text bytes and formatting bytes from shouldPrintText to the MSG_PRINT_TEXT
	 * handler; the text array is kept as given, not copied.
	 */
	class TextObject {
		private byte[] text;
		private byte font;
		private byte justification;
		private byte mode;
		private byte bold;
		private byte charset;

		public TextObject(byte[] text, byte font, byte justification, byte mode,
						  byte bold, byte charset) {
			this.setText(text);
			this.setFont(font);
			this.setJustification(justification);
			this.setMode(mode);
			this.setBold(bold);
			this.setCharset(charset);
		}

		public byte[] getText() {
			return text;
		}

		public void setText(byte[] text) {
			this.text = text;
		}

		public byte getFont() {
			return font;
		}

		public void setFont(byte font) {
			this.font = font;
		}

		public byte getJustification() {
			return justification;
		}

		public void setJustification(byte justification) {
			this.justification = justification;
		}

		public byte getMode() {
			return mode;
		}

		public void setMode(byte mode) {
			this.mode = mode;
		}

		public byte getBold() {
			return bold;
		}

		public void setBold(byte bold) {
			this.bold = bold;
		}

		public byte getCharset() {
			return charset;
		}

		public void setCharset(byte charset) {
			this.charset = charset;
		}
	}

    // battery information
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        // Runs on each ACTION_BATTERY_CHANGED broadcast and overwrites every cached battery field;
        // an extra missing from the intent becomes 0.
        @Override
        public void onReceive(Context context, Intent intent) {
 
            mBatteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			mBatteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
 			mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			mBatteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        }
    };

	/**
	 * Records an explicit result from the client, but only while a capture is pending. It stops
	 * the timeout timer, ends the wait and clears any bitmap, so getSignatureCaptureResult returns
	 * result and getSignatureCaptureBitmap returns null. When no capture is pending it only logs.
	 */
	@Override
	public void setSignatureCaptureResult(int result) {
        PclLog.d(TAG, String.format("setSignatureCaptureResult %d", result));

        synchronized (mWaitingForSignatureLock) {
            if (mWaitingForSignature)
            {
				timeoutCheck.cancel();

                mWaitingForSignature = false;
                mSignatureCaptureResult = result;
                mSignatureCaptureBitmap = null;
            }
        }
	}

	/**
	 * Ends a pending capture with the drawn image. A non-null bitmap sets result 0 and keeps the
	 * image for getSignatureCaptureBitmap; a null one sets result 1. The call is ignored when no
	 * capture is pending or the timeout has already fired.
	 */
	@Override
	public void submitSignatureWithImage(Bitmap mBitmap) {
		PclLog.d(TAG, "submitSignatureWithImage");

		synchronized (mWaitingForSignatureLock) {
            if (mWaitingForSignature)
            {
				timeoutCheck.cancel();
                mWaitingForSignature = false;

				if (mBitmap != null)
				{
					PclLog.d(TAG, "submitSignatureWithImage bmp!=null");
					mSignatureCaptureResult = 0;
					mSignatureCaptureBitmap = mBitmap;
				}
				else
				{
					PclLog.d(TAG, "submitSignatureWithImage bmp==null");
					mSignatureCaptureResult = 1;
					mSignatureCaptureBitmap = null;
				}
            }
        }
	}

	/**
	 * The inactivity value goes unchanged to the native open call.
	 */
	@Override
	public boolean openBarcodeWithInactivityTo(int barcodeOpenInactivityTo, byte[] status) {
		PclLog.d(TAG, "Java:openBarcode");
		return openBarcodeC(barcodeOpenInactivityTo, status);

	}

	/**
	 * Uses DEFAULT_BARCODE_INACTIVITY_TO, that is 60000.
	 */
	@Override
	public boolean openBarcode(byte[] status) {
		return openBarcodeWithInactivityTo(DEFAULT_BARCODE_INACTIVITY_TO, status);
	}

	@Override
	public boolean closeBarcode(byte[] status) {
		PclLog.d(TAG, "Java:closeBarcode");
		return closeBarcodeC(status);
	}

	@Override
	public int addDynamicBridge(int useUsb, int bHWKeypad) {
		PclLog.d(TAG, "Java:addDynamicBridge");
		return AddDynamicBridge(useUsb, bHWKeypad);
	}

	/**
	 * Stores cb as the only callback, replacing any earlier one. A null argument is ignored, so
	 * this method cannot clear the slot.
	 */
	@Override
    public void registerCallback(IPclServiceCallback cb)
	{
		if(cb != null)
	    {
			PclLog.d(TAG, "Java:registerCallback");
			mCallbacks = cb;
	    }
	}

	/**
	 * Clears the slot for any non-null argument, without checking that cb is the callback that was
	 * registered.
	 */
	@Override
    public void unregisterCallback(IPclServiceCallback cb)
	{
		if(cb != null)
	    {
			PclLog.d(TAG, "Java:unregisterCallback");
			mCallbacks = null;
	    }
	}

	/**
	 * Lets the native side fill fullSerialNumber, then logs it decoded with the platform default
	 * charset.
	 */
	@Override
	public boolean getFullSerialNumber(byte[] fullSerialNumber) {
		PclLog.d(TAG, "Java:getFullSerialNumber");

		boolean bRet = getFullSerialNumberC(fullSerialNumber);

		PclLog.d(TAG, String.format("getFullSerialNumber returns %s. fullSerialNumber=%s", (bRet)?"true":"false", new String(fullSerialNumber)));
		return bRet;
	}

	@Override
	public int addDynamicBridgeLocal(int useUsb, int bHWKeypad) {
		PclLog.d(TAG, "Java:addDynamicBridgeLocal");
		return AddDynamicBridgeLocal(useUsb, bHWKeypad);
	}

	@Override
	public boolean bcrStartScan(byte[] status) {
		return bcrStartScanC(status);
	}

	@Override
	public boolean bcrStopScan(byte[] status) {
		return bcrStopScanC(status);
	}

	@Override
	public boolean bcrSetReaderMode(int mode, byte[] status) {
		return bcrSetReaderModeC(mode, status);
	}

	@Override
	public boolean bcrSetGoodScanBeep(int mode, byte[] status) {
		return bcrSetGoodScanBeepC(mode, status);
	}

	@Override
	public boolean bcrEnableTrigger(int mode, byte[] status) {
		return bcrEnableTriggerC(mode, status);
	}

	@Override
	public boolean bcrSetImagerMode(int mode, byte[] status) {
		return bcrSetImagerModeC(mode, status);
	}

	@Override
	public boolean bcrSetBeep(int type, int loudness, byte[] status) {
		return bcrSetBeepC(type, loudness, status);
	}

	@Override
	public boolean bcrSetLightingMode(int mode, byte[] status) {
		return bcrSetLightingModeC(mode, status);
	}

	@Override
	public boolean bcrSoftReset(byte[] status) {
		return bcrSoftResetC(status);
	}

	/**
	 * Returns false when count is 0 or less. If any of the first count codes is the
	 * all-symbologies value, it instead sends every Symbologies constant whose code is positive
	 * and which is declared before ICBarCode_MaxIndex. Otherwise the given codes go through
	 * unchanged.
	 */
	@Override
	public boolean bcrEnableSymbologies(int[] symbologies, int count, byte[] status) {
		if (count <= 0) return false;

		for(int i=0;i<count;i++)
		{
			if (symbologies[i] == Symbologies.ICBarCode_AllSymbologies.toInt())
			{
				// Sized by supportedSymbologiesCount(); the filter below must not yield more
				// entries than that, or temp_list throws ArrayIndexOutOfBoundsException.
				int[] temp_list = new int[Symbologies.supportedSymbologiesCount()];
				int temp_count = 0;

				for(Symbologies temp : Symbologies.values())
				{
					// compareTo on an enum compares declaration order, so this keeps constants
					// declared before ICBarCode_MaxIndex.
					if (temp.toInt() > 0 && temp.compareTo(Symbologies.ICBarCode_MaxIndex) < 0)
					{
						temp_list[temp_count++] = temp.toInt();
					}
				}

				return bcrEnableSymbologiesC(temp_list, temp_count, status);
			}
		}

		return bcrEnableSymbologiesC(symbologies, count, status);
	}

	@Override
	public boolean bcrDisableSymbologies(int[] symbologies, int count, byte[] status) {
		return bcrDisableSymbologiesC(symbologies, count, status);
	}

	/**
	 * Turns a numeric type code into the name of the matching Symbologies constant. Codes with no
	 * case, such as 14, 18 or 75, give the text of ICBarCode_Unknown.
	 */
	@Override
	public String bcrSymbologyToText(int typeCode) {
		switch (typeCode)
		{
			case 1: return Symbologies.ICBarCode_EAN13.toString();
			case 2: return Symbologies.ICBarCode_EAN8.toString();
			case 3: return Symbologies.ICBarCode_UPCA.toString();
			case 4: return Symbologies.ICBarCode_UPCE.toString();

			case 5: return Symbologies.ICBarCode_EAN13_2.toString();
			case 6: return Symbologies.ICBarCode_EAN8_2.toString();
			case 7: return Symbologies.ICBarCode_UPCA_2.toString();
			case 8: return Symbologies.ICBarCode_UPCE_2.toString();

			case 9: return Symbologies.ICBarCode_EAN13_5.toString();
			case 10: return Symbologies.ICBarCode_EAN8_5.toString();
			case 11: return Symbologies.ICBarCode_UPCA_5.toString();
			case 12: return Symbologies.ICBarCode_UPCE_5.toString();
			case 13: return Symbologies.ICBarCode_Code39.toString();
			case 15: return Symbologies.ICBarCode_Interleaved2of5.toString();
			case 16: return Symbologies.ICBarCode_Standard2of5.toString();
			case 17: return Symbologies.ICBarCode_Matrix2of5.toString();
			case 19: return Symbologies.ICBarCode_CodaBar.toString();
			case 21: return Symbologies.ICBarCode_MSI.toString();
			case 22: return Symbologies.ICBarCode_Plessey.toString();
			case 23: return Symbologies.ICBarCode_Code128.toString();
			case 25: return Symbologies.ICBarCode_93.toString();
			case 26: return Symbologies.ICBarCode_11.toString();
			case 27: return Symbologies.ICBarCode_Telepen.toString();
			case 29: return Symbologies.ICBarCode_Code39_ItalianCPI.toString();
			case 30: return Symbologies.ICBarCode_CodaBlockA.toString();
			case 31: return Symbologies.ICBarCode_CodaBlockF.toString();
			case 33: return Symbologies.ICBarCode_PDF417.toString();
			case 34: return Symbologies.ICBarCode_GS1_128.toString();
			case 35: return Symbologies.ICBarCode_ISBT128.toString();
			case 36: return Symbologies.ICBarCode_MicroPDF.toString();
			case 37: return Symbologies.ICBarCode_GS1_DataBarOmni.toString();
			case 38: return Symbologies.ICBarCode_GS1_DataBarLimited.toString();
			case 39: return Symbologies.ICBarCode_GS1_DataBarExpanded.toString();
			case 40: return Symbologies.ICBarCode_DataMatrix.toString();
			case 41: return Symbologies.ICBarCode_QRCode.toString();
			case 42: return Symbologies.ICBarCode_Maxicode.toString();
			case 74: return Symbologies.ICBarCode_Aztec.toString();
		}

		return Symbologies.ICBarCode_Unknown.toString();
	}

	/**
	 * Passes buffer.length as the capacity the native side may fill; bcrGetSettingsVersion does
	 * the same.
	 */
	@Override
	public boolean bcrGetFirmwareVersion(byte[] buffer) {
		return getFirmwareVersionC(buffer, buffer.length);
	}

	@Override
	public boolean bcrSetNonVolatileMode(int mode, byte[] status) {
		return bcrSetNonVolatileModeC(mode, status);
	}

	@Override
	public boolean bcrSetSettingsVersion(byte[] version, byte[] status) {
		return bcrSetSettingsVersionC(version, status);
	}

	@Override
	public boolean bcrGetSettingsVersion(byte[] buffer) {
		return bcrGetSettingsVersionC(buffer, buffer.length);
	}

	/**
	 * Reads TMS parameters into StringBuffers filled by the native side, then copies them into
	 * element 0 of the one-slot output arrays. Any null argument returns false without a native
	 * call, and the outputs are written only when the native call succeeds.
	 */
	@Override
	public boolean tmsReadParam(String[] profilename, String[] startdate, String[] enddate,
								String[] ssl_profiles, String[] current_ssl_profile, byte[] status) {
		if (profilename == null || startdate == null || enddate == null)
			return false;

		if (ssl_profiles == null || current_ssl_profile == null || status == null)
			return false;

		StringBuffer string_profilename = new StringBuffer("");
		StringBuffer string_startdate = new StringBuffer("");
		StringBuffer string_enddate= new StringBuffer("");
		// One empty StringBuffer per slot of ssl_profiles, in the same order.
		StringBuffer[] string_ssl_profiles = new StringBuffer[ssl_profiles.length];
		StringBuffer string_current_ssl_profile = new StringBuffer("");

		for(int i=0;i<ssl_profiles.length;i++)
		{
			string_ssl_profiles[i] = new StringBuffer("");
		}

		boolean bRet = readTmsParamC(string_profilename, string_startdate, string_enddate,
				string_ssl_profiles, string_current_ssl_profile, status);
		if (bRet)
		{
			profilename[0] = string_profilename.toString();
			startdate[0] = string_startdate.toString();
			enddate[0] = string_enddate.toString();

			for(int i=0;i<ssl_profiles.length;i++)
			{
				// Slots the native side left empty keep whatever the caller had stored in
				// ssl_profiles; they are not set to an empty string.
				if (string_ssl_profiles[i].length() != 0)
				{
					PclLog.d(TAG, String.format("ssl_profiles %s", string_ssl_profiles[i].toString()));

					ssl_profiles[i] = string_ssl_profiles[i].toString();
				}
			}

			PclLog.d(TAG, String.format("current_ssl_profiles %s", string_current_ssl_profile.toString()));

			current_ssl_profile[0] = string_current_ssl_profile.toString();
		}

		return bRet;
	}

    @Override
    public boolean tmsWriteParam(String profilename, String proxyaddress, String startdate, String enddate, byte[] status) {
        return writeTmsParamC(profilename, proxyaddress, startdate, enddate, status);
    }

    /**
     * Has the native side write the component list into the private file Running.lst, reads the
     * whole file as text, finds the marker "813700" and copies the 4 characters after it into
     * value. It returns false if the list call fails, the file cannot be read, or the marker is
     * missing. Example: for content "..813700ABCD..", the marker is at index 2, so characters 8 to
     * 11, "ABCD", are copied.
     */
    @Override
    public boolean getSPMCIVersion(byte[] value) {
        boolean bRet = false;

        String list_name = "Running.lst";
        // getTerminalComponents first recreates Running.lst empty, so its content comes only from
        // this native call.
        bRet = getTerminalComponents(list_name);
        if (bRet)
        {
            File mFile = new File(getFileStreamPath(list_name).getAbsolutePath());
            char[] char_buffer = null;
            // Sized by the file's length in bytes; one read call fills what it can, and chars it
            // does not fill stay 0.
            char_buffer = new char[(int) mFile.length()];
            FileInputStream in;

            try {
                in = openFileInput(list_name);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            if (in != null) {
                InputStreamReader tmp = new InputStreamReader(in);
                try {
                    tmp.read(char_buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                try {
                    tmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String file_content = new String(char_buffer);
                final String spm_pattern_hex = "813700";
                final int spm_version_length = 4;
                int spm_pos = file_content.indexOf(spm_pattern_hex);
                if (spm_pos != -1) {
                    PclLog.d(TAG, String.format("SPMCI pos=%d", spm_pos));
                    // At least 4 characters must follow the marker, or substring throws
                    // StringIndexOutOfBoundsException; value needs at least 4 bytes for the copy,
                    // which uses the platform default charset.
                    String spmci = file_content.substring(spm_pos + spm_pattern_hex.length(),
                            spm_pos + spm_pattern_hex.length() + spm_version_length);
                    PclLog.d(TAG, spmci);
                    System.arraycopy(spmci.getBytes(), 0, value, 0, spm_version_length);
                    return true;
                }
            }
        }

        return false;
    }

	@Override
	public boolean setBacklightLock(int iBacklightLockDefaultState, byte[] status) {
		return setBacklightLockC(iBacklightLockDefaultState, status);
	}

	@Override
	public String getAddonVersion(){
		return ADDON_VERSION;
	}

    @Override
    public boolean getBatteryLevel(int[] c1){

        return getBatteryLevelC(c1);
    }

	/**
	 * Sets the Java-side flag that PclLog and isDebugLogEnabled read, and passes the same setting
	 * to the native library.
	 */
	@Override
	public void enableDebugLog(boolean enable)
	{
		mLogEnabled = enable;
		enableLogC(mLogEnabled);
    }

	@Override
	public boolean isDebugLogEnabled()
	{
		return mLogEnabled;
	}

    /**
     * Reads a 17-character Bluetooth address from a file owned by another installed package. If
     * Bluetooth is on and a bonded device has exactly that address (String.equals is
     * case-sensitive), it returns "name address". It returns null when the package or file is
     * missing, the read fails, fewer than 17 characters are read, or no device matches.
     */
    private String getBluetoothInfo()
    {
        FileInputStream in;

		try {
			Context otherContext = mContext.createPackageContext("com.alnolix.btpairing", 0);
			in = otherContext.openFileInput("pairing_addr.txt");
		} catch (FileNotFoundException e) {
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

		if (in != null)
		{
			char[] char_buffer = null;
			char_buffer = new char[17]; // = 00:11:22:33:44:55
			InputStreamReader tmp=new InputStreamReader(in);

			int iLen = 0;
			try {
				iLen = tmp.read(char_buffer);
				tmp.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			if (iLen == 17) {

				String strBtAddress = new String(char_buffer);

				PclLog.d(TAG, String.format("strBtAddress=%s", strBtAddress));

				if (mBtAdapter.isEnabled()) {
					Set<BluetoothDevice> pairedDevices = mBtAdapter
							.getBondedDevices();
					// If there are paired devices
					if (pairedDevices.size() > 0) {
						// Loop through paired devices
						for (BluetoothDevice device : pairedDevices) {
							PclLog.d(TAG, String.format("device=%s", device.getAddress()));

							if (device.getAddress().equals(strBtAddress)) {
								return String.format("%s %s", device.getName(), strBtAddress);
							}
						}
					}
				}
			}
		}

		return null;
    }


    /**
     * Broadcasts the CONNECTED state; setPackage limits delivery to receivers in this app's own
     * package, and notifyDisconnection does the same for DISCONNECTED.
     */
    public void notifyConnection() {
        // Broadcast the connection state
        Intent intent = new Intent();
        intent.setAction("com.alnolix.pclservice.intent.action.STATE_CHANGED");
        intent.putExtra("state", "CONNECTED");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    public void notifyDisconnection() {
        // Broadcast the connection state
        Intent intent = new Intent();
        intent.setAction("com.alnolix.pclservice.intent.action.STATE_CHANGED");
        intent.putExtra("state", "DISCONNECTED");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the ANDROID_ID cached in onCreate, not a hardware serial number.
     */
    public String getSerialNumber() { // SERIAL NUMBER
    	PclLog.d(TAG, String.format("getSerialNumber: %s", mstrAndroidId));
		return mstrAndroidId;
    }

    /**
     * Copies the cached battery values into a new 7-element array: 0 health, 1 level, 2 plugged, 3
     * scale, 4 status, 5 temperature, 6 voltage, as of the latest battery broadcast.
     */
    public int[] getBatteryInfo() { // BATTERY INFORMATION
        int[] bat_information = new int[7];
		bat_information[0] = mBatteryHealth;
		bat_information[1] = mBatteryLevel;
		bat_information[2] = mBatteryPlugged;
		bat_information[3] = mBatteryScale;
		bat_information[4] = mBatteryStatus;
		bat_information[5] = mBatteryTemperature;
		bat_information[6] = mBatteryVoltage;

		return bat_information;
    }

	/**
	 * Blocks the calling thread, polling every 100 ms, until the result leaves the pending value
	 * 0xFF, then returns 0 or 1. It holds no lock while polling; an interrupt is only printed and
	 * polling goes on.
	 */
	public int getSignatureCaptureResult() {
		PclLog.d(TAG, "getSignatureCaptureResult");

		while(mSignatureCaptureResult == 0xFF)
		{
			try {
				Thread.sleep(100, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		PclLog.d(TAG, String.format("getSignatureCaptureResult returns %d", mSignatureCaptureResult));

		return mSignatureCaptureResult;
	}

	/**
	 * Returns the captured signature as a 1-bit BMP byte array, or null when no image was
	 * submitted, or when the capture failed or timed out.
	 */
	public byte[] getSignatureCaptureBitmap() {
		PclLog.d(TAG, "getSignatureCaptureBitmap");

		if (mSignatureCaptureBitmap != null) {
			return convertBitmapToByteArray(mSignatureCaptureBitmap);
		}

		return null;
	}

	/**
	 * Starts a signature capture and returns 0 if the client callback was called, or 1 if not. The
	 * signature itself arrives later, through getSignatureCaptureResult and
	 * getSignatureCaptureBitmap. Width and height are clamped to the display, the pending state is
	 * reset, a Timer starts checking for timeout, and the MSG_SIGN request is posted and waited on
	 * for up to 5000 ms plus timeout.
	 */
	public int getSignatureCapture(int x_pos, int y_pos, int width, int height, int timeout) {
		PclLog.d(TAG, "getSignatureCapture");

		int iScreenWidth, iScreenHeight, iResult = 0;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mWindowMgr.getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Clamped to the default display: for example, width 2000 on a 1080-pixel-wide screen
		// becomes 1080, while 600 stays 600. x_pos and y_pos are passed on as given.
		if (width < mDisplayMetrics.widthPixels)
			iScreenWidth = width;
		else
			iScreenWidth = mDisplayMetrics.widthPixels;

		if (height < mDisplayMetrics.heightPixels)
			iScreenHeight = height;
		else
			iScreenHeight = mDisplayMetrics.heightPixels;

		// Reset before the request is posted, so a result left from an earlier capture cannot be
		// read; 0xFF is the pending value that getSignatureCaptureResult polls on.
		mSignatureCaptureResult = 0xFF;
		mSignatureCaptureBitmap = null;
		mStartTime = SystemClock.uptimeMillis();	// Set start time of signature capture
		mTimeout = timeout;	// Set timeout parameter
		mWaitingForSignature = true;	// Set waiting for signature to true as we are by definition waiting

		// Create timer for checking for timeout
		timeoutCheck = new Timer();
		// The first check runs after 1 s and then every 100 ms, until checkSignatureTimeout or a
		// submitted result cancels the timer. Each capture creates a new Timer and stores it in
		// the static field those paths cancel.
		timeoutCheck.schedule(new TimerTask() {
			@Override
			public void run() {
				checkSignatureTimeout();
			}
		}, 1000, 100);

		synchronized (mHandlerSync)
		{
			// -1 means "no answer yet". For MSG_SIGN the handler always writes 0 or 1, so the loop
			// ends once the handler has run.
			mHandlerResult = -1;
			if (mHandler.sendMessage(mHandler.obtainMessage(MSG_SIGN, new SignObject(x_pos, y_pos, iScreenWidth, iScreenHeight, timeout))) == true)
			{
				PclLog.d(TAG, String.format("getSignatureCapture Waiting result"));
				while(mHandlerResult == -1)
				{
					try {
						// Waits up to 5000 ms beyond the capture timeout; if no notify arrives in
						// time, the field is still -1 and the call reports 1. Example: a timeout
						// of 30000 gives a 35000 ms limit.
						mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS + timeout);
						iResult = mHandlerResult;
						if (iResult == -1) {
							iResult = 1;
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						iResult = 1;
						break;
					}
				}
				PclLog.d(TAG, String.format("getSignatureCapture result=%d", iResult));
			}
			else
			{
				iResult = 1;
			}
		}
		return iResult;
	}

	// Checks timeout while waiting for signature
	protected void checkSignatureTimeout() {
		// Called on the Timer thread every 100 ms. Once more than mTimeout ms have passed since
		// mStartTime, it ends a pending capture once: it clears the wait flag, calls
		// signatureTimeoutExceeded if a client is registered, sets result 1 with no bitmap and
		// cancels the timer. The callback runs on the Timer thread with mWaitingForSignatureLock
		// held. Example: a capture started at uptime 100000 with timeout 30000 expires at the
		// check at 130100, but not at 130000.
		if ((SystemClock.uptimeMillis() - mStartTime) > mTimeout)
		{
			PclLog.d(TAG, "Timeout expired!");

			// Notify client about timeout exceeded once per transaction!
			synchronized (mWaitingForSignatureLock) {
				if (mWaitingForSignature)
				{
					// Send Timeout notification to client
					mWaitingForSignature = false;
					if (mCallbacks != null)
					{
						mCallbacks.signatureTimeoutExceeded();
					}

					// Set internal results to 'failed'
					mSignatureCaptureResult = 1;
					mSignatureCaptureBitmap = null;
					timeoutCheck.cancel();		// Stop the timer
				}
			}
		}
	}

	/**
	 * Asks the client, through mHandler, to feed the given number of rows, and waits up to 5000
	 * ms. It returns 0 when a callback was registered and called, and 1 when none was registered,
	 * on timeout or on interrupt. shouldCutPaper, shouldPrintText, shouldPrintImage and
	 * shouldAddSignature follow the same pattern.
	 */
	public int shouldFeedPaper(int rows) {
		PclLog.d(TAG, String.format("shouldFeedPaper %d", rows));

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			// Set to the failure value first, so a wait that ends by timeout without a notify
			// reads 1.
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_FEED_PAPER, rows, 0));
			PclLog.d(TAG, String.format("shouldFeedPaper Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldFeedPaper returned %d", iResult));
		return iResult;
	}

	/**
	 * Same request-and-wait pattern as shouldFeedPaper, here for a paper cut.
	 */
	public int shouldCutPaper() {
		PclLog.d(TAG, "shouldCutPaper");

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_CUT_PAPER));
			PclLog.d(TAG, String.format("shouldCutPaper Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldCutPaper returned %d", iResult));
		return iResult;
	}

    /**
     * Wraps the raw text and formatting bytes in a TextObject for the handler, which decodes mode
     * into size multipliers and underline and picks a text encoding from the charset byte. The
     * result is returned as in shouldFeedPaper.
     */
    public int shouldPrintText(byte[] buffer, byte font, byte justification,
                               byte mode, byte bold, byte _charset_) {
        PclLog.d(TAG, String.format("shouldPrintText charset=%d", _charset_));

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PRINT_TEXT, new TextObject(buffer, font, justification, mode, bold, _charset_)));
			PclLog.d(TAG, String.format("shouldPrintText Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldPrintText returned %d", iResult));
		return iResult;
	}

	/**
	 * Unpacks a 1-bit-per-pixel image into an ALPHA_8 Bitmap and hands it, with the justification,
	 * to the client through the handler; the result is returned as in shouldFeedPaper.
	 */
	public int shouldPrintImage(int width, int height, byte[] buffer, byte justification) {
		PclLog.d(TAG, String.format("shouldPrintImage"));

		// Expand 1-bit pixels into 8-bit alpha values
		byte[] imgByteArray = new byte[buffer.length * 8];
		// One output byte per input bit, most significant bit first: a set bit becomes 0xFF and a
		// clear bit 0. Example: buffer[0] = 0xA0 gives FF 00 FF 00 00 00 00 00.
		for (int i=0; i<imgByteArray.length; i++) {
			imgByteArray[i] = (byte) (((buffer[i/8] & (0x80 >> (i%8))) == 0) ? 0 : 0xff);
		}

		// copyPixelsFromBuffer throws if the array is smaller than the bitmap's pixel data, so
		// buffer must be large enough for width by height pixels.
		Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		source.copyPixelsFromBuffer(ByteBuffer.wrap(imgByteArray));

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PRINT_IMAGE, justification, 0, source));
			PclLog.d(TAG, String.format("shouldPrintImage Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldPrintImage returned %d", iResult));
		return iResult;
	}

	/**
	 * Same request-and-wait pattern; the handler calls the client's shouldAddSignature.
	 */
	public int shouldAddSignature() {
		PclLog.d(TAG, "shouldAddSignature");

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_SIGNATURE));
			PclLog.d(TAG, String.format("shouldAddSignature Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldAddSignature returned %d", iResult));
		return iResult;
	}

	/**
	 * Passes the receipt type byte. Here the result is the value the client's shouldStartReceipt
	 * returns, not the fixed 0 the paper and print requests give.
	 */
	public int shouldStartReceipt(byte type) {
		PclLog.d(TAG, String.format("shouldStartReceipt %d", type));

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECEIPT, type, 0));
			PclLog.d(TAG, String.format("shouldStartReceipt Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldStartReceipt returned %d", iResult));
		return iResult;
	}

	/**
	 * Like shouldStartReceipt, it returns the client's own shouldEndReceipt value when a callback
	 * is registered.
	 */
	public int shouldEndReceipt() {
		PclLog.d(TAG, "shouldEndReceipt");

		int iResult = 1;
		synchronized (mHandlerSync)
		{
			mHandlerResult = 1;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_END_RECEIPT));
			PclLog.d(TAG, String.format("shouldEndReceipt Waiting result"));
			try {
				mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
				iResult = mHandlerResult;
			} catch (InterruptedException e) {
				e.printStackTrace();
				iResult = 1;
			}
		}
		PclLog.d(TAG, String.format("shouldEndReceipt returned %d", iResult));
		return iResult;
	}

    /**
     * Broadcasts the scanned data to this app's package as a raw byte[] extra, with no symbology
     * extra.
     */
    public void barcodeEvent(byte[] message) {
		PclLog.d(TAG, String.format("barcodeEvent %s", new String(message)));

		Intent intent = new Intent();
		intent.putExtra(EXTRA_BARCODE, message);
		intent.setAction(ACTION_BARCODE_EVENT);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
    }

	/**
	 * Maps a reader identifier string to a Symbologies code by exact match; null or any unlisted
	 * string gives the ICBarCode_Unknown code. For example, "B3" gives the Code128 code, while
	 * "b3" gives Unknown because equals is case-sensitive.
	 */
	private int UDSIToSymbology(String udId)
	{
		if (udId != null)
		{
			if (udId.equals("F"))
			{
				return Symbologies.ICBarCode_EAN13.toInt();
			}
			else if (udId.equals("FF"))
			{
				return Symbologies.ICBarCode_EAN8.toInt();
			}
			else if (udId.equals("A0"))
			{
				return Symbologies.ICBarCode_UPCA.toInt();
			}
			else if (udId.equals("E0"))
			{
				return Symbologies.ICBarCode_UPCE.toInt();
			}
			else if (udId.equals("B1"))
			{
				return Symbologies.ICBarCode_Code39.toInt();
			}
			else if (udId.equals("B2"))
			{
				return Symbologies.ICBarCode_Interleaved2of5.toInt();
			}
			else if (udId.equals("B5"))
			{
				return Symbologies.ICBarCode_Standard2of5.toInt();
			}
			else if (udId.equals("B4"))
			{
				return Symbologies.ICBarCode_Matrix2of5.toInt();
			}
			else if (udId.equals("B7"))
			{
				return Symbologies.ICBarCode_CodaBar.toInt();
			}
			else if (udId.equals("B8"))
			{
				return Symbologies.ICBarCode_MSI.toInt();
			}
			else if (udId.equals("C2"))
			{
				return Symbologies.ICBarCode_Plessey.toInt();
			}
			else if (udId.equals("B3"))
			{
				return Symbologies.ICBarCode_Code128.toInt();
			}
			else if (udId.equals("B6"))
			{
				return Symbologies.ICBarCode_93.toInt();
			}
			else if (udId.equals("C1"))
			{
				return Symbologies.ICBarCode_11.toInt();
			}
			else if (udId.equals("C6"))
			{
				return Symbologies.ICBarCode_Telepen.toInt();
			}
			else if (udId.equals("K0"))
			{
				return Symbologies.ICBarCode_CodaBlockA.toInt();
			}
			else if (udId.equals("K1"))
			{
				return Symbologies.ICBarCode_CodaBlockF.toInt();
			}
			else if (udId.equals("C7"))
			{
				return Symbologies.ICBarCode_PDF417.toInt();
			}
			else if (udId.equals("C8"))
			{
				return Symbologies.ICBarCode_MicroPDF.toInt();
			}
			else if (udId.equals("D3"))
			{
				return Symbologies.ICBarCode_Aztec.toInt();
			}
			else if (udId.equals("C9"))
			{
				return Symbologies.ICBarCode_GS1_128.toInt();
			}
			else if (udId.equals("C5"))
			{
				return Symbologies.ICBarCode_GS1_DataBarExpanded.toInt();
			}
			else if (udId.equals("C4"))
			{
				return Symbologies.ICBarCode_GS1_DataBarLimited.toInt();
			}
			else if (udId.equals("C3"))
			{
				return Symbologies.ICBarCode_GS1_DataBarOmni.toInt();
			}
			else if (udId.equals("D0"))
			{
				return Symbologies.ICBarCode_DataMatrix.toInt();
			}
			else if (udId.equals("D1"))
			{
				return Symbologies.ICBarCode_QRCode.toInt();
			}
			else if (udId.equals("D2"))
			{
				return Symbologies.ICBarCode_Maxicode.toInt();
			}
		}

		return Symbologies.ICBarCode_Unknown.toInt();
	}

    /**
     * Like barcodeEvent, but also decodes the symbology bytes with the platform default charset,
     * maps them through UDSIToSymbology and adds the resulting int code as a second extra.
     */
    public void barcodeEventExt(byte[] message, byte[] symbology) {

		String symbology_parameter = new String(symbology);

		PclLog.d(TAG, String.format("barcodeEventExt %s %s", new String(message), symbology_parameter));
		int symbology_code = UDSIToSymbology(symbology_parameter);

		Intent intent = new Intent();
		intent.putExtra(EXTRA_BARCODE, message);
		intent.putExtra(EXTRA_BARCODE_SYMBOLOGY, symbology_code);
		intent.setAction(ACTION_BARCODE_EVENT);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
    }

    /**
     * Tells this app's receivers that the barcode reader was closed; the broadcast has no extras.
     */
    public void barcodeEventClose()
    {
		PclLog.d(TAG, String.format("barcodeEventClose"));
		Intent intent = new Intent();
		intent.setAction(ACTION_BARCODE_CLOSED);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
    }

    /**
     * Returns 7 bytes: byte 0 is 1 when the chosen link is connected, and bytes 1–6 hold the
     * adapter's MAC address. Type 0 checks Wi-Fi, type 1 mobile data (with no address), type 3
     * Bluetooth; any other type leaves all 7 bytes 0.
     */
    public byte[] getConnectionStatus(int network_type) { // connection state followed by a 6-byte MAC address >>>>> 7 bytes
    	byte[] mConnectionStatus = new byte[7];

    	for(int i=0;i<7;i++)
    		mConnectionStatus[i] = 0;

    	PclLog.d(TAG, String.format("getConnectionStatus type=%d", network_type));

    	switch(network_type) {
		// Connection state and MAC address are filled separately, so the address is read even when
		// Wi-Fi is not connected.
		case 0: // 0x00 --> Wi-Fi
			NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi == null) {
				PclLog.d(TAG, "getConnectionStatus WIFI is null");
				mConnectionStatus[0] = 0x00;
			} else if (mWifi.isConnected()) {
				// 0x00 = No connect
				// 0x01 = Connect
				PclLog.d(TAG, "getConnectionStatus WIFI CONNECTED");
				mConnectionStatus[0] = 0x01;
			} else {
				PclLog.d(TAG, "getConnectionStatus WIFI NOT CONNECTED");
				mConnectionStatus[0] = 0x00;
			}

			if (mWifiMgr != null) {
				WifiInfo info = mWifiMgr.getConnectionInfo();

				if (info != null) {
					String mac = info.getMacAddress();

					if (mac != null) {
						PclLog.d(TAG, String.format("getConnectionStatus MAC=%s", mac));

						// Each hex digit character becomes its value from 0 to 15; colons stay as
						// they are and are skipped by the step of 3 below.
						byte[] info_buffer = mac.getBytes();

						for (int i=0; i<info_buffer.length; i++) {
							if (info_buffer[i] >= 'a' && info_buffer[i] <= 'f') info_buffer[i] = (byte)(info_buffer[i] - 'a' + 10);
							if (info_buffer[i] >= 'A' && info_buffer[i] <= 'F') info_buffer[i] = (byte)(info_buffer[i] - 'A' + 10);
							if (info_buffer[i] >= '0' && info_buffer[i] <= '9') info_buffer[i] -= (byte)'0';
						}

						// Combines the digit pairs at text positions 0–1, 3–4, up to 15–16, into
						// six bytes, so the string must be at least 17 characters long. Example:
						// "0A:1b:..." gives 0x0A and then 0x1B.
						int i1 = 0;
						for (int i2=1; i2<7; i2++) {
							mConnectionStatus[i2] = (byte)(info_buffer[i1] * 0x10 + info_buffer[i1+1]);
							i1 += 3;
						}
					}
				}
			}
			break;

		case 1: // 0x01 --> GPRS
			NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobile != null) {
				if (mMobile.isConnected()) {
					mConnectionStatus[0] = 0x01;
					PclLog.d(TAG, "getConnectionStatus GPRS CONNECTED");
				} else {
					mConnectionStatus[0] = 0x00;
					PclLog.d(TAG, "getConnectionStatus GPRS NOT CONNECTED");
				}
			} else {
				mConnectionStatus[0] = 0x00;
				PclLog.d(TAG, "getConnectionStatus GPRS NOT CONNECTED");
			}

			PclLog.d(TAG, "getConnectionStatus 4");
			break;

		// Bluetooth is reported as connected without any check; only the address is looked up, and
		// it is packed the same way as the Wi-Fi one.
		case 3: // 0x03 --> BT
			mConnectionStatus[0] = 0x01;

			String bt_adr = mBtAdapter.getAddress();
    		PclLog.d(TAG, String.format("getConnectionStatus BT=%s", bt_adr));

			if (bt_adr != null) {
				byte[] info_buffer = bt_adr.getBytes();

				for (int i=0; i<info_buffer.length; i++) {
					if (info_buffer[i] >= 'a' && info_buffer[i] <= 'f') info_buffer[i] = (byte)(info_buffer[i] - 'a' + 10);
					if (info_buffer[i] >= 'A' && info_buffer[i] <= 'F') info_buffer[i] = (byte)(info_buffer[i] - 'A' + 10);
					if (info_buffer[i] >= '0' && info_buffer[i] <= '9') info_buffer[i] -= (byte)'0';
				}

				int i1 = 0;
				for (int i2=1; i2<7; i2++) {
					mConnectionStatus[i2] = (byte)(info_buffer[i1] * 0x10 + info_buffer[i1+1]);
					i1 += 3;
				}
			}
			break;
		}

    	PclLog.d(TAG, "getConnectionStatus 5");

    	return mConnectionStatus;
    }

    /**
     * Returns a 20-byte array holding the SIM serial bytes, cut to 20 and padded with zeros; all
     * bytes are 0 when no serial is available.
     */
    public byte[] getSimCardNumber() {
		String simCardNumber;
		byte[] simCardNumberByteArray  = new byte[MAX_SIMCARDNUMBER_SIZE];

		for (int i=0; i<MAX_SIMCARDNUMBER_SIZE; i++) {
			simCardNumberByteArray[i] = 0;
		}

        simCardNumber = mTelMgr.getSimSerialNumber();
        if (simCardNumber != null) {
        	PclLog.d(TAG, String.format("getSimCardNumber SIM(%d)=%s", simCardNumber.length(), simCardNumber));
            byte[] array = simCardNumber.getBytes();
            // Example: a 19-character serial fills bytes 0–18 and leaves byte 19 at 0, while a
            // 22-character one is cut to its first 20.
            int iLen = (simCardNumber.length() > MAX_SIMCARDNUMBER_SIZE) ? MAX_SIMCARDNUMBER_SIZE : simCardNumber.length();

			for(int i=0;i<iLen;i++)
			{
				simCardNumberByteArray[i] = array[i];
			}
        } else
        	PclLog.d(TAG, "No SIM card");

		return simCardNumberByteArray;
    }

    /**
     * Builds a 1-bit BMP from a Bitmap. It writes sizes into the shared headbmp template, which is
     * a static array changed in place by each call. Pixels are read bottom row first: 1 for opaque
     * white (getPixel returns -1, that is 0xFFFFFFFF) and 0 otherwise. They are packed 8 per byte,
     * most significant bit first, and each row is padded to a multiple of 4 bytes.
     */
    private byte[] convertBitmapToByteArray(final Bitmap bmpSource){
		int bmp_size;
		int src_image_height = bmpSource.getHeight();
		int src_image_width = bmpSource.getWidth();

		// Row layout: n1 whole bytes (width/8), n2 leftover pixels, n3 bytes counting a partial
		// one, n4 that count rounded up to a multiple of 4, and n5 padding bytes. Example: width
		// 100 gives n1 12, n2 4, n3 13, n4 16, n5 3.
		int n1=src_image_width * 4/32;	// full bytes per line
		int n2=src_image_width%8;
		int n3=n2!=0?n1+1:n1;
		int n4=n3%4!=0?(n3/4+1)*4:n3;
		int n5=n4-n3;	// padding for 32-bit alignment

		// Pixel data size, with 62 added for the header to give the file size; each value is
		// written least significant byte first. Example: width 100 and height 50 give 800 data
		// bytes and a file size of 862.
		bmp_size=(n4)*src_image_height;
		headbmp[2]=(byte) ((bmp_size + 62));
		headbmp[3]=(byte) ((bmp_size + 62 ) >> 8);
		headbmp[4]=(byte) ((bmp_size + 62 ) >> 16);
		headbmp[5]=(byte) ((bmp_size + 62 ) >> 24);
		headbmp[18]=(byte) ((src_image_width));
		headbmp[19]=(byte) ((src_image_width) >> 8);
		headbmp[22]=(byte) ((src_image_height));
		headbmp[23]=(byte) ((src_image_height) >> 8);
		headbmp[34]=(byte) (bmp_size);
		headbmp[35]=(byte) (bmp_size >> 8);
		headbmp[36]=(byte) (bmp_size >> 16);
		headbmp[37]=(byte) (bmp_size >> 24);

		int indice=0;
		byte[] tmp_buffer = new byte[src_image_height*src_image_width];
		// Rows are read from the bottom up, which is the order BMP uses when the height field is
		// positive.
		for(int h=src_image_height-1;h>=0;h--)	{

			for(int w=0;w<src_image_width;w++)
			{
				if(-1 == bmpSource.getPixel(w, h))
				{
					tmp_buffer[indice] = 1;
				}
				else
				{
					tmp_buffer[indice] = 0;
				}

				indice++;

			}
		}

        final int bmpSize=n4*src_image_height;
        byte[] imgByteArray = new byte[62+bmpSize];
        for (int i=0; i<62; i++) {
			imgByteArray[i] = headbmp[i];
        }

        int i1=0;
        int i2=0;
        int mCounter1 = 0;
        int mCounter2 = 0;

        // Each pass packs 8 pixels into one byte. After n1 full bytes of a row it adds the partial
        // byte, if there is one, and the padding bytes, then starts the next row.
        while (i1 < bmpSize)
        {
			imgByteArray[62+i1]= (byte) (tmp_buffer[mCounter2++]<<7);
			imgByteArray[62+i1]|= (byte) (tmp_buffer[mCounter2++]<<6);
			imgByteArray[62+i1]|= (byte) (tmp_buffer[mCounter2++]<<5);
			imgByteArray[62+i1]|= (byte) (tmp_buffer[mCounter2++]<<4);
			imgByteArray[62+i1]|= (byte) (tmp_buffer[mCounter2++]<<3);
			imgByteArray[62+i1]|= (byte) (tmp_buffer[mCounter2++]<<2);
			imgByteArray[62+i1]|= (byte) (tmp_buffer[mCounter2++]<<1);
			imgByteArray[62+i1]|= tmp_buffer[mCounter2++];

            i1++;
            mCounter1++;

            if(mCounter1 == n1)
            {
				if(n2!=0)
				{
					//need an additional byte as we have remainder from the division above
					imgByteArray[62+i1] = 0;
					for(int i=0;i<n2;i++)
					{
						imgByteArray[62+i1] |= (byte) (tmp_buffer[mCounter2++]<<(7-i));
					}
					i1++;
				}

				i2=0;
				while(i2<n5)
				{
					imgByteArray[62+i1++]=0;
					i2++;
				}

                mCounter1=0;
			}
        }
		return imgByteArray;
    }

	// 62-byte monochrome BMP header: file header, info header and 2-color palette
	static byte [] headbmp = { 0x42,0x4D,0x66,0x24,
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x3E,0x00,
		0x00,0x00,0x28,0x00,
		0x00,0x00,(byte)0x90,0x01,
		0x00,0x00,(byte)0xB2,0x00,
		0x00,0x00,0x01,0x00,
		0x01,0x00,0x00,0x00,
		0x00,0x00,0x28,0x24,
		0x00,0x00,(byte)0xC4,0x0E,
		0x00,0x00,(byte)0xC4,0x0E,
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,
		0x00,0x00,(byte)0xFF,(byte)0xFF,
		(byte)0xFF,0x00};


    /**
     * Undoes start() only if it ran: it stops the native service and library, then stops
     * BluetoothService and logs whether that service was running. The battery receiver registered
     * in onCreate is removed in every case.
     */
    @Override
    public void onDestroy() {
 		PclLog.d(TAG, "onDestroy(PclService)");

		if (mServiceStarted)
		{
			mServiceStarted = false;
			stopServiceC();
			StopPCLFromJNI();

			if (stopService(new Intent(this, BluetoothService.class)))
			{
				PclLog.d(TAG, "Stop BluetoothService SUCCESS");
			}
			else
			{
				PclLog.w(TAG, "Stop BluetoothService FAILURE");
			}
		}

		// unRegister for battery information
		unregisterReceiver(batteryInfoReceiver);
        super.onDestroy();
    }

	/**
	 * Logging helpers controlled by mLogEnabled, which comes from the ENABLE_LOG extra or
	 * enableDebugLog; the tag argument is not used.
	 */
	public static class PclLog {
		public static void v(String tag, String msg, Object... args) { if (mLogEnabled && args.length > 0) String.format(msg, args); }
		public static void d(String tag, String msg, Object... args) { if (mLogEnabled && args.length > 0) String.format(msg, args); }
		public static void i(String tag, String msg, Object... args) { if (mLogEnabled && args.length > 0) String.format(msg, args); }
		public static void w(String tag, String msg, Object... args) { if (mLogEnabled && args.length > 0) String.format(msg, args); }
		public static void e(String tag, String msg, Object... args) { if (mLogEnabled && args.length > 0) String.format(msg, args); }
	}

	/**
	 * Static Handler made with the no-argument constructor, so it is bound to the Looper of the
	 * thread that initialises this class. Each case forwards one request to mCallbacks, then
	 * stores 0 or 1 (or, for receipt start and end, the callback's return value) in mHandlerResult
	 * and notifies the waiting should* caller under mHandlerSync.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int iActionResult = 0, iDataParameter = 0;
			Object objDataParameter = null;

			switch (msg.what) {
				case MSG_FEED_PAPER:
					PclLog.d(TAG, String.format("MSG_FEED_PAPER %d", msg.arg1));

					if (mCallbacks != null) {
						mCallbacks.shouldFeedPaper(msg.arg1);
						iActionResult = 0;
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_CUT_PAPER:
					PclLog.d(TAG, "MSG_CUT_PAPER");

					if (mCallbacks != null) {
						mCallbacks.shouldCutPaper();
						iActionResult = 0;
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_PRINT_TEXT:
					PclLog.d(TAG, "MSG_PRINT_TEXT");

					TextObject ptr_obj = (TextObject) msg.obj;

					byte font = ptr_obj.getFont();
					byte justification = ptr_obj.getJustification();
					byte mode = ptr_obj.getMode();
					byte bold = ptr_obj.getBold();
					byte charset = ptr_obj.getCharset();

					byte width_mult = 1;
					byte height_mult = 1;
					byte underline = 0;
					String encoding = "";

					// Double flags take priority over quad ones. Example: mode 0xA2 (0x80 | 0x20 |
					// 0x02) gives height 4, width 2 and underline 1.
					if ((mode & MODE_DOUBLE_HEIGHT) == MODE_DOUBLE_HEIGHT) {
						height_mult = 2;
					} else if ((mode & MODE_QUAD_HEIGHT) == MODE_QUAD_HEIGHT){
						height_mult = 4;
					} else {
						height_mult = 1;
					}

					if ((mode & MODE_DOUBLE_WIDTH) == MODE_DOUBLE_WIDTH) {
						width_mult = 2;
					} else if ((mode & MODE_QUAD_WIDTH) == MODE_QUAD_WIDTH){
						width_mult = 4;
					} else {
						width_mult = 1;
					}

					if ((mode & MODE_UNDERLINED) == MODE_UNDERLINED) {
						underline = 1;
					} else {
						underline = 0;
					}

					// A charset code not listed here leaves encoding empty, and the branch below
					// then decodes the text as UTF-8.
					switch (charset) {
						case ISMP_CHARSET_FRANCE:
							encoding = "iso-8859-15";
							break;
						case ISMP_CHARSET_SWEDEN:
						case ISMP_CHARSET_ITALY:
						case ISMP_CHARSET_GERMANY:
						case ISMP_CHARSET_SPAIN1:
						case ISMP_CHARSET_DENMARK1:
							encoding = "iso-8859-15";
							break;
						case ISMP_CHARSET_USA:
						case ISMP_CHARSET_UK:
							encoding = "iso-8859-1";
							break;
						case ISMP_CHARSET_DENMARK2:
						case ISMP_CHARSET_LATIN_AMERICA:
						case ISMP_CHARSET_SPAIN2:
						case ISMP_CHARSET_NORMWAY:
							encoding = "iso-8859-15";
							break;
						case ISMP_CHARSET_JAPAN:
							encoding = "utf-8";
							break;
						case ISMP_CHARSET_UTF8:
							encoding = "utf-8";
							break;
					}

					// Both callbacks get the same formatting: first the raw bytes with the charset
					// code, then the text decoded to a String. With no callback registered, the
					// result is 1.
					if (mCallbacks != null) {
						if (encoding.isEmpty()) {
							try {
								mCallbacks.shouldPrintRawText(ptr_obj.getText(), ptr_obj.getCharset(), font, justification, width_mult, height_mult, underline, bold);
								mCallbacks.shouldPrintText(new String(ptr_obj.getText(), "utf-8"), font, justification, width_mult, height_mult, underline, bold);
								iActionResult = 0;
							} catch (UnsupportedEncodingException e) {
								iActionResult = 1;
								e.printStackTrace();
							}
						} else {
							try {
								mCallbacks.shouldPrintRawText(ptr_obj.getText(), ptr_obj.getCharset(), font, justification, width_mult, height_mult, underline, bold);
								mCallbacks.shouldPrintText(new String(ptr_obj.getText(), encoding), font, justification, width_mult, height_mult, underline, bold);
								iActionResult = 0;
							} catch (UnsupportedEncodingException e) {
								iActionResult = 1;
								e.printStackTrace();
							}
						}
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_PRINT_IMAGE:
					PclLog.d(TAG, "MSG_PRINT_IMAGE");

					objDataParameter = msg.obj;

					Bitmap pBmp = (Bitmap) objDataParameter;
					byte alignment = (byte) msg.arg1;

					if (mCallbacks != null) {
						mCallbacks.shouldPrintImage(pBmp, alignment);
						iActionResult = 0;
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_SIGN:
					PclLog.d(TAG, "MSG_SIGN");

					SignObject sign_obj = (SignObject) msg.obj;

					int x_pos = sign_obj.getXpos();
					int y_pos = sign_obj.getYpos();
					int width = sign_obj.getWidth();
					int height = sign_obj.getHeight();
					int timeout = sign_obj.getTimeout();

					if (mCallbacks != null) {
						mCallbacks.shouldDoSignatureCapture(x_pos, y_pos, width, height, timeout);
						iActionResult = 0;
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_ADD_SIGNATURE:
					PclLog.d(TAG, "MSG_ADD_SIGNATURE");

					if (mCallbacks != null) {
						mCallbacks.shouldAddSignature();
						iActionResult = 0;
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_START_RECEIPT:
					PclLog.d(TAG, String.format("MSG_START_RECEIPT %d", msg.arg1));

					if (mCallbacks != null) {
						// Receipt start and end report the client's own return value instead of a
						// fixed 0.
						iActionResult = mCallbacks.shouldStartReceipt((byte) msg.arg1);
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				case MSG_END_RECEIPT:
					PclLog.d(TAG, String.format("MSG_END_RECEIPT"));

					if (mCallbacks != null) {
						iActionResult = mCallbacks.shouldEndReceipt();
					} else {
						iActionResult = 1;
					}

					iDataParameter = iActionResult;
					synchronized (mHandlerSync) {
						mHandlerResult = iDataParameter;
						mHandlerSync.notify();
					}

					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

    static {
        // Loaded during class initialisation, before any native method of this class can be
        // called; a library that cannot be loaded throws UnsatisfiedLinkError, and the class
        // cannot be used.
        System.loadLibrary("tlvtree");
        System.loadLibrary("pcltools");
        System.loadLibrary("pclnetwork");
        System.loadLibrary("pclapi");
    }
}
