/*
 * Sends one service request; implementations report its outcome to their own callback.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

public interface ServiceRequester {
    void send(NetworkClient serviceClient, String sessionToken, String requestUrl, JSONServiceDTO request, CLKeyJCE keyJCE);
}
