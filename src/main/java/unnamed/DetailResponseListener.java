/*
 * Receives a transaction-detail result, with the item image on success and an empty string
 * otherwise.
 */
package unnamed;

import com.prirerio.android.sdk.paymenthistorydetail.CLPaymentHistoryDetailResponse;

public interface DetailResponseListener {
    void onGetTransHistoryDetailResponse(String itemImage, CLPaymentHistoryDetailResponse detailResponse);
}
