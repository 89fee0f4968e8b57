package unnamed;

import java.util.Hashtable;

final class BluetoothPrinter$12 implements Runnable {

    private BluetoothPrinter printer;
    private final Hashtable val$value;

    BluetoothPrinter$12(BluetoothPrinter printer, Hashtable value) {
        this.printer = printer;
        val$value = value;
    }

    /**
     * Keeps the Hashtable, but run only reads the listener and calls nothing.
     */
    public final void run() {
        BluetoothPrinter.PrinterListener listener = printer.listener;
    }
}
