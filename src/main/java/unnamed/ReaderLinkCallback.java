/*
 * Adds a callback for a reader that is not linked to the merchant, on top of the usual service
 * outcomes.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public interface ReaderLinkCallback extends ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> {
    void onReaderNotLinked(JSONServiceDTO jsonResponse, CLPaymentResponse response);
}
