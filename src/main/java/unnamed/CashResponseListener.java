/*
 * Single callback that hands a finished CLPaymentResponse to whoever implements it.
 */
package unnamed;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

public interface CashResponseListener {
    void onGetCashResponse(CLPaymentResponse paymentResponse);
}
