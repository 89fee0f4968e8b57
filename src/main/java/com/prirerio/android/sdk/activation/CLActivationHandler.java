/*
 * Checks an activation code, builds a JSON request describing the device and the session user, and
 * sends it through an ActivationPresenter. Every outcome reaches the caller only through the
 * ICLActivationService callback. Empty codes are answered at once, and presenter replies arrive
 * via onActivationResponse. That works because the handler passes itself to the presenter as its
 * listener.
 */
package com.prirerio.android.sdk.activation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;

import unnamed.ActivationListener;
import unnamed.ActivationPresenter;
import unnamed.ActivationRequest;
import unnamed.BaseController;
import unnamed.DeviceLookup;

public class CLActivationHandler extends BaseController implements ActivationListener, ICLActivationHandler {

    /**
     * Receives every response this handler produces; doActivate returns nothing, so this is the
     * only outlet.
     */
    private ICLActivationService clActivationService;
    private ActivationPresenter clActivationPresenter;

    public CLActivationHandler(Context context,
                               ICLActivationService clActivationService) {
        super(context);
        this.clActivationService = clActivationService;
        // The presenter gets the inherited applicationState and this handler as its
        // ActivationListener.
        clActivationPresenter = new ActivationPresenter(applicationState, this);
    }

    @Override
    public void doActivate(String activationCode) {

        CLResponse response = new CLResponse();

        // TextUtils.isEmpty is true for both null and "", so either gives a failed response with
        // the localized validation text, delivered synchronously, and nothing is sent.
        if (TextUtils.isEmpty(activationCode)) {

            response.setMessage(applicationState.getContext().getResources().getString(R.string.activation_validation));
            response.setSuccess(false);

            clActivationService.onGetActivationResponse(response);
            return;
        }

        // When isRequestValid returns false, nothing is sent and this method reports nothing
        // itself.
        if (isRequestValid()) {
            // Build the activation request and send it through the presenter
            ActivationPresenter presenter = clActivationPresenter;
            // A fresh ActivationRequest is attached to the presenter on every call, replacing any
            // earlier one.
            presenter.requester = new ActivationRequest(presenter);
            presenter.applicationState.createProductCodes();
            String url = "https://staging.payments.example:9080/pgw/api/v1";
            JSONServiceDTO dto = new JSONServiceDTO();
            // For example, release "14" and device name X give "Android, 14 X".
            dto.setDevice(String.format("Android, %s %s", Build.VERSION.RELEASE, DeviceLookup.getDeviceName()));
            dto.setUserID(presenter.applicationState.getSessionInfo().userId);
            dto.setServiceName(ServiceName.ACTIVATION.name());
            dto.setActivationCode(activationCode);
            presenter.requester.send(presenter.jsonHttpUtil,
                    presenter.applicationState.getSessionToken(), url, dto,
                    presenter.applicationState.getKeyJce());
        }

    }

    //region ActivationListener Methods Implementation
    @Override
    public void onActivationResponse(CLResponse response) {
        clActivationService.onGetActivationResponse(response);
    }

    //endregion

    //region BaseController Methods Implementation
    @Override
    protected void onHandleSessionNotValid() {
        clActivationService.onGetActivationResponse(sessionNotValidResponse());
    }

    @Override
    protected void onHandleNoNetwork() {
        clActivationService.onGetActivationResponse(noNetworkResponse());
    }
    //endregion
}
