/*
 * Sends a request through an EncryptedRequestHandler and routes each outcome into a new
 * CLPaymentResponse for a ReaderLinkCallback. Unauthorized replies are parsed: their host response
 * code and error code are copied into the response. A 408 with the not-linked error goes to
 * onReaderNotLinked instead of onServiceUnauthorized. A successful 200 reply carries the
 * transaction request id.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public final class ReaderPaymentAdapter extends BaseHandler implements ServiceRequester {
    ReaderLinkCallback listener;
    CLPaymentResponse response;

    public ReaderPaymentAdapter(ReaderLinkCallback listener) {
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
            protected final void onUnauthorized(final int statusCode, Object data) {
                // Unauthorized replies here must carry a JSONServiceDTO body with an error object,
                // because both are read below without a null check.
                JSONServiceDTO unauthenticatedResponse = (JSONServiceDTO) data;

                response = new CLPaymentResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                response.setHostResponseCode(unauthenticatedResponse.getHostResponseCode());
                // The response code is the error code prefixed with "00"; for example, error code
                // 123 becomes "00123" and 5 becomes "005".
                response.setResponseCode(String.format("00%s", unauthenticatedResponse.getError().getCode()));

                // a 408 carrying this error code means the reader is not linked to the merchant
                if (statusCode == 408 &&
                        unauthenticatedResponse.getError().getCode() == ErrorCode.APPLICATION_READER_NOT_LINKED_TO_MERCHANT.getCode()) {
                    // The return keeps the not-linked case from also reaching
                    // onServiceUnauthorized, so the listener hears exactly one outcome.
                    listener.onReaderNotLinked(unauthenticatedResponse, response);
                    return;
                }

                listener.onServiceUnauthorized(response);
            }

            @Override
            protected final void onSuccess(Object data) {
                JSONServiceDTO jsonResponse = (JSONServiceDTO) data;

                if (jsonResponse.getError() != null) {
                    response = new CLPaymentResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(200);
                    listener.onServiceError(jsonResponse, response);
                } else {
                    response = new CLPaymentResponse();
                    response.setSuccess(true);
                    response.setHttpStatusCode(200);
                    // Only the success path sets the transaction request id; error responses leave
                    // it unset.
                    response.setTransactionRequestId(jsonResponse.getTransactionRequestID());
                    listener.onServiceSuccess(jsonResponse, response);
                }
            }
        }.handle(session, dto, sessionToken, keyJce);
    }
}
