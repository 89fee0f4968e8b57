/*
 * Sends a DTO to a URL through the given client, with token and key.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

interface StartPaymentRequester {
  void sendRequest(NetworkClient client, String sessionToken, String url, JSONServiceDTO dto, CLKeyJCE keyJce);
}
