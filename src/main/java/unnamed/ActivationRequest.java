/*
 * Sends an encrypted service request and sorts the reply into success, server-side error, HTTP
 * failure or unauthorized. For each outcome it builds a fresh CLResponse and passes it to the
 * ServiceCallback. The anonymous EncryptedRequestHandler forwards its three hooks to the private
 * methods here. A body that carries an error object counts as an error even though the HTTP status
 * is 200.
 */
package unnamed;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

public final class ActivationRequest extends BaseHandler implements ServiceRequester {

    ServiceCallback<JSONServiceDTO, CLResponse> callback;
    /**
     * Replaced on every reply, so it holds only the response for the latest outcome.
     */
    CLResponse response;

    public ActivationRequest(ServiceCallback<JSONServiceDTO, CLResponse> callback) {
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
                onUnauthorizedResponse(statusCode);
            }
        }.handle(serviceClient, serviceDTO, sessionToken, keyJCE);
    }

    private void onUnauthorizedResponse(int statusCode) {
        response = new CLResponse();
        response.setSuccess(false);
        response.setHttpStatusCode(statusCode);
        callback.onServiceUnauthorized(response);
    }

    private void onSuccessResponse(JSONServiceDTO serviceDTO) {
        // A 200 reply whose DTO carries an error goes to onServiceError with success false; only
        // an error-free body counts as success.
        if (serviceDTO.getError() != null) {
            response = new CLResponse();
            response.setSuccess(false);
            response.setHttpStatusCode(200);
            callback.onServiceError(serviceDTO, response);
        } else {
            response = new CLResponse();
            response.setSuccess(true);
            response.setHttpStatusCode(200);
            callback.onServiceSuccess(serviceDTO, response);
        }
    }

    private void onFailedResponse(int statusCode) {
        response = new CLResponse();
        response.setSuccess(false);
        response.setHttpStatusCode(statusCode);
        callback.onServiceFailed(response);
    }
}
