package unnamed;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

/**
 * Each method taking a PrinterDescriptor treats null as no printer; in PrinterControllerImpl,
 * disconnect ignores null silently.
 */
public interface PrinterController {

    /**
     * Check bluetooth on device
     */

    void checkBluetooth();

    /**
     * Connect to printer
     */
    void connect(PrinterDescriptor printer);

    /**
     * Standard print
     */

    void print(PrinterDescriptor printer, CLPaymentResponse transResponse);

    /**
     * Printing pair str (title, value)
     */
    void printPair(PrinterDescriptor printer, String name, String content);

    /**
     * Disconnect printer
     */
    void disconnect(PrinterDescriptor printer);
}
