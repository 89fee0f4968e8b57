package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

interface StartPaymentRequester {
  void sendRequest(NetworkClient sessionInfo, String productCodes, String baseUrl, JSONServiceDTO dto, CLKeyJCE keyJce);
}
