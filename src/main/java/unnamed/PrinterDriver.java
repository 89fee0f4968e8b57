/*
 * Operations that one printer model implements; PrinterControllerImpl picks one implementation per
 * PrinterType and forwards connect, the receipt kinds, pair printing and disconnect to it.
 */
package unnamed;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

public interface PrinterDriver {

    void connect(String address);

    void printReceipt(CLPaymentResponse transResponse);

    void printPair(String name, String content);

    void printPinReceipt(CLPaymentResponse transResponse);

    void printSignatureReceipt(CLPaymentResponse transResponse);

    void printDimopayReceipt(CLPaymentResponse transResponse);

    void disconnect();
}
