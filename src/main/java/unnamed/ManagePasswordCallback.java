/*
 * Sends one encrypted request through a NetworkClient, registering itself as the result callback,
 * and turns the HTTP result into a CLManagePasswordResponse for its presenter. A 200 reply
 * carrying an error goes to onServiceError and a 200 reply without one goes to onServiceSuccess.
 * Any other status goes to onServiceFailed. The response field is replaced on every result.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.managepassword.CLManagePasswordResponse;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.service.CLJsonHttpResult;

final class ManagePasswordCallback extends BaseHandler implements ServiceRequester, ResultCallback<JSONServiceDTO> {
    private ServiceCallback<JSONServiceDTO, CLManagePasswordResponse> presenter;

    private CLManagePasswordResponse response;

    ManagePasswordCallback(ServiceCallback<JSONServiceDTO, CLManagePasswordResponse> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void send(@NonNull NetworkClient client, @NonNull String sessionToken, @NonNull String url, @NonNull JSONServiceDTO jsonServiceDTO, @NonNull CLKeyJCE clKeyJCE) {
        // Passing this as the callback is what routes the result back into onResult below.
        client.sendEncryptedRequest(sessionToken, url, jsonServiceDTO, clKeyJCE, this);
    }

    @Override
    public void onResult(@NonNull CLJsonHttpResult<JSONServiceDTO> result) {
        final int httpStatusCode = result.getHttpStatusCode();
        if (httpStatusCode == 200) {
            // The 200 check comes first, so a body error is looked for only on success, and
            // onServiceError always gets a DTO whose getError() is non-null.
            if (result.getContent().getError() != null) {
                response = new CLManagePasswordResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(200);
                presenter.onServiceError(result.getContent(), response);
            } else {
                response = new CLManagePasswordResponse();
                response.setSuccess(true);
                response.setHttpStatusCode(200);
                presenter.onServiceSuccess(result.getContent(), response);
            }
        } else {
            // For a non-200 reply the body is not read, and only the status code, for example 500,
            // reaches the presenter.
            response = new CLManagePasswordResponse();
            response.setSuccess(false);
            response.setHttpStatusCode(result.getHttpStatusCode());
            presenter.onServiceFailed(response);
        }
    }
}
