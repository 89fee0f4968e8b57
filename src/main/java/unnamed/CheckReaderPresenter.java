/*
 * Sends a check-reader service request for a reader companion and reports the result to a
 * CompanionResponseListener. checkReader builds the request from the session and the reader's
 * serial number, then sends it through CheckReaderRequest with this presenter as the callback. The
 * callbacks set a message and pass the response on. Responses are cast to CLCompanionResponse,
 * which holds because CheckReaderRequest only creates that type.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.checkcompanion.CLCompanionResponse;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

public final class CheckReaderPresenter extends CLBasePresenter implements
        ReaderCompanionListener, CompanionCallback {
    private CompanionResponseListener listener;

    public CheckReaderPresenter(ApplicationState applicationState, CompanionResponseListener listener) {
        super(applicationState);
        this.listener = listener;
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        revokeSession();
        // The session is revoked before the listener is told, as in the activation presenter.
        CLCompanionResponse companionResponse = (CLCompanionResponse) response;
        companionResponse.setMessage(unAuthorizedResponseMessage());
        listener.onGetCompanionResponse(companionResponse);
    }

    @Override
    public final void onServiceSuccess(Object bean, CLResponse response) {
        JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) bean;
        CLCompanionResponse companionResponse = (CLCompanionResponse) response;
        updateSession(jsonServiceDTO);
        // On success the message is the request status text sent by the server, not a resource
        // string.
        companionResponse.setMessage(jsonServiceDTO.getRequestStatus());
        listener.onGetCompanionResponse(companionResponse);
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        CLCompanionResponse companionResponse = (CLCompanionResponse) response;
        companionResponse.setMessage(failedResponseMessage());
        listener.onGetCompanionResponse(companionResponse);
    }

    @Override
    public final void onServiceError(Object bean, CLResponse response) {
        JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) bean;
        CLCompanionResponse companionResponse = (CLCompanionResponse) response;

        int errorCode = jsonServiceDTO.getError().getCode();
        // ErrorCode maps the server's numeric code to a string resource id, which is then resolved
        // to text.
        int messageId = ErrorCode.getErrorStatusByCode(errorCode);
        companionResponse.setMessage(applicationState.getContext().getResources().getString(messageId));
        listener.onGetCompanionResponse(companionResponse);
    }

    @Override
    public final void checkReader(CLReaderCompanion companion) {
        ServiceRequester requester = new CheckReaderRequest(this);

        applicationState.createProductCodes();
        String requestUrl = "http://staging.gateway.example:9080/pgw/api/v1";
        JSONServiceDTO jsonServiceDTO = new JSONServiceDTO();
        applicationState.createProductCodes();
        jsonServiceDTO.setDevice("Android");
        // Requires session info to be set; a null value throws here, before anything is sent.
        jsonServiceDTO.setUserID(applicationState.getSessionInfo().userId);

        jsonServiceDTO.setReaderSerialNo(companion.getSerialNumber());

        jsonServiceDTO.setServiceName(ServiceName.CHECK_READER.name());

        // The token and key are read at send time, so the request uses whatever the shared state
        // holds at that moment.
        requester.send(applicationState.getNetworkClient(), applicationState.getSessionToken(), requestUrl, jsonServiceDTO, applicationState.getKeyJce());
    }

    @Override
    public final void notifyResourceMessage(int message) {
        // Local failures, such as a reader not linked to the merchant, get a fresh response with
        // success false and no HTTP status.
        CLCompanionResponse companionResponse = new CLCompanionResponse();
        companionResponse.setMessage(applicationState.getContext().getResources().getString(message));
        companionResponse.setSuccess(false);

        listener.onGetCompanionResponse(companionResponse);
    }
}
