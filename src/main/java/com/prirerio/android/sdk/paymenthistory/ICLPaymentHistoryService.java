package com.prirerio.android.sdk.paymenthistory;

/**
 * Receives every history result, both loaded pages and failure responses.
 */
public interface ICLPaymentHistoryService {

    /**
     * @param response contain of all data listed on captured
     *                 {@link com.prirerio.android.sdk.payment.CLPaymentResponse}
     *                 and detail status of the last call
     */
    void onGetSalesHistoryResponse(CLPaymentHistoryResponse response);


}
