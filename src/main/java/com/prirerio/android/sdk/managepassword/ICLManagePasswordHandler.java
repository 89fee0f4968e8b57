package com.prirerio.android.sdk.managepassword;

/**
 * Asks the gateway to reset the password of a user.
 */
public interface ICLManagePasswordHandler {
    void doChangePassword(String userName);
}
