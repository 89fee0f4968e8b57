/*
 * Result handed to ICLSendReceiptService: the CLResponse fields plus an optional
 * CLPaymentResponse, which the handler's own failure responses leave unset.
 */
package com.prirerio.android.sdk.sendreceipt;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public class CLSendReceiptResponse extends CLResponse {
	
	private CLPaymentResponse paymentResponse;

	public CLPaymentResponse getPaymentResponse() {
		return paymentResponse;
	}

	public void setPaymentResponse(CLPaymentResponse paymentResponse) {
		this.paymentResponse = paymentResponse;
	}

}
