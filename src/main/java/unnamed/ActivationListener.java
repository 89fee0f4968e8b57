/*
 * Callback that delivers the outcome of an activation request as a CLResponse.
 */
package unnamed;

import com.prirerio.android.sdk.CLResponse;

public interface ActivationListener {
    void onActivationResponse(CLResponse response);
}
