package com.prirerio.android.sdk.payment.initpayment;

import com.prirerio.android.sdk.CLPayment;

/**
 * Opens a card payment at the gateway before the reader's data is sent.
 */
public interface ICLInitPaymentHandler {
	void doInitPayment(CLPayment payment);
}
