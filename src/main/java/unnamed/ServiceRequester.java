package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;

public interface ServiceRequester {
    void send(ServiceRequester3 serviceClient, String sessionToken, String requestUrl, JSONServiceDTO request, CLKeyJCE keyJCE);
}
