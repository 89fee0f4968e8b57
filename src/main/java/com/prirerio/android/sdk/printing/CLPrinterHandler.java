/*
 * Drives a paired Bluetooth receipt printer and turns each printer event into a CLPrinterResponse
 * sent to the ICLPrintingService set by registerPrinterListener, which must happen before any
 * request or event. doInitPrinterConnection asks the controller to check Bluetooth. Once it is
 * enabled, the paired device found for the product codes becomes printer and a connection is
 * opened. doPrint and doPrintFreeText then print on that printer. After a connection error,
 * isRestart makes the next print request reconnect instead, and the stored payment is printed once
 * the connection is back.
 */
package com.prirerio.android.sdk.printing;

import android.content.Context;
import android.os.Handler;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.companion.printer.CLPrinterResponse;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseController;
import unnamed.PrinterController;
import unnamed.PrinterControllerImpl;
import unnamed.PrinterDescriptor;
import unnamed.PrinterListener;
import unnamed.PrinterType;
import unnamed.ProductCodes;
import unnamed.DeviceLookup;

public class CLPrinterHandler extends BaseController implements ICLPrintingHandler, PrinterListener {
    /**
     * Null until registerPrinterListener is called; every callback below uses it without a check.
     */
    private ICLPrintingService printingService;
    private PrinterController printerHandler;
    /**
     * Set only by getPrinter when a paired device is found, and reused by every connect, print and
     * disconnect call.
     */
    private PrinterDescriptor printer;
    /**
     * True from onConnectionError until onPrintingFinished; while true, print requests reconnect
     * and onPrinterConnectionEstablished reprints clPaymentResponse.
     */
    private boolean isRestart;
    /**
     * The last payment passed to doPrint, kept so a print after reconnection has data to send.
     */
    private CLPaymentResponse clPaymentResponse;

    public CLPrinterHandler(Context context) {
        super(context);
        printerHandler = new PrinterControllerImpl(context, applicationState, this);
    }

    @Override
    public void registerPrinterListener(ICLPrintingService printingService) {
        this.printingService = printingService;
    }

    @Override
    public void onPrinterBluetoothEnable() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();

        applicationState.createProductCodes();
        String[] pairedPrinters = getPairedPrinters();
        if (pairedPrinters != null) {
            // The returned array is read as name at index 0 and address at index 1, both here and
            // in getPrinter.
            getPrinter(pairedPrinters);
            String text=context.getResources().getString(R.string.connecting_to)
                    + pairedPrinters[0] + " " + pairedPrinters[1];
            clPrinterResponse.setMessage(text);
        } else{
            clPrinterResponse.setMessage(context.getResources().getString(R.string.no_printer_paired));
        }
        // Success is true in both branches, so only the message text tells a paired printer from
        // none.
        clPrinterResponse.setSuccess(true);
        printingService.onGetPrintingResponse(clPrinterResponse);
        printerHandler.connect(printer);

    }

    /**
     * Looks up a paired Bluetooth device by the product codes; a null result means none was found,
     * which the caller checks.
     */
    private String[] getPairedPrinters() {
        return DeviceLookup.findPairedDevice(ProductCodes.getSimplypCodes());
    }

    @Override
    public void onPrinterBluetoothNotEnable() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(context.getResources().getString(R.string.enable_bluetooth));
        clPrinterResponse.setSuccess(false);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onNoPrinterConnected() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(context.getResources().getString(R.string.no_printer_paired));
        clPrinterResponse.setSuccess(false);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onPrinterConnectionEstablished() {
        // Only on the restart path, the payment kept by doPrint is printed 2110 ms after the
        // connection comes up, on the thread whose Looper created this Handler.
        if (isRestart) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    printerHandler.print(printer, clPaymentResponse);
                }
            }, 2110);
        }
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        // Reads printer.name and printer.address, so printer must have been set by getPrinter
        // before a connection is reported.
        String printerInfo = context.getResources().getString(R.string.printer_connected_with) + printer.name +
                " " + printer.address;
        clPrinterResponse.setMessage(printerInfo);
        clPrinterResponse.setSuccess(true);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onConnectionFailed() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(context.getResources().getString(R.string.check_your_printer));
        clPrinterResponse.setSuccess(false);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onPrintingFinished(String emvData) {
        // Clearing the flag makes later doPrint calls print directly instead of reconnecting.
        isRestart = false;
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(emvData);
        clPrinterResponse.setSuccess(true);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onPrinterClosedConnection() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(context.getResources().getString(R.string.check_your_printer));
        // Success is true here, while onConnectionFailed sends the same message with false;
        // callers can tell the two apart only by the flag.
        clPrinterResponse.setSuccess(true);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onUpdateConnection(boolean b) {
    }

    @Override
    public void onPaperEmpty(String emptyResult) {
        // The paper-empty text comes from the controller and, like overheat, is reported with
        // success true.
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(emptyResult);
        clPrinterResponse.setSuccess(true);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onOverHeat() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(context.getResources().getString(R.string.printer_overheat));
        clPrinterResponse.setSuccess(true);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onConnectionError(String e) {
        // Marks the connection for a restart so the next doPrint or doPrintFreeText reconnects
        // instead of printing; the controller's error text is appended after the retry message.
        isRestart = true;
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        String text = context.getResources().getString(R.string.please_try_again) + " " + e;
        clPrinterResponse.setMessage(text);
        clPrinterResponse.setSuccess(false);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    public void onBatteryLow() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(context.getResources().getString(R.string.battery_low));
        clPrinterResponse.setSuccess(false);
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    public void onGetPrinterResponse(CLPrinterResponse printerModel) {

    }

    @Override
    public void doInitPrinterConnection() {
        printerHandler.checkBluetooth();
    }

    @Override
    public void doPrint(CLPaymentResponse paymentModel) {
        clPaymentResponse = paymentModel;
        // While restarting, the payment is only stored and a reconnect is started; the printing
        // itself then happens in onPrinterConnectionEstablished.
        if (isRestart) {
            printerHandler.connect(printer);
        } else if (isPaymentValid(paymentModel)) {
            if (isRequestValid()) {
                printerHandler.print(printer, paymentModel);
            }
        }

    }

    @Override
    public void doPrintFreeText(String title, String content) {
        // On restart the title and content are not stored, so this call only reconnects.
        if (isRestart) {
           printerHandler.connect(printer);
        }else {
            printerHandler.printPair(printer, title, content);
        }

    }


    /**
     * Sends a failed response itself when payment is null, so callers only need the boolean.
     */
    private boolean isPaymentValid(CLPaymentResponse payment) {
        if (payment == null) {
            CLPrinterResponse printerModel = new CLPrinterResponse();
            printerModel.setMessage(context.getResources().getString(R.string.please_provide_valid_payment_data));
            printerModel.setSuccess(false);
            printingService.onGetPrintingResponse(printerModel);
            return false;
        }

        return true;
    }

    @Override
    public void doClosePrinterConnection() {
        printerHandler.disconnect(printer);
    }

    @Override
    protected void onHandleSessionNotValid() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(createSessionNotValidError());
        clPrinterResponse.setSuccess(createFailedStatus());
        printingService.onGetPrintingResponse(clPrinterResponse);
    }

    @Override
    protected void onHandleNoNetwork() {
        CLPrinterResponse clPrinterResponse = new CLPrinterResponse();
        clPrinterResponse.setMessage(createNoNoNetworkError());
        clPrinterResponse.setSuccess(createFailedStatus());
        printingService.onGetPrintingResponse(clPrinterResponse);
    }


    /**
     * Sets the printer field as a side effect; the caller ignores the return value and relies on
     * that field.
     */
    private PrinterDescriptor getPrinter(String[] values) {
        printer = new PrinterDescriptor();

        printer.name = values[0];
        printer.address = values[1];
        printer.type = getPrinterTypeFromName(printer.name);
        return printer;

    }

    private PrinterType getPrinterTypeFromName(String printerName) {
        PrinterType printerType = null;

        List<String> printerCode = new ArrayList<>();
        ProductCodes productCodes = new ProductCodes();
        String[] temp = productCodes.getSimplypCodes();
        for (int i=0;i<=0;i++) {
            printerCode.add(temp[i]);
        }

        int index = 0;
        for (int i = 0; i < printerCode.size(); i++) {
            if (printerName.startsWith(printerCode.get(i))) {
                index = i;
                break;
            }
        }


        switch (index) {
            case 0: printerType = PrinterType.BBPOS_SIMPLY_PRINTER; break;
            default: break;
        }

        return printerType;
    }
}
