/*
 * Runs the login then sales-history flow against the gateway fixture from the base class and
 * prints what each callback receives. Three sales are recorded for one active user. The login
 * callback collects responses into a list that the test polls with await. The history query runs
 * only after login has answered. The printed lines are for reading, and the single assertion
 * checks the page size.
 */
package com.prirerio.android.sdk;

import static org.junit.Assert.assertEquals;

import com.prirerio.android.sdk.login.CLLoginHandlerHandler;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.login.ICLLoginService;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryHandler;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.SdkTestSupport;

/**
 * The README's example: an app logs in, then reads its sales history, against the gateway
 * stand-in. Run it with `mvn -q test -Dtest=ReadmeExample`; it prints what the app's callbacks get.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample extends SdkTestSupport {

    @Test
    public void logInThenReadTheSalesHistory() {
        gateway.addUser("kasir01", "123456", null, true);
        gateway.record("kasir01", "CASH", "25000", "2026-12-01 09:15:00", 90);
        gateway.record("kasir01", "DEBIT", "150000", "2026-12-02 13:40:10", 100);
        // This third sale lies outside the range queried below, which is why the page is expected
        // to hold two payments, not three.
        gateway.record("kasir01", "CASH", "7500", "2026-11-20 08:00:00", 90);

        List<CLLoginResponse> logins = new ArrayList<>();
        CLLoginHandlerHandler login = new CLLoginHandlerHandler(context, new ICLLoginService() {
            @Override
            public void onLoginResponse(CLLoginResponse response) {
                logins.add(response);
            }

            @Override
            public void onStartActivation(String message) {
                // Only printed: the user was added as active, so no prompt is expected, and
                // nothing here waits on it.
                System.out.println("activation needed: " + message);
            }
        });
        login.doLogin("kasir01", "123456");
        // doLogin answers asynchronously, so await polls the list until the first response lands;
        // reading get(0) before this would hit an empty list.
        await(() -> !logins.isEmpty());
        CLMerchant merchant = logins.get(0).getMerchant();
        System.out.println("login: " + logins.get(0).getMessage() + ", merchant " + merchant.getName() + ", "
                + merchant.getAddressFirst() + ", " + merchant.getCity());

        List<CLPaymentHistoryResponse> pages = new ArrayList<>();
        // pages::add serves as the history callback, and the test waits for one page answer.
        CLPaymentHistoryHandler history = new CLPaymentHistoryHandler(context, pages::add);
        history.doGetSalesHistory(1, "2026-12-01", "2026-12-31");
        await(() -> !pages.isEmpty());
        CLPaymentHistoryResponse page = pages.get(0);
        System.out.println("history: " + page.getMessage() + ", " + page.getTotalTransactionCount()
                + " payments, total " + page.getTotalAmount());
        for (CLPaymentResponse payment : page.getPaymentList()) {
            System.out.println("  " + payment.getTransactionID() + " " + payment.getTransDate() + " "
                    + payment.getTransTime() + " " + payment.getTransactionType().getValue() + " " + payment.getAmount());
        }
        // Two of the three recorded sales fall inside the queried range, so the page lists two
        // payments.
        assertEquals(2, page.getPaymentList().size());
    }
}
