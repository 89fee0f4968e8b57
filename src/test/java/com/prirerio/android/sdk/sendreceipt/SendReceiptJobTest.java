/*
 * Checks that sending a receipt through CLSendReceiptHandler posts the payment's e-mail address or
 * mobile number and its transaction id to the gateway, and that a missing payment, an unknown
 * transaction or a call before login ends in the matching message. Each case records a payment on
 * the gateway, calls the handler, then inspects both the callback's response and the last JSON
 * body the gateway received.
 */
package com.prirerio.android.sdk.sendreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.MerchantServiceTestSupport;

/** The receipt of a payment goes to the customer's e-mail address or mobile number. */
@RunWith(RobolectricTestRunner.class)
public class SendReceiptJobTest extends MerchantServiceTestSupport {

    /**
     * Collects the handler's callback into a list and runs the main looper through await until one
     * response arrives; only the first response is returned, so a second callback would go
     * unnoticed.
     */
    private CLSendReceiptResponse send(CLPaymentResponse payment) {
        List<CLSendReceiptResponse> responses = new ArrayList<>();
        new CLSendReceiptHandler(context, responses::add).doSendReceipt(payment);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    /**
     * The e-mail-checked flag follows whether an e-mail is given, so a payment built with a null
     * e-mail carries only the mobile number.
     */
    private static CLPaymentResponse payment(String transactionId, String email, String mobile) {
        CLPaymentResponse payment = new CLPaymentResponse();
        payment.setTransactionID(transactionId);
        payment.setEmailAddress(email);
        payment.setEmailAddressChecked(email != null);
        payment.setHpNo(mobile);
        return payment;
    }

    /**
     * The gateway keeps every request body in order, so the last one is the receipt just sent;
     * calling this before any request would ask for index -1 and fail.
     */
    private JsonObject lastRequest() {
        return gateway.requests.get(gateway.requests.size() - 1);
    }

    @Test
    public void receiptsGoToTheGivenAddresses() {
        // Only the generated transaction id of the recorded payment is kept, so both receipts
        // refer to a transaction the gateway knows.
        String id = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100).transactionId;
        login();

        CLSendReceiptResponse byEmail = send(payment(id, "budi@example.com", null));
        assertTrue(byEmail.isSuccess());
        assertEquals(context.getString(R.string.send_receipt_success_info), byEmail.getMessage());
        assertEquals("budi@example.com", lastRequest().get("email").getAsString());
        assertTrue(lastRequest().get("rememberEmail").getAsBoolean());

        // Same transaction, now by mobile number; the request must still carry the recorded id.
        assertTrue(send(payment(id, null, "08123456789")).isSuccess());
        assertEquals("08123456789", lastRequest().get("mobileNo").getAsString());
        assertEquals(id, lastRequest().get("transactionID").getAsString());
    }

    @Test
    public void noPaymentUnknownPaymentOrNoSessionSendsNoReceipt() {
        // Transaction 1000 was never recorded, yet the session message comes back, so with no
        // login the session is checked before the transaction.
        assertEquals(context.getString(R.string.session_not_valid_info), send(payment("1000", "budi@example.com", null)).getMessage());

        login();
        CLSendReceiptResponse none = send(null);
        assertFalse(none.isSuccess());
        assertEquals(context.getString(R.string.please_provide_valid_payment_data), none.getMessage());

        // 4242 was never recorded on the gateway, so the lookup ends in the not-found message.
        CLSendReceiptResponse unknown = send(payment("4242", "budi@example.com", null));
        assertFalse(unknown.isSuccess());
        assertEquals(context.getString(R.string.unable_to_find_transaction_message), unknown.getMessage());
    }
}
