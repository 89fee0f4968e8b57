/*
 * Starts a forgot-password request in two steps. doChangePassword checks the username, stores it
 * lower-cased and opens a session through a new LoginPresenter. onGetLoginResponse, the
 * LoginCallback for that session, then posts a FORGOT_PASSWORD JSONServiceDTO through a new
 * ManagePasswordPresenter. Replies arrive at onGetManagePasswordResponse and go on to the
 * ICLManagePasswordService, and the manageResponse made per request is shared with the session and
 * network failure hooks.
 */
package com.prirerio.android.sdk.managepassword;

import android.content.Context;
import android.text.TextUtils;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.login.CLLoginResponse;

import unnamed.BaseController;
import unnamed.LoginCallback;
import unnamed.LoginPresenter;
import unnamed.ManagePasswordListener;
import unnamed.ManagePasswordPresenter;

public class CLManagePasswordHandler extends BaseController implements ICLManagePasswordHandler, LoginCallback, ManagePasswordListener {

    private ICLManagePasswordService managePasswordService;
    private CLManagePasswordResponse manageResponse;
    private ManagePasswordPresenter presenter;
    private LoginPresenter loginPresenter;
    /**
     * Set only after the empty and network checks pass, so it holds the username of the last
     * request that got that far.
     */
    private String userName;

    public CLManagePasswordHandler(Context context, ICLManagePasswordService managePasswordService) {
        super(context);
        this.managePasswordService = managePasswordService;
    }

    @Override
    public void doChangePassword(String userName) {
        manageResponse = new CLManagePasswordResponse();

        if (TextUtils.isEmpty(userName)) {
            manageResponse.setMessage(context.getResources().getString(R.string.provide_valid_username));
            manageResponse.setSuccess(false);
            managePasswordService.onGetManagePasswordResponse(manageResponse);
            return;
        }

        if (isNetworkConnected()) {
            // Kept in a field because the DTO is built later in onGetLoginResponse, which is not
            // given the username.
            this.userName = userName.toLowerCase();
            loginPresenter = new LoginPresenter(applicationState, this);
            loginPresenter.initSession();
        }
    }

    @Override
    protected void onHandleSessionNotValid() {
        manageResponse.setMessage(createSessionNotValidError());
        manageResponse.setSuccess(createFailedStatus());
        managePasswordService.onGetManagePasswordResponse(manageResponse);
    }

    @Override
    protected void onHandleNoNetwork() {
        manageResponse.setMessage(createNoNoNetworkError());
        manageResponse.setSuccess(createFailedStatus());
        managePasswordService.onGetManagePasswordResponse(manageResponse);
    }

    @Override
    public void onGetManagePasswordResponse(CLManagePasswordResponse response) {
        managePasswordService.onGetManagePasswordResponse(response);
    }

    @Override
    public void onGetLoginResponse(CLLoginResponse response) {
        // A login response comes only when the session failed to open; otherwise the request is
        // posted when the network is connected.
        if (response != null) {
            // Any non-null login response is reported as an invalid session, reusing the
            // manageResponse from doChangePassword.
            onHandleSessionNotValid();
            return;
        }
        // The network is checked again at callback time; if it is down now, this method neither
        // sends nor reports anything.
        if (isNetworkConnected()) {
            presenter = new ManagePasswordPresenter(applicationState, this);
            // the request goes to the configured base URL
            String url = "http://staging.payments.example:9080/pgw/api/v1";
            JSONServiceDTO dto = new JSONServiceDTO();
            dto.setUserID(userName);
            dto.setServiceName(ServiceName.FORGOT_PASSWORD.name());
            // The session token and key are read from applicationState at this moment, after
            // initSession has run; the presenter was built with this object as its
            // ManagePasswordListener.
            presenter.service.send(presenter.jsonHttpUtil, presenter.applicationState.getSessionToken(),
                    url, dto, presenter.applicationState.getKeyJce());
        }
    }

    /**
     * Activation callbacks play no part in this flow and are ignored.
     */
    @Override
    public void onStartActivation(CLResponse response) {
        //leave it empty
    }
}
