package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.payment.voidpayment.CLVoidResponse;

/**
 * Callbacks for void reversals, on top of the generic service callbacks from {@link ServiceCallback}.
 */
public interface ReversalVoidListener extends ServiceCallback<JSONServiceDTO, CLVoidResponse> {
    /**
     * The ReversalBeforeVoid callbacks mirror the ReversalVoid ones. Success carries the server
     * reply as well, while error, unauthorized and failure carry only the response.
     */
    void onReversalBeforeVoidSuccess(JSONServiceDTO jSONServiceDTO, CLVoidResponse cLVoidResponse);

    void onReversalBeforeVoidError(CLVoidResponse cLVoidResponse);

    void onReversalBeforeVoidUnauthorized(CLVoidResponse cLVoidResponse);

    void onReversalBeforeVoidFailure(CLVoidResponse cLVoidResponse);

    void onReversalVoidError(CLVoidResponse cLVoidResponse);

    void onReversalVoidSuccess(JSONServiceDTO jSONServiceDTO, CLVoidResponse cLVoidResponse);

    void onReversalVoidFailure(CLVoidResponse cLVoidResponse);

    void onReversalVoidUnauthorized(CLVoidResponse cLVoidResponse);
}
