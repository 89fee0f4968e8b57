/*
 * Implemented by IcmpController to send payment commands and handle abort, cancel and finish.
 */
package unnamed;

public interface PaymentEventListener {
    void onCancelReader();
    void sendPaymentCommand();
    void onReaderAborted(String response);
    void onTransactionFinished();
}
