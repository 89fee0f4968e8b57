/*
 * Loads the detail of one sales transaction and, when an image URL comes back with it, downloads
 * that image afterwards. doGetSalesHistoryDetail starts a DetailPresenter that answers through
 * onGetTransHistoryDetailResponse. The detail goes to the service at once, and the image arrives
 * later through onGetDownloadResponse as a second callback. historyResponse is the object the
 * failure hooks report on, and imageResponse remembers which detail the downloaded photo belongs
 * to.
 */
package com.prirerio.android.sdk.paymenthistorydetail;

import android.content.Context;
import android.text.TextUtils;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;
import com.prirerio.android.sdk.imagehandler.ICLDownloadService;

import unnamed.BaseController;
import unnamed.DetailLoader;
import unnamed.DetailPresenter;
import unnamed.DetailResponseListener;
import unnamed.ImageDownloadHandler;

public class CLPaymentHistoryDetailHandler extends BaseController implements ICLPaymentHistoryDetailHandler,
        ICLDownloadService, DetailResponseListener {
    private CLPaymentHistoryDetailResponse historyResponse;
    private CLPaymentHistoryDetailResponse imageResponse;
    private ICLPaymentHistoryDetailService historyDetailService;


    public CLPaymentHistoryDetailHandler(Context context, ICLPaymentHistoryDetailService historyDetailService) {
        super(context);
        this.historyDetailService = historyDetailService;
    }

    @Override
    public void doGetSalesHistoryDetail(String transactionId) {
        historyResponse = new CLPaymentHistoryDetailResponse();
        DetailLoader detailLoader = new DetailPresenter(applicationState, this);
        // TextUtils.isEmpty covers both null and "", so a missing id is answered with a failed
        // response right away, before any session or network check or load.
        if (TextUtils.isEmpty(transactionId)) {
            String textFailed = context.getResources().getString(R.string.provide_transaction_id);
            historyResponse.setMessage(textFailed);
            historyResponse.setSuccess(false);
            historyDetailService.onGetSalesHistoryDetailResponse(historyResponse);
        } else if (isRequestValid()) {
            detailLoader.loadDetail(transactionId);
        }

    }

    @Override
    public void onGetTransHistoryDetailResponse(String url, CLPaymentHistoryDetailResponse response) {
        // Stored so a later session or network failure report reuses this response rather than the
        // empty one made by doGetSalesHistoryDetail.
        historyResponse = response;
        historyDetailService.onGetSalesHistoryDetailResponse(response);
        if (!TextUtils.isEmpty(url)) {
            // A later detail response with a URL replaces this reference, so a download finishing
            // afterwards attaches its photo to the newer response.
            imageResponse = response;
            ImageDownloadHandler imgDownload = new ImageDownloadHandler(context, this);
            imgDownload.doDownload(url);
        }
    }

    @Override
    public void onGetDownloadResponse(CLDownloadImageResponse clDownloadImageResponse) {
        // The response that started the download must carry a payment, because the photo is
        // attached to it as well as sent on its own.
        imageResponse.getPaymentResponse().setItemImage(clDownloadImageResponse.getPhoto());
        historyDetailService.onGetSalesHistoryImage(clDownloadImageResponse);
    }

    @Override
    protected void onHandleSessionNotValid() {
        historyResponse.setMessage(createSessionNotValidError());
        historyResponse.setSuccess(createFailedStatus());
        historyDetailService.onGetSalesHistoryDetailResponse(historyResponse);
    }

    @Override
    protected void onHandleNoNetwork() {
        historyResponse.setMessage(createNoNoNetworkError());
        historyResponse.setSuccess(createFailedStatus());
        historyDetailService.onGetSalesHistoryDetailResponse(historyResponse);
    }
}
