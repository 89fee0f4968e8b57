package com.prirerio.android.sdk.paymenthistorydetail;

import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;

/**
 * When a detail has an image URL, two callbacks follow: the detail first, then the downloaded
 * image.
 */
public interface ICLPaymentHistoryDetailService {
    /**
     * @param response contain of detail data listed on captured
     *                 {@link com.prirerio.android.sdk.payment.CLPaymentResponse}
     */
    void onGetSalesHistoryDetailResponse(CLPaymentHistoryDetailResponse response);


    /**
     * @param response contain of detail data listed on captured  {@link CLDownloadImageResponse}
     */
    public void onGetSalesHistoryImage(CLDownloadImageResponse response);
}
