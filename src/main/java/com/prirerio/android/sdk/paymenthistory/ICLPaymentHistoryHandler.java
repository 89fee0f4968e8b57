package com.prirerio.android.sdk.paymenthistory;

/**
 * Requests one page of sales history between fromDate and toDate.
 */
public interface ICLPaymentHistoryHandler {

    /**
     * @param pageNo   page number
     * @param fromDate from date
     * @param toDate   to date
     */
    void doGetSalesHistory(int pageNo, String fromDate, String toDate);

}
