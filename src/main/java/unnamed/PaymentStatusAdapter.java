/*
 * Sends a request through an EncryptedRequestHandler and turns each outcome into a fresh
 * CLPaymentResponse for the listener. Non-success status codes go to onServiceFailed and
 * unauthorized replies go to onServiceUnauthorized. HTTP 200 bodies go to onServiceError when they
 * carry an error object, and to onServiceSuccess otherwise.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public final class PaymentStatusAdapter extends BaseHandler implements ServiceRequester {
    /**
     * Replaced with a new object on every outcome, so it holds only the most recent response
     * built.
     */
    CLPaymentResponse response;
    ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> listener;

    public PaymentStatusAdapter(ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> listener) {
        this.listener = listener;
    }

    @Override
    public final void send(NetworkClient session, String sessionToken, String url, JSONServiceDTO dto, CLKeyJCE keyJce) {
        new EncryptedRequestHandler(url) {
            @Override
            protected final void onStatusCode(int statusCode) {
                response = new CLPaymentResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                listener.onServiceFailed(response);
            }

            @Override
            protected final void onUnauthorized(int statusCode, Object data) {
                response = new CLPaymentResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                listener.onServiceUnauthorized(response);
            }

            @Override
            protected final void onSuccess(Object data) {
                JSONServiceDTO jsonResponse = (JSONServiceDTO) data;
                // A 200 reply counts as success only when it has no error object; otherwise
                // success stays false even though the status is 200.
                if (jsonResponse.getError() != null) {
                    response = new CLPaymentResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(200);
                    listener.onServiceError(jsonResponse, response);
                } else {
                    response = new CLPaymentResponse();
                    // requestStatus must be a decimal integer string, for example "0" gives 0.
                    // Null or non-numeric text throws NumberFormatException before the listener is
                    // called.
                    response.setTransactionStatus(Integer.parseInt(jsonResponse.getRequestStatus()));
                    response.setSuccess(true);
                    response.setHttpStatusCode(200);
                    listener.onServiceSuccess(jsonResponse, response);
                }
            }
        }.handle(session, dto, sessionToken, keyJce);
    }
}
