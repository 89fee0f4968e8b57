/*
 * Drives a Bluetooth receipt printer through BluetoothPrinter and reports its events to a
 * PrinterListener. Each print method replaces receiptQueue with one newly built receipt and calls
 * setDensity with the queue size. The printer's onProgress callback then asks for receipts by
 * index, and onCommandDone empties the queue and reports the print as finished. Card receipts are
 * chosen by which of three codes the bank code contains and by whether the transaction was voided.
 * connect either reports an existing connection at once or leaves the outcome to
 * PrinterCallback.onConnected.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import java.util.ArrayList;
import java.util.List;

public final class SimplyPrinterController implements PrinterDriver {

    private static String TAG = "CLSimplyController";
    private int timeoutMillis = 6000;
    /**
     * Null until the first print call; onProgress reads receipts from it by index, and
     * onCommandDone empties it.
     */
    private List<byte[]> receiptQueue = null;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * bbpos printer
     */
    private BluetoothPrinter printerDevice;
    private PrinterListener listener;
    private PrinterCallback callback;
    /**
     * Handler for the connection timeout task.
     */
    private Handler handler;
    /**
     * Read by both connection checks, which report success only while it is false; onConnected
     * sets it back to false.
     */
    private boolean connecting;


    /**
     * Private constructor initializing BluetoothPrinter and printer callback.
     * as well as local variable.(bluetooth adapter,handler,context)
     */
    private SimplyPrinterController(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        handler = new Handler();
        callback = new PrinterCallback();
        // The callback is created first because the printer is built with it, so the printer's
        // events arrive in PrinterCallback.
        printerDevice = new BluetoothPrinter(context, callback);
    }

    /**
     * The public entry point; it adds the listener that the callbacks report to.
     */
    public SimplyPrinterController(Context context, PrinterListener listener) {
        this(context);
        this.listener = listener;
    }


    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            // Removes any further posting of this task, then reports success only if the printer
            // is connected and no connection is marked as in progress.
            cancelTimeout();
            if (printerDevice.isConnected() && !connecting) {
                listener.onPrinterConnectionEstablished();
            } else {
                listener.onConnectionFailed();
            }
        }
    };


    private void cancelTimeout() {
        handler.removeCallbacks(connectTimeoutTask);
    }


    @Override
    public final void connect(String address) {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // When the printer is not yet connected, the outcome arrives later through
        // PrinterCallback.onConnected, and this method reports nothing itself.
        if (!printerDevice.isConnected()) {
            /**
             *  connecting a printer device by printer mac address
             */
            printerDevice.connect(bluetoothAdapter.getRemoteDevice(address));
            return;
        }

        // An already connected printer is reported as established at once, after any pending
        // timeout task is removed.
        cancelTimeout();
        listener.onPrinterConnectionEstablished();
    }

    @Override
    public final void printReceipt(CLPaymentResponse transResponse) {
        // Each call starts a new queue, so only this receipt is printed; setDensity receives its
        // size, which is 1 here.
        receiptQueue = new ArrayList<>();

        receiptQueue.add(ReceiptPrinter.buildCashReceipt(transResponse));
        printerDevice.setDensity(receiptQueue.size());

    }

    @Override
    public final void printPair(String name, String content) {

        receiptQueue = new ArrayList<>();

        receiptQueue.add(ReceiptPrinter.buildTextReceipt(name, content));
        printerDevice.setDensity(receiptQueue.size());

    }

    @Override
    public final void printPinReceipt(CLPaymentResponse transResponse) {

        // The voided test compares the status with the VOIDED code and sets the flag passed as the
        // last builder argument.
        boolean isVoided = transResponse.getTransactionStatus() == GeneralStatus.VOIDED.getCode();
        // The bank code is tested for three substrings in order, and the first match picks the
        // builder. A code containing more than one of them goes to the earliest test, and a code
        // containing none queues and prints nothing, leaving receiptQueue as it was.
        if (transResponse.getBankSetting().getBankCode().contains("0008")) {

            if (isVoided) {
                receiptQueue = new ArrayList<>();
                // The voided flag is the only difference between this branch and the one below;
                // both queue one receipt built with the bank's print setting.
                receiptQueue.add(ReceiptPrinter.buildSaleReceipt(context,
                        transResponse.getBankSetting().getbLForPrint(), transResponse, true));

                printerDevice.setDensity(receiptQueue.size());
                return;
            }

            receiptQueue = new ArrayList<>();
            receiptQueue.add(ReceiptPrinter.buildSaleReceipt(context,
                    transResponse.getBankSetting().getbLForPrint(), transResponse, false));

            printerDevice.setDensity(receiptQueue.size());
            return;
        }

        // Codes containing "0016" use the masked sale receipt builder.
        if (transResponse.getBankSetting().getBankCode().contains("0016")) {

            if (isVoided) {

                receiptQueue = new ArrayList<>();
                receiptQueue.add(ReceiptPrinter.buildMaskedSaleReceipt(context,
                        transResponse.getBankSetting().getbLForPrint(), transResponse, true));

                printerDevice.setDensity(receiptQueue.size());
                return;
            }

            receiptQueue = new ArrayList<>();
            receiptQueue.add(ReceiptPrinter.buildMaskedSaleReceipt(context,
                    transResponse.getBankSetting().getbLForPrint(), transResponse, false));

            printerDevice.setDensity(receiptQueue.size());
            return;
        }

        // Codes containing "0009" use the dip sale receipt builder.
        if (transResponse.getBankSetting().getBankCode().contains("0009")) {

            if (isVoided) {

                receiptQueue = new ArrayList<>();
                receiptQueue.add(ReceiptPrinter.buildDipSaleReceipt(context,
                        transResponse.getBankSetting().getbLForPrint(), transResponse, true));

                printerDevice.setDensity(receiptQueue.size());
                return;
            }


            receiptQueue = new ArrayList<>();
            receiptQueue.add(ReceiptPrinter.buildDipSaleReceipt(context,
                    transResponse.getBankSetting().getbLForPrint(), transResponse, false));

            printerDevice.setDensity(receiptQueue.size());

        }

    }


    @Override
    public final void printSignatureReceipt(CLPaymentResponse transResponse) {

        boolean isVoided = transResponse.getTransactionStatus() == GeneralStatus.VOIDED.getCode();
        // Uses the same three-way bank-code choice and voided flag as printPinReceipt, with the
        // signed-receipt builders in place of the sale ones.
        if (transResponse.getBankSetting().getBankCode().contains("0008")) {

            if (isVoided) {

                receiptQueue = new ArrayList<>();
                receiptQueue.add(ReceiptPrinter.buildSignedSaleReceipt(context,
                        transResponse.getBankSetting().getbLForPrint(), transResponse, true));

                printerDevice.setDensity(receiptQueue.size());

                return;
            }

            receiptQueue = new ArrayList<>();
            receiptQueue.add(ReceiptPrinter.buildSignedSaleReceipt(context,
                    transResponse.getBankSetting().getbLForPrint(), transResponse, false));

            printerDevice.setDensity(receiptQueue.size());
            return;

        }

        if (transResponse.getBankSetting().getBankCode().contains("0016")) {

            if (isVoided) {

                receiptQueue = new ArrayList<>();
                receiptQueue.add(ReceiptPrinter.buildMaskedSignedSaleReceipt(context,
                        transResponse.getBankSetting().getbLForPrint(), transResponse, true));

                printerDevice.setDensity(receiptQueue.size());
                return;
            }

            receiptQueue = new ArrayList<>();
            receiptQueue.add(ReceiptPrinter.buildMaskedSignedSaleReceipt(context,
                    transResponse.getBankSetting().getbLForPrint(), transResponse, false));

            printerDevice.setDensity(receiptQueue.size());
            return;

        }

        if (transResponse.getBankSetting().getBankCode().contains("0009")) {

            if (isVoided) {

                receiptQueue = new ArrayList<>();
                receiptQueue.add(ReceiptPrinter.buildDipSignedReceipt(context,
                        transResponse.getBankSetting().getbLForPrint(), transResponse, true));

                printerDevice.setDensity(receiptQueue.size());
                return;
            }

            receiptQueue = new ArrayList<>();
            receiptQueue.add(ReceiptPrinter.buildDipSignedReceipt(context,
                    transResponse.getBankSetting().getbLForPrint(), transResponse, false));
            printerDevice.setDensity(receiptQueue.size());

        }

    }

    @Override
    public final void printDimopayReceipt(CLPaymentResponse transResponse) {
        this.receiptQueue = new ArrayList<>();
        transResponse.getBankSetting().getbLForPrint();
        // A QR-payment receipt is built from the response alone, without the context or the bank's
        // print setting; one receipt is queued.
        this.receiptQueue.add(ReceiptPrinter.buildQrPaymentReceipt(transResponse));
        printerDevice.setDensity(receiptQueue.size());
    }


    @Override
    public final void disconnect() {
        // The listener learns of the closed connection from PrinterCallback.onIdle, not from this
        // method.
        printerDevice.disconnect();
    }


    final class PrinterCallback implements BluetoothPrinter.PrinterListener {

        private PrinterCallback() {
        }

        @Override
        public final void onConnected() {
            // With no listener nothing is reported, but connecting is still set back to false
            // below.
            if (listener != null) {
                cancelTimeout();
                // Same test as connectTimeoutTask: connected with no connection in progress means
                // established, and anything else means failed.
                if (printerDevice.isConnected() && !connecting) {
                    listener.onPrinterConnectionEstablished();
                } else {
                    listener.onConnectionFailed();
                }
            }
            connecting = false;
        }

        /**
         * Called after the printer is disconnected.
         */
        @Override
        public final void onIdle() {
            listener.onPrinterClosedConnection();
        }

        @Override
        public final void onPrintResult(BluetoothPrinter.PrintStatus status) {

            // Each tested status maps to one listener call, with SUCCESS and NO_PAPER passing
            // localized text; any status not tested here is ignored.
            if (status == BluetoothPrinter.PrintStatus.SUCCESS) {
                listener.onPrintingFinished(context.getResources().getString(R.string.printing_finished));
                return;
            }

            if (status == BluetoothPrinter.PrintStatus.NO_PAPER) {
                listener.onPaperEmpty(context.getResources().getString(R.string.paper_empty));
                return;
            }

            // A wrong command is reported as a closed connection, not as an error.
            if (status == BluetoothPrinter.PrintStatus.WRONG_CMD) {
                listener.onPrinterClosedConnection();
                return;
            }

            if (status == BluetoothPrinter.PrintStatus.OVERHEAT) {
                listener.onOverHeat();
            }


        }

        @Override
        public final void onProgress(int receiptIndex) {
            // Sends the queued receipt at the index the printer asks for; the index must lie
            // within receiptQueue, for example 0 when one receipt is queued.
            printerDevice.print(receiptQueue.get(receiptIndex));
        }

        @Override
        public final void onCommandDone() {
            // Empties the list that the print methods fill; the finished message uses the same
            // text as a SUCCESS print result.
            receiptQueue.clear();
            listener.onPrintingFinished(context.getResources().getString(R.string.printing_finished));
        }

        @Override
        public final void onLowBattery() {
            listener.onBatteryLow();
        }

        @Override
        public final void onError(BluetoothPrinter.ErrorCode errorCode) {
            // The error code reaches the listener in its string form.
            listener.onConnectionError(errorCode.toString());
        }


    }

}
