/*
 * Runs card sales against a WisePadReader under the ShadowWisePadDevice shadow. Setup logs in and
 * maps the reader serial "WP0042" to the user's merchant. connect() pairs the reader, connects the
 * handler and gives it a location, and pay() submits a sale and returns the response that follows
 * the prompt. Assertions combine the app callbacks, the reader's recorded commands and the
 * gateway's requests and payments. Answers arrive on other threads, hence synchronized lists,
 * await and settle(). @After closes the companion connection and the reader so neither outlives a
 * test.
 */
package com.prirerio.android.sdk.payment.noncash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.bbpos.wisepad.ShadowWisePadDevice;
import com.bbpos.wisepad.WisePadReader;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryHandler;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.GatewayServer;
import unnamed.SdkTestSupport;

/** Card sales on a paired WisePad reader through CLPaymentHandler, and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWisePadDevice.class)
public class WisePadSaleTest extends SdkTestSupport {

    /**
     * Callbacks append from other threads. readerMessages keeps only the message text.
     */
    private final List<String> readerMessages = Collections.synchronizedList(new ArrayList<>());
    private final List<CLPaymentResponse> payments = Collections.synchronizedList(new ArrayList<>());
    private final List<String> signatureRequests = Collections.synchronizedList(new ArrayList<>());
    private WisePadReader reader;
    private CLPaymentHandler handler;

    @Before
    public void logIn() {
        allowLocation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        gateway.readers.put("WP0042", gateway.addUser("kasir01", "123456", null, true).mid);
        assertTrue(logIn("kasir01", "123456").isSuccess());
        // a chip card that allows up to 1,000,000.00
        reader = new WisePadReader("WP-2P-0042", "00:11:22:33:44:55", "WP0042", "4111111111111111", "3012", 100000000L);
    }

    @After
    public void closeReader() {
        // handler stays null when a test fails before startHandler, so the close is skipped then.
        if (handler != null) {
            handler.doCloseCompanionConnection();
            // Idling lets the close run on the main looper before the reader itself is closed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        reader.close();
    }

    private void startHandler() {
        handler = new CLPaymentHandler(context, null, new ICLPaymentService() {
            @Override
            public void onGetReaderCompanion(CLPaymentResponse response) {
                readerMessages.add(response.getMessage());
            }

            @Override
            public void onGetPaymentResponse(CLPaymentResponse response) {
                payments.add(response);
            }

            @Override
            public void onProvideSignature(String message) {
                signatureRequests.add(message);
            }
        });
    }

    /** Pairs the reader, connects to it and gives the phone a location. */
    private void connect() {
        // Pairing comes before the handler exists, so the bonded device is visible when the
        // receiver registers.
        reader.pair();
        startHandler();
        handler.doConnectLocationProvider();
        handler.doRegisterReceiver();
        handler.doStartPayment();
        String connected = context.getString(R.string.reader_connected_with) + " WP-2P-0042 00:11:22:33:44:55";
        await(() -> readerMessages.contains(connected));
        // After the connected message, connect() also waits for a reader command starting with
        // "08" and then settles. This keeps late connection answers from landing inside the first
        // sale.
        await(() -> reader.commands.stream().anyMatch(c -> c.startsWith("08")));
        settle();
        // The location comes last, once the reader is connected.
        moveTo(-6.2088, 106.8456, 0);
    }

    /** Lets late answers of the reader reach the app. */
    private static void settle() {
        // Fifty rounds of a 10 ms real sleep followed by a main-looper idle, about half a second.
        // This lets background answers post to the main looper and run. An interrupt is re-flagged
        // rather than swallowed.
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A card sale; returns the first answer after the "insert card" prompt. */
    private CLPaymentResponse pay(String amount, CLVerificationMode mode) {
        return pay(amount, mode, TransactionType.CREDIT, R.string.insert_card);
    }

    private CLPaymentResponse pay(String amount, CLVerificationMode mode, TransactionType type, int prompt) {
        payments.clear();
        signatureRequests.clear();
        CLPayment payment = new CLPayment();
        payment.setAmount(amount);
        payment.setDescription("Kopi");
        payment.setTransactionType(type);
        payment.setVerificationMode(mode);
        handler.doProceedPayment(payment);
        // The wait ends on a second payment response or on a signature request. Signature sales
        // stop after the prompt, so pay() returns null for them.
        await(() -> payments.size() > 1 || !signatureRequests.isEmpty());
        // The first response must be the expected prompt: insert_card for chip sales, swipe_card
        // after reader.swipe().
        assertEquals(context.getString(prompt), payments.get(0).getMessage());
        return payments.size() > 1 ? payments.get(1) : null;
    }

    private List<CLPaymentResponse> historyOfToday() {
        List<CLPaymentHistoryResponse> pages = new ArrayList<>();
        String today = LocalDate.now().toString();
        new CLPaymentHistoryHandler(context, pages::add).doGetSalesHistory(1, today, today);
        await(() -> !pages.isEmpty());
        return pages.get(0).getPaymentList();
    }

    private String approved() {
        return context.getString(R.string.payment_status_info) + ": Approved";
    }

    @Test
    public void salesOnThePairedReaderEndApprovedAndShowInTheHistory() {
        connect();
        CLPaymentResponse pin = pay("25000", CLVerificationMode.PIN);
        assertTrue(pin.isSuccess());
        assertEquals(approved(), pin.getMessage());
        assertEquals(Integer.valueOf(100), pin.getTransactionStatus());
        // the reader got the amount (25000.00 IDR, goods) and the gateway the reader's serial number and card data
        assertTrue(reader.commands.toString(), reader.commands.contains("0480000F" + "000002500000" + "000000000000" + "0360" + "04"));
        GatewayServer.Payment recorded = gateway.payments.get(0);
        assertEquals("25000", recorded.amount);
        // Each of the three conditions must hold for the same START_PAYMENT request.
        assertTrue(gateway.requests.stream().anyMatch(r -> r.toString().contains("\"serviceName\":\"START_PAYMENT\"")
                && r.toString().contains("\"readerSerialNo\":\"WP0042\"") && r.toString().contains("5A084111111111111111")));

        // A signature sale stops at the prompt, so pay() returns null and exactly one signature
        // request was made.
        assertNull(pay("40000", CLVerificationMode.SIGNATURE));
        assertEquals(Collections.singletonList(context.getString(R.string.please_provide_signature)), signatureRequests);
        payments.clear();
        handler.doProceedSignature("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
                + "<path stroke-width=\"2\" d=\"M 5 5 c 1 1 2 2 3 3\"/></svg>");
        await(() -> !payments.isEmpty());
        assertEquals(approved(), payments.get(0).getMessage());
        assertEquals(Integer.valueOf(100), payments.get(0).getTransactionStatus());

        // a swiped debit card goes to the gateway with its track 2
        reader.swipe();
        CLPaymentResponse swiped = pay("15000", CLVerificationMode.PIN, TransactionType.DEBIT, R.string.swipe_card);
        assertEquals(approved(), swiped.getMessage());
        assertTrue(gateway.requests.stream().anyMatch(r -> r.toString().contains("\"serviceName\":\"START_PAYMENT\"")
                && r.toString().contains("4111111111111111D3012201")));

        List<CLPaymentResponse> history = historyOfToday();
        assertEquals(3, history.size());
        // History lists newest first: the swiped sale, then the signature sale, then the PIN sale.
        assertEquals("15000", history.get(0).getAmount());
        assertEquals("40000", history.get(1).getAmount());
        assertEquals("25000", history.get(2).getAmount());

        handler.doCloseCompanionConnection();
        // Waits for the close to reach the app before unregistering the receiver.
        await(() -> readerMessages.contains(context.getString(R.string.reader_not_connected)));
        handler.doUnregisterReceiver();
    }

    @Test
    public void aStartPaymentWithoutAnswerIsKeptAndReversedBeforeTheNextSale() {
        connect();
        // The gateway times out on the sale's START_PAYMENT and on its first REVERSAL.
        gateway.hostTimeouts.add("START_PAYMENT");
        gateway.hostTimeouts.add("REVERSAL");
        CLPaymentResponse unanswered = pay("25000", CLVerificationMode.PIN);
        assertEquals(context.getString(R.string.time_out_message), unanswered.getMessage());
        // the reader was told the sale failed online (no result), and shows it once
        assertTrue(reader.commands.contains("12800000"));
        settle();
        // After settling, still two responses: the prompt and one timeout message.
        assertEquals(2, payments.size());

        gateway.hostTimeouts.clear();
        // Recording the request count first means the first request of the next sale can be
        // checked: a REVERSAL goes out before the new sale.
        int before = gateway.requests.size();
        CLPaymentResponse next = pay("30000", CLVerificationMode.PIN);
        assertTrue(next.isSuccess());
        assertEquals(approved(), next.getMessage());
        assertEquals("REVERSAL", gateway.requests.get(before).get("serviceName").getAsString());
        // The first sale ends reversed (101) and the second approved (100).
        assertEquals(101, gateway.payments.get(0).status);
        assertEquals(100, gateway.payments.get(1).status);
    }

    @Test
    public void aDeclinedCardAReaderGoneAwayNoPairedReaderAndBluetoothOffReachTheAppWithTheirMessages() {
        connect();
        assertEquals(approved(), pay("25000", CLVerificationMode.PIN).getMessage());
        // above the card's limit: the card declines before going online, and the sale before stays approved
        CLPaymentResponse declined = pay("2000000", CLVerificationMode.PIN);
        assertFalse(declined.isSuccess());
        assertEquals(context.getString(R.string.transaction_declined), declined.getMessage());
        assertNotEquals(Integer.valueOf(100), declined.getTransactionStatus());
        settle();
        // Two responses only, one gateway payment, and no reversal: the earlier approved sale is
        // untouched.
        assertEquals(2, payments.size());
        assertEquals(1, gateway.payments.size());
        assertEquals(100, gateway.payments.get(0).status);
        assertTrue(gateway.requests.stream().noneMatch(r -> r.toString().contains("REVERSAL")));

        // Bluetooth off gives enable_bluetooth; it is switched back on for the next step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(context.getString(R.string.enable_bluetooth), pay("25000", CLVerificationMode.PIN).getMessage());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Closing the reader without closing the handler makes the next sale fail with
        // please_try_again followed by the reader's error name.
        reader.close();
        settle();
        assertEquals(context.getString(R.string.please_try_again) + " COMM_LINK_UNINITIALIZED", pay("25000", CLVerificationMode.PIN).getMessage());

        handler.doCloseCompanionConnection();
        await(() -> readerMessages.contains(context.getString(R.string.reader_not_connected)));
        // With no bonded devices, a fresh handler reports only check_your_reader. Its payment,
        // built without a description, is refused synchronously with the cash-only message, so
        // index 0 is read without await.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        readerMessages.clear();
        payments.clear();
        startHandler();
        handler.doConnectLocationProvider();
        handler.doRegisterReceiver();
        moveTo(-6.2088, 106.8456, 0);
        assertEquals(Collections.singletonList(context.getString(R.string.check_your_reader)), readerMessages);
        CLPayment payment = new CLPayment();
        payment.setAmount("25000");
        payment.setTransactionType(TransactionType.CREDIT);
        payment.setVerificationMode(CLVerificationMode.PIN);
        handler.doProceedPayment(payment);
        assertEquals(context.getString(R.string.not_connect_with_reader_only_cash), payments.get(0).getMessage());
        // The gateway still holds only the first approved sale.
        assertEquals(1, gateway.payments.size());
    }
}
