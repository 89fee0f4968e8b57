/*
 * Callback the send-receipt handler uses to deliver failures and presenter results.
 */
package com.prirerio.android.sdk.sendreceipt;

public interface ICLSendReceiptService {

	public void onGetSendReceiptResponse(CLSendReceiptResponse clSendReceiptResponse);
}
