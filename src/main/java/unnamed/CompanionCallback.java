package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.checkcompanion.CLCompanionResponse;

interface CompanionCallback extends ServiceCallback<JSONServiceDTO, CLCompanionResponse> {
    void notifyResourceMessage(int resourceId);
}
