/*
 * Receives the final CLResponse of a settlement request, for every outcome.
 */
package unnamed;

import com.prirerio.android.sdk.CLResponse;

public interface SettlementListener {
    void onGetSettlementResponse(CLResponse response);
}
