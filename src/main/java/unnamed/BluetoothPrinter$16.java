package unnamed;

final class BluetoothPrinter$16 implements Runnable {

    private BluetoothPrinter printer;

    BluetoothPrinter$16(BluetoothPrinter printer) {
        this.printer = printer;
    }

    /**
     * Calls onCommandDone on the listener current at run time.
     */
    public final void run() {
        printer.listener.onCommandDone();
    }
}
