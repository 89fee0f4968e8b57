/*
 * Fetches one page of sales history between two dates and hands every outcome to the
 * ICLPaymentHistoryService given at construction. doGetSalesHistory creates a fresh
 * historyResponse and a HistoryPresenter that answers through onGetTransHistoryResponse. The
 * session and network failure hooks fill that same historyResponse, so they rely on
 * doGetSalesHistory having run first.
 */
package com.prirerio.android.sdk.paymenthistory;

import android.content.Context;

import unnamed.BaseController;
import unnamed.HistoryLoader;
import unnamed.HistoryPresenter;
import unnamed.TransHistoryListener;

public class CLPaymentHistoryHandler extends BaseController implements ICLPaymentHistoryHandler,
        TransHistoryListener {

    private CLPaymentHistoryResponse historyResponse;
    private ICLPaymentHistoryService transHistory;


    public CLPaymentHistoryHandler(Context context, ICLPaymentHistoryService transHistory) {
        super(context);
        this.transHistory = transHistory;
    }

    @Override
    public void onGetTransHistoryResponse(CLPaymentHistoryResponse response) {
        transHistory.onGetSalesHistoryResponse(response);
    }

    @Override
    public void doGetSalesHistory(int pageNo, String fromDate, String toDate) {
        // A new object is made for each request, so a failure reported by the hooks below carries
        // nothing from an earlier page.
        historyResponse = new CLPaymentHistoryResponse();
        HistoryLoader historyLoader = new HistoryPresenter(applicationState, this);
        if (isRequestValid()) {
            historyLoader.loadHistory(pageNo, fromDate, toDate);
        }


    }

    @Override
    protected void onHandleSessionNotValid() {
        historyResponse.setMessage(createSessionNotValidError());
        historyResponse.setSuccess(createFailedStatus());
        transHistory.onGetSalesHistoryResponse(historyResponse);
    }

    @Override
    protected void onHandleNoNetwork() {
        historyResponse.setMessage(createNoNoNetworkError());
        historyResponse.setSuccess(createFailedStatus());
        transHistory.onGetSalesHistoryResponse(historyResponse);
    }
}
