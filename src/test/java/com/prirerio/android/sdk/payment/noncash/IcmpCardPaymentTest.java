/*
 * Runs card payments end to end against a paired iCMP Bluetooth reader under Robolectric. Each
 * test logs in against the GatewayServer, binds a real PclService that works through a
 * PclTerminal, and connects a CLPaymentHandler. It then checks three records side by side: what
 * the app's ICLPaymentService callbacks received, the commands the terminal logged, and the
 * requests and payments the gateway stored. Callbacks arrive from background work, so they are
 * collected in copy-on-write lists and polled with await instead of being asserted at once. Setup
 * must finish before a test calls connect(): login, Bluetooth enabled, terminal installed and
 * service binding registered.
 */
package com.prirerio.android.sdk.payment.noncash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.PclTerminal;
import com.alnolix.pclservice.ShadowPclService;
import com.google.gson.JsonObject;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.GatewayServer;
import unnamed.ErrorCode;
import unnamed.SdkTestSupport;
import unnamed.TransactionFailedStore;

/** A card payment on a paired iCMP reader, through CLPaymentHandler, PclService and the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPclService.class)
public class IcmpCardPaymentTest extends SdkTestSupport {

    /**
     * Bluetooth address of the bonded device; it appears verbatim at the end of both connection
     * messages the first test asserts.
     */
    private static final String READER = "00:03:81:12:34:56";

    /**
     * The SDK appends to these lists from other threads while await lambdas read them, so they are
     * copy-on-write lists. Tests index them by arrival order.
     */
    private final List<CLPaymentResponse> readerMessages = new CopyOnWriteArrayList<>();
    private final List<CLPaymentResponse> payments = new CopyOnWriteArrayList<>();
    private final List<String> signatureRequests = new CopyOnWriteArrayList<>();
    /**
     * Reader status goes to readerMessages, payment prompts and outcomes to payments, and
     * signature prompts to signatureRequests. Responses are stored as clones, not the objects the
     * SDK passed in.
     */
    private final ICLPaymentService app = new ICLPaymentService() {
        @Override public void onGetReaderCompanion(CLPaymentResponse response) { readerMessages.add(copy(response)); }
        @Override public void onGetPaymentResponse(CLPaymentResponse response) { payments.add(copy(response)); }
        @Override public void onProvideSignature(String message) { signatureRequests.add(message); }
    };
    private BluetoothAdapter adapter;
    /**
     * The terminal behind ShadowPclService; its commands list is what terminalLog joins and what
     * tests search for hex fragments.
     */
    private PclTerminal terminal;

    /** The SDK hands the app one response object that it changes later: keep what it said when it said it. */
    private static CLPaymentResponse copy(CLPaymentResponse response) {
        // A null response is stored as null instead of throwing. clone() returns Object, hence the
        // cast.
        return response == null ? null : (CLPaymentResponse) response.clone();
    }

    @Before
    public void logInWithLocationAndReader() {
        allowLocation();
        GatewayServer.User user = gateway.addUser("kasir01", "123456", null, true);
        gateway.readers.put("ICMP122-00042", user.mid);
        assertTrue(logIn("kasir01", "123456").isSuccess());

        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The serial matches the gateway.readers key above. The card number's last four digits are
        // what survive in the masked ************1111.
        terminal = new PclTerminal("ICMP122-00042", "4111111111111111", "3012", 1000000);
        // A static field, so it must be set before the service below is built and used.
        ShadowPclService.terminal = terminal;
        // bindService reaches the real service the manifest declares
        Intent intent = new Intent(context, PclService.class);
        // The service is created directly and its binder registered with the shadow Application,
        // so that bindService on this intent reaches onServiceConnected under Robolectric.
        PclService service = Robolectric.buildService(PclService.class, intent).create().get();
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context, PclService.class), service.onBind(intent));
    }

    private void pairReader(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(READER);
        // The name set here is what the connection messages show after the prefix. Leaving the
        // device unbonded is what produces check_your_reader.
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** The app's start: handler, receiver, connection (checked after 5 s) and the reader's serial number. */
    private CLPaymentHandler connect() {
        // Counting from the current size skips messages that came before, such as
        // check_your_reader in the unpaired test. The wait is for two new ones: connecting and
        // connected.
        int before = readerMessages.size();
        CLPaymentHandler handler = new CLPaymentHandler(context, null, app);
        // Order: location provider, a fix via moveTo, receiver, then doStartPayment to begin the
        // reader connection.
        handler.doConnectLocationProvider();
        moveTo(-6.2088, 106.8456, 0);
        handler.doRegisterReceiver();
        handler.doStartPayment();
        // Advances the main looper by 6 s of virtual time so the connection check, which runs
        // after 5 s, fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> readerMessages.size() >= before + 2);
        // the reader's serial number arrives from a background task, with no message to the app
        CLReaderCompanion reader = ReflectionHelpers.getField(handler, "reader");
        await(() -> !TextUtils.isEmpty(reader.getSerialNumber()));
        return handler;
    }

    /**
     * The amount is a string of whole units, and the gateway records it unchanged: "150000"
     * becomes recorded.amount "150000".
     */
    private static CLPayment card(String amount, TransactionType type, CLVerificationMode mode) {
        CLPayment payment = new CLPayment();
        payment.setAmount(amount);
        payment.setDescription("Sepatu");
        payment.setTransactionType(type);
        payment.setVerificationMode(mode);
        return payment;
    }

    private CLPaymentResponse lastPayment() {
        // Throws if nothing has arrived yet, so callers await first.
        return payments.get(payments.size() - 1);
    }

    /** The reader's replies and scripts, as the terminal stand-in recorded them. */
    private String terminalLog() {
        // One space-separated string, so a single contains() searches every recorded entry.
        return String.join(" ", terminal.commands);
    }

    @Test
    public void pinSaleIsApprovedWithItsTcAdviceTheNextCardIsDeclinedAndTheReaderIsClosed() {
        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        // The two messages differ in spacing: connecting_to is followed directly by the name,
        // while reader_connected_with has a space before it.
        assertEquals(context.getString(R.string.connecting_to) + "iCMP122-00042 " + READER, readerMessages.get(0).getMessage());
        assertEquals(context.getString(R.string.reader_connected_with) + " iCMP122-00042 " + READER, readerMessages.get(1).getMessage());

        handler.doProceedPayment(card("150000", TransactionType.CREDIT, CLVerificationMode.PIN));
        // Three callbacks: the insert-card prompt, the remove-card prompt, then the outcome.
        await(() -> payments.size() >= 3);
        assertEquals(context.getString(R.string.insert_card), payments.get(0).getMessage());
        assertEquals(context.getString(R.string.remove_card), payments.get(1).getMessage());
        CLPaymentResponse approved = lastPayment();
        assertTrue(approved.isSuccess());
        assertEquals(context.getString(R.string.payment_status_info) + ": Approved", approved.getMessage());
        // 100 is the status every approved sale in these tests carries, both in the response and
        // in the gateway record.
        assertEquals(Integer.valueOf(100), approved.getTransactionStatus());
        assertEquals("150000", approved.getAmount());
        assertEquals("************1111", approved.getCardNo());
        // the card was asked for the amount, and the host's approval (response code "00") went back to it
        assertTrue(terminalLog().contains("8a023030"));
        assertTrue(terminalLog().contains("df920606000000150000"));
        GatewayServer.Payment recorded = gateway.payments.get(0);
        assertEquals("150000", recorded.amount);
        assertEquals("CREDIT", recorded.type);
        assertEquals(100, recorded.status);
        // Still one gateway record: the requests that followed the sale did not add another.
        assertEquals(1, gateway.payments.size());

        // the next card is over its limit: the terminal declines it before it goes online
        payments.clear();
        handler.doProceedPayment(card("2500000", TransactionType.CREDIT, CLVerificationMode.PIN));
        // Only two callbacks this time, because the declined card never goes online.
        await(() -> payments.size() >= 2);
        assertFalse(lastPayment().isSuccess());
        assertEquals(context.getString(R.string.transaction_declined), lastPayment().getMessage());
        assertNotEquals(Integer.valueOf(100), lastPayment().getTransactionStatus());
        // The declined sale left no gateway record.
        assertEquals(1, gateway.payments.size());

        // Closing the companion connection posts reader_not_connected as the last reader message.
        // Unregistering afterwards removes the PclService STATE_CHANGED receiver checked below.
        handler.doCloseCompanionConnection();
        handler.doUnregisterReceiver();
        // the decline reversed nothing: the first sale stays approved
        assertEquals(100, gateway.payments.get(0).status);
        assertTrue(gateway.requests.stream().noneMatch(r -> r.toString().contains("REVERSAL")));
        assertEquals(context.getString(R.string.reader_not_connected), readerMessages.get(readerMessages.size() - 1).getMessage());
        assertTrue(shadowOf((Application) context).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.intentFilter.hasAction("com.alnolix.pclservice.intent.action.STATE_CHANGED")));
    }

    @Test
    public void signatureSaleAsksForTheSignatureAndConfirmsIt() {
        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        handler.doProceedPayment(card("275000", TransactionType.DEBIT, CLVerificationMode.SIGNATURE));
        await(() -> !signatureRequests.isEmpty());
        // For this debit signature sale the first prompt is swipe_card, not insert_card.
        assertEquals(context.getString(R.string.swipe_card), payments.get(0).getMessage());
        assertEquals(context.getString(R.string.please_provide_signature), signatureRequests.get(0));
        // Before the signature is given, the gateway record sits at 103; it becomes 100 after
        // doProceedSignature.
        assertEquals(103, gateway.payments.get(0).status);

        // This exact markup must reach the gateway unchanged as the signatureImage detail.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
                + "<path stroke-width=\"2\" d=\"M 5 5 c 5 5 10 5 30 10\"/></svg>";
        payments.clear();
        handler.doProceedSignature(svg);
        // Waits for a successful last response, so non-success responses that come earlier do not
        // end the wait.
        await(() -> !payments.isEmpty() && payments.get(payments.size() - 1).isSuccess());
        assertEquals(context.getString(R.string.payment_status_info) + ": Approved", lastPayment().getMessage());
        assertNotNull(lastPayment().getSignature());
        GatewayServer.Payment recorded = gateway.payments.get(0);
        assertEquals("275000", recorded.amount);
        assertEquals("DEBIT", recorded.type);
        assertEquals(svg, recorded.details.get("signatureImage").getAsString());
        assertEquals(100, recorded.status);
    }

    @Test
    public void withoutAPairedReaderOrWithBluetoothOffTheAppIsTold() {
        // This handler is created before any device is bonded. doRegisterReceiver reports
        // check_your_reader at once, which is why index 0 is asserted without await.
        CLPaymentHandler unpaired = new CLPaymentHandler(context, null, app);
        unpaired.doConnectLocationProvider();
        unpaired.doRegisterReceiver();
        assertEquals(context.getString(R.string.check_your_reader), readerMessages.get(0).getMessage());

        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        // The unpaired handler never connected, so its card payment is refused synchronously with
        // the cash-only message.
        unpaired.doProceedPayment(card("150000", TransactionType.CREDIT, CLVerificationMode.PIN));
        assertEquals(context.getString(R.string.not_connect_with_reader_only_cash), lastPayment().getMessage());
        payments.clear();
        // With Bluetooth off on the connected handler, the answer is the prompt plus
        // enable_bluetooth, and no command reaches the terminal.
        shadowOf(adapter).setEnabled(false);
        handler.doProceedPayment(card("150000", TransactionType.CREDIT, CLVerificationMode.PIN));
        await(() -> payments.size() >= 2);
        assertEquals(context.getString(R.string.enable_bluetooth), lastPayment().getMessage());
        assertFalse(lastPayment().isSuccess());
        assertTrue(terminal.commands.isEmpty());
    }

    @Test
    public void startPaymentWithoutAnAnswerIsKeptAndReversedBeforeTheNextPayment() {
        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        // The gateway takes these requests but sends no answer: the sale's START_PAYMENT and its
        // first REVERSAL.
        gateway.lostAnswers.add("START_PAYMENT");
        gateway.lostAnswers.add("REVERSAL");
        handler.doProceedPayment(card("90000", TransactionType.CREDIT, CLVerificationMode.PIN));
        await(() -> payments.size() >= 3);
        assertFalse(lastPayment().isSuccess());
        assertEquals(context.getString(ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()), lastPayment().getMessage());
        // The unanswered sale is kept locally as one failed transaction until a reversal is
        // answered.
        assertEquals(1, new TransactionFailedStore(context).getFailedTransactions().size());
        // the card was told no approval
        assertTrue(terminalLog().contains("fd08df920100"));

        gateway.lostAnswers.clear();
        payments.clear();
        handler.doProceedPayment(card("120000", TransactionType.CREDIT, CLVerificationMode.PIN));
        await(() -> !payments.isEmpty() && lastPayment().isSuccess());
        assertEquals(Integer.valueOf(100), lastPayment().getTransactionStatus());
        List<String> services = new ArrayList<>();
        for (JsonObject request : gateway.requests) {
            services.add(request.get("serviceName").getAsString());
        }
        // The first two requests precede this test's payments and are skipped. The order traced:
        // the first sale's INIT_PAYMENT and START_PAYMENT (unanswered), its REVERSAL (unanswered),
        // the stored REVERSAL retried before the next sale, then that sale's INIT_PAYMENT,
        // START_PAYMENT and TC_ADVICE.
        assertEquals(List.of("INIT_PAYMENT", "START_PAYMENT", "REVERSAL", "REVERSAL", "INIT_PAYMENT", "START_PAYMENT", "TC_ADVICE"),
                services.subList(2, services.size()));
        // 101 marks the reversed first sale. The failed store is emptied once its reversal is
        // answered.
        assertEquals(101, gateway.payments.get(0).status);
        assertEquals(100, gateway.payments.get(1).status);
        assertTrue(new TransactionFailedStore(context).getFailedTransactions().isEmpty());
    }

    @Test
    public void whenTheBridgePortIsTakenTheAppIsToldAndTheCardIsNotAsked() throws Exception {
        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        // Holds local port 8888 for the whole try block, so the payment runs while it is taken.
        // The socket is released at the end even if an assertion fails.
        try (ServerSocket taken = new ServerSocket(8888)) {
            handler.doProceedPayment(card("150000", TransactionType.CREDIT, CLVerificationMode.PIN));
            await(() -> payments.size() >= 2);
            assertFalse(lastPayment().isSuccess());
            // The fragment that carried the amount in the first test never reached the terminal,
            // and the gateway recorded nothing.
            assertFalse(terminalLog().contains("df920606"));
            assertTrue(gateway.payments.isEmpty());
        }
    }

    @Test
    public void pinSaleWhoseReaderFallsSilentAfterTheHostApprovedIsStillReportedApproved() {
        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        handler.doProceedPayment(card("150000", TransactionType.CREDIT, CLVerificationMode.PIN));
        // the card has gone online; from here on the reader answers no command
        await(() -> gateway.requests.stream().anyMatch(r -> "INIT_PAYMENT".equals(r.get("serviceName").getAsString())));
        // From here the terminal answers no command.
        terminal.setLinked(false);
        await(() -> payments.size() >= 2);
        // Runs 31 s of virtual main-looper time so the handler's timers on that looper expire. The
        // sale must still end as approved with status 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(() -> lastPayment().isSuccess());
        assertEquals(Integer.valueOf(100), lastPayment().getTransactionStatus());
        assertEquals(100, gateway.payments.get(0).status);
    }

    @Test
    public void aReaderNotLinkedToTheMerchantIsReportedAsSuch() {
        pairReader("iCMP122-00042");
        CLPaymentHandler handler = connect();
        // The mapping is removed after connect(), so the connection succeeds and only the payment
        // meets the rejection.
        gateway.readers.remove("ICMP122-00042");
        handler.doProceedPayment(card("150000", TransactionType.CREDIT, CLVerificationMode.PIN));
        // insert card, remove card, then the outcome
        await(() -> payments.size() >= 3);
        assertFalse(lastPayment().isSuccess());
        assertEquals(context.getString(R.string.reader_not_link_message), lastPayment().getMessage());
        assertEquals("003030", lastPayment().getResponseCode());
        assertTrue(gateway.payments.isEmpty());
    }
}
