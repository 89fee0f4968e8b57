/*
 * Tests paging through payment history with the shared `history(page, from, to)` helper. Pages
 * hold five payments, newest first, filtered by date range. The tests also show that a page before
 * the first is refused and ends the session.
 */
package com.prirerio.android.sdk.paymenthistory;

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

import unnamed.MerchantServiceTestSupport;

/** The sales history, a page of five at a time, between two dates. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryJobTest extends MerchantServiceTestSupport {

    /**
     * Turns a page into its transaction IDs in the order given, so a whole page can be compared
     * with one list.
     */
    private static List<String> ids(CLPaymentHistoryResponse response) {
        List<String> ids = new ArrayList<>();
        for (CLPaymentResponse payment : response.getPaymentList()) {
            ids.add(payment.getTransactionID());
        }
        return ids;
    }

    @Test
    public void pagesBetweenTwoDatesNewestFirst() {
        List<String> recorded = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            // Inserting each ID at index 0 leaves `recorded` newest first (day 7 down to day 1),
            // the order pages are expected in; amounts run "10001" to "10007".
            recorded.add(0, gateway.record("kasir01", "DEBIT", "1000" + day, "2026-11-0" + day + " 09:30:00", 100).transactionId);
        }
        // Dated 31 October, so it falls outside the November range and only shows in the October
        // query.
        gateway.record("kasir01", "CASH", "5000", "2026-10-31 08:00:00", 90);
        login();

        CLPaymentHistoryResponse first = history(1, "2026-11-01", "2026-11-30");
        assertTrue(first.isSuccess());
        assertEquals(context.getString(R.string.get_history_success_info), first.getMessage());
        // Seven payments at five per page: page 1 holds indices 0 to 4 and reports more, page 2
        // holds indices 5 and 6 and reports none.
        assertEquals(recorded.subList(0, 5), ids(first));
        assertTrue(first.isHasMore());
        assertEquals(7, first.getTotalTransactionCount());
        CLPaymentResponse newest = first.getPaymentList().get(0);
        // The gateway's "2026-11-07 09:30:00" comes back split into "07-11-2026" and "09:30:00".
        assertEquals("07-11-2026", newest.getTransDate());
        assertEquals("09:30:00", newest.getTransTime());
        assertEquals(TransactionType.DEBIT, newest.getTransactionType());

        CLPaymentHistoryResponse second = history(2, "2026-11-01", "2026-11-30");
        assertEquals(recorded.subList(5, 7), ids(second));
        assertFalse(second.isHasMore());

        CLPaymentHistoryResponse october = history(1, "2026-10-01", "2026-10-31");
        assertEquals(1, october.getTotalTransactionCount());
        assertEquals(TransactionType.CASH, october.getPaymentList().get(0).getTransactionType());
    }

    @Test
    public void aPageBeforeTheFirstEndsTheSession() {
        CLPaymentHistoryResponse noSession = history(1, "2026-11-01", "2026-11-30");
        assertFalse(noSession.isSuccess());
        assertEquals(context.getString(R.string.session_not_valid_info), noSession.getMessage());

        login();
        // Page 0 is answered as unauthorized, and it also drops the session, so the following
        // valid page-1 request fails on the session.
        CLPaymentHistoryResponse pageZero = history(0, "2026-11-01", "2026-11-30");
        assertFalse(pageZero.isSuccess());
        assertEquals(context.getString(R.string.unauthorized_response), pageZero.getMessage());
        assertEquals(context.getString(R.string.session_not_valid_info), history(1, "2026-11-01", "2026-11-30").getMessage());
    }
}
