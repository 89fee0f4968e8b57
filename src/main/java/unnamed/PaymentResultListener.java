/*
 * Declares the callbacks a payment flow reports through: start-payment outcomes, reversal steps,
 * signature and void results, and final reader or server outcomes. PaymentPresenter implements it
 * and hands itself to the presenters it creates, so each method here lands in that class.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public interface PaymentResultListener {
    /**
     * This and onStartPaymentError carry the server DTO, so an implementation can read the error
     * code; PaymentPresenter compares it with APPLICATION_TRANSACTION_REVERSED to decide on a
     * retry.
     */
    void onStartPaymentFailed(JSONServiceDTO dto, CLPaymentResponse response);

    void onReversalCompleted();

    void onReaderPaymentFailed(CLPaymentResponse response);

    void onReversalRequested();

    void onPaymentRejected(CLPaymentResponse response);

    void onStartPaymentSuccess(CLPaymentResponse response);

    void onPaymentDeclined(CLPaymentResponse response);

    void onPaymentTimeout(CLPaymentResponse response);

    void onReaderNotLinked(CLPaymentResponse response);

    void onStartPaymentError(JSONServiceDTO dto, CLPaymentResponse response);

    void onSessionRefreshed(JSONServiceDTO dto, CLPaymentResponse response);

    void onPaymentCancelled(CLPaymentResponse response);

    void onPaymentPending(CLPaymentResponse response);

    void onConfirmPaymentError();

    void onSignatureReceived(CLPaymentResponse response);

    void onPaymentResultReady(CLPaymentResponse response);

    void onRetryPayment();

    void onPaymentCompleted(CLPaymentResponse response);

    void onVoidResult(CLPaymentResponse response);

    void onPaymentRecorded(CLPaymentResponse response);

    void onPaymentFinished(CLPaymentResponse response);
}
