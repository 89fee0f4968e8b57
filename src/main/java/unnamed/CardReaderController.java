/*
 * Drives a WisePad card reader for the ICLReaderController calls and turns the reader's callbacks,
 * received in WisePadCallback, into results for a ReaderListener and a PaymentView.
 * onStartConnection connects under a delayed presence check, and onGetSerialNumber is answered in
 * onReturnDeviceInfo. A sale begins in onStartNonCashTransaction, which stores the CLPayment and
 * checks the card. A chip then goes through EMV start, the amount request and the online request,
 * while a swipe sends its track2 data to the view directly. The host's answer returns through
 * onTransactionSuccess or onTransactionFailed, and for a chip the reader's transaction result then
 * ends the sale; payment and the static lastResult carry state between these steps.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.bbpos.wisepad.CAPK;
import com.bbpos.wisepad.WisePadController;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ResponseCodeStatus;
import com.prirerio.android.sdk.companion.reader.ICLReaderController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Connects ICLReaderController to the WisePad reader: connection, serial number, and a sale (card
 * check, EMV start, amount, online request and result), whose card data and outcome go to the
 * PaymentView.
 */
public final class CardReaderController implements ICLReaderController {

    /**
     * Reader controller obtained from WisePadController.getInstance together with wisePadListener,
     * so the reader's events for this controller arrive in WisePadCallback.
     */
    private WisePadController wisePad;
    private WisePadCallback wisePadListener;
    private ArrayList<byte[]> pendingData = new ArrayList<>();
    /**
     * Milliseconds that onStartConnection waits before connectionCheckTask reports whether the
     * reader is present; onConnected or onCancelReadingCheckingHandler can remove the task before
     * it runs.
     */
    private int connectionCheckDelay = 5200;
    private int sessionTimeout = 6000;
    /**
     * Created in the constructor with no Looper argument, so it is bound to the constructing
     * thread's Looper, which that thread must have, and the posted tasks run on that thread.
     */
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * readerListener receives serial numbers, errors and resets; connectionListener is the same
     * object seen as a ConnectionListener and receives only connection status.
     */
    private ReaderListener readerListener;
    private ConnectionListener connectionListener;
    private boolean connecting;
    /**
     * Set to SWIPE_OR_INSERT by onStartNonCashTransaction and sent to the reader as the
     * checkCardMode entry of the checkCard table.
     */
    private WisePadController.CheckCardMode checkMode;
    /**
     * Receives the card data for the online request and the sale's closing message or loading
     * state; only the three-argument constructor sets it.
     */
    private PaymentView transactionListener;
    private Context context;
    /** The sale in progress; null once its outcome has gone to transactionListener. */
    private CLPayment payment;
    /**
     * Kind of card found by the latest card check. Because it is static, every instance of this
     * class shares it. onTransactionSuccess and onTransactionFailed choose the chip path from it,
     * and the reader's transaction result is ignored while it is null.
     */
    private static WisePadController.CheckCardResult lastResult;
    HashMap<String, String> dataMap = new HashMap<>();

    /**
     * Uses readerListener in both listener roles and creates the handler, Bluetooth adapter and
     * reader callback before passing the callback to the reader; transactionListener stays null
     * with this constructor.
     */
    public CardReaderController(Context context, ReaderListener readerListener) {
        this.context = context;
        this.readerListener = readerListener;
        this.connectionListener = readerListener;

        handler = new Handler();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        wisePadListener = new WisePadCallback();
        wisePad = WisePadController.getInstance(context, wisePadListener);
    }

    /**
     * A sale needs this constructor, because every sale path reports to transactionListener.
     */
    public CardReaderController(Context context, ReaderListener readerListener, PaymentView transactionListener) {
        this(context, readerListener);
        this.transactionListener = transactionListener;
    }

    /**
     * Removes the pending connection check.
     */
    private void cancelConnectionCheck() {
        handler.removeCallbacks(connectionCheckTask);
    }

    /**
     * Task checking the connection status to wisePad
     */
    Runnable connectionCheckTask = new Runnable() {
        @Override
        public final void run() {
            // Reports the reader's presence at the moment the task runs, true or false, not the
            // result of any particular connect call.
            connectionListener.onUpdateConnection(wisePad.isDevicePresent());
        }
    };

    /**
     * Task that only removes itself from the handler.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            handler.removeCallbacks(timeoutTask);
        }
    };

    @Override
    public final void onRegisterReceiver(String devicePath) {

    }

    @Override
    public final void onUnRegisterReceiver(String btAddress) {

    }


    @Override
    public final void onStartConnection(String btAddress) {

        // Posted before connecting, so that if onConnected does not remove it first, the listener
        // still hears isDevicePresent about 5.2 seconds later with the default delay of 5200.
        handler.postDelayed(connectionCheckTask, connectionCheckDelay);

        if (!wisePad.isDevicePresent()) {
            // Returns with the check still pending; onConnected removes it and reports the status
            // itself.
            wisePad.connect(bluetoothAdapter.getRemoteDevice(btAddress));
            return;
        }
        // When the reader is already present, the check is removed at once, so this call sends no
        // status update.
        cancelConnectionCheck();
    }

    @Override
    public final void onCheckConnectionStatus(String btAddress) {

    }

    @Override
    public final void onCancelReadingCheckingHandler() {
        cancelConnectionCheck();
    }


    @Override
    public final void onCloseReaderConnection() {
        // When the reader reports the disconnection, WisePadCallback.onDisconnected passes it on
        // as readerListener.onReset.
        wisePad.disconnect();
    }

    @Override
    public final void onExitApplication(Context context) {

    }

    @Override
    public final void onGetSerialNumber() {
        // The serial number is not returned here; it arrives later in onReturnDeviceInfo.
        wisePad.getDeviceInfo();
    }

    /**
     * Callback is to display signature transaction result only.
     */
    @Override
    public final void onDisplaySignatureTransactionResult() {

    }

    @Override
    public final void onStartNonCashTransaction(CLPayment payment) {
        // Kept for the whole sale: onRequestSetAmount reads its amount, and both online-request
        // paths pass it to the view.
        this.payment = payment;
        // A result that comes before this sale's card check is a former sale's.
        lastResult = null;
        checkMode = WisePadController.CheckCardMode.SWIPE_OR_INSERT;
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("checkCardMode", checkMode);
        // The reader answers in onReturnCheckCardResult, which chooses the chip path or the swipe
        // path.
        wisePad.checkCard(data);
    }

    /**
     * Ends the sale as failed with the reader's message, as IcmpController does with the codes of
     * its reader.
     */
    private void showFailure(int message) {
        // Resolves the string resource, so that callbacks can pass R.string ids.
        showFailure(context.getResources().getString(message));
    }

    private void showFailure(String message) {
        // With no sale open, either because none was started or because it has already ended, the
        // call does nothing, so later failure callbacks for the same sale show nothing.
        if (payment == null) {
            return;
        }
        payment = null;
        // Every failure from this method carries the APPLICATION_HOST_ERROR code, whatever the
        // reader reported, so only the message text tells the cases apart; it then ends with
        // showLoading.
        transactionListener.showMessage(message, ResponseCodeStatus.APPLICATION_HOST_ERROR.getCode());
        transactionListener.showLoading();
    }

    @Override
    public final void onCancelTransaction(JSONServiceDTO clTransResult) {

    }

    @Override
    public final void onTransactionSuccess(JSONServiceDTO jsonServiceDTO) {
        
        // For chip cards, the fixed prefix plus the HexCodec form of the approval code goes back
        // to the reader, whose transaction result then ends the sale.
        if (lastResult == WisePadController.CheckCardResult.ICC) {
            // The approval code comes from the host's transaction detail and is hex-encoded by
            // HexCodec before it is appended.
            String tag8A = jsonServiceDTO.getTransactionDetail().getApprovalCode();
            String hexTag8A = HexCodec.stringToHex(tag8A);
            StringBuilder apduBuilder = new StringBuilder();
            apduBuilder.append("8A023030DF834006");
            apduBuilder.append(hexTag8A);
            wisePad.sendOnlineProcessResult(apduBuilder.toString());
            // Returning here leaves payment set, so that onReturnTransactionResult can still end
            // the sale as approved or as failed.
            return;
        }
        // A swiped card has no card step after the host's answer, so the approval ends the sale
        // here with hideLoading.
        payment = null;
        transactionListener.hideLoading();

    }

    @Override
    public final void onTransactionFailed(JSONServiceDTO jsonServiceDTO) {
        if (lastResult == WisePadController.CheckCardResult.ICC) {
            // Chip cards get a null online result on failure; the failure is shown here, and the
            // card's answer to it is not shown again.
            wisePad.sendOnlineProcessResult(null);
        }
        // Unlike showFailure, this clears payment and calls showLoading without checking whether
        // the sale was still open, and it passes no message to the view.
        payment = null;
        transactionListener.showLoading();
    }


    @Override
    public final void onTransactionError(JSONServiceDTO statusCode) {


    }

    /**
     * Listener for the wisePad callbacks
     */
    final class WisePadCallback implements WisePadController.WisePadControllerListener {

        public WisePadCallback() {
        }

        @Override
        public final void onWaitingForCard(WisePadController.CheckCardMode mode) {
        }

        @Override
        public final void onWaitingReprintOrPrintNext() {
        }

        @Override
        public final void onReturnScanResults(List<BluetoothDevice> foundDevices) {
        }

        @Override
        public final void onScanTimeout() {
        }

        @Override
        public final void onScanStopped() {
        }

        @Override
        public final void onReturnMagStripeCardNumber(WisePadController.CheckCardResult result, String cardNumber) {

        }

        @Override
        public final void onReturnEncryptPinResult(Hashtable<String, String> data) {

        }

        @Override
        public final void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {

        }

        @Override
        public final void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data) {

        }

        @Override
        public final void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResultList) {

        }

        @Override
        public final void onReturnViposExchangeApduResult(String apduResult) {

        }

        @Override
        public final void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen) {

        }

        @Override
        public final void onReturnPowerOffIccResult(boolean isSuccess) {

        }

        @Override
        public final void onReturnApduResult(boolean isSuccess, String apduResult, int apduResultLen) {

        }

        @Override
        public final void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResult) {

        }

        @Override
        public final void onReturnCAPKLocation(String location) {

        }

        @Override
        public final void onRequestSelectApplication(ArrayList<String> availableApplications) {

        }

        @Override
        public final void onRequestSetAmount() {
            // Answers the reader's amount request with the amount of the sale stored by
            // onStartNonCashTransaction, which must have run before the reader asks. The other
            // arguments are the fixed strings shown, the GOODS type and a null last argument.
            wisePad.setAmount(payment.getAmount(), "0", "360", WisePadController.TransactionType.GOODS, null);
        }

        @Override
        public final void onRequestPinEntry(WisePadController.PinEntrySource pinEntry) {

        }

        @Override
        public final void onRequestCheckServerConnectivity() {

        }

        @Override
        public final void onRequestOnlineProcess(String serverData) {
            // Passes the reader's serverData and the stored sale to the view; the host's answer
            // then comes back through onTransactionSuccess or onTransactionFailed.
            transactionListener.showPaymentResult(serverData, payment);
        }

        @Override
        public final void onRequestTerminalTime() {

        }

        @Override
        public final void onRequestDisplayText(WisePadController.DisplayText displayText) {

        }

        @Override
        public final void onRequestClearDisplay() {

        }

        @Override
        public final void onRequestReferProcess(String referData) {

        }

        @Override
        public final void onRequestAdviceProcess(String transactionLog) {

        }

        @Override
        public final void onRequestFinalConfirm() {

        }

        @Override
        public final void onRequestVerifyID(String reason) {

        }

        @Override
        public final void onRequestInsertCard() {

        }

        @Override
        public final void onRequestPrintData(int index, boolean isLastMsg) {

        }

        @Override
        public final void onPrintDataCancelled() {

        }

        @Override
        public final void onPrintDataEnd() {

        }

        @Override
        public final void onRequestPanConfirm() {

        }

        @Override
        public final void onReturnPanConfirmResult(boolean isConfirmed) {

        }

        @Override
        public final void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {

        }

        @Override
        public final void onAudioDeviceNotFound() {

        }

        @Override
        public final void onDevicePlugged() {

        }

        @Override
        public final void onDeviceUnplugged() {

        }

        @Override
        public final void onError(WisePadController.Error error, String errorMessage) {
            // Any reader error ends an open sale with the retry text, a space and the error's
            // string form. Outside a sale, showFailure ignores it.
            showFailure(context.getResources().getString(R.string.please_try_again) + " " + error);
        }

        @Override
        public final void onSessionInitialized() {

        }

        @Override
        public final void onSessionError(WisePadController.SessionError sessionError, String errorMessage) {

        }

        @Override
        public final void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            // Stored before branching, so that the host callbacks and onReturnTransactionResult
            // know that a card was read and whether it was a chip.
            lastResult = checkCardResult;
            if (checkCardResult == WisePadController.CheckCardResult.ICC) {
                // A chip goes on to EMV. The start result arrives in onReturnStartEmvResult, and
                // on success the sale continues through the reader's amount and online requests.
                wisePad.startEmv(WisePadController.EmvOption.START);
            } else if (checkCardResult == WisePadController.CheckCardResult.MCR && decodeData != null && decodeData.get("track2") != null) {
                // A swipe with track2 data goes straight to the view as the online request. There
                // is no EMV step, and the host's answer ends the sale in onTransactionSuccess or
                // onTransactionFailed.
                transactionListener.showPaymentResult(decodeData.get("track2"), payment);
            } else {
                // NONE shows the waiting-timeout text. Any other result, including a swipe without
                // track2 data or with no decodeData, shows the invalid-card text.
                showFailure(checkCardResult == WisePadController.CheckCardResult.NONE ? R.string.reader_waiting_timeout : R.string.invalid_card_data);
            }
        }

        @Override
        public final void onReturnCancelCheckCardResult(boolean isSuccess) {

        }

        @Override
        public final void onReturnStartEmvResult(WisePadController.StartEmvResult result, String ksn) {
            // Only a failed start is handled here; after SUCCESS the sale waits for the reader's
            // next request.
            if (result != WisePadController.StartEmvResult.SUCCESS) {
                showFailure(R.string.transaction_failed);
            }
        }

        @Override
        public final void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
            // The presence of the serialNumber entry decides whether the listener gets the serial
            // or the failure message.
            if (deviceInfo.get("serialNumber") != null) {
                readerListener.onGetReaderSerialInfo(deviceInfo.get("serialNumber"));
            } else {
                readerListener.onReaderError(context.getResources().getString(R.string.failed_get_serial_number));
            }
        }

        @Override
        public final void onReturnEmvTransactionLog(String[] tlvList) {

        }

        @Override
        public final void onReturnEmvLoadLog(String[] tlvList) {

        }

        @Override
        public final void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {

        }

        @Override
        public final void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {
            // A result that arrives with no card checked since the sale started is dropped,
            // because onStartNonCashTransaction clears lastResult.
            if (lastResult == null) {
                return;
            }
            if (transactionResult != WisePadController.TransactionResult.APPROVED) {
                // DECLINED shows the declined text, and every other result that is not approved
                // shows the failed text; showFailure shows neither once payment is null.
                showFailure(transactionResult == WisePadController.TransactionResult.DECLINED ? R.string.transaction_declined : R.string.transaction_failed);
            } else if (payment != null) {
                // An approval ends the sale only while it is still open, so a sale already closed
                // by onTransactionFailed stays closed.
                payment = null;
                transactionListener.hideLoading();
            }
        }

        @Override
        public final void onReturnBatchData(String batchData) {

        }

        @Override
        public final void onReturnTransactionLog(String tlv) {

        }

        @Override
        public final void onReturnReversalData(String tlv) {

        }

        @Override
        public final void onReturnAmountConfirmResult(boolean isSuccess) {

        }

        @Override
        public final void onReturnPinEntryResult(WisePadController.PinEntryResult result, Hashtable<String, String> decodeData) {

        }

        @Override
        public final void onReturnPrintResult(WisePadController.PrintResult result) {

        }

        @Override
        public final void onReturnAmount(Hashtable<String, String> returnAmountData) {
            returnAmountData.get("amount");
            returnAmountData.get("cashbackAmount");
            returnAmountData.get("currencyCode");
        }

        @Override
        public final void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, WisePadController.TerminalSettingStatus> settingStatus) {

        }

        @Override
        public final void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus result) {

        }

        @Override
        public final void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, WisePadController.TerminalSettingStatus> settingStatus) {

        }

        @Override
        public final void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> gprsSettingData) {

        }

        @Override
        public final void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus result, String settingData) {

        }

        @Override
        public final void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> wifiSettingData) {

        }

        @Override
        public final void onReturnEnableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public final void onReturnCAPKList(List<CAPK> capkList) {

        }

        @Override
        public final void onReturnCAPKDetail(CAPK capk) {

        }

        @Override
        public final void onReturnUpdateCAPKResult(boolean isSuccess) {

        }

        @Override
        public final void onReturnEmvReportList(Hashtable<String, String> emvReportList) {

        }

        @Override
        public final void onReturnEmvReport(String emvReport) {

        }

        @Override
        public final void onReturnDisableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public final void onReturnPhoneNumber(WisePadController.PhoneEntryResult result, String phoneNumber) {

        }

        @Override
        public final void onReturnEmvCardBalance(boolean isSuccess, String result) {

        }

        @Override
        public final void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {

        }

        @Override
        public final void onReturnEmvCardNumber(String cardNumber) {

        }

        /**
         * called after connection to wisePad established.
         */
        @Override
        public final void onConnected(BluetoothDevice bluetoothDevice) {

            // Removes the pending presence check, because this callback reports the status itself.
            if (readerListener != null) {
                cancelConnectionCheck();
            }
            connecting = false;


            // Reports true for any bond state other than 0.
            boolean isMaster = 0 != bluetoothDevice.getBondState();
            connectionListener.onUpdateConnection(isMaster);


        }

        @Override
        public final void onDisconnected() {
            // Each disconnection that the reader reports becomes a readerListener reset.
            readerListener.onReset();
        }
    }
}
