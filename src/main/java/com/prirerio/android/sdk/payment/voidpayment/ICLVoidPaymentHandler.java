package com.prirerio.android.sdk.payment.voidpayment;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

/**
 * Voids a payment, with an admin user name and password.
 */
public interface ICLVoidPaymentHandler {
    void doVoidPayment(String username, String password, CLPaymentResponse paymentResponse);
}
