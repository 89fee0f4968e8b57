/*
 * Public interface whose single execute method takes the same five argument types as
 * ServiceRequester.send.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

public interface VoidRequestListener {
    void execute(NetworkClient serviceApi, String sessionId, String serviceUrl, JSONServiceDTO requestJson, CLKeyJCE keyJCE);
}
