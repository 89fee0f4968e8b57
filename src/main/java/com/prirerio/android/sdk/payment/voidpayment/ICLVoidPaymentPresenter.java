/*
 * The handler starts a void through this contract, passing the operator's credentials and the
 * transaction id.
 */
package com.prirerio.android.sdk.payment.voidpayment;

import unnamed.Credentials;

interface ICLVoidPaymentPresenter {
	void doVoidPayment(Credentials user, String transId);
}
