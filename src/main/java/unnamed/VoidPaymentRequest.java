/*
 * Sends a void payment request through an EncryptedRequestHandler and reports the reply to a
 * ReversalVoidListener through its ServiceCallback methods. Each reply builds a fresh
 * CLVoidResponse and stores it in the response field, so the field holds only the latest outcome.
 * A reply body with an error becomes onServiceError with status 200, and a clean body becomes
 * onServiceSuccess with an attached CLPaymentResponse. Unauthorized or other status results become
 * onServiceUnauthorized or onServiceFailed.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

public final class VoidPaymentRequest extends BaseHandler implements ServiceRequester {
    ReversalVoidListener listener;
    /**
     * Replaced on every reply and passed to the listener by reference, so the listener and this
     * field share the same object.
     */
    CLVoidResponse response;

    public VoidPaymentRequest(ReversalVoidListener listener) {
        this.listener = listener;
    }

    @Override
    public final void send(NetworkClient serviceApi, String sessionId, String serviceUrl, JSONServiceDTO request, CLKeyJCE encryptionKey) {
        // The handler takes the arguments in a different order than send receives them: client,
        // request, session ID, then key.
        new EncryptedRequestHandler(serviceUrl) {
            @Override
            protected final void onSuccess(Object serviceResponse) {
                JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) serviceResponse;
                // An error object in the body overrides everything else in it. The HTTP status is
                // still set to 200, even though the call is reported as an error.
                if (jsonServiceDTO.getError() != null) {
                    VoidPaymentRequest.this.response = new CLVoidResponse();
                    VoidPaymentRequest.this.response.setSuccess(false);
                    VoidPaymentRequest.this.response.setHttpStatusCode(200);
                    VoidPaymentRequest.this.response.setErrorCode(jsonServiceDTO.getError().getCode());
                    VoidPaymentRequest.this.listener.onServiceError(jsonServiceDTO, VoidPaymentRequest.this.response);
                    return;
                }
                VoidPaymentRequest.this.response = new CLVoidResponse();
                VoidPaymentRequest.this.response.setSuccess(true);
                VoidPaymentRequest.this.response.setHttpStatusCode(200);
                CLPaymentResponse clPaymentResponse = new CLPaymentResponse();
                // requestStatus has to be an integer string, so "1" gives status 1. A null or
                // non-numeric value throws NumberFormatException before the listener is called.
                clPaymentResponse.setTransactionStatus(Integer.parseInt(jsonServiceDTO.getRequestStatus()));
                // Date, time, time zone and reference number are filled only when transaction
                // detail is present; otherwise the payment response carries just the status.
                if (jsonServiceDTO.getTransactionDetail() != null) {
                    // The returned array holds the date at index 0 and the time at index 1.
                    String[] transactionDate = TransactionDates.formatTransactionDateTime(jsonServiceDTO);
                    clPaymentResponse.setTransDate(transactionDate[0]);
                    clPaymentResponse.setTransTime(transactionDate[1]);
                    clPaymentResponse.setClientTransactionTimeZone(jsonServiceDTO.getTransactionDetail().getClientTransactionTimeZone());
                    clPaymentResponse.setRefNo(jsonServiceDTO.getTransactionDetail().getRREFNo());
                }
                VoidPaymentRequest.this.response.setClPaymentResponse(clPaymentResponse);
                VoidPaymentRequest.this.listener.onServiceSuccess(jsonServiceDTO, VoidPaymentRequest.this.response);
            }

            @Override
            protected final void onUnauthorized(int httpStatusCode, Object content) {
                VoidPaymentRequest.this.response = new CLVoidResponse();
                VoidPaymentRequest.this.response.setSuccess(false);
                VoidPaymentRequest.this.response.setHttpStatusCode(httpStatusCode);
                VoidPaymentRequest.this.listener.onServiceUnauthorized(VoidPaymentRequest.this.response);
            }

            @Override
            protected final void onStatusCode(int httpStatusCode) {
                VoidPaymentRequest.this.response = new CLVoidResponse();
                VoidPaymentRequest.this.response.setSuccess(false);
                VoidPaymentRequest.this.response.setHttpStatusCode(httpStatusCode);
                VoidPaymentRequest.this.listener.onServiceFailed(VoidPaymentRequest.this.response);
            }
        }.handle(serviceApi, request, sessionId, encryptionKey);
    }
}
