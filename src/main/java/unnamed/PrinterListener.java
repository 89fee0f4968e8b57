/*
 * Callbacks that a printer driver uses to report Bluetooth state, connection, print results and
 * faults, together with the connection status callback inherited from ConnectionListener.
 */
package unnamed;

public interface PrinterListener extends ConnectionListener {

    void onPrinterBluetoothEnable();

    void onPrinterBluetoothNotEnable();

    void onNoPrinterConnected();

    void onPrinterConnectionEstablished();

    void onConnectionFailed();

    void onPrintingFinished(String message);

    void onPrinterClosedConnection();

    void onPaperEmpty(String message);

    void onOverHeat();

    void onBatteryLow();

    void onConnectionError(String errorCode);

}
