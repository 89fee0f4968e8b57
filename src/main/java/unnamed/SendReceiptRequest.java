/*
 * Sends a send-receipt request through an EncryptedRequestHandler and reports the outcome as a
 * CLSendReceiptResponse. A bad HTTP status goes to onServiceFailed and an unauthorized reply to
 * onServiceUnauthorized, each carrying the status code. A decoded reply goes to onServiceError if
 * it carries an error and to onServiceSuccess otherwise, both with HTTP 200. No reply data besides
 * the error check shapes the response.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.sendreceipt.CLSendReceiptResponse;

import javax.net.ssl.HttpsURLConnection;

final class SendReceiptRequest extends BaseHandler implements ServiceRequester {

    ServiceCallback<JSONServiceDTO, CLSendReceiptResponse> callback;
    CLSendReceiptResponse response;

    SendReceiptRequest(ServiceCallback<JSONServiceDTO, CLSendReceiptResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void send(NetworkClient requester, String sessionToken, String requestUrl, JSONServiceDTO dto, CLKeyJCE keyJCE) {
        EncryptedRequestHandler<JSONServiceDTO> handler = new EncryptedRequestHandler<JSONServiceDTO>(requestUrl) {

            @Override
            protected void onStatusCode(int statusCode) {
                response = new CLSendReceiptResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceFailed(response);
            }

            @Override
            protected void onUnauthorized(int statusCode, JSONServiceDTO dto) {
                response = new CLSendReceiptResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceUnauthorized(response);
            }

            @Override
            protected void onSuccess(JSONServiceDTO resultDto) {
                // Success depends only on whether the decoded reply carries an error.
                if(resultDto.getError() != null) {
                    response = new CLSendReceiptResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(HttpsURLConnection.HTTP_OK);
                    callback.onServiceError(resultDto, response);
                } else {
                    response = new CLSendReceiptResponse();
                    response.setSuccess(true);
                    response.setHttpStatusCode(HttpsURLConnection.HTTP_OK);
                    callback.onServiceSuccess(resultDto, response);
                }
            }
        };

        // The outcome methods above fire when the handler processes the reply.
        handler.handle(requester, dto, sessionToken, keyJCE);

    }
}
