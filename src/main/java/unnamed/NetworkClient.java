/*
 * Sends gateway requests, plain or encrypted with a session token and JCE key, reporting through a
 * typed callback.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

public interface NetworkClient {
    <T> void sendRequest(String url, String body, ResultCallback<T> callback);

    <T> void sendEncryptedRequest(String sessionToken, String url, JSONServiceDTO payload, CLKeyJCE jceKey, ResultCallback<T> resultCallback);
}
