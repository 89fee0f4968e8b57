/*
 * Drives one card sale between a Bluetooth card reader, the payment server and the calling screen.
 * showPaymentResult first reverses the first record left in the failed-transaction store, if any,
 * and then starts the payment. On start success the new transaction is saved for later reversal, a
 * START_PAYMENT request goes out through StartPaymentService, and its outcome is handed back to
 * the reader handler. The presenter passes itself as listener to every helper it builds, so
 * results come back through the callback methods here. All of them share the single response
 * field, which each step replaces or edits before forwarding it to the view.
 */
package unnamed;

import android.content.Context;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;
import com.prirerio.android.sdk.companion.reader.CLReaderHandler;
import com.prirerio.android.sdk.companion.reader.ICLReaderHandler;
import com.prirerio.android.sdk.model.CLBankSetting;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;
import com.prirerio.android.sdk.payment.initpayment.CLInitPaymentPresenter;
import com.prirerio.android.sdk.payment.noncash.CLConfirmPaymentPresenter;
import com.prirerio.android.sdk.payment.reversal.CLReversalBeforePaymentPresenter;
import com.prirerio.android.sdk.util.CLLoggingHelper;

import java.util.List;

public final class PaymentPresenter extends CLBasePresenter implements ServiceResultCallback, ReaderListener, PaymentResultListener, PaymentView, ReaderPaymentView {
    private ICLReaderHandler readerHandler;
    private StartPaymentRequester startPaymentService;
    private PaymentResponseCallback view;
    private CLReaderCompanion readerCompanion;
    /**
     * Set only by showPaymentResult; initPayment, hideLoading, confirmSignature and
     * onStartPaymentSuccess read it, so that call must come first. startCardPayment's parameter of
     * the same name does not set it.
     */
    private CLPayment payment;
    private Context context;
    /**
     * The response every callback edits or replaces and the view receives; startCardPayment swaps
     * in a fresh one for each sale.
     */
    private CLPaymentResponse response = new CLPaymentResponse();
    /**
     * Held between confirmSignature and onSignatureReceived, which renders it to a bitmap.
     */
    private String signatureData;
    /**
     * Stored by showPaymentResult and sent unchanged in the START_PAYMENT request.
     */
    private String requestContainer;
    private TransactionFailedStore transactionStorage;
    /**
     * Loaded by showPaymentResult; reverseBeforePayment reads its first element, so the list must
     * be non-empty when that runs.
     */
    private List<SavedTransaction> pendingTransactions;
    /**
     * The record pendingReversalCount deletes from the store: the just-started sale after
     * onStartPaymentSuccess, or the record being reversed after reverseBeforePayment.
     */
    private SavedTransaction pendingTransaction;
    private String pendingReference;
    private boolean needsRetry;

    public PaymentPresenter(Context context, ApplicationState applicationState, PaymentResponseCallback view, CLReaderCompanion readerCompanion) {
        super(applicationState);
        this.context = context;
        this.view = view;
        // This presenter is passed for both listener parameters of the reader handler.
        this.readerHandler = new CLReaderHandler(context, this, this);
        this.readerCompanion = readerCompanion;
        this.startPaymentService = new StartPaymentService(this);
        this.transactionStorage = new TransactionFailedStore(context);
    }

    @Override
    public final void initReaderConnection() {
        readerHandler.doInitReaderConnection();
    }

    @Override
    public final void registerReceiver(CLReaderCompanion companion) {
        readerHandler.doRegisterReceiver(companion);
    }

    @Override
    public final void startCardPayment(CLReaderCompanion companion, CLPayment payment) {
        // A new sale carries none of the sale before it, and has nothing of its own to reverse yet.
        response = new CLPaymentResponse();
        pendingTransaction = null;
        // Without Bluetooth the sale ends here, and the message goes out through the success
        // callback with success false.
        if (readerHandler.isBtEnabled()) {
            readerHandler.onStartNonCashTransactionFlow(companion.getDeviceTypeEnum(), payment);
        } else {
            response.setMessage(context.getResources().getString(R.string.enable_bluetooth));
            response.setSuccess(false);
            view.onGetPaymentSuccessResponse(response);
        }
    }

    @Override
    public final void showFlag(String message, boolean canReverse) {
        response.setMessage(message);
        response.setSuccess(false);
        if (canReverse) {
            readerHandler.doProceedTransactionFailed(readerCompanion, null);
        }
    }

    @Override
    public final void showMessage(String message, String errorCode) {
        response.setMessage(message);
        response.setErrorMessage(message);
        response.setErrorCode(errorCode);
        response.setSuccess(false);
        if (pendingTransaction != null) {
            saveFailedTransaction(pendingTransaction);
        }
    }

    @Override
    public final void showLoading() {
        view.onGetPaymentFailedResponse(response);
    }

    @Override
    public final void showSuccess() {
        CLPaymentResponse paymentResponse = null;
        try {
            paymentResponse = (CLPaymentResponse) response.clone();
            paymentResponse.setSuccess(false);
            paymentResponse.setMessage(context.getResources().getString(R.string.remove_card));

        } catch (Exception e) {
            e.printStackTrace();
        }
        view.onGetPaymentSuccessResponse(paymentResponse);
    }

    @Override
    public final void showFailure() {
        view.onGetPaymentSuccessResponse(response);
    }

    @Override
    public final void hideLoading() {
        response.setVerificationMode(payment.getVerificationMode());
        if (response.getTransactionStatus() == GeneralStatus.PENDING_SIGNATURE.getCode()) {
            view.onProvideSignature(context.getResources().getString(R.string.please_provide_signature));
        } else if (response.getTransactionStatus() == GeneralStatus.PENDING_TC_ADVICE.getCode()) {
            removeSavedTransaction();
        } else if (response.getTransactionStatus() == GeneralStatus.APPROVED.getCode()) {
            response.setMessage(String.format("%s : %s", context.getResources().getString(R.string.payment_status_info), GeneralStatus.APPROVED.getMessage()));
            view.onGetPaymentSuccessResponse(response);
        }
    }

    /**
     * Attaches the reader to the payment before handing it to the init presenter, which gets this
     * presenter as listener.
     */
    private void initPayment(CLPayment clPayment) {
        clPayment.setReaderCompanion(readerCompanion);
        new CLInitPaymentPresenter(applicationState, this).doInitPayment(clPayment);
    }

    @Override
    public final void onStartPaymentFailed(JSONServiceDTO dto, CLPaymentResponse paymentResponse) {
        response = paymentResponse;
        if (dto.getError().getCode() == ErrorCode.APPLICATION_TRANSACTION_REVERSED.getCode() && pendingReversalCount() > 0) {
            initPayment(payment);
            return;
        }
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onReversalCompleted() {
        if (pendingReversalCount() > 0) {
            CLLoggingHelper.verbose("CLPaymentPresenter", "Delete after reversal before payment");
        }
        initPayment(payment);
    }

    @Override
    public final void onReaderPaymentFailed(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onReversalRequested() {
        reverseBeforePayment();
    }

    @Override
    public final void onStartPaymentSuccess(CLPaymentResponse paymentResponse) {
        response = paymentResponse;
        // Store the transaction so it can be reversed before the next payment
        pendingTransaction = new SavedTransaction();
        pendingTransaction.mobileUser = applicationState.getSessionInfo().userId;
        pendingTransaction.transactionId = String.valueOf(response.getTransactionRequestId());
        // "S" matches the reversal mode reverseBeforePayment gives to PAYMENT records. VOID records get
        // "V".
        pendingTransaction.reversalMode = "S";
        pendingTransaction.billId = payment.getBillID();
        pendingTransaction.merchantTransactionId = payment.getMerchantTransactionID();
        // The insert result is only logged; the request below is built whether or not it is above
        // zero.
        if (transactionStorage.insertFailedTransaction(pendingTransaction) > 0L) {
            CLLoggingHelper.verbose("CLPaymentPresenter", "Saved failed transaction success");
        }
        if (pendingReference == null) {
            needsRetry = false;
            // The request combines the sale from payment, the reader serial and device type, the
            // session user, the stored requestContainer and the request id from the init response;
            // location values are sent as text. Product codes are rebuilt on the application state
            // just before sending.
            JSONServiceDTO dto = new JSONServiceDTO();
            dto.setServiceName(ServiceName.START_PAYMENT.name());
            dto.setBillID(payment.getBillID());
            dto.setUserID(applicationState.getSessionInfo().userId);
            dto.setDeviceTypeEnum(readerCompanion.getDeviceTypeEnum());
            dto.setRequestContainer(requestContainer);
            dto.setReaderSerialNo(readerCompanion.getSerialNumber());
            dto.setTransactionType(payment.getTransactionType());
            dto.setAltitude(String.valueOf(payment.getLocationModel().location.getAltitude()));
            dto.setLongitude(String.valueOf(payment.getLocationModel().location.getLongitude()));
            dto.setLatitude(String.valueOf(payment.getLocationModel().location.getLatitude()));
            dto.setClientTransactionTimeZone(payment.getClientTimeZone());
            dto.setTotalAmount(payment.getAmount());
            dto.setVerificationMode(payment.getVerificationMode());
            dto.setTransactionRequestID(response.getTransactionRequestId());
            dto.setItemDesc(payment.getDescription());
            dto.setMerchantTransactionID(payment.getMerchantTransactionID());
            applicationState.createProductCodes();
            startPaymentService.sendRequest(applicationState.getNetworkClient(), applicationState.getSessionToken(),
                    "http://staging.payment-gateway.example:9080/pgw/api/v1", dto, applicationState.getKeyJce());
        }
    }

    @Override
    public final void onReaderNotLinked(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedReaderNotLinked(readerCompanion, null);
    }

    @Override
    public final void onStartPaymentError(JSONServiceDTO dto, CLPaymentResponse paymentResponse) {
        response = paymentResponse;
        if (dto.getError().getCode() == ErrorCode.APPLICATION_TRANSACTION_REVERSED.getCode()) {
            if (pendingReversalCount() > 0) {
                initPayment(payment);
                return;
            }
        }
        readerHandler.doProceedTransactionFailed(readerCompanion, dto);
    }

    @Override
    public final void onSessionRefreshed(JSONServiceDTO dto, CLPaymentResponse paymentResponse) {
        response = paymentResponse;
        super.updateSession(dto);
        if (pendingReversalCount() > 0) {
            CLLoggingHelper.verbose("CLPaymentPresenter", "Delete after reversal clPayment");
        }
        readerHandler.doProceedTransactionFailed(readerCompanion, dto);
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        CLPaymentResponse paymentResponse = (CLPaymentResponse) response;
        paymentResponse.setMessage(super.failedResponseMessage());
        this.response = paymentResponse;
        saveFailedTransaction(pendingTransaction);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        CLPaymentResponse paymentResponse = (CLPaymentResponse) response;
        revokeSession();
        paymentResponse.setMessage(super.unAuthorizedResponseMessage());
        this.response = paymentResponse;
        if (pendingReversalCount() > 0) {
            CLLoggingHelper.verbose("CLPaymentPresenter", "Delete startpayment unauthorized");
        }
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onServiceSuccess(Object data, CLResponse clResponse) {
        JSONServiceDTO dto = (JSONServiceDTO) data;
        response = (CLPaymentResponse) clResponse;
        updateSession(dto);
        response.setTransactionNameEnum(ApplicationType.SALE);
        response.setTransactionType(applicationState.getTransactionType());
        CLBankSetting setting = null;
        // The logo name becomes a drawable resource id in the app's package, and Android returns 0
        // when no such drawable exists. The print logo gets a .png suffix, e.g. "logo_a" becomes
        // "logo_a.png". With no bank setting the response carries null.
        if (dto.getBankSetting() != null) {
            setting = dto.getBankSetting();
            setting.setbLogo(applicationState.getContext().getResources()
                    .getIdentifier(dto.getBankSetting().getBankLogo(), "drawable",
                    applicationState.getContext().getPackageName()));
            setting.setbLForPrint(dto.getBankSetting().getBankLogoForPrint() + ".png");
            setting.setBankCode(dto.getBankSetting().getBankCode());
        }
        response.setBankSetting(setting);
        response.setMessage(applicationState.getContext().getResources().getString(R.string.start_payment_success));
        readerHandler.onProceedTransactionSuccess(readerCompanion, dto);
    }

    @Override
    public final void onServiceError(Object data, CLResponse clResponse) {
        JSONServiceDTO dto = (JSONServiceDTO) data;
        response = (CLPaymentResponse) clResponse;
        response.setMessage(applicationState.getContext().getResources().getString(
                ErrorCode.getErrorStatusByCode(dto.getError().getCode())));
        if (pendingReversalCount() > 0) {
            CLLoggingHelper.verbose("CLPaymentPresenter", "Delete after error payment");
        }
        readerHandler.onProceedTransactionError(readerCompanion, dto);
    }

    @Override
    public final void onPaymentPending(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onPaymentDeclined(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onPaymentResultReady(CLPaymentResponse response) {
        view.onGetPaymentSuccessResponse(response);
    }

    @Override
    public final void onPaymentRejected(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onPaymentTimeout(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onPaymentCancelled(CLPaymentResponse response) {
        this.response = response;
        readerHandler.doProceedTransactionFailed(readerCompanion, null);
    }

    @Override
    public final void onPaymentCompleted(CLPaymentResponse response) {
        view.onGetPaymentSuccessResponse(response);
    }

    @Override
    public final void confirmSignature(String signature) {
        signatureData = signature;
        new CLConfirmPaymentPresenter(applicationState, this)
                .doConfirmPayment(signature, payment, response.getTransactionID());
    }

    @Override
    public final void onPaymentRecorded(CLPaymentResponse response) {
        view.onGetPaymentSuccessResponse(response);
    }

    @Override
    public final void onPaymentFinished(CLPaymentResponse response) {
        view.onGetPaymentSuccessResponse(response);
    }

    @Override
    public final void onConfirmPaymentError() {
        CLLoggingHelper.verbose("CLPaymentPresenter", "Confirm payment error");
        saveFailedTransaction(pendingTransaction);
    }

    @Override
    public final void onSignatureReceived(CLPaymentResponse response) {
        response.setSignature(SvgRenderer.renderToBitmap(signatureData));

        if (response.getVerificationMode() == CLVerificationMode.SIGNATURE) {
            readerHandler.onDisplaySignatureTransactionResult(readerCompanion);
        }

        this.response.setTransactionStatus(response.getTransactionStatus());
        this.response.setSignature(response.getSignature());
        removeSavedTransaction();
    }

    @Override
    public final void onRetryPayment() {
        saveFailedTransaction(pendingTransaction);
    }

    @Override
    public void onGetReaderSerialInfo(String serialNumber) {
        readerCompanion.setSerialNumber(serialNumber);
    }

    @Override
    public void showPaymentResult(String requestContainer, CLPayment payment) {
        this.requestContainer = requestContainer;
        this.payment = payment;
        pendingTransactions = transactionStorage.getFailedTransactions();
        if (pendingTransactions.size() > 0) {
            reverseBeforePayment();
        } else {
            initPayment(payment);
        }
    }

    /**
     * Each call reverses only the first stored record. PAYMENT gets mode S, VOID gets V, and any
     * other type keeps its mode. The record becomes pendingTransaction so that the record deleted
     * after the reversal is this one.
     */
    private void reverseBeforePayment() {
        SavedTransaction savedTransaction = pendingTransactions.get(0);
        if (savedTransaction.transactionType.equals(TransactionFailedStore.TransactionType.PAYMENT.toString())) {
            savedTransaction.reversalMode = "S";
        } else if (savedTransaction.transactionType.equals(TransactionFailedStore.TransactionType.VOID.toString())) {
            savedTransaction.reversalMode = "V";
        }
        pendingTransaction = savedTransaction;
        new CLReversalBeforePaymentPresenter(applicationState, this)
                .doReversalBeforePayment(savedTransaction);
    }

    /**
     * Each call builds a new ReversalPresenter and hands it the record, with this presenter as
     * listener.
     */
    private void saveFailedTransaction(SavedTransaction failedTransaction) {
        new ReversalPresenter(applicationState, this).onReversalResult(failedTransaction);
    }

    @Override
    public void onUpdateConnection(boolean status) {
        readerHandler.onGetSerialNumber(readerCompanion.getDeviceTypeEnum());
        response.setMessage(status ? context.getResources().getString(R.string.reader_connected_with)
                + " " + readerCompanion.getCompanionName() + " " + readerCompanion.getBtAddress() :
                context.getResources().getString(R.string.reader_disconnected));
        response.setSuccess(false);
        view.onGetReaderResponse(response);
    }

    @Override
    public void onMessage(String message) {
        response.setMessage(message);
        response.setSuccess(false);
        view.onGetReaderResponse(response);
    }

    @Override
    public void onReaderError(String message) {
        response.setMessage(message);
        response.setSuccess(false);
        view.onGetReaderResponse(response);
    }

    @Override
    public void unregisterReceiver(CLReaderCompanion companion) {
        readerHandler.onUnRegisterReceiver(companion);
    }

    @Override
    public void closeReaderConnection(CLReaderCompanion companion) {
        readerHandler.onCloseConnection(companion);
    }

    @Override
    public void onTransactionData(String message) {
        response.setMessage(message);
        response.setSuccess(false);
        view.onGetPaymentSuccessResponse(response);
    }

    @Override
    public void onReset() {
        response.setMessage(context.getResources().getString(R.string.reader_not_connected));
        response.setSuccess(false);
        view.onGetReaderResponse(response);
    }

    /**
     * Deletes the pending record, then sends TC advice for the transaction ID in the shared
     * response.
     */
    private void removeSavedTransaction() {
        if (pendingReversalCount() > 0) {
            CLLoggingHelper.verbose("CLPaymentPresenter", "Delete last saved Transaction success");
        }
        new TcAdvicePresenter(applicationState, this)
                .triggerTcAdvice(readerCompanion, response.getTransactionID());
    }

    /**
     * Each call runs transactionStorage.deleteFailedTransaction on pendingTransaction and returns
     * its int result, so every caller that tests it above zero also makes that deletion happen.
     */
    private int pendingReversalCount() {
        return transactionStorage.deleteFailedTransaction(pendingTransaction);
    }

    @Override
    public void onVoidResult(CLPaymentResponse clPaymentResponse) {
        response.setTransactionStatus(clPaymentResponse.getTransactionStatus());
        response.setMessage(clPaymentResponse.getMessage());
        view.onGetPaymentSuccessResponse(response);
    }
}
