/*
 * Sends the check-reader request and sorts the reply as the activation request does, but builds
 * CLCompanionResponse objects and treats one unauthorized case specially. When the server rejects
 * a reader that is not linked to the merchant, the callback gets only a resource message.
 * onServiceUnauthorized is then skipped, so the presenter does not revoke the session.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.checkcompanion.CLCompanionResponse;
import com.prirerio.android.sdk.model.CLKeyJCE;

final class CheckReaderRequest extends BaseHandler implements ServiceRequester {

    CompanionCallback callback;
    CLCompanionResponse response;

    CheckReaderRequest(CompanionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void send(NetworkClient serviceClient, String sessionToken, String requestUrl, JSONServiceDTO serviceDTO, CLKeyJCE keyJCE) {
        new EncryptedRequestHandler(requestUrl) {
            @Override
            protected final void onSuccess(Object object) {
                onSuccessResponse((JSONServiceDTO) object);
            }

            @Override
            protected final void onStatusCode(int statusCode) {
                onFailedResponse(statusCode);
            }

            @Override
            protected final void onUnauthorized(int statusCode, Object object) {
                // Unlike activation, the reply body is passed on so that its error code can be
                // inspected.
                onUnauthorizedResponse(statusCode, (JSONServiceDTO) object);
            }
        }.handle(serviceClient, serviceDTO, sessionToken, keyJCE);
    }

    private void onUnauthorizedResponse(int statusCode, JSONServiceDTO serviceDto) {
        // Expects the unauthorized body to carry an error object; its code decides which of the
        // two paths runs.
        if (serviceDto.getError().getCode() == ErrorCode.APPLICATION_READER_NOT_LINKED_TO_MERCHANT.getCode()) {
            callback.notifyResourceMessage(ErrorCode.APPLICATION_READER_NOT_LINKED_TO_MERCHANT.getDefaultMessage());
        } else {
            response = new CLCompanionResponse();
            response.setSuccess(false);
            response.setHttpStatusCode(statusCode);
            callback.onServiceUnauthorized(response);
        }
    }

    private void onSuccessResponse(JSONServiceDTO serviceDTO) {
        // An HTTP 200 reply with an error object in the body is reported as a service error with
        // success false.
        if (serviceDTO.getError() != null) {
            response = new CLCompanionResponse();
            response.setSuccess(false);
            response.setHttpStatusCode(200);
            callback.onServiceError(serviceDTO, response);
        } else {
            response = new CLCompanionResponse();
            response.setSuccess(true);
            response.setHttpStatusCode(200);
            callback.onServiceSuccess(serviceDTO, response);
        }
    }

    private void onFailedResponse(int statusCode) {
        response = new CLCompanionResponse();
        response.setSuccess(false);
        response.setHttpStatusCode(statusCode);
        callback.onServiceFailed(response);
    }
}
