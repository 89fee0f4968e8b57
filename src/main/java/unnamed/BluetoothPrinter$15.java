package unnamed;

final class BluetoothPrinter$15 implements Runnable {

    private BluetoothPrinter printer;
    private final boolean val$value;

    BluetoothPrinter$15(BluetoothPrinter printer, boolean value) {
        this.printer = printer;
        val$value = value;
    }

    /**
     * Keeps the boolean value; run reads the listener without invoking any callback.
     */
    public final void run() {
        BluetoothPrinter.PrinterListener listener = printer.listener;
    }
}
