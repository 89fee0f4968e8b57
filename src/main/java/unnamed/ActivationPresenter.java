/*
 * Turns the outcomes of an activation request into a message and passes the same response object
 * to the ActivationListener. The requester calls these ServiceCallback methods, and each one sets
 * the message. On success the session is first refreshed from the reply, and on unauthorized it is
 * first revoked. The listener is then called exactly once.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;

public final class ActivationPresenter extends CLBasePresenter implements ServiceCallback {
    public ServiceRequester requester;
    private ActivationListener activationListener;

    public ActivationPresenter(ApplicationState applicationState, ActivationListener activationListener) {
        super(applicationState);
        this.activationListener = activationListener;
    }

    @Override
    public final void onServiceSuccess(Object bean, CLResponse response) {
        JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) bean;
        // The session is refreshed before the listener runs, so the listener already sees the new
        // values.
        updateSession(jsonServiceDTO);
        response.setMessage(applicationState.getContext().getResources().getString(R.string.activation_success_info));
        activationListener.onActivationResponse(response);
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        response.setMessage(failedResponseMessage());
        activationListener.onActivationResponse(response);
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        revokeSession();
        response.setMessage(unAuthorizedResponseMessage());
        activationListener.onActivationResponse(response);
    }

    @Override
    public final void onServiceError(Object bean, CLResponse response) {
        JSONServiceDTO jsonServiceDTO = (JSONServiceDTO) bean;
        // The server's numeric error code is mapped by ErrorCode to a string resource id, which is
        // then resolved to text.
        response.setMessage(applicationState.getContext().getResources().getString(
                ErrorCode.getErrorStatusByCode(jsonServiceDTO.getError().getCode())
        ));

        activationListener.onActivationResponse(response);
    }
}
