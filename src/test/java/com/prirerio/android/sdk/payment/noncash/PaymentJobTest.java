/*
 * Covers cash payments and the handler's refusal paths without a card reader. Each test logs in
 * and builds a CLPaymentHandler whose payment callback appends to a list. The location is driven
 * through ShadowLocationManager and moveTo. Payments go through pay(), which clears the list,
 * proceeds and waits for the first response. The gateway's stored payments then show the latitude,
 * longitude and altitude attached to each one, and sales history is read back through
 * CLPaymentHistoryHandler for today's date.
 */
package com.prirerio.android.sdk.payment.noncash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryHandler;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.GatewayServer;
import unnamed.SdkTestSupport;

/** Cash payments with the location they were made at, and logout, through CLPaymentHandler. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest extends SdkTestSupport {

    /**
     * Responses in arrival order. pay() clears the list first, so index 0 is the first response to
     * the latest payment.
     */
    private final List<CLPaymentResponse> payments = new ArrayList<>();
    private ShadowLocationManager locations;
    private CLPaymentHandler handler;

    @Before
    public void logInWithLocationOn() {
        allowLocation();
        // Shadow of the system LocationManager, used to switch the GPS and network providers on
        // and off.
        locations = shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE));
        gateway.addUser("kasir01", "123456", null, true);
        assertTrue(logIn("kasir01", "123456").isSuccess());
        // Only payment responses are kept; the reader and signature callbacks do nothing in these
        // cash tests.
        handler = new CLPaymentHandler(context, null, new ICLPaymentService() {
            @Override
            public void onGetReaderCompanion(CLPaymentResponse response) {
            }

            @Override
            public void onGetPaymentResponse(CLPaymentResponse response) {
                payments.add(response);
            }

            @Override
            public void onProvideSignature(String signature) {
            }
        });
    }

    private CLPaymentResponse pay(String amount, String description, TransactionType type) {
        payments.clear();
        CLPayment payment = new CLPayment();
        payment.setAmount(amount);
        payment.setDescription(description);
        payment.setTransactionType(type);
        handler.doProceedPayment(payment);
        await(() -> !payments.isEmpty());
        // Only the first response is returned; any later ones stay in the list until the next
        // pay() clears it.
        return payments.get(0);
    }

    private List<CLPaymentResponse> historyOfToday() {
        List<CLPaymentHistoryResponse> pages = new ArrayList<>();
        // The same date is used as both start and end, so page 1 covers today's payments.
        String today = LocalDate.now().toString();
        new CLPaymentHistoryHandler(context, pages::add).doGetSalesHistory(1, today, today);
        await(() -> !pages.isEmpty());
        return pages.get(0).getPaymentList();
    }

    @Test
    public void cashPaymentsCarryTheLocationTheyWereMadeAtAndShowInTheHistory() {
        handler.doConnectLocationProvider();
        // Idling lets the location request from doConnectLocationProvider take effect before
        // moveTo supplies a fix.
        shadowOf(Looper.getMainLooper()).idle();
        moveTo(-6.2088, 106.8456, 8.0);
        CLPaymentResponse first = pay("25000", "Kopi susu", TransactionType.CASH);
        assertTrue(first.isSuccess());
        // 90 is the status of a successful cash payment here, shown in the message as "Cash
        // Successful".
        assertEquals(Integer.valueOf(90), first.getTransactionStatus());
        assertEquals(context.getString(R.string.payment_status_info) + ": Cash Successful", first.getMessage());

        moveTo(-7.2575, 112.7521, 5.0);
        assertTrue(pay("40000", "Nasi goreng", TransactionType.CASH).isSuccess());

        // After this, the moveTo below does not reach the handler.
        handler.doStopUpdateLocation();
        moveTo(3.5952, 98.6722, 26.0);
        assertTrue(pay("12500", "Teh", TransactionType.CASH).isSuccess());

        List<GatewayServer.Payment> recorded = gateway.payments;
        assertEquals("25000", recorded.get(0).amount);
        assertEquals("-6.2088", recorded.get(0).details.get("latitude").getAsString());
        assertEquals("106.8456", recorded.get(0).details.get("longitude").getAsString());
        // Altitude is a double, so 8.0 is stored as the string "8.0".
        assertEquals("8.0", recorded.get(0).details.get("altitude").getAsString());
        assertEquals("40000", recorded.get(1).amount);
        assertEquals("-7.2575", recorded.get(1).details.get("latitude").getAsString());
        assertEquals("112.7521", recorded.get(1).details.get("longitude").getAsString());
        // updates were stopped: the third payment keeps the last location given
        assertEquals("-7.2575", recorded.get(2).details.get("latitude").getAsString());

        List<CLPaymentResponse> history = historyOfToday();
        assertEquals(3, history.size());
        // History lists newest first: index 1 is the second payment and index 2 the first.
        assertEquals("40000", history.get(1).getAmount());
        assertEquals("25000", history.get(2).getAmount());
        assertEquals(TransactionType.CASH, history.get(2).getTransactionType());
    }

    @Test
    public void paymentsWithoutLocationAmountOrTypeAreRefusedWithTheirMessages() {
        // With both providers off, doConnectLocationProvider opens the system location settings,
        // which the next started activity shows.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        handler.doConnectLocationProvider();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
                shadowOf((Application) context).getNextStartedActivity().getAction());
        CLPaymentResponse locationOff = pay("25000", "Kopi", TransactionType.CASH);
        assertFalse(locationOff.isSuccess());
        assertEquals(context.getString(R.string.enable_gps), locationOff.getMessage());

        // GPS is on but no fix has been given yet, so the refusal becomes wait_for_location
        // instead of enable_gps.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(context.getString(R.string.wait_for_location), pay("25000", "Kopi", TransactionType.CASH).getMessage());

        // Once a fix exists, validation moves on to the amount (empty string) and then the
        // transaction type (null). Neither request reaches the gateway.
        handler.doUpdateLocation();
        moveTo(-6.2088, 106.8456, 8.0);
        assertEquals(context.getString(R.string.amount_is_invalid), pay("", "Kopi", TransactionType.CASH).getMessage());
        assertEquals(context.getString(R.string.provide_transaction_type), pay("25000", "Kopi", null).getMessage());
        assertTrue(gateway.payments.isEmpty());
    }

    @Test
    public void afterLogoutPaymentsAndHistoryReportTheSession() {
        handler.doConnectLocationProvider();
        shadowOf(Looper.getMainLooper()).idle();
        moveTo(-6.2088, 106.8456, 8.0);
        // After logout, both the cash payment and the history request answer with
        // session_not_valid_info, and nothing is recorded.
        handler.doLogout();

        CLPaymentResponse payment = pay("25000", "Kopi", TransactionType.CASH);
        assertFalse(payment.isSuccess());
        assertEquals(context.getString(R.string.session_not_valid_info), payment.getMessage());
        List<CLPaymentHistoryResponse> pages = new ArrayList<>();
        new CLPaymentHistoryHandler(context, pages::add).doGetSalesHistory(1, "2026-01-01", "2026-12-31");
        await(() -> !pages.isEmpty());
        assertEquals(context.getString(R.string.session_not_valid_info), pages.get(0).getMessage());
        assertTrue(gateway.payments.isEmpty());
    }

    @Test
    public void anEmptySignatureIsNotASuccess() {
        payments.clear();
        // With no payment in progress, an empty signature is refused synchronously, so index 0 is
        // read without await.
        handler.doProceedSignature("");
        assertEquals(context.getString(R.string.please_provide_signature), payments.get(0).getMessage());
        assertFalse(payments.get(0).isSuccess());
    }
}
