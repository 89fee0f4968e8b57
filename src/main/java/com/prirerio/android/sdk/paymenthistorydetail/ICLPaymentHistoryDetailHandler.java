package com.prirerio.android.sdk.paymenthistorydetail;

/**
 * Loads the detail of one payment of the sales history.
 */
public interface ICLPaymentHistoryDetailHandler {
    void doGetSalesHistoryDetail(String transactionId);
}
