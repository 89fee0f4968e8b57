/*
 * Callbacks through which a payment flow reports a success, a signature request for a transaction
 * id, a failure, or a card reader result.
 */
package unnamed;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

public interface PaymentResponseCallback {
    void onGetPaymentSuccessResponse(CLPaymentResponse clPaymentResponse);
    void onProvideSignature(String transactionId);
    void onGetPaymentFailedResponse(CLPaymentResponse clPaymentResponse);
    void onGetReaderResponse(CLPaymentResponse clPaymentResponse);
}
