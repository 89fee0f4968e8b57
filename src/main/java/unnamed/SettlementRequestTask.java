/*
 * Turns EncryptedRequestHandler outcomes into ServiceCallback calls. send gives the data to an
 * anonymous handler with three hooks. Each hook builds a new CLResponse with a success flag and
 * HTTP status, stores it in the shared response field, and calls exactly one callback method.
 */
package unnamed;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

final class SettlementRequestTask extends BaseHandler implements ServiceRequester {
    /**
     * response is replaced on every outcome, so it holds the most recent one.
     */
    ServiceCallback<JSONServiceDTO, CLResponse> listener;
    CLResponse response;

    SettlementRequestTask(ServiceCallback<JSONServiceDTO, CLResponse> listener) {
        this.listener = listener;
    }

    @Override
    public void send(NetworkClient requester, String sessionToken, String destination, JSONServiceDTO data, CLKeyJCE keyJCE) {
        // A new handler is created for each send call, and handle receives the client, data,
        // session token and key.
        new EncryptedRequestHandler<JSONServiceDTO>(destination) {
            @Override
            public void onStatusCode(int statusCode) {
                response = new CLResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                listener.onServiceFailed(response);
            }

            @Override
            public void onUnauthorized(int statusCode, JSONServiceDTO dto) {
                response = new CLResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                listener.onServiceUnauthorized(response);
            }

            @Override
            public void onSuccess(JSONServiceDTO dto) {
                // A reply that decoded but carries an error object is reported through
                // onServiceError with status 200, not as success.
                if (dto.getError() != null) {
                    response = new CLResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(200);
                    listener.onServiceError(dto, response);
                    return;
                }
                response = new CLResponse();
                response.setSuccess(true);
                response.setHttpStatusCode(200);
                listener.onServiceSuccess(dto, response);
            }
        }.handle(requester, data, sessionToken, keyJCE);
    }
}
