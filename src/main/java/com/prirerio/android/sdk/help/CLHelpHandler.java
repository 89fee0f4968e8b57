/*
 * Validates a help message and forwards it, reporting every outcome to the ICLHelpMessageService
 * given at construction. An empty message is rejected locally with a failure response. Otherwise,
 * if isRequestValid passes, the message goes to a new HelpPresenter that has this object as its
 * listener, and onGetHelpResponse relays the reply unchanged. The response field is created fresh
 * on each send and is shared with the two failure hooks, which fill it in and deliver it.
 */
package com.prirerio.android.sdk.help;

import android.content.Context;
import android.text.TextUtils;

import com.prirerio.android.sdk.R;

import unnamed.BaseController;
import unnamed.HelpPresenter;
import unnamed.HelpResponseListener;

/**
 * Handle all the request including request validation before hit the backend service.
 *
 */
public class CLHelpHandler extends BaseController implements ICLHelpHandler, HelpResponseListener {

    private ICLHelpMessageService helpMessageService;
    private CLHelpResponse response;

    public CLHelpHandler(Context context, ICLHelpMessageService helpMessageService) {
        super(context);
        this.helpMessageService = helpMessageService;
    }

    /**
     * Send message to service.
     *
     * @param message message to be sent
     */
    @Override
    public void doSendMessage(String message) {
        response = new CLHelpResponse();

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the presenter;
        // whitespace-only text such as " " passes.
        if (TextUtils.isEmpty(message)) {
            response.setMessage(context.getResources().getString(R.string.please_provide_message));
            response.setSuccess(false);
            helpMessageService.onGetHelpResponse(response);
            return;
        }

        // A new presenter is built for each send; when isRequestValid is false this method itself
        // reports nothing.
        if (isRequestValid()) {
            new HelpPresenter(applicationState, this).sendHelpMessage(message);
        }
    }

    /**
     * Handle response from send message service.
     *
     * @param response response from service
     */
    @Override
    public void onGetHelpResponse(CLHelpResponse response) {
        helpMessageService.onGetHelpResponse(response);
    }

    @Override
    protected void onHandleSessionNotValid() {
        // Writes into the response made by the latest doSendMessage; before any send that field is
        // still null.
        response.setMessage(createSessionNotValidError());
        response.setSuccess(createFailedStatus());
        helpMessageService.onGetHelpResponse(response);
    }

    @Override
    protected void onHandleNoNetwork() {
        response.setMessage(createNoNoNetworkError());
        response.setSuccess(createFailedStatus());
        helpMessageService.onGetHelpResponse(response);
    }
}
