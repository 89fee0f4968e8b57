/*
 * Base for controllers that gate service calls on connectivity and session. The constructor binds
 * the controller to the shared ApplicationStateImpl. isRequestValid checks the network and then
 * the session token, and subclasses supply the handler that fires on each failure. Ready-made
 * failure responses carry a resource message and success false.
 */
package unnamed;

import android.content.Context;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;

public abstract class BaseController {
    public Context context;
    public ApplicationState applicationState;

    public BaseController(Context context) {
        this.context = context;

        // The shared state is created only once; later controllers reuse it even if they were
        // built with a different context.
        if (ApplicationStateImpl.instance == null) {
            ApplicationStateImpl.instance = new ApplicationStateImpl(context);
        }

        applicationState = ApplicationStateImpl.instance;
    }

    public boolean isRequestValid() {
        boolean requestValid = false;

        // The network is checked first. If it is down, only onHandleNoNetwork fires and the
        // session is not examined, so at most one handler runs per call.
        if (isNetworkConnected()) {
            if (isSessionValid()) {
                requestValid = true;
            }
        }

        return requestValid;
    }

    public boolean isNetworkConnected() {
        if (applicationState.isNetworkAvailable()) {
            return true;
        } else {
            onHandleNoNetwork();
            return false;
        }
    }

    private boolean isSessionValid() {
        if (applicationState.getSessionToken() != null) {
            return true;
        } else {
            onHandleSessionNotValid();
            return false;
        }
    }

    protected abstract void onHandleNoNetwork();

    protected abstract void onHandleSessionNotValid();

    public CLResponse noNetworkResponse() {
        // No HTTP status code is set on these locally built failure responses.
        CLResponse response = new CLResponse();
        response.setMessage(createNoNoNetworkError());
        response.setSuccess(createFailedStatus());

        return response;
    }

    public String createNoNoNetworkError() {
        return this.context.getResources().getString(R.string.no_network_info);
    }

    public CLResponse sessionNotValidResponse() {
        CLResponse response = new CLResponse();
        response.setMessage(createSessionNotValidError());
        response.setSuccess(createFailedStatus());
        return response;
    }

    public String createSessionNotValidError() {
        return this.context.getResources().getString(R.string.session_not_valid_info);
    }

    public boolean createFailedStatus() {
        return false;
    }
}
