/*
 * Routes printer requests: checkBluetooth reports the adapter state, and connect, print, printPair
 * and disconnect forward to the PrinterDriver registered under the descriptor's type. The
 * constructor registers only a SimplyPrinterController, for BBPOS_SIMPLY_PRINTER. Before printing,
 * print copies the session's merchant onto the response, then picks the receipt kind from the
 * transaction type and, for other types, from the verification mode. The driver shares the
 * listener, so connection and print outcomes come back through the PrinterListener and not from
 * these methods.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;

import java.util.HashMap;

/**
 * Forwards each request to the PrinterDriver registered for the descriptor's type; a null
 * descriptor reports onNoPrinterConnected instead, except in disconnect.
 */
public final class PrinterControllerImpl implements PrinterController {


    private PrinterListener listener;
    private BluetoothAdapter bluetoothAdapter;
    private ApplicationState session;
    /**
     * Drivers keyed by printer type; callers must pass descriptors whose type the constructor
     * registered.
     */
    private HashMap<PrinterType, PrinterDriver> printers;

    public PrinterControllerImpl(Context context, ApplicationState session, PrinterListener listener) {
        this.printers = new HashMap<>();
        this.listener = listener;
        this.session = session;


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The driver gets this class's listener, so its connection and print results reach the
        // same PrinterListener.
        printers.put(PrinterType.BBPOS_SIMPLY_PRINTER, new SimplyPrinterController(context, listener));
    }


    @Override
    public final void checkBluetooth() {
        // Reports the adapter's state at call time through one of two listener callbacks.
        if (bluetoothAdapter.isEnabled()) listener.onPrinterBluetoothEnable();
        else listener.onPrinterBluetoothNotEnable();
    }

    @Override
    public final void connect(PrinterDescriptor printer) {
        if (printer == null) {
            listener.onNoPrinterConnected();
            return;
        }

        // The driver gets only the Bluetooth address, and the result of the connection arrives
        // through the listener.
        printers.get(printer.type).connect(printer.address);
    }

    @Override
    public final void print(PrinterDescriptor printer, CLPaymentResponse transResponse) {

        if (printer == null) {
            listener.onNoPrinterConnected();
            return;
        }

        // Load Merchant info from session (run-time) to response.
        transResponse.setMerchant(session.getMerchant());

        // The type is tested first, CASH and then DIMOPAY, and only other types fall through to
        // the verification-mode tests.
        if (transResponse.getTransactionType() == TransactionType.CASH) {

            /*
             * Put the cashier's user name and the reformatted date and time on a clone,
             * so the original response stays unchanged.
             */
            CLPaymentResponse clonedTransResponse = null;
            try {
                clonedTransResponse = (CLPaymentResponse) transResponse.clone();
                clonedTransResponse.setUserName(session.getSessionInfo().userId);
                // Keeps the text after the first space, so "A B" gives "B"; with no space, indexOf
                // returns -1 and the whole date string is kept.
                clonedTransResponse.setTransDate(transResponse.getTransDate().substring(transResponse.getTransDate().indexOf(" ") + 1));
                String transTime = transResponse.getTransTime();
                String clientTxTimeZone = transResponse.getClientTransactionTimeZone();
                // Appends the zone in brackets after "GMT". A time "T" with zone "+07:00" gives "T
                // (GMT+07:00)", because characters 0–2 and 3–5 are joined unchanged; a zone
                // shorter than six characters throws.
                transTime = String.format("%s %s%s%s%s", transTime, "(GMT",
                        clientTxTimeZone.substring(0, 3), clientTxTimeZone.substring(3, 6), ")");
                clonedTransResponse.setTransTime(transTime);
            } catch (Exception e) {
                // Any exception is only logged. Printing goes on with whatever the clone holds by
                // then, or with null if the clone call itself failed.
                e.printStackTrace();
            }

            printers.get(printer.type).printReceipt(clonedTransResponse);
            return;
        }

        if (transResponse.getTransactionType() == TransactionType.DIMOPAY) {
            // QR-payment receipts do not depend on the verification mode.
            printers.get(printer.type).printDimopayReceipt(transResponse);
            return;
        }

        // A verification mode other than SIGNATURE or PIN prints nothing and calls no listener
        // method.
        if (transResponse.getVerificationMode() == CLVerificationMode.SIGNATURE) {
            printers.get(printer.type).printSignatureReceipt(transResponse);

            return;
        }
        if (transResponse.getVerificationMode() == CLVerificationMode.PIN) {
            printers.get(printer.type).printPinReceipt(transResponse);

        }

    }

    @Override
    public final void printPair(PrinterDescriptor printer, String name, String content) {

        if (printer == null) {
            listener.onNoPrinterConnected();
            return;
        }

        printers.get(printer.type).printPair(name, content);

    }

    @Override
    public final void disconnect(PrinterDescriptor printer) {
        if (printer == null) {
            return;
        }
        // The SimplyPrinterController driver reports the closed connection through its onIdle
        // callback as onPrinterClosedConnection.
        printers.get(printer.type).disconnect();
    }


}
