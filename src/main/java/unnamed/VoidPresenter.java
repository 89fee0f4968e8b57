/*
 * Sends a reversal request through one VoidCallHandler created at construction and reports each
 * outcome to a ReversalVoidListener. onReversalStep builds the request from the session user and
 * the saved transaction: its reversal mode, bill ID and the matching transaction ID field. It then
 * sends the request with the client, token and key from applicationState. Each reply, whether
 * failed, unauthorized, successful or erroneous, sets a message on the CLVoidResponse and calls
 * the matching reversal-before-void listener method. Unauthorized also revokes the session, and
 * success first updates it.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

public final class VoidPresenter extends CLBasePresenter implements unnamed.ServiceCallback, unnamed.ReversalStepListener {

    /**
     * Shared by every call this presenter makes; the handler's response field is overwritten on
     * each reply.
     */
    private unnamed.VoidCallHandler voidHandler;
    private unnamed.ReversalVoidListener listener;

    public VoidPresenter(ApplicationState applicationState, unnamed.ReversalVoidListener listener) {
        super(applicationState);

        this.listener = listener;

        voidHandler = new unnamed.VoidCallHandler(this);
    }

    @Override
    public final void onReversalStep(SavedTransaction transactionInfo) {
        JSONServiceDTO reversalRequest = new JSONServiceDTO();
        applicationState.createProductCodes();
        reversalRequest.setDevice("Android");

        reversalRequest.setUserID(applicationState.getSessionInfo().userId);
        // The mode is handled as in ReversalPresenter; a mode other than S or V sends neither ID.
        // Unlike there, no merchant transaction ID is set.
        if (transactionInfo.reversalMode.equalsIgnoreCase("S")) {
            reversalRequest.setReversalMode("S");
            // Long.valueOf throws NumberFormatException if the transaction ID is not a decimal
            // number.
            reversalRequest.setTransactionRequestID(Long.valueOf(transactionInfo.transactionId));
        } else if (transactionInfo.reversalMode.equalsIgnoreCase("V")) {
            reversalRequest.setReversalMode("V");
            reversalRequest.setTransactionID(transactionInfo.transactionId);
        }
        reversalRequest.setServiceName(ServiceName.REVERSAL.name());
        reversalRequest.setBillID(transactionInfo.billId);

        applicationState.createProductCodes();

        voidHandler.send(applicationState.getNetworkClient(),
                applicationState.getSessionToken(), "http://staging.paygate.example:9080/pgw/api/v1", reversalRequest, applicationState.getKeyJce());
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        CLVoidResponse clVoidResponse = (CLVoidResponse) response;

        // The message comes from an inherited helper rather than from the response's status code.
        clVoidResponse.setMessage(failedResponseMessage());
        listener.onReversalBeforeVoidFailure(clVoidResponse);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        CLVoidResponse clVoidResponse = (CLVoidResponse) response;
        // The session is revoked before the listener is told.
        super.revokeSession();

        clVoidResponse.setMessage(unAuthorizedResponseMessage());
        listener.onReversalBeforeVoidUnauthorized(clVoidResponse);
    }

    @Override
    public final void onServiceSuccess(Object responseBody, CLResponse response) {
        CLVoidResponse clVoidResponse = (CLVoidResponse) response;
        JSONServiceDTO dto = (JSONServiceDTO) responseBody;

        super.updateSession(dto);
        // The success message is a fixed resource and does not depend on the reply's contents.
        clVoidResponse.setMessage(applicationState.getContext().getResources().getString(R.string.reversal_before_void_success_info));
        listener.onReversalBeforeVoidSuccess(dto, clVoidResponse);
    }

    @Override
    public final void onServiceError(Object responseBody, CLResponse response) {
        CLVoidResponse clVoidResponse = (CLVoidResponse) response;
        JSONServiceDTO dto = (JSONServiceDTO) responseBody;

        // VoidCallHandler calls this only with a non-null error, whose code is mapped to a string
        // resource ID.
        clVoidResponse.setMessage(
                applicationState.getContext().getResources().getString(
                        ErrorCode.getErrorStatusByCode(dto.getError().getCode())
                ));
        listener.onReversalBeforeVoidError(clVoidResponse);
    }
}
