/*
 * Receives the result of a send-receipt request.
 */
package unnamed;

import com.prirerio.android.sdk.sendreceipt.CLSendReceiptResponse;

public interface ReceiptListener {
    void onGetSendReceiptResponse(CLSendReceiptResponse sendReceiptResponse);
}
