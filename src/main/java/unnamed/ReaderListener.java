/*
 * Receives reader messages, resets, serial numbers, transaction data and errors, as well as
 * connection status.
 */
package unnamed;

public interface ReaderListener extends ConnectionListener {

    void onMessage(String message);

    void onReset();

    void onGetReaderSerialInfo(String serialNumber);

    void onTransactionData(String data);

    void onReaderError(String errorCode);
}
