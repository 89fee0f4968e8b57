/*
 * Void result handed to ICLVoidService. To CLResponse it adds an attached payment response and an
 * integer error code, which the void presenter compares with ErrorCode values.
 */
package com.prirerio.android.sdk.payment.voidpayment;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

public class CLVoidResponse extends CLResponse {
	/**
	 * 0 until set.
	 */
	private int errorCode;
	private CLPaymentResponse clPaymentResponse;

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public CLPaymentResponse getClPaymentResponse() {
		return this.clPaymentResponse;
	}

	public void setClPaymentResponse(CLPaymentResponse clPaymentResponse) {
		this.clPaymentResponse = clPaymentResponse;
	}
}
