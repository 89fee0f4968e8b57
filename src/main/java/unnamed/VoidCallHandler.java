/*
 * Sends an encrypted request and reports its outcome to a ServiceCallback as a CLVoidResponse.
 * send wraps the URL in an anonymous EncryptedRequestHandler and calls handle. A failing status
 * reaches onServiceFailed, an unauthorized reply onServiceUnauthorized, a body with an error
 * onServiceError, and any other body onServiceSuccess. It differs from the payment handlers in its
 * response type and in copying the body's error code onto the response for service errors.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

import java.net.HttpURLConnection;

final class VoidCallHandler extends BaseHandler implements ServiceRequester {
    ServiceCallback<JSONServiceDTO, CLVoidResponse> callback;
    /**
     * Replaced by every hook, so only the latest reply's response survives.
     */
    CLVoidResponse response;

    VoidCallHandler(ServiceCallback<JSONServiceDTO, CLVoidResponse> callback) {
        this.callback = callback;
    }

    @Override
    public final void send(NetworkClient client, String sessionToken, String url, JSONServiceDTO request, CLKeyJCE keyJce) {
        new EncryptedRequestHandler(url) {

            @Override
            protected final void onStatusCode(int statusCode) {
                response = new CLVoidResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceFailed(response);
            }

            @Override
            protected final void onUnauthorized(int httpStatusCode, Object responseBody) {
                response = new CLVoidResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(httpStatusCode);
                callback.onServiceUnauthorized(response);
            }

            @Override
            protected final void onSuccess(Object result) {
                JSONServiceDTO responseBody = (JSONServiceDTO) result;
                // A body with an error still comes through onSuccess, so this check decides
                // between the error and success callbacks.
                if (responseBody.getError() != null) {
                    response = new CLVoidResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(HttpURLConnection.HTTP_OK);
                    // The error code is copied onto the response, so the listener can read it
                    // without the body.
                    response.setErrorCode(responseBody.getError().getCode());
                    callback.onServiceError(responseBody, response);
                    return;
                }

                response = new CLVoidResponse();
                response.setSuccess(true);
                response.setHttpStatusCode(HttpURLConnection.HTTP_OK);
                callback.onServiceSuccess(responseBody, response);
            }
        }.handle(client, request, sessionToken, keyJce);
    }
}
