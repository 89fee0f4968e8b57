/*
 * The four outcomes of a service call: success and error carry the reply bean, while failure and
 * unauthorized carry only the response.
 */
package unnamed;

import com.prirerio.android.sdk.CLResponse;

public interface ServiceCallback<B, T extends CLResponse> {
    void onServiceSuccess(B bean, T response);

    void onServiceFailed(T response);

    void onServiceUnauthorized(T response);

    void onServiceError(B bean, T response);
}
