/*
 * Starts a cash payment by building a JSON request from a CLPayment and the shared application
 * state, then sending it through a PaymentCallHandler that reports back to this presenter.
 * startPayment is the only entry point. The four ServiceCallback methods handle the replies, and
 * each one sets a message on the CLPaymentResponse and passes it to view.onGetCashResponse exactly
 * once. Through the base presenter, unauthorized replies also revoke the session and successful
 * replies update it.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public final class CashPaymentPresenter extends CLBasePresenter implements ServiceCallback, PaymentStarter {
    private CashResponseListener view;

    public CashPaymentPresenter(ApplicationState applicationState, CashResponseListener view) {
        super(applicationState);
        this.view = view;
    }

    @Override
    public final void startPayment(CLPayment payment) {
        // The handler is given this presenter as its callback, so every reply to the request below
        // comes back through the on... methods of this class.
        ServiceRequester requester = new PaymentCallHandler(this);

        // the returned configuration is not used here
        applicationState.createProductCodes();
        String url = "http://staging.payments.example:9080/pgw/api/v1";

        JSONServiceDTO dto = new JSONServiceDTO();
        dto.setServiceName(ServiceName.START_PAYMENT_CASH.name());
        applicationState.createProductCodes();
        dto.setDevice("Android");
        dto.setUserID(applicationState.getSessionInfo().userId);
        dto.setTotalAmount(payment.getAmount());
        dto.setItemDesc(payment.getDescription());
        dto.setItemImage(payment.getItemImage());
        dto.setTransactionType(payment.getTransactionType());
        // The payment must carry a location model with a non-null Location; the altitude,
        // longitude and latitude are sent as decimal strings.
        dto.setAltitude(String.valueOf(payment.getLocationModel().location.getAltitude()));
        dto.setLongitude(String.valueOf(payment.getLocationModel().location.getLongitude()));
        dto.setLatitude(String.valueOf(payment.getLocationModel().location.getLatitude()));
        dto.setClientTransactionTimeZone(payment.getClientTimeZone());

        // The network client, session token and key are all read from the application state at the
        // moment of sending. This method returns without a result, and the outcome arrives later
        // through the callbacks.
        requester.send(applicationState.getNetworkClient(), applicationState.getSessionToken(), url, dto, applicationState.getKeyJce());
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        // The handler must pass a CLPaymentResponse here, or the cast throws ClassCastException;
        // the same cast rule holds in the other three callbacks.
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) response;
        clPaymentResponse.setMessage(failedResponseMessage());
        view.onGetCashResponse(clPaymentResponse);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse clResponse) {
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) clResponse;
        // The session is revoked before the view is notified, so the base presenter has already
        // handled the session by the time the view reacts.
        super.revokeSession();
        clPaymentResponse.setMessage(unAuthorizedResponseMessage());
        view.onGetCashResponse(clPaymentResponse);
    }

    @Override
    public final void onServiceSuccess(Object data, CLResponse clResponse) {
        JSONServiceDTO jsonResponse = (JSONServiceDTO) data;
        CLPaymentResponse paymentResponse = (CLPaymentResponse) clResponse;

        // updateSession receives the reply DTO before the message is built, so the session
        // reflects this reply when the view gets it.
        super.updateSession(jsonResponse);
        paymentResponse.setTransactionType(applicationState.getTransactionType());
        // The message is the localized status label, a colon, and the status looked up from the
        // numeric transaction status. For example, status 2 is turned into the string "2" and then
        // passed to GeneralStatus.getStatusByCode.
        paymentResponse.setMessage(String.format("%s: %s", applicationState.getContext().getResources().getString(R.string.payment_status_info),
                GeneralStatus.getStatusByCode(String.valueOf(jsonResponse.getTransactionDetail().getTransactionStatus()))));
        view.onGetCashResponse(paymentResponse);
    }

    @Override
    public final void onServiceError(Object data, CLResponse clResponse) {
        JSONServiceDTO jsonResponse = (JSONServiceDTO) data;
        CLPaymentResponse clPaymentResponse = (CLPaymentResponse) clResponse;
        // The server's error code is mapped by ErrorCode to a string resource id, and that
        // localized text becomes the message shown to the view.
        clPaymentResponse.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(jsonResponse.getError().getCode())));
        view.onGetCashResponse(clPaymentResponse);
    }
}
