package unnamed;

import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

/**
 * Callback invoked after a void payment request completes, delivering the resulting {@link CLVoidResponse}.
 */
public interface VoidPaymentResponseListener {
    void onGetVoidPaymentResponse(CLVoidResponse clVoidResponse);
}
