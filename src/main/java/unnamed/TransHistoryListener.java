/*
 * Callback that receives a CLPaymentHistoryResponse for a transaction history request.
 */
package unnamed;

import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

public interface TransHistoryListener {
    void onGetTransHistoryResponse(CLPaymentHistoryResponse response);
}
