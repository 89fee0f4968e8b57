/*
 * Sends a payload as an encrypted request and sorts the reply by HTTP status: 200 goes to
 * onSuccess, 408 goes to onUnauthorized with status and content, and any other status goes to
 * onStatusCode.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.service.CLJsonHttpResult;
import com.prirerio.android.sdk.util.CLLoggingHelper;

public abstract class EncryptedRequestHandler<T> extends RequestHandler implements ResultCallback<T> {
    protected abstract void onSuccess(T content);

    protected abstract void onUnauthorized(int statusCode, T content);

    public EncryptedRequestHandler(String url) {
        super(url);
    }

    @Override
    protected final void dispatch(NetworkClient requester, String sessionToken, String destination, Object payload, CLKeyJCE keyJCE) {
        // The payload must be a JSONServiceDTO, or the cast throws ClassCastException; this
        // handler is passed as the callback, so the reply comes back to onResult.
        requester.sendEncryptedRequest(sessionToken, destination, (JSONServiceDTO) payload, keyJCE, this);
    }

    @Override
    public final void onResult(CLJsonHttpResult<T> result) {
        // Only the logging skips null content; the handlers below may still receive null.
        if (result.getContent() != null) {
            CLLoggingHelper.verbose("CLRequestObjectTask", result.getContent().toString());
        }
        if (result.getHttpStatusCode() == 200) {
            onSuccess(result.getContent());
        } else if (result.getHttpStatusCode() == 408) {
            onUnauthorized(result.getHttpStatusCode(), result.getContent());
        } else {
            onStatusCode(result.getHttpStatusCode());
        }
    }
}
