package com.prirerio.android.sdk.login;

/**
 * This ICLLoginService will contains response listener from backend service.
 *
 */
public interface ICLLoginService {
    /**
     * Gets every login outcome, including validation failures.
     */
    void onLoginResponse(CLLoginResponse response);
    /**
     * Receives only the activation message text.
     */
    void onStartActivation(String message);
}
