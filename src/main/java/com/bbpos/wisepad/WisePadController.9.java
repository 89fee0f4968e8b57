package com.bbpos.wisepad;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.EmvDevice;

/**
 * WisePad controller
 *
 */
public class WisePadController {
    /**
     * Every callback must be implemented, including the deprecated ones. The controller reports
     * both results and failures through these methods rather than through return values.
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

    public enum SessionError {
        SessionError_FirmwareNotSupported,
        SessionError_InvalidSession,
        SessionError_InvalidVendorToken,
        SessionError_SessionNotInitialized
    }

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

    public enum ConnectionMode {
        NONE,
        AUDIO,
        BLUETOOTH_2,
        BLUETOOTH_4,
        SERIAL,
        USB
    }

    @Deprecated
    public enum StartEmvResult {
        SUCCESS,
        FAIL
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

    public enum PhoneEntryResult {
        ENTERED,
        TIMEOUT,
        CANCEL,
        WRONG_LENGTH,
        BYPASS
    }

    public enum TerminalSettingStatus {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_CHANGE,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY
    }

    public enum CurrencyCharacter {
        A, B, C, D, E, F, G, H, I, J, K, L, M,
        N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
        RUPEE, YEN, POUND, EURO, WON, DIRHAM,
        RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT,
        DOT, YUAN
    }

    public enum TransactionType {
        GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID, REVERSAL
    }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR,
        APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED,
        CONDITION_NOT_SATISFIED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA,
        NO_EMV_APPS, CARD_SCHEME_NOT_MATCHED
    }

    public enum AmountInputType {
        AMOUNT_ONLY, AMOUNT_AND_CASHBACK, CASHBACK_ONLY
    }

    public enum PrintResult {
        SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR
    }

    public enum CardScheme {
        Visa, Master, UnionPay
    }

    public enum BatteryStatus {
        LOW, CRITICALLY_LOW
    }

    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE
    }

    public enum CheckCardMode {
        SWIPE_OR_INSERT, SWIPE, INSERT, TAP, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP
    }

    public enum EncryptionMethod {
        TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
    }

    public enum EncryptionKeySource {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER,
        BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY,
        BY_SERVER_8_BYTES_WORKING_KEY,
        STORED_IN_DEVICE_16_BYTES_KEY
    }

    public enum EncryptionKeyUsage {
        TEK, TAK, TPK
    }

    public enum EncryptionPaddingMethod {
        ZERO_PADDING, PKCS7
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

    public enum PinEntrySource {
        PHONE, KEYPAD
    }

    @Deprecated
    public enum ReferralResult {
        APPROVED, DECLINED
    }

    /**
     * All state below is static, so every WisePadController instance shares one connection, one
     * command buffer and one set of flags.
     */
    private static CommandBuffer commandBuffer;
    protected static boolean sessionActive = false;
    protected static EmvDevice activeConnection;

    /**
     * This byte is always written first in the payload of both raw commands below.
     */
    protected static byte commandHeader;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static boolean initialized = false;
    private static AudioLink audioController;
    private static BluetoothManager bluetoothManager;
    private static ConnectionMode connectionMode;
    private static HeadsetPlugReceiver audioState;

    private static boolean amountPending = false;
    private static String amount = "0";

    private static boolean commandInFlight = false;
    private static Context context;

    private static int[] checkCardModeOrdinals;
    private static int[] emvOptionOrdinals;

//---------------------------------------------------- common API's ----------------------------------------------------
    public void internalFunction3(String data) {
        Logger.debug("[WisePadController] [internalFunction3] command : " + data);
        // While a session is active, the call is passed on unchanged and none of the checks below
        // apply, not even the null or empty check.
        if (sessionActive) {
            activeConnection.internalFunction3(data);
        } else {
            // In audio mode, nothing is sent unless the receiver has seen a plug with a
            // microphone. The caller gets onAudioDeviceNotFound instead of an error.
            if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
                notifyAudioDeviceNotFound();
            } else if (data == null || data.equals("")) {
                notifyError(Error.INPUT_INVALID, "");
            } else {
                // The payload is the header byte followed by the decoded bytes of data.
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits of the header.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(commandHeader);
                byte[] byteData = ByteUtils.hexToBytes(data);
                baos.write(byteData, 0, byteData.length);
                // A false return from send is reported as DEVICE_BUSY, and the command is not
                // retried.
                if (!send((Command) new CommandPacket((byte) 0x90, baos.toByteArray()))) {
                    notifyError(Error.DEVICE_BUSY, "");
                }
            }
        }
    }

    public void internalFunction4() {
        Logger.debug("[WisePadController] [internalFunction4]");
        if (sessionActive) {
            activeConnection.internalFunction4();
        } else {
            // This uses the same headset gate as internalFunction3, so in audio mode an unplugged
            // reader gets no packet.
            if (connectionMode == ConnectionMode.AUDIO && !audioState.headsetPlugged) {
                notifyAudioDeviceNotFound();
            } else {
                // Queued commands are dropped and the in-flight flag is raised before the send.
                // The send result is not checked here.
                commandBuffer.clear();
                commandInFlight = true;
                send((Command) new CommandPacket((byte) 0x08, new byte[] { commandHeader}));
            }
        }
    }

    /**
     * Reset the Wisepad controller.
     *
     */
    public void resetWisePadController() {
        Logger.info("[WisePadController] [resetWisePadController]");
        // Only audio and the two Bluetooth modes are reset. For NONE, SERIAL and USB the method
        // does nothing and leaves initialized as it was.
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
        return BluetoothManager.ModelMapper.decodeTlv(data);
    }
    /**
     * encode data with TLV format
     *
     * @param data     the Hashtable data
     * @return the String result(s) of the encode
     */
    public static String encodeTlv(Hashtable<String, String> data) {
        return EmvDevice.encodeTlv(data);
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
     * Returns true on every release before Android 6.0, where location is not a runtime
     * permission. From 6.0 on it checks the stored static context, which must already be set.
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
            if (paramIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Bundle.getInt returns 0 for a missing extra, so an intent without these keys
                // counts as unplugged.
                int headset = paramIntent.getExtras().getInt("state");
                int micPhone = paramIntent.getExtras().getInt("microphone");

                // A plug counts only when both state and microphone are nonzero. A headset without
                // a microphone is treated as unplugged.
                headsetPlugged = headset != 0 && micPhone != 0;

                final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (headsetPlugged) {
                    int volumeReduction = 0;

                    // Listeners are told of the plug before the volume is changed. On the delayed
                    // paths below, the notification therefore arrives before the new volume is
                    // set.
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

                    // The anonymous Runnables can capture only an effectively final local, and
                    // volumeReduction is reassigned above.
                    final int volumeReductionCopy = volumeReduction;
                    // The delay and the thread used differ by model. One model gets a 50 ms wait
                    // posted to the main thread. Three models get a 300 ms wait on a new thread.
                    // All others sleep 50 ms inline on the receiver's thread.
                    if (Build.MODEL.equalsIgnoreCase("GT-I8250")) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                // The volume is set to max minus the reduction. For example, a
                                // maximum of 15 with a reduction of 2 gives 13. A reduction of 0
                                // uses full volume.
                                int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                // The flags argument is 0, so no volume UI is shown and no sound
                                // is played.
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
                            // This sleep blocks onReceive, which runs on the main thread, for 50
                            // ms.
                            Thread.sleep(50);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }

                        int maxMusicVolume2 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVolume2 - volumeReductionCopy, 0);
                    }
                } else {
                    // On unplug the music stream is muted, using the same 300 ms background delay
                    // for the same three models as on plug.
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
        // The table is built on first use and then reused. Slots that are never assigned stay 0,
        // so a lookup of an unmapped mode gives 0.
        if(checkCardModeOrdinals == null) {
            checkCardModeOrdinals = new int[CheckCardMode.values().length];

            // Each mode maps to a fixed case number that does not depend on declaration order, so
            // reordering CheckCardMode keeps the same lookups. A constant missing at run time
            // raises NoSuchFieldError. That error is swallowed, which leaves the slot at 0 and
            // lets the other entries still be filled.
            try {
                checkCardModeOrdinals[CheckCardMode.INSERT.ordinal()] = 3;
            } catch (NoSuchFieldError localNoSuchFieldError1) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.INSERT_OR_TAP.ordinal()] = 6;
            } catch (NoSuchFieldError localNoSuchFieldError2) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE.ordinal()] = 2;
            } catch (NoSuchFieldError localNoSuchFieldError3) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE_OR_INSERT.ordinal()] = 1;
            } catch (NoSuchFieldError localNoSuchFieldError4) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
            } catch (NoSuchFieldError localNoSuchFieldError5) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.SWIPE_OR_TAP.ordinal()] = 5;
            } catch (NoSuchFieldError localNoSuchFieldError6) {
            }

            try {
                checkCardModeOrdinals[CheckCardMode.TAP.ordinal()] = 4;
            } catch (NoSuchFieldError localNoSuchFieldError7) {
            }

        }
        return checkCardModeOrdinals;
    }
    // lazily built switch map for EmvOption
    private static int[] emvOptionOrdinalMap() {
        // Built the same way as the CheckCardMode table. START maps to 1, START_WITH_FORCE_ONLINE
        // maps to 2, and any slot left unassigned reads 0.
        if(emvOptionOrdinals == null) {
            emvOptionOrdinals = new int[EmvOption.values().length];

            try {
                emvOptionOrdinals[EmvOption.START.ordinal()] = 1;
            } catch (NoSuchFieldError localNoSuchFieldError1) {
            }

            try {
                emvOptionOrdinals[EmvOption.START_WITH_FORCE_ONLINE.ordinal()] = 2;
            } catch (NoSuchFieldError localNoSuchFieldError2) {
            }

        }
        return emvOptionOrdinals;
    }
}
