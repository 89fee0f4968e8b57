/*
 * Starts a void-mode reversal of one transaction and turns the outcome into listener calls that
 * carry a user-facing message. reverseTransaction builds the request and hands it to
 * VoidTransactionRequest with this presenter as the callback. VoidTransactionRequest decides which
 * of the four ServiceCallback methods here runs. Each of them sets a message on the CLVoidResponse
 * and passes it to the matching onReversalVoid method of the listener.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

public final class ReversalVoidPresenter extends CLBasePresenter implements ServiceCallback {
    private ReversalVoidListener reversalListener;

    public ReversalVoidPresenter(ApplicationState application, ReversalVoidListener listener) {
        super(application);
        this.reversalListener = listener;
    }

    public final void reverseTransaction(String transactionId) {
        JSONServiceDTO request = new JSONServiceDTO();
        // Runs before the request fields are filled. The user ID is read from getSessionInfo()
        // without a null check, so session info must be present.
        this.applicationState.createProductCodes();
        request.setDevice("Android");
        request.setUserID(this.applicationState.getSessionInfo().userId);
        // Mode V and the REVERSAL service name describe this request as a void reversal of
        // transactionId.
        request.setReversalMode("V");
        request.setServiceName(ServiceName.REVERSAL.name());
        request.setTransactionID(transactionId);
        // The request object, not this presenter, receives the server reply and then calls back
        // into the four methods below. The session token and encryption key are read from the
        // application state at send time.
        new VoidTransactionRequest(this).send(this.applicationState.getNetworkClient(), this.applicationState.getSessionToken(), "http://staging.gateway.example:9080/pgw/api/v1", request, this.applicationState.getKeyJce());
    }

    @Override
    public final void onServiceFailed(CLResponse clResponse) {
        CLVoidResponse response = (CLVoidResponse) clResponse;
        response.setMessage(failedResponseMessage());
        this.reversalListener.onReversalVoidFailure(response);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse clResponse) {
        CLVoidResponse response = (CLVoidResponse) clResponse;
        // The session is revoked before the listener hears of the rejection.
        super.revokeSession();
        response.setMessage(unAuthorizedResponseMessage());
        this.reversalListener.onReversalVoidUnauthorized(response);
    }

    @Override
    public final void onServiceSuccess(Object serviceResponse, CLResponse clResponse) {
        JSONServiceDTO response = (JSONServiceDTO) serviceResponse;
        CLVoidResponse successVoidResponse = (CLVoidResponse) clResponse;
        // Session state is refreshed from the reply before the success message is set and the
        // listener is called.
        super.updateSession(response);
        successVoidResponse.setMessage(this.applicationState.getContext().getResources().getString(R.string.reversal_void_success_info));
        this.reversalListener.onReversalVoidSuccess(response, successVoidResponse);
    }

    @Override
    public final void onServiceError(Object serviceResponse, CLResponse clResponse) {
        JSONServiceDTO response = (JSONServiceDTO) serviceResponse;
        CLVoidResponse errorVoidResponse = (CLVoidResponse) clResponse;
        // getError() is non-null here because VoidTransactionRequest calls onServiceError only
        // when the reply carries an error. The error code selects the string resource used as the
        // message.
        errorVoidResponse.setMessage(this.applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(response.getError().getCode())));
        this.reversalListener.onReversalVoidError(errorVoidResponse);
    }
}
