/*
 * Builds a reversal request from a saved transaction, sends it through ReversalCallHandler, and
 * sets a message on the CLPaymentResponse before passing it to a PaymentResultListener.
 * onReversalResult fills the request from the session user and the transaction, then executes it
 * with the network client, session token and key from applicationState. A failed call goes to
 * onPaymentPending. An unauthorized call revokes the session and goes to onPaymentCancelled. A
 * success updates the session and goes to onSessionRefreshed. A service error goes to
 * onStartPaymentError with a message looked up from its error code.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public final class ReversalPresenter extends CLBasePresenter implements ServiceResultCallback, ReversalResultListener {

    /**
     * Receives every outcome of the reversal call.
     */
    private PaymentResultListener view;

    public ReversalPresenter(ApplicationState applicationState, PaymentResultListener view) {
        super(applicationState);
        this.view = view;
    }

    @Override
    public final void onReversalResult(SavedTransaction transactionInfo) {
        JSONServiceDTO reversalRequest = new JSONServiceDTO();
        applicationState.createProductCodes();
        reversalRequest.setDevice("Android");

        reversalRequest.setUserID(applicationState.getSessionInfo().userId);
        // The mode is matched without regard to case but sent in upper case. A mode other than S
        // or V sets neither ID field, and a null mode throws NullPointerException here.
        if (transactionInfo.reversalMode.equalsIgnoreCase("S")) {
            reversalRequest.setReversalMode("S");
            // Long.valueOf parses the transaction ID and throws NumberFormatException if it is not
            // a decimal number. Mode V sends the ID unchanged instead.
            reversalRequest.setTransactionRequestID(Long.valueOf(transactionInfo.transactionId));
        } else if (transactionInfo.reversalMode.equalsIgnoreCase("V")) {
            reversalRequest.setReversalMode("V");
            reversalRequest.setTransactionID(transactionInfo.transactionId);
        }
        reversalRequest.setServiceName(ServiceName.REVERSAL.name());
        reversalRequest.setBillID(transactionInfo.billId);
        reversalRequest.setMerchantTransactionID(transactionInfo.merchantTransactionId);

        applicationState.createProductCodes();

        // Each reversal uses a new handler, with this presenter as its callback, so replies come
        // back to the methods below.
        ReversalCallHandler reversalCallHandler = new ReversalCallHandler(this);
        reversalCallHandler.execute(applicationState.getNetworkClient(),
                applicationState.getSessionToken(), "http://staging.paygate.example:9080/pgw/api/v1", reversalRequest, applicationState.getKeyJce());
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        // getString resolves the resource ID from the error code into localized text. The same
        // text goes into both the message and the error message.
        clPaymentResponse.setMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()
                ));

        clPaymentResponse.setErrorMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()
                ));

        view.onPaymentPending(clPaymentResponse);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        // The base presenter revokes the session before the listener is told about the
        // cancellation.
        super.revokeSession();

        clPaymentResponse.setMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()
                ));
        clPaymentResponse.setErrorMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()
                ));

        view.onPaymentCancelled(clPaymentResponse);
    }

    @Override
    public final void onServiceSuccess(Object responseBody, CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        JSONServiceDTO dto = (JSONServiceDTO) responseBody;

        // The session is updated from the reply before the listener is notified.
        super.updateSession(dto);

        clPaymentResponse.setMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()
                ));

        clPaymentResponse.setErrorMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()
                ));
        view.onSessionRefreshed(dto, clPaymentResponse);
    }

    @Override
    public final void onServiceError(Object responseBody, CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        JSONServiceDTO dto = (JSONServiceDTO) responseBody;

        // onServiceError is reached only when the body's getError() is non-null, so reading its
        // code here is safe from null. The code is mapped to a string resource ID.
        clPaymentResponse.setMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.getErrorStatusByCode(dto.getError().getCode())
                ));

        view.onStartPaymentError(dto, clPaymentResponse);
    }
}
