package com.prirerio.android.sdk.managepassword;

/**
 * This ICLManagePasswordService will contains response listener from backend service.
 *
 */
public interface ICLManagePasswordService {

    /**
     * Response method from backend service after calling change password service using
     * ICLManagePasswordHandler#doChangePassword(String)
     *
     * @param response
     */
    void onGetManagePasswordResponse(CLManagePasswordResponse response);
}
