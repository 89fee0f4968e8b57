/*
 * Package-private callback type whose single execute method takes the client, session ID, URL,
 * request and key.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

interface VoidRequestDelegate {
    void execute(NetworkClient api, String sessionId, String url, JSONServiceDTO request, CLKeyJCE requestAuthKey);
}
