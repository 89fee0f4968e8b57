/*
 * Performs the void reversal call used by ReversalVoidPresenter: it sends the request through an
 * EncryptedRequestHandler and maps the reply onto ServiceCallback methods. A body carrying an
 * error goes to onServiceError with status 200 and the error code. A clean body goes to
 * onServiceSuccess. Unauthorized replies go to onServiceUnauthorized and other status replies go
 * to onServiceFailed, each with the received status.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

final class VoidTransactionRequest extends BaseHandler implements ServiceRequester {
    ServiceCallback<JSONServiceDTO, CLVoidResponse> callback;
    /**
     * Replaced with a new CLVoidResponse on every reply and passed to the callback, so it reflects
     * only the latest reply.
     */
    CLVoidResponse response;

    VoidTransactionRequest(ServiceCallback<JSONServiceDTO, CLVoidResponse> callback) {
        this.callback = callback;
    }

    @Override
    public final void send(NetworkClient serviceApi, String sessionId, String serviceUrl, JSONServiceDTO request, CLKeyJCE encryptionKey) {
        // The handler takes the arguments in a different order than send receives them: client,
        // request, session ID, then key.
        new EncryptedRequestHandler(serviceUrl) {
            @Override
            protected final void onSuccess(Object serviceResponse) {
                JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) serviceResponse;
                // The error check comes first, so onServiceError is only reached with a non-null
                // error, which ReversalVoidPresenter relies on when it reads the code.
                if (jsonServiceDTO.getError() != null) {
                    VoidTransactionRequest.this.response = new CLVoidResponse();
                    VoidTransactionRequest.this.response.setSuccess(false);
                    VoidTransactionRequest.this.response.setHttpStatusCode(200);
                    VoidTransactionRequest.this.response.setErrorCode(jsonServiceDTO.getError().getCode());
                    VoidTransactionRequest.this.callback.onServiceError(jsonServiceDTO, VoidTransactionRequest.this.response);
                    return;
                }
                // Unlike VoidPaymentRequest, success attaches no payment details; only the success
                // flag and status 200 are set.
                VoidTransactionRequest.this.response = new CLVoidResponse();
                VoidTransactionRequest.this.response.setSuccess(true);
                VoidTransactionRequest.this.response.setHttpStatusCode(200);
                VoidTransactionRequest.this.callback.onServiceSuccess(jsonServiceDTO, VoidTransactionRequest.this.response);
            }

            // The response content is not used; only the status code is passed on.
            @Override
            protected final void onUnauthorized(int httpStatusCode, Object content) {
                VoidTransactionRequest.this.response = new CLVoidResponse();
                VoidTransactionRequest.this.response.setSuccess(false);
                VoidTransactionRequest.this.response.setHttpStatusCode(httpStatusCode);
                VoidTransactionRequest.this.callback.onServiceUnauthorized(VoidTransactionRequest.this.response);
            }

            @Override
            protected final void onStatusCode(int httpStatusCode) {
                // The status reported by the handler is kept on the response with success false,
                // so the callback can see which HTTP code failed.
                VoidTransactionRequest.this.response = new CLVoidResponse();
                VoidTransactionRequest.this.response.setSuccess(false);
                VoidTransactionRequest.this.response.setHttpStatusCode(httpStatusCode);
                VoidTransactionRequest.this.callback.onServiceFailed(VoidTransactionRequest.this.response);
            }
        }.handle(serviceApi, request, sessionId, encryptionKey);
    }
}
