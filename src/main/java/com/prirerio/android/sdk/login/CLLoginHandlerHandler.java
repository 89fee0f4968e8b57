/*
 * Validates login input, then logs in through a LoginPresenter that is made once in the
 * constructor with this object as its LoginCallback. doLogin runs local checks that report the
 * first failure to the ICLLoginService and stop. Only after they pass, and when isNetworkConnected
 * holds, is the lower-cased username sent. Presenter replies come back through onGetLoginResponse
 * and onStartActivation and are forwarded, the latter reduced to its message string. Each failure
 * hook builds a fresh CLLoginResponse, so unlike the help and upload handlers they need no earlier
 * call.
 */
package com.prirerio.android.sdk.login;

import android.content.Context;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;

import unnamed.BaseController;
import unnamed.ILoginPresenter;
import unnamed.LoginCallback;
import unnamed.LoginPresenter;

/**
 * Handle all the request including request validation before hit the backend service.
 *
 */
public class CLLoginHandlerHandler extends BaseController implements ICLLoginHandler, LoginCallback {

    private static final String TAG = "CLLoginHandlerHandler";
    private ICLLoginService loginService;
    private ILoginPresenter loginPresenter;

    public CLLoginHandlerHandler(Context context, ICLLoginService loginService) {
        super(context);
        this.loginService = loginService;
        this.loginPresenter = new LoginPresenter(applicationState, this);
    }

    /**
     * Do login to the backend service.
     *
     * @param userName username
     * @param password pin
     */
    @Override
    public void doLogin(String userName, String password) {
        boolean isInputDataValid = isInputDataValid(userName, password);

        if (!isInputDataValid)
            return;

        if (isNetworkConnected()) {
            // Only the username is lower-cased; the password is sent as given, so "Alice" and
            // "alice" log in as the same user.
            loginPresenter.login(userName.toLowerCase(), password);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: both empty, username empty, password
     * empty, username under 3 chars, password under 6. For example, "ab" with "12345" reports the
     * username length message only. A null argument throws NullPointerException from isEmpty
     * rather than producing a response.
     */
    private boolean isInputDataValid(String userName, String password) {
        CLLoginResponse response = new CLLoginResponse();

        // Tested before the single-field cases so that both-empty input gets its own message.
        if (userName.isEmpty() && password.isEmpty()) {
            response.setMessage(context.getResources().getString(R.string.username_and_pin_mandatory));
            response.setSuccess(false);
            loginService.onLoginResponse(response);
            return false;
        }

        if (userName.isEmpty()) {
            response.setMessage(context.getResources().getString(R.string.username_is_mandatory));
            response.setSuccess(false);
            loginService.onLoginResponse(response);
            return false;
        }

        if (password.isEmpty()) {
            response.setMessage(context.getResources().getString(R.string.password_is_mandatory));
            response.setSuccess(false);
            loginService.onLoginResponse(response);
            return false;
        }

        // length counts every char, spaces included, so "  a" (3 chars) passes.
        if (userName.length() < 3) {
            response.setMessage(context.getResources().getString(R.string.username_less_than_three));
            response.setSuccess(false);
            loginService.onLoginResponse(response);
            return false;
        }

        if (password.length() < 6) {
            response.setMessage(context.getResources().getString(R.string.password_less_than_six));
            response.setSuccess(false);
            loginService.onLoginResponse(response);
            return false;
        }

        return true;
    }

    @Override
    public void onGetLoginResponse(CLLoginResponse response) {
        loginService.onLoginResponse(response);
    }

    @Override
    public void onStartActivation(CLResponse response) {
        // Only the message string reaches the service; the rest of the response is dropped.
        loginService.onStartActivation(response.getMessage());
    }

    @Override
    protected void onHandleSessionNotValid() {
        CLLoginResponse response = new CLLoginResponse();
        response.setMessage(createSessionNotValidError());
        response.setSuccess(createFailedStatus());
        loginService.onLoginResponse(response);
    }

    @Override
    protected void onHandleNoNetwork() {
        CLLoginResponse response = new CLLoginResponse();
        response.setMessage(createNoNoNetworkError());
        response.setSuccess(createFailedStatus());
        loginService.onLoginResponse(response);
    }
}
