/*
 * Base for presenters: it holds the shared ApplicationState and the network client taken from it,
 * sets or clears the session token from service responses, and reads two localized failure
 * messages from the app resources.
 */
package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.JSONServiceDTO;

import unnamed.ApplicationState;
import unnamed.NetworkClient;

public class CLBasePresenter {

    public ApplicationState applicationState;

    public NetworkClient jsonHttpUtil;

    public CLBasePresenter(ApplicationState applicationState) {
        this.applicationState = applicationState;
        // The client is fetched once here and not looked up again.
        jsonHttpUtil = this.applicationState.getNetworkClient();
    }

    public void updateSession(JSONServiceDTO dto) {
        applicationState.setSessionToken(dto.getSessionKey());
    }

    public void revokeSession() {
        // A session is revoked by setting the token to null.
        applicationState.setSessionToken(null);
    }

    public String failedResponseMessage() {
        return applicationState.getContext().getResources().getString(R.string.failure_response);
    }

    public String unAuthorizedResponseMessage() {
        return applicationState.getContext().getResources().getString(R.string.unauthorized_response);
    }
}
