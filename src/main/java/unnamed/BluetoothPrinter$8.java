package unnamed;

final class BluetoothPrinter$8 implements Runnable {

    private BluetoothPrinter printer;

    BluetoothPrinter$8(BluetoothPrinter printer) {
        this.printer = printer;
    }

    /**
     * Calls onIdle on whatever listener the printer holds when this runs.
     */
    public final void run() {
        printer.listener.onIdle();
    }
}
