package com.prirerio.android.sdk.help;

/**
 * This ICLHelpMessageService will contains response listener from backend service.
 *
 */
public interface ICLHelpMessageService {

    /**
     * Response method from backend service after calling send message service using
     * ICLHelpHandler#doSendMessage(String)
     *
     * @param response
     */
    void onGetHelpResponse(CLHelpResponse response);
}
