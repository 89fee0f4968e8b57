package com.prirerio.android.sdk.printing;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

/**
 * Results of every method arrive through the ICLPrintingService given to registerPrinterListener.
 */
public interface ICLPrintingHandler {
    /**
     * It will trigger check if bluetooth is in paired list or not. It will connect to the printer
     */
    void doInitPrinterConnection();

    /**
     * @param service Callback response will be sent to this interface
     */

    void registerPrinterListener(ICLPrintingService service);

    /**
     * @param model object data that would be printed
     */
    void doPrint(CLPaymentResponse model);

    /**
     * Prints a title and text pair. After a connection error it only reconnects and drops the
     * text.
     */
    void doPrintFreeText(String title, String data);

    /**
     * Disconnect from printer
     */
    void doClosePrinterConnection();
}
