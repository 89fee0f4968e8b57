package com.prirerio.android.sdk.sendreceipt;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

/**
 * Sends the receipt of a payment to the e-mail address and mobile number it carries.
 */
public interface ICLSendReceiptHandler {
    void doSendReceipt(CLPaymentResponse clPaymentResponse);
}
