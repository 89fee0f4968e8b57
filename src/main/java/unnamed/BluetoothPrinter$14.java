package unnamed;

final class BluetoothPrinter$14 implements Runnable {

    private BluetoothPrinter printer;
    private final int val$value;

    BluetoothPrinter$14(BluetoothPrinter printer, int value) {
        this.printer = printer;
        val$value = value;
    }

    /**
     * Keeps the int value; run reads the listener and calls nothing.
     */
    public final void run() {
        BluetoothPrinter.PrinterListener listener = printer.listener;
    }
}
