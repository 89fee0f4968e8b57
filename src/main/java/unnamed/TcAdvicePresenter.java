/*
 * Sends a TC_ADVICE request for a transaction and reports the outcome to a PaymentResultListener.
 * triggerTcAdvice builds the request from the session user, the reader's serial number and the
 * transaction ID, then sends it through a new PaymentCallHandler with this presenter as the
 * callback. Failed and unauthorized calls get a message that pairs the payment status label with
 * the pending TC advice status, and unauthorized also revokes the session. A success updates the
 * session and reports the status from the reply, and a service error reports a message looked up
 * from its error code.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

final class TcAdvicePresenter extends CLBasePresenter implements unnamed.ServiceCallback, unnamed.TcAdviceTrigger {

    private PaymentResultListener view;

    TcAdvicePresenter(ApplicationState applicationState, PaymentResultListener view) {
        super(applicationState);
        this.view = view;
    }

    @Override
    public final void triggerTcAdvice(CLReaderCompanion readerCompanion, String transactionId) {

        JSONServiceDTO requestTcAdvice = new JSONServiceDTO();
        requestTcAdvice.setUserID(applicationState.getSessionInfo().userId);
        // readerCompanion is dereferenced right away, so a null reader throws before any request
        // is sent.
        requestTcAdvice.setReaderSerialNo(readerCompanion.getSerialNumber());
        requestTcAdvice.setServiceName(ServiceName.TC_ADVICE.name());
        requestTcAdvice.setTransactionID(transactionId);

        applicationState.createProductCodes();

        // A new handler per call, with this presenter as callback, so each reply lands in the
        // methods below.
        PaymentCallHandler paymentCallHandler = new PaymentCallHandler(this);
        paymentCallHandler.send(applicationState.getNetworkClient(),
                applicationState.getSessionToken(), "http://staging.paygate.example:9080/pgw/api/v1", requestTcAdvice, applicationState.getKeyJce());
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        // "%s: %s" joins the localized label and the status text, so a label "Status" and a text
        // "Pending" would give "Status: Pending".
        clPaymentResponse.setMessage(String.format("%s: %s",
                applicationState.getContext().getResources().getString(R.string.payment_status_info),
                GeneralStatus.PENDING_TC_ADVICE.getMessage()));
        view.onPaymentFinished(clPaymentResponse);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        super.revokeSession();
        clPaymentResponse.setMessage(String.format("%s: %s",
                applicationState.getContext().getResources().getString(R.string.payment_status_info),
                GeneralStatus.PENDING_TC_ADVICE.getMessage()));
        // The session is revoked first, then the listener hears about it through
        // onPaymentRecorded.
        view.onPaymentRecorded(clPaymentResponse);
    }

    @Override
    public final void onServiceSuccess(Object responseBody, CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        JSONServiceDTO dto = (JSONServiceDTO) responseBody;

        super.updateSession(dto);
        clPaymentResponse.setMessage(String.format("%s: %s",
                applicationState.getContext().getResources().getString(R.string.payment_status_info),
                GeneralStatus.getStatusByCode(dto.getRequestStatus())));
        view.onVoidResult(clPaymentResponse);
    }

    @Override
    public final void onServiceError(Object responseBody, CLResponse response) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        JSONServiceDTO dto = (JSONServiceDTO) responseBody;

        // PaymentCallHandler calls this only when getError() is non-null, so its code can be read
        // directly.
        clPaymentResponse.setMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.getErrorStatusByCode(dto.getError().getCode())
                ));

        view.onPaymentCompleted(clPaymentResponse);
    }
}
