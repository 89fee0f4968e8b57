/*
 * Validates a reader companion and routes every check result to the ICLCheckCompanionService given
 * at construction. A null companion gets an immediate failure response with a localized message.
 * Otherwise the inherited isRequestValid() gate decides whether the CheckReaderPresenter is asked
 * to check it. The presenter is built with this handler as its response listener, and
 * onGetCompanionResponse passes whatever arrives straight to the service. The BaseController hooks
 * for an invalid session and for no network build failure responses the same way, so those
 * outcomes reach the same service method.
 */
package com.prirerio.android.sdk.checkcompanion;

import android.content.Context;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

import unnamed.BaseController;
import unnamed.CheckReaderPresenter;
import unnamed.CompanionResponseListener;
import unnamed.ReaderCompanionListener;

public class CLCheckCompanionHandler extends BaseController implements CompanionResponseListener, ICLCheckCompanionHandler {

    private ReaderCompanionListener readerCompanionListener;
    private ICLCheckCompanionService checkCompanionService;

    public CLCheckCompanionHandler(Context context, ICLCheckCompanionService checkCompanionService) {
        super(context);
        this.checkCompanionService = checkCompanionService;
        // applicationState is inherited from BaseController, and passing this lets the presenter
        // report back through onGetCompanionResponse.
        readerCompanionListener = new CheckReaderPresenter(applicationState, this);
    }

    @Override
    public void doCheckCompanion(CLReaderCompanion readerCompanion) {
        if (readerCompanion == null) {
            CLCompanionResponse clCompanionResponse = new CLCompanionResponse();
            clCompanionResponse.setMessage(context.getResources().getString(R.string.check_reader_validation));
            clCompanionResponse.setSuccess(false);

            checkCompanionService.onGetCompanionResponse(clCompanionResponse);
            return;
        }
        // Check Validate Request
        boolean responseProceed = isRequestValid();

        // When the request is not valid, no check is started here.
        if ( responseProceed ){
            readerCompanionListener.checkReader(readerCompanion);
        }

    }

    @Override
    public void onGetCompanionResponse(CLCompanionResponse clCompanionResponse) {
        checkCompanionService.onGetCompanionResponse(clCompanionResponse);
    }

    @Override
    protected void onHandleSessionNotValid() {
        CLCompanionResponse response = new CLCompanionResponse();
        response.setMessage(createSessionNotValidError());
        response.setSuccess(createFailedStatus());

        checkCompanionService.onGetCompanionResponse(response);
    }

    @Override
    protected void onHandleNoNetwork() {
        CLCompanionResponse response = new CLCompanionResponse();
        response.setMessage(createNoNoNetworkError());
        response.setSuccess(createFailedStatus());

        checkCompanionService.onGetCompanionResponse(response);
    }


}
