/*
 * Wires a ManagePasswordCallback to itself and exposes it as service, which the caller uses to
 * send the request. Each outcome casts the generic arguments back to JSONServiceDTO and
 * CLManagePasswordResponse, fills in a message and forwards the response to the listener. An
 * unauthorized result is ignored, so the listener hears nothing in that case.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.managepassword.CLManagePasswordResponse;

public final class ManagePasswordPresenter extends CLBasePresenter implements ServiceCallback {

    private ManagePasswordListener listener;

    /**
     * Callers start a request through this field's send, and its results arrive back in the
     * methods below.
     */
    public ServiceRequester service;

    public ManagePasswordPresenter(@NonNull ApplicationState applicationState, @NonNull ManagePasswordListener listener) {
        super(applicationState);
        this.listener = listener;
        service = new ManagePasswordCallback(this);
    }

    @Override
    public void onServiceUnauthorized(@NonNull CLResponse response) {

    }

    @Override
    public void onServiceFailed(@NonNull CLResponse response) {
        // The cast holds because ManagePasswordCallback always builds a CLManagePasswordResponse
        // before calling back.
        final CLManagePasswordResponse pw = (CLManagePasswordResponse) response;
        pw.setMessage(failedResponseMessage());
        listener.onGetManagePasswordResponse(pw);
    }

    @Override
    public void onServiceSuccess(@NonNull Object dto, @NonNull CLResponse response) {
        final JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) dto;
        final CLManagePasswordResponse pw = (CLManagePasswordResponse) response;

        // The session is refreshed from the reply before the listener is told the request
        // succeeded.
        super.updateSession(jsonServiceDTO);

        pw.setMessage(applicationState.getContext().getString(R.string.check_your_email));
        listener.onGetManagePasswordResponse(pw);
    }

    @Override
    public void onServiceError(@NonNull Object dto, @NonNull CLResponse response) {
        final JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) dto;
        final CLManagePasswordResponse pw = (CLManagePasswordResponse) response;

        // The server error code is mapped by ErrorCode to a string resource id. getError() is
        // non-null here because the callback calls this method only when it found an error.
        pw.setMessage(applicationState
                .getContext()
                .getResources()
                .getString(ErrorCode.getErrorStatusByCode(jsonServiceDTO.getError().getCode()))
        );
        listener.onGetManagePasswordResponse(pw);
    }
}
