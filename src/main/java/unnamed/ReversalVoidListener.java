/*
 * Adds void-reversal outcome methods to the generic service callbacks. ReversalVoidPresenter calls
 * only the four onReversalVoid methods, each with a CLVoidResponse whose message is already set.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

/**
 * Callbacks for void reversals, on top of the generic service callbacks from {@link ServiceCallback}.
 */
public interface ReversalVoidListener extends ServiceCallback<JSONServiceDTO, CLVoidResponse> {
    void onReversalBeforeVoidSuccess(JSONServiceDTO dto, CLVoidResponse voidResponse);

    void onReversalBeforeVoidError(CLVoidResponse voidResponse);

    void onReversalBeforeVoidUnauthorized(CLVoidResponse voidResponse);

    void onReversalBeforeVoidFailure(CLVoidResponse voidResponse);

    void onReversalVoidError(CLVoidResponse voidResponse);

    /**
     * Only the success methods also receive the server's JSONServiceDTO alongside the response.
     */
    void onReversalVoidSuccess(JSONServiceDTO dto, CLVoidResponse voidResponse);

    void onReversalVoidFailure(CLVoidResponse voidResponse);

    void onReversalVoidUnauthorized(CLVoidResponse voidResponse);
}
