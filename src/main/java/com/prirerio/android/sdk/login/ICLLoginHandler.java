package com.prirerio.android.sdk.login;

/**
 * This ICLLoginHandler will be used to communicate with the backend service related to anything
 * about login.
 *
 */
public interface ICLLoginHandler {

    /**
     * Calling this method will call backend service login.
     *
     * @param userName username
     * @param pin      pin
     */
    void doLogin(String userName, String pin);
}
