/*
 * Receives the final companion-reader response with its message already set.
 */
package unnamed;

import com.prirerio.android.sdk.checkcompanion.CLCompanionResponse;

public interface CompanionResponseListener {
    void onGetCompanionResponse(CLCompanionResponse response);
}
