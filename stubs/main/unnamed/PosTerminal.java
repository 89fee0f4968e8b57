// Stand-in for the reader vendor's device controller, whose code is not in the project: the
// newer controller that WisePadController hands a session link (Bluetooth, serial, USB) to and that
// reports back through PosTerminal.Listener. Only the members the SDK calls. There is no such link
// here: starting one reports that it could not start, a command or session request (Send*Task)
// without a link reports COMM_LINK_UNINITIALIZED, streams handed in by SerialConnector report the
// serial link connected, and the handle* events (from WisePadListener and PaymentEventForwarder)
// are passed on to the listener where it has a callback for them.
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bbpos.wisepad.WisePadController;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Outgoing calls answer at once, on the calling thread, through listener.onError, and their
 * arguments are never read; incoming handle* calls go straight to the matching Listener callback,
 * also synchronously. The transport field starts null and is only ever set to null, so
 * getTransport returns null and isConnected returns false for the life of the object, whatever
 * order the stop, release or close methods are called in.
 */
public class PosTerminal {

	/** The reader controller whose events WisePadListener hands to a terminal. */
	static WisePadController controller;

	/** The EMV reader controller whose events PaymentEventForwarder hands to a terminal. */
	static EmvSwipeController emvController;

	/** The external reader that takes the session requests when one is set; none here. */
	static EmvDevice activeDevice;

	/**
	 * Set by configure and setUsbVendorAndProductId but read nowhere here: startUsb reports
	 * USB_DEVICE_NOT_FOUND whichever ids were set.
	 */
	private static int vendorId;
	private static int productId;

	final Context context;
	final Handler handler = new Handler(Looper.getMainLooper());
	final Listener listener;
	private Transport transport = null;
	boolean audioReady = false;

	public enum Transport {
		AUDIO, USB
	}

	public enum CardReadMode {
		SWIPE_OR_INSERT, SWIPE, INSERT, TAP, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP
	}

	public enum DisplayMessage {
		AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, SELECT_ACCOUNT, ENTER_AMOUNT, INSERT_OR_TAP_CARD, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED, AMOUNT
	}

	public enum ConnectivityHelper {
		NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED, KEY_ERROR
	}

	public enum PinEntrySource {
		PHONE, KEYPAD
	}

	public enum PinEntryOutcome {
		ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, WRONG_PIN_LENGTH, INCORRECT_PIN
	}

	public enum PhoneEntryOutcome {
		ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS
	}

	public enum PrintOutcome {
		SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR
	}

	public enum TransactionOutcome {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, APPLICATION_BLOCKED, ICC_CARD_REMOVED, CARD_BLOCKED, CARD_NOT_SUPPORTED, CONDITION_NOT_SATISFIED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA, NO_EMV_APPS, NOT_ACCEPTED
	}

	public enum BatteryLevel {
		LOW, CRITICALLY_LOW
	}

	public enum ErrorCode {
		UNKNOWN, CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, TIMEOUT, DEVICE_BUSY, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, FAIL_TO_START_SERIAL, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED, ILLEGAL_STATE, BTV4_NOT_SUPPORTED, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED, FIRMWARE_NOT_SUPPORTED, VOLUME_WARNING_NOT_ACCEPTED, WAITING_FOR_DEVICE
	}

	public enum EmvOptionValue {
		START, START_WITH_FORCE_ONLINE
	}

	public enum TerminalSetting {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_CHANGE, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY
	}

	public enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID, REVERSAL
	}

	/** The terminal's events, as ControllerCallbackBridge takes them. */
	public interface Listener {
		void onBluetoothV2Connected();
		void onBluetoothV2Disconnected();
		void onBluetoothV4Connected();
		void onBluetoothV4Disconnected();
		void onSerialConnected();
		void onSerialDisconnected();
		void onUsbConnected();
		void onUsbDisconnected();
		void onWaitingForCard(CardReadMode cardReadMode);
		void onWaitingReprintOrPrintNext();
		void onAudioDeviceUnplugged();
		void onNoDeviceDetected();
		void onWaitingForDevice();
		void onRequestClearDisplay();
		void onRequestDisplayAsterisk(int count);
		void onRequestDisplayText(DisplayMessage displayMessage);
		void onRequestFinalConfirm();
		void onRequestOnlineProcess(String tlv);
		void onRequestPinEntry(PinEntrySource pinEntrySource);
		void onRequestPrintData(int index, boolean reprint);
		void onRequestSelectApplication(List<String> list);
		void onRequestSetAmount();
		void onRequestTerminalTime();
		void onRequestVerifyId(String data);
		void onReturnAmount(Hashtable<String, String> hashtable);
		void onReturnAmountConfirmResult(boolean confirmed);
		void onReturnApduResult(boolean success, Hashtable<String, String> hashtable);
		void onReturnBatchData(String batchData);
		void onReturnCancelCheckCardResult(boolean success);
		void onReturnCapkDetail(Capk capk);
		void onReturnCapkList(List<Capk> capks);
		void onReturnCapkLocation(String location);
		void onReturnCheckCardResult(ConnectivityHelper connectivityHelper, Hashtable<String, String> hashtable);
		void onReturnDeviceInfo(Hashtable<String, String> hashtable);
		void onReturnDisableInputAmountResult(boolean success);
		void onReturnEmvCardBalance(boolean success, String balance);
		void onReturnEmvCardDataResult(boolean success, String data);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnEmvLoadLog(String[] log);
		void onReturnEmvReport(String report);
		void onReturnEmvReportList(Hashtable<String, String> hashtable);
		void onReturnEmvTransactionLog(String[] log);
		void onReturnEmvTransactionLogEnd();
		void onReturnEnableInputAmountResult(boolean success);
		void onReturnEncryptDataResult(boolean success, Hashtable<String, String> hashtable);
		void onReturnEncryptPinResult(Hashtable<String, String> hashtable);
		void onReturnInjectMasterKeyResult(boolean success, Hashtable<String, String> hashtable);
		void onReturnKsn(Hashtable<String, String> hashtable);
		void onReturnMagStripeCardNumber(ConnectivityHelper connectivityHelper, String cardNumber);
		void onReturnPhoneNumber(PhoneEntryOutcome phoneEntryOutcome, String phoneNumber);
		void onReturnPinEntryResult(PinEntryOutcome pinEntryOutcome, Hashtable<String, String> hashtable);
		void onReturnPowerOffIccResult(boolean success);
		void onReturnPowerOnIccResult(boolean success, Hashtable<String, String> hashtable);
		void onReturnPrintResult(PrintOutcome printOutcome);
		void onReturnReadTerminalSettingResult(TerminalSetting terminalSetting, String value);
		void onReturnReversalData(String reversalData);
		void onReturnTransactionResult(TransactionOutcome outcome);
		void onReturnUpdateCapkResult(boolean success);
		void onReturnUpdateTerminalSettingResult(TerminalSetting terminalSetting);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable);
		void onReturnViposExchangeApduResult(String apdu);
		void onPrintDataCancelled();
		void onPrintDataEnd();
		void onBatteryLow(BatteryLevel batteryLevel);
		void onBluetoothScanStarted();
		void onBluetoothScanStopped();
		void onBluetoothDeviceFound();
		void onError(ErrorCode errorCode, String message);
		void onDeviceReset();
		void onEnterStandbyMode();
		void onExitStandbyMode();
		void onPowerDown();
		void onReturnKeyExchangeResult(boolean success, Hashtable<String, String> hashtable);
		void onReturnDisableInjectMasterKey(boolean success);
		void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> hashtable);
		void onRequestPanConfirm();
		void onReturnPanConfirmResult(boolean confirmed);
		void onReturnIntegrityCheckResult(boolean success);
		void onDeviceIdle();
		void onDeviceBusy();
		void onDeviceReady();
		void onReturnReadGprsSettingsResult(boolean success, Hashtable<String, Object> hashtable);
		void onReturnReadWiFiSettingsResult(boolean success, Hashtable<String, Object> hashtable);
		void onReturnUpdateGprsSettingsResult(boolean success, Hashtable<String, TerminalSetting> hashtable);
		void onReturnUpdateWiFiSettingsResult(boolean success, Hashtable<String, TerminalSetting> hashtable);
	}

	public PosTerminal(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** The USB vendor and product id of the reader. */
	public static void configure(int vendorId, int productId) {
		PosTerminal.vendorId = vendorId;
		PosTerminal.productId = productId;
	}

	public static void setUsbVendorAndProductId(int vendorId, int productId) {
		configure(vendorId, productId);
	}

	/**
	 * The UUIDs are ignored and a null argument does not throw; the overloads below that take a
	 * device fail the same way, with FAIL_TO_START_BTV2 or FAIL_TO_START_BTV4.
	 */
	public void connectBluetoothV2(UUID serviceUuid, UUID characteristicUuid) {
		listener.onError(ErrorCode.FAIL_TO_START_BTV2, "");
	}

	public void connectBluetoothV4(BluetoothDevice device, int mode, PipeReader pipe, UUID notifyUuid) {
		listener.onError(ErrorCode.FAIL_TO_START_BTV4, "");
	}

	void connectDevice(BluetoothDevice device) {
		listener.onError(ErrorCode.FAIL_TO_START_BTV2, "");
	}

	void connectBluetoothV4(BluetoothDevice device) {
		listener.onError(ErrorCode.FAIL_TO_START_BTV4, "");
	}

	public void startSerial() {
		listener.onError(ErrorCode.FAIL_TO_START_SERIAL, "");
	}

	public void startUsb() {
		listener.onError(ErrorCode.USB_DEVICE_NOT_FOUND, "");
	}

	public Transport getTransport() {
		return transport;
	}

	public boolean isConnected() {
		return transport != null;
	}

	public void stopAudio() {
		transport = null;
	}

	public void stopUsb() {
		transport = null;
	}

	public void releaseBTv2() {
		transport = null;
	}

	public void releaseBTv4() {
		transport = null;
	}

	public void close() {
		transport = null;
	}

	/** Without a link nothing is sent; false tells the caller the amount was not taken. */
	public boolean setAmount(Hashtable<String, Object> data) {
		reportNoLink();
		return false;
	}

	public void bypassPinEntry() {
		reportNoLink();
	}

	public void cancelCheckCard() {
		reportNoLink();
	}

	public void cancelGetPhoneNumber() {
		reportNoLink();
	}

	public void cancelPinEntry() {
		reportNoLink();
	}

	public void cancelSelection() {
		reportNoLink();
	}

	public void cancelSetAmount() {
		reportNoLink();
	}

	public void checkCard(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void disableInputAmount() {
		reportNoLink();
	}

	public void enableInputAmount(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void encryptData(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void encryptPin(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void findCAPKLocation(Hashtable<String, String> data) {
		reportNoLink();
	}

	public void getCAPKDetail(String location) {
		reportNoLink();
	}

	public void getCAPKList() {
		reportNoLink();
	}

	public void getDeviceInfo() {
		reportNoLink();
	}

	public void getEmvCardBalance(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void getEmvCardData() {
		reportNoLink();
	}

	public void getEmvCardNumber() {
		reportNoLink();
	}

	public void getEmvLoadLog(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void getEmvReport(String applicationIndex) {
		reportNoLink();
	}

	public void getEmvReportList() {
		reportNoLink();
	}

	public void getEmvTransactionLog(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void getMagStripeCardNumber() {
		reportNoLink();
	}

	public void injectSessionKey(Hashtable<String, String> data) {
		reportNoLink();
	}

	public void internalFunction3(String data) {
		reportNoLink();
	}

	public void internalFunction4() {
		reportNoLink();
	}

	public void powerOffIcc() {
		reportNoLink();
	}

	public void powerOnIcc() {
		reportNoLink();
	}

	public void readGprsSettings() {
		reportNoLink();
	}

	public void readTerminalSetting(String tag) {
		reportNoLink();
	}

	public void readWiFiSettings() {
		reportNoLink();
	}

	public void selectApplication(int index) {
		reportNoLink();
	}

	public void sendApdu(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void sendFinalConfirm(boolean isConfirmed) {
		reportNoLink();
	}

	public void sendOnlineResult(String tlv) {
		reportNoLink();
	}

	public void sendPinEntryResult(String pin) {
		reportNoLink();
	}

	public void sendPrintData(byte[] data) {
		reportNoLink();
	}

	public void sendTerminalTime(String terminalTime) {
		reportNoLink();
	}

	public void sendVerifyIdResult(boolean isSuccess) {
		reportNoLink();
	}

	public void startEmvTransaction(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void startGetPhoneNumber() {
		reportNoLink();
	}

	public void startPinEntry(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void startPrinting(Hashtable<String, Object> data) {
		reportNoLink();
	}

	public void updateCapk(Capk capk) {
		reportNoLink();
	}

	public void updateGprsSettings(Hashtable<String, String> data) {
		reportNoLink();
	}

	public void updateTerminalSetting(String tlv) {
		reportNoLink();
	}

	public void updateWiFiSettings(Hashtable<String, String> data) {
		reportNoLink();
	}

	public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
		reportNoLink();
	}

	public void viposExchangeApdu(String apdu) {
		reportNoLink();
	}

	/** There is no audio link here: it stays not ready. */
	void prepareAudio() {
		listener.onError(ErrorCode.FAIL_TO_START_AUDIO, "");
	}

	void send(ApduRequest request) {
		reportNoLink();
	}

	/**
	 * Called by every command, and by send, without looking at the request, so null or malformed
	 * input gets the same COMM_LINK_UNINITIALIZED error with an empty message as valid input, and
	 * nothing is queued for later.
	 */
	private void reportNoLink() {
		listener.onError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
	}

	void handleAmount(Hashtable<String, String> data) {
		listener.onReturnAmount(data);
	}

	void handleAmountConfirm(boolean confirmed) {
		listener.onReturnAmountConfirmResult(confirmed);
	}

	/**
	 * The boolean is dropped; the listener receives only the application list, passed on as given,
	 * null included.
	 */
	void handleApplicationSelection(List<String> applications, boolean unused) {
		listener.onRequestSelectApplication(applications);
	}

	void handleAudioDeviceNotFound() {
		listener.onNoDeviceDetected();
	}

	void handleBatchData(String tlv) {
		listener.onReturnBatchData(tlv);
	}

	void handleBatteryLevel(BatteryLevel level) {
		listener.onBatteryLow(level);
	}

	void handleCancelCheckCard(boolean success) {
		listener.onReturnCancelCheckCardResult(success);
	}

	void handleCheckCardResult(ConnectivityHelper result, Hashtable<String, String> data) {
		listener.onReturnCheckCardResult(result, data);
	}

	void handleDeviceInfo(Hashtable<String, String> data) {
		listener.onReturnDeviceInfo(data);
	}

	void handleDisableInputAmountResult(boolean success) {
		listener.onReturnDisableInputAmountResult(success);
	}

	void handleDisplayMessage(DisplayMessage message) {
		listener.onRequestDisplayText(message);
	}

	void handleEmvCardBalance(boolean success, String balance) {
		listener.onReturnEmvCardBalance(success, balance);
	}

	void handleEmvCardData(boolean success, String data) {
		listener.onReturnEmvCardDataResult(success, data);
	}

	void handleEmvCardNumber(String cardNumber) {
		listener.onReturnEmvCardNumber(cardNumber);
	}

	void handleEnableInputAmountResult(boolean success) {
		listener.onReturnEnableInputAmountResult(success);
	}

	void handleEncryptData(boolean success, Hashtable<String, String> data) {
		listener.onReturnEncryptDataResult(success, data);
	}

	void handleError(ErrorCode errorCode, String message) {
		listener.onError(errorCode, message);
	}

	void handleMagStripeCardNumber(ConnectivityHelper result, String cardNumber) {
		listener.onReturnMagStripeCardNumber(result, cardNumber);
	}

	void handleOnlineProcess(String tlv) {
		listener.onRequestOnlineProcess(tlv);
	}

	void handlePhoneOutcome(PhoneEntryOutcome outcome, String phoneNumber) {
		listener.onReturnPhoneNumber(outcome, phoneNumber);
	}

	void handlePinEntryOutcome(PinEntryOutcome outcome, Hashtable<String, String> data) {
		listener.onReturnPinEntryResult(outcome, data);
	}

	void handlePinEntryRequest(PinEntrySource source) {
		listener.onRequestPinEntry(source);
	}

	void handlePrintData(int index, boolean reprint) {
		listener.onRequestPrintData(index, reprint);
	}

	void handlePrintDataCancelled() {
		listener.onPrintDataCancelled();
	}

	void handlePrintDataEnd() {
		listener.onPrintDataEnd();
	}

	void handlePrintOutcome(PrintOutcome outcome) {
		listener.onReturnPrintResult(outcome);
	}

	void handleReadTerminalSettingResult(TerminalSetting setting, String value) {
		listener.onReturnReadTerminalSettingResult(setting, value);
	}

	void handleReversalData(String tlv) {
		listener.onReturnReversalData(tlv);
	}

	void handleTransactionOutcome(TransactionOutcome outcome) {
		listener.onReturnTransactionResult(outcome);
	}

	void handleUpdateTerminalSettingResult(TerminalSetting setting) {
		listener.onReturnUpdateTerminalSettingResult(setting);
	}

	void handleVerifyId(String data) {
		listener.onRequestVerifyId(data);
	}

	/** A serial link's streams: the link is up. */
	void attachStreams(InputStream in, OutputStream out) {
		// The streams are neither read nor kept and transport is not set, so isConnected still
		// returns false after the listener has heard onSerialConnected.
		listener.onSerialConnected();
	}

	void handleApduSent(boolean success, Hashtable<String, String> data) {
		listener.onReturnApduResult(success, data);
	}

	/**
	 * Several handlers feed callbacks whose names differ from their own: the ATR goes to the
	 * power-on result, the data report to the EMV report list, key data to the batch APDU result,
	 * report data to the encrypted PIN result, and tags to the KSN.
	 */
	void handleAtrReceived(boolean success, Hashtable<String, String> data) {
		listener.onReturnPowerOnIccResult(success, data);
	}

	void handleDataReport(Hashtable<String, String> data) {
		listener.onReturnEmvReportList(data);
	}

	void handleKeyData(Hashtable<Integer, String> data) {
		listener.onReturnViposBatchExchangeApduResult(data);
	}

	void handleReportData(Hashtable<String, String> data) {
		listener.onReturnEncryptPinResult(data);
	}

	void handleResult(Capk capk) {
		listener.onReturnCapkDetail(capk);
	}

	void handleResults(List<Capk> capks) {
		listener.onReturnCapkList(capks);
	}

	void handleTags(Hashtable<String, String> data) {
		listener.onReturnKsn(data);
	}

	// EMV reader events the listener has no callback for: the stand-in drops them.
	void handleAmountText(String text) {
	}

	void handleCardStateChanged(boolean state) {
	}

	void handleInitialized() {
	}

	void handleLabelText(String text) {
	}

	void handleMessageText(String text) {
	}

	void handleOnlineStatus(boolean status) {
	}

	void handlePinBypass(boolean state) {
	}

	void handleRequestPhone() {
	}

	void handleResultText(String text) {
	}

	void handleSecondaryText(String text) {
	}

	void handleStatusText(String text) {
	}

	void handleText(String text) {
	}

	/**
	 * These four raise listener requests without a handle prefix; none of them changes any state
	 * of the terminal.
	 */
	void clearDisplay() {
		listener.onRequestClearDisplay();
	}

	void confirmFinal() {
		listener.onRequestFinalConfirm();
	}

	void requestAmount() {
		listener.onRequestSetAmount();
	}

	void requestTerminalTime() {
		listener.onRequestTerminalTime();
	}

	void setCardReadMode(CardReadMode mode) {
		listener.onWaitingForCard(mode);
	}
}
