/*
 * Checks that settlement through CLSettlementHandler with the admin's name and password moves the
 * DEBIT and CREDIT payments recorded on the gateway to the settled status while the CASH payment
 * keeps its own, and that a missing session, an empty user, a null password or a wrong password
 * each return their message and change nothing. The gateway's Payment objects are read directly
 * after the call to see the status it set, and the sales history is read back through the SDK as
 * well.
 */
package com.prirerio.android.sdk.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayServer;
import unnamed.MerchantServiceTestSupport;

/** Settlement closes the merchant's open card payments, with the admin's password. */
@RunWith(RobolectricTestRunner.class)
public class SettlementJobTest extends MerchantServiceTestSupport {

    /**
     * Runs the main looper until the handler's callback fills the list, then returns the first
     * response.
     */
    private CLResponse settle(String user, String password) {
        List<CLResponse> responses = new ArrayList<>();
        new CLSettlementHandler(context, responses::add).doSettlement(user, password);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    @Test
    public void theAdminSettlesTheOpenPayments() {
        GatewayServer.Payment debit = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);
        GatewayServer.Payment credit = gateway.record("kasir01", "CREDIT", "99000", "2026-12-02 11:00:00", 100);
        // The cash payment starts at a different status from the card payments and must keep it
        // after settlement.
        GatewayServer.Payment cash = gateway.record("kasir01", "CASH", "20000", "2026-12-02 12:00:00", 90);
        login();

        CLResponse response = settle("admin01", "999999");

        assertTrue(response.isSuccess());
        assertEquals(GeneralStatus.SETTLED.getMessage(), response.getMessage());
        assertEquals(104, debit.status);
        assertEquals(104, credit.status);
        assertEquals(90, cash.status);
        // The history page read through the SDK must show the settled status at index 2 too, so
        // the change is visible to the app and not only in the gateway's objects.
        assertEquals(104, (int) history(1, "2026-12-01", "2026-12-31").getPaymentList().get(2).getTransactionStatus());
    }

    @Test
    public void missingOrWrongCredentialsAndNoSessionSettleNothing() {
        GatewayServer.Payment debit = gateway.record("kasir01", "DEBIT", "150000", "2026-12-01 10:15:00", 100);

        // Called before login, so the session message comes back even with the admin's right
        // password.
        CLResponse noSession = settle("admin01", "999999");
        assertEquals(context.getString(R.string.session_not_valid_info), noSession.getMessage());

        login();
        // An empty user name and a null password are each rejected with their own message.
        assertEquals(context.getString(R.string.username_is_mandatory), settle("", "999999").getMessage());
        assertEquals(context.getString(R.string.password_is_mandatory), settle("admin01", null).getMessage());
        CLResponse wrong = settle("admin01", "111111");
        assertFalse(wrong.isSuccess());
        assertEquals(context.getString(R.string.wrong_password_when_settlement_message), wrong.getMessage());
        // After the wrong password the debit payment still has the status it was recorded with.
        assertEquals(100, debit.status);
    }
}
