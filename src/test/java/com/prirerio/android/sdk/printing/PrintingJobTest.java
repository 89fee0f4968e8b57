package com.prirerio.android.sdk.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bbpos.wisepad.ShadowWisePadDevice;
import com.bbpos.wisepad.WisePadReader;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.companion.printer.CLPrinterResponse;
import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;
import com.prirerio.android.sdk.model.CLBankSetting;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;
import com.prirerio.android.sdk.payment.noncash.CLPaymentHandler;
import com.prirerio.android.sdk.payment.noncash.ICLPaymentService;
import com.prirerio.android.sdk.paymenthistorydetail.CLPaymentHistoryDetailHandler;
import com.prirerio.android.sdk.paymenthistorydetail.CLPaymentHistoryDetailResponse;
import com.prirerio.android.sdk.paymenthistorydetail.ICLPaymentHistoryDetailService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.GatewayServer;
import stubs.SimplyPrinter;
import unnamed.SdkTestSupport;
import unnamed.SvgRenderer;

/** Printing receipts and free text on the Bluetooth printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobTest extends SdkTestSupport {

    /**
     * Appended to by the printer listener and consumed oldest first by `next()`.
     */
    private final List<CLPrinterResponse> responses = new ArrayList<>();
    private SimplyPrinter printer;
    private CLPrinterHandler handler;

    @Before
    public void logInAndConnect() throws Exception {
        // The cash receipt's "RECEIVED BY" line shows this logged-in user.
        gateway.addUser("kasir01", "123456", null, true);
        logIn("kasir01", "123456");

        // Its name and address appear, separated by a space, in the connection messages.
        printer = new SimplyPrinter("SIMPLYP-01", "00:11:22:33:44:55");
        handler = new CLPrinterHandler(context);
        handler.registerPrinterListener(responses::add);
    }

    @After
    public void stopPrinter() throws Exception {
        // Closed from this end first, so nothing of this test reaches the next one's main looper.
        handler.doClosePrinterConnection();
        printer.close();
    }

    /**
     * Blocks until at least one response exists, then removes the oldest and prefixes "ok " or
     * "failed " so one comparison checks both outcome and text.
     */
    private String next() {
        await(() -> !responses.isEmpty());
        CLPrinterResponse response = responses.remove(0);
        return (response.isSuccess() ? "ok " : "failed ") + response.getMessage();
    }

    /**
     * A successful connection always gives two ok responses: connecting, then connected.
     */
    private void connect() {
        handler.doInitPrinterConnection();
        assertEquals("ok " + context.getString(R.string.connecting_to) + "SIMPLYP-01 00:11:22:33:44:55", next());
        assertEquals("ok " + context.getString(R.string.printer_connected_with) + "SIMPLYP-01 00:11:22:33:44:55", next());
    }

    private String finished() {
        return "ok " + context.getString(R.string.printing_finished);
    }

    private static CLPaymentResponse cash(String amount) {
        CLPaymentResponse payment = new CLPaymentResponse();
        payment.setTransactionType(TransactionType.CASH);
        payment.setTransactionID("TX-1001");
        payment.setInvoiceNo("000123");
        payment.setTransDate("16-12-2026");
        payment.setTransTime("10:15:00");
        payment.setClientTransactionTimeZone("+07:00");
        payment.setAmount(amount);
        return payment;
    }

    /**
     * Builds a DEBIT card payment; `voided` sets the status to the VOIDED code, otherwise 0. The
     * bank setting carries the logo file used for printing.
     */
    private static CLPaymentResponse card(String amount, CLVerificationMode mode, boolean voided) {
        CLPaymentResponse payment = new CLPaymentResponse();
        payment.setTransactionType(TransactionType.DEBIT);
        payment.setVerificationMode(mode);
        payment.setTransactionStatus(voided ? GeneralStatus.VOIDED.getCode() : 0);
        CLBankSetting bank = new CLBankSetting();
        bank.setBankCode("0008");
        bank.setbLForPrint("bank_logo.png");
        payment.setBankSetting(bank);
        payment.setTid("T0001");
        payment.setMid("M000000001");
        payment.setCardNo("5264 **** **** 1234");
        payment.setCustomerName("BUDI SANTOSO");
        payment.setBatchNo("000007");
        payment.setInvoiceNo("000124");
        payment.setTransDate("16-12-2026");
        payment.setTransTime("10:20:00");
        payment.setClientTransactionTimeZone("+07:00");
        payment.setRefNo("R123");
        payment.setApprovalCode("A55");
        payment.setAmount(amount);
        return payment;
    }

    private static int imageRows(String printed) {
        return printed.split("\u001B\\*C", -1).length - 1;
    }

    @Test
    public void connectingTellsBluetoothOffNoPrinterAndTheConnectedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the attempt fails at once with the enable-Bluetooth message.
        shadowOf(adapter).setEnabled(false);
        handler.doInitPrinterConnection();
        assertEquals("failed " + context.getString(R.string.enable_bluetooth), next());

        shadowOf(adapter).setEnabled(true);
        // With nothing bonded, the same no-printer message comes twice: first as ok, then as
        // failed.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        handler.doInitPrinterConnection();
        assertEquals("ok " + context.getString(R.string.no_printer_paired), next());
        assertEquals("failed " + context.getString(R.string.no_printer_paired), next());

        shadowOf(adapter).setBondedDevices(Collections.singleton(printer.device));
        connect();
    }

    @Test
    public void cashAndPinCardReceiptsPrintTheirAmountsAndMerchant() {
        connect();

        handler.doPrint(cash("150000"));
        assertEquals(finished(), next());
        assertEquals(finished(), next());
        String printed = printer.printed();
        assertTrue(printed.contains("Toko Maju"));
        assertTrue(printed.contains("CASH RECEIPT"));
        // The amount "150000" prints with dots as thousands separators: "Rp. 150.000".
        assertTrue(printed.contains("TOTAL     Rp. 150.000"));
        assertTrue(printed.contains("RECEIVED BY :  kasir01"));

        handler.doPrint(card("2750000", CLVerificationMode.PIN, false));
        assertEquals(finished(), next());
        assertEquals(finished(), next());
        // Drops the cash receipt's text so only the card receipt's output is checked.
        String card = printer.printed().substring(printed.length());
        assertTrue(card.contains("Toko Maju"));
        assertTrue(card.contains("5264 **** **** 1234"));
        assertTrue(card.contains("SALE"));
        assertTrue(card.contains("Rp. 2.750.000"));
        // The payment's "16-12-2026" prints as "16 DEC 2026".
        assertTrue(card.contains("DATE : 16 DEC 2026"));
    }

    @Test
    public void signedVoidAndQrReceiptsPrintTheirParts() {
        connect();
        // The signature as the SDK renders a signed payment's SVG for its receipt.
        Bitmap signature = SvgRenderer.renderToBitmap("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"100\">"
                + "<path fill=\"none\" stroke=\"#000000\" stroke-width=\"4\" d=\"M20 80 c80 -20 160 -40 260 -60\"/></svg>");
        CLPaymentResponse signed = card("99000", CLVerificationMode.SIGNATURE, false);
        signed.setSignature(signature);

        handler.doPrint(signed);
        assertEquals(finished(), next());
        assertEquals(finished(), next());
        String printed = printer.printed();
        assertTrue(printed.contains("Rp. 99.000"));

        // Voided with PIN: the receipt shows VOID SALE and a negative amount.
        handler.doPrint(card("99000", CLVerificationMode.PIN, true));
        assertEquals(finished(), next());
        assertEquals(finished(), next());
        String voided = printer.printed().substring(printed.length());
        assertTrue(voided.contains("VOID SALE"));
        assertTrue(voided.contains("-Rp. 99.000"));
        // Only the signed receipt has the signature's image rows besides the logo's.
        assertTrue(imageRows(printed) > imageRows(voided));

        // No verification mode and type DIMOPAY: the amount is printed with "IDR" instead of
        // "Rp.".
        CLPaymentResponse qr = card("45000", null, false);
        qr.setTransactionType(TransactionType.DIMOPAY);
        handler.doPrint(qr);
        assertEquals(finished(), next());
        assertEquals(finished(), next());
        assertTrue(printer.printed().substring(printed.length() + voided.length()).contains("IDR 45.000"));
    }

    @Test
    public void freeTextPrintsAndClosingEndsTheConnection() {
        connect();

        // "[t]" separates an item from its price and "\n" separates lines. The second argument is
        // the total.
        handler.doPrintFreeText("Es teh[t]5.000\nNasi goreng[t]25.000", "30.000");
        assertEquals(finished(), next());
        assertEquals(finished(), next());
        String printed = printer.printed();
        assertTrue(printed.contains("Es teh"));
        // Item and price are padded apart: "Nasi goreng" then 20 spaces then "25.000".
        assertTrue(printed.contains("Nasi goreng" + " ".repeat(20) + "25.000"));
        assertTrue(printed.contains("TOTAL" + " ".repeat(10) + "30.000"));

        handler.doClosePrinterConnection();
        // Closing reports "check your printer" as an ok response.
        assertEquals("ok " + context.getString(R.string.check_your_printer), next());
    }

    @Test
    public void aPrinterThatIsOffFailsTheConnection() throws Exception {
        // The printer is off, so connecting starts and then fails.
        printer.switchOff();
        handler.doInitPrinterConnection();
        assertEquals("ok " + context.getString(R.string.connecting_to) + "SIMPLYP-01 00:11:22:33:44:55", next());
        assertEquals("failed " + context.getString(R.string.check_your_printer), next());
        // The failed attempt leaves no receiver for ACL disconnections registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)));
    }

    @Test
    public void paperOutAndOverheatReachTheApp() {
        connect();

        printer.paperOut = true;
        handler.doPrint(cash("150000"));
        // With no paper, a single ok response reports it instead of the two finished ones.
        assertEquals("ok " + context.getString(R.string.paper_empty), next());

        printer.paperOut = false;
        printer.overheat = true;
        handler.doPrintFreeText("Es teh[t]5.000", null);
        assertEquals("ok " + context.getString(R.string.printer_overheat), next());
        // Neither the paper-out print nor the overheated print put anything on the printer.
        assertEquals("", printer.printed());
    }

    /** Prints what the SDK hands the app: a chip and a swiped card sale's responses (WisePad), and the details of both and of a cash sale. */
    @Test
    @Config(shadows = ShadowWisePadDevice.class)
    public void chipAndSwipedSalesAndTheDetailsOfTheirsAndOfACashSalePrint() {
        // Ties the reader serial "WP0042" to kasir01's merchant ID on the gateway.
        gateway.readers.put("WP0042", gateway.users.get("kasir01").mid);
        // The reader's card number ends in 1111, which is why card receipts must show
        // "************1111".
        WisePadReader reader = new WisePadReader("WP-2P-0042", "00:11:22:33:44:66", "WP0042", "4111111111111111", "3012", 100000000L).pair();
        allowLocation();
        List<CLPaymentResponse> sales = new CopyOnWriteArrayList<>();
        CLPaymentHandler sale = new CLPaymentHandler(context, null, new ICLPaymentService() {
            @Override public void onGetReaderCompanion(CLPaymentResponse response) { }
            // Only successful sale responses are kept, so `sales` grows by exactly one per
            // completed sale.
            @Override public void onGetPaymentResponse(CLPaymentResponse response) { if (response.isSuccess()) sales.add(response); }
            @Override public void onProvideSignature(String message) { }
        });
        sale.doConnectLocationProvider();
        sale.doRegisterReceiver();
        sale.doStartPayment();
        // Waits until the reader has received a command starting with "08", and only then gives
        // the location.
        await(() -> reader.commands.stream().anyMatch(c -> c.startsWith("08")));
        moveTo(-6.2088, 106.8456, 0);
        for (String amount : List.of("150000", "21800")) {
            // the second sale is a swiped card's: its track 2 holds no holder's name
            if (amount.equals("21800")) {
                reader.swipe();
            }
            // Each sale's size before the request lets the wait detect its own new response.
            int before = sales.size();
            CLPayment payment = new CLPayment();
            payment.setAmount(amount);
            payment.setTransactionType(TransactionType.CREDIT);
            payment.setVerificationMode(CLVerificationMode.PIN);
            sale.doProceedPayment(payment);
            await(() -> sales.size() > before);
        }
        GatewayServer.Payment cash = gateway.record("kasir01", "CASH", "20000", "2026-12-02 12:00:00", 90);
        CLPaymentHistoryDetailHandler history = new CLPaymentHistoryDetailHandler(context, new ICLPaymentHistoryDetailService() {
            @Override public void onGetSalesHistoryDetailResponse(CLPaymentHistoryDetailResponse response) { sales.add(response.getPaymentResponse()); }
            @Override public void onGetSalesHistoryImage(CLDownloadImageResponse response) { }
        });
        // Besides the cash payment, asks for the first two payments held by the gateway. `sales`
        // then holds five payments: two sale responses and three detail responses.
        for (GatewayServer.Payment recorded : List.of(gateway.payments.get(0), gateway.payments.get(1), cash)) {
            int before = sales.size();
            history.doGetSalesHistoryDetail(recorded.transactionId);
            await(() -> sales.size() > before);
        }
        // Connects only after every response is collected, so printing is not mixed with the sale
        // flow.
        connect();

        // The card sales were made during the test, so their receipts carry today's date in the
        // same "16 DEC 2026" form.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)).toUpperCase();
        int from = 0;
        for (CLPaymentResponse printed : sales) {
            handler.doPrint(printed);
            assertEquals(finished(), next());
            assertEquals(finished(), next());
            String receipt = printer.printed().substring(from);
            // Advances past this receipt so the next iteration sees only its own output.
            from += receipt.length();
            assertTrue(receipt, receipt.contains("Toko Maju"));
            if (printed.getTransactionType() == TransactionType.CASH) {
                assertTrue(receipt, receipt.contains("02 DEC 2026") && receipt.contains("Rp. 20.000"));
                // The cash receipt's invoice number is the transaction ID, as a whole word after
                // one or more spaces.
                assertTrue(receipt, receipt.matches("(?s).*INVOICE NO: +" + cash.transactionId + "\\b.*"));
            } else {
                // The 21800 receipts come from the swiped sale; the 150000 ones come from the chip
                // sale.
                String amount = printed.getAmount().equals("21800") ? "Rp. 21.800" : "Rp. 150.000";
                assertTrue(receipt, receipt.contains("DATE : " + today) && receipt.contains(amount) && receipt.contains("************1111"));
                // Only the chip sale's receipts must show the holder's name.
                assertTrue(receipt, amount.equals("Rp. 21.800") || receipt.contains("BUDI SANTOSO"));
            }
        }
        sale.doCloseCompanionConnection();
        reader.close();
    }
}
