package com.prirerio.android.sdk.payment.voidpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayServer;
import unnamed.MerchantServiceTestSupport;
import unnamed.SavedTransaction;
import unnamed.TransactionFailedStore;

/** Voiding a payment, and the reversals of voids and payments whose answer was lost. */
@RunWith(RobolectricTestRunner.class)
public class VoidJobTest extends MerchantServiceTestSupport {

    /**
     * Collects callback results in a list and polls with `await` until one arrives, then returns
     * the first; any later callbacks are ignored.
     */
    private CLVoidResponse voidPayment(String user, String password, CLPaymentResponse payment) {
        List<CLVoidResponse> responses = new ArrayList<>();
        new CLVoidPaymentHandler(context, responses::add).doVoidPayment(user, password, payment);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    /**
     * Shorthand for voiding a DEBIT payment by ID with the credentials that every successful void
     * in this class uses.
     */
    private CLVoidResponse voidPayment(String transactionId) {
        return voidPayment("admin01", "999999", payment(transactionId, TransactionType.DEBIT));
    }

    private static CLPaymentResponse payment(String transactionId, TransactionType type) {
        CLPaymentResponse payment = new CLPaymentResponse();
        payment.setTransactionID(transactionId);
        payment.setTransactionType(type);
        return payment;
    }

    /**
     * Opens a new store on each call, so it reflects what the handler left behind; an empty list
     * means no reversal is waiting.
     */
    private List<SavedTransaction> pending() {
        return new TransactionFailedStore(context).getFailedTransactions();
    }

    /**
     * The success message is the status resource text followed by ": Voided".
     */
    private String voided() {
        return context.getString(R.string.payment_status_info) + ": Voided";
    }

    @Test
    public void paymentsFromTheHistoryAreVoided() {
        gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);
        gateway.record("kasir01", "CREDIT", "99000", "2026-12-02 11:00:00", 100);
        login();
        List<CLPaymentResponse> payments = history(1, "2026-12-01", "2026-12-31").getPaymentList();

        for (CLPaymentResponse payment : payments) {
            CLVoidResponse response = voidPayment("admin01", "999999", payment);
            assertTrue(response.isSuccess());
            assertEquals(voided(), response.getMessage());
            // A voided payment comes back with status 102, where it was recorded at 100.
            assertEquals(102, (int) response.getClPaymentResponse().getTransactionStatus());
        }

        // A second history read shows that the gateway itself now holds 102, not just the void
        // response.
        for (CLPaymentResponse payment : history(1, "2026-12-01", "2026-12-31").getPaymentList()) {
            assertEquals(102, (int) payment.getTransactionStatus());
        }
        assertTrue(pending().isEmpty());
    }

    @Test
    public void rejectedInputUnknownPaymentAndWrongPasswordVoidNothing() {
        GatewayServer.Payment debit = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);
        String id = debit.transactionId;
        // Before login, the session check answers first, even for a valid ID.
        assertEquals(context.getString(R.string.session_not_valid_info), voidPayment(id).getMessage());

        login();
        assertEquals(context.getString(R.string.username_is_mandatory),
                voidPayment("", "999999", payment(id, TransactionType.DEBIT)).getMessage());
        assertEquals(context.getString(R.string.password_is_mandatory),
                voidPayment("admin01", "", payment(id, TransactionType.DEBIT)).getMessage());
        assertEquals(context.getString(R.string.transaction_id_is_mandatory),
                voidPayment("admin01", "999999", payment(null, TransactionType.DEBIT)).getMessage());
        // A CASH payment is refused before any gateway call, although its ID is a recorded one.
        assertEquals(context.getString(R.string.cash_cannot_be_voided),
                voidPayment("admin01", "999999", payment(id, TransactionType.CASH)).getMessage());

        // "4242" was never recorded, so the gateway finds no such transaction.
        CLVoidResponse unknown = voidPayment("4242");
        assertFalse(unknown.isSuccess());
        assertEquals(context.getString(R.string.unable_to_find_transaction_message), unknown.getMessage());

        CLVoidResponse wrong = voidPayment("admin01", "111111", payment(id, TransactionType.DEBIT));
        assertFalse(wrong.isSuccess());
        assertEquals(context.getString(R.string.wrong_password_when_voiding_message), wrong.getMessage());

        // None of the refused attempts changed the recorded status or left a reversal pending.
        assertEquals(100, debit.status);
        assertTrue(pending().isEmpty());
    }

    @Test
    public void aVoidWithoutAnswerIsReversed() {
        GatewayServer.Payment debit = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);
        login();
        // The gateway will not answer the void confirmation, so the handler falls back to a
        // reversal; its request carries reversalMode "V".
        gateway.hostTimeouts.add("CONFIRM_VOID");

        CLVoidResponse response = voidPayment(debit.transactionId);

        assertEquals(context.getString(R.string.reversal_void_success_info), response.getMessage());
        assertEquals("V", gateway.requests.get(gateway.requests.size() - 1).get("reversalMode").getAsString());
        assertEquals(100, debit.status);
        assertTrue(pending().isEmpty());
    }

    @Test
    public void aReversalWithoutAnswerIsSentAgainBeforeTheNextVoid() {
        GatewayServer.Payment debit = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);
        login();
        gateway.hostTimeouts.add("CONFIRM_VOID");
        // The reversal also gets no answer, so it is kept in the store as a VOID entry for this
        // transaction.
        gateway.hostTimeouts.add("REVERSAL");

        assertEquals(context.getString(R.string.failure_response), voidPayment(debit.transactionId).getMessage());
        assertEquals(1, pending().size());
        assertEquals(debit.transactionId, pending().get(0).transactionId);
        assertEquals("VOID", pending().get(0).transactionType);

        // With answers back, the next void first resends the stored reversal; the gateway reports
        // it already reversed and the store empties. Only a third call actually voids.
        gateway.hostTimeouts.clear();
        assertEquals(context.getString(R.string.transaction_already_reversed_message), voidPayment(debit.transactionId).getMessage());
        assertTrue(pending().isEmpty());
        assertEquals(voided(), voidPayment(debit.transactionId).getMessage());
        assertEquals(102, debit.status);
    }

    @Test
    public void aPendingPaymentIsReversedBeforeTheVoid() {
        GatewayServer.Payment unanswered = gateway.record("kasir01", "DEBIT", "50000", "2026-12-01 09:00:00", 100);
        // The request ID 777001 matches the saved entry's transactionId "777001". This lets the
        // pending "S" reversal find this earlier payment.
        unanswered.details.addProperty("transactionRequestID", 777001L);
        GatewayServer.Payment debit = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);
        login();
        SavedTransaction saved = new SavedTransaction();
        saved.mobileUser = "kasir01";
        saved.transactionId = "777001";
        saved.reversalMode = "S";
        new TransactionFailedStore(context).insertFailedTransaction(saved);

        // Voiding a different payment first clears the pending reversal: the earlier payment moves
        // to 101 and the voided one to 102.
        CLVoidResponse response = voidPayment(debit.transactionId);

        assertEquals(voided(), response.getMessage());
        assertEquals(101, unanswered.status);
        assertEquals(102, debit.status);
        assertTrue(pending().isEmpty());
    }
}
