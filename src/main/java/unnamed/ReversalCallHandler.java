/*
 * Sends an encrypted reversal request and maps its outcome onto a CLPaymentResponse for a
 * ServiceResultCallback. execute creates an anonymous EncryptedRequestHandler for the URL and
 * calls handle. Its hooks send a failing status to onServiceFailed, an unauthorized reply to
 * onServiceUnauthorized, a body with an error to onServiceError, and any other body to
 * onServiceSuccess. Unlike the payment handlers, the failure, unauthorized and success paths also
 * set the response and error codes by prefixing "00" to the ERROR_CONNECTION_TIMED_OUT code, and
 * they clear the host response code.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import java.net.HttpURLConnection;

/*package*/ final class ReversalCallHandler extends BaseHandler implements VoidRequestDelegate{
    ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> callback;
    /**
     * Rebuilt by each hook; it holds only the last reply's response.
     */
    CLPaymentResponse response;

    ReversalCallHandler(ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> callback) {
        this.callback = callback;
    }

    @Override
    public final void execute(NetworkClient client, String sessionToken, String url, JSONServiceDTO request, CLKeyJCE keyJce) {
        new EncryptedRequestHandler(url) {

            @Override
            protected final void onStatusCode(int statusCode) {
                response = new CLPaymentResponse();
                // %s formats whatever getCode returns, so a code of 12 would become "0012".
                response.setResponseCode(String.format("00%s", ErrorCode.ERROR_CONNECTION_TIMED_OUT.getCode()));
                response.setHostResponseCode(null);
                response.setErrorCode(String.format("00%s", ErrorCode.ERROR_CONNECTION_TIMED_OUT.getCode()));
                response.setHostResponseCode(null);
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceFailed(response);
            }

            @Override
            protected final void onUnauthorized(int httpStatusCode, Object responseBody) {
                response = new CLPaymentResponse();
                response.setResponseCode(String.format("00%s", ErrorCode.ERROR_CONNECTION_TIMED_OUT.getCode()));
                response.setHostResponseCode(null);
                response.setErrorCode(String.format("00%s", ErrorCode.ERROR_CONNECTION_TIMED_OUT.getCode()));
                response.setHostResponseCode(null);
                response.setSuccess(false);
                response.setHttpStatusCode(httpStatusCode);
                callback.onServiceUnauthorized(response);
            }

            @Override
            protected final void onSuccess(Object result) {
                JSONServiceDTO responseBody = (JSONServiceDTO) result;
                // This branch sets no response or error code, so the callback has to read the
                // error details from the body.
                if (responseBody.getError() != null) {
                    response = new CLPaymentResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(HttpURLConnection.HTTP_OK);
                    callback.onServiceError(responseBody, response);
                    return;
                }

                response = new CLPaymentResponse();
                response.setResponseCode(String.format("00%s", ErrorCode.ERROR_CONNECTION_TIMED_OUT.getCode()));
                response.setHostResponseCode(null);
                response.setErrorCode(String.format("00%s", ErrorCode.ERROR_CONNECTION_TIMED_OUT.getCode()));
                response.setHostResponseCode(null);
                // Callers tell this path from the failure paths by the success flag and by which
                // callback runs, because the codes are the same on all three.
                response.setSuccess(true);
                response.setHttpStatusCode(HttpURLConnection.HTTP_OK);
                callback.onServiceSuccess(responseBody, response);
            }
        }.handle(client, request, sessionToken, keyJce);
    }
}
