package com.prirerio.android.sdk.payment.noncash;

import com.prirerio.android.sdk.CLPayment;

/**
 * Presenter in charge of confirming a payment
 */
public interface ICLConfirmPaymentPresenter {

	void doConfirmPayment(String signature, CLPayment payment, String transactionId);
}
