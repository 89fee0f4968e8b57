/*
 * Receives each void result from CLVoidPaymentHandler, including validation, session and network
 * failures.
 */
package com.prirerio.android.sdk.payment.voidpayment;

public interface ICLVoidService {
	public void onGetVoidResponse(CLVoidResponse clVoidResponse);
}
