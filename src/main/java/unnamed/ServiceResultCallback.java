package unnamed;

import com.prirerio.android.sdk.CLResponse;

public interface ServiceResultCallback<JSONServiceDTO, T extends CLResponse> {

    void onServiceSuccess(JSONServiceDTO bean, T response);

    void onServiceFailed(T response);

    void onServiceUnauthorized(T response);

    void onServiceError(JSONServiceDTO bean, T response);
}
