package unnamed;

final class BluetoothPrinter$9 implements Runnable {

    private BluetoothPrinter printer;

    BluetoothPrinter$9(BluetoothPrinter printer) {
        this.printer = printer;
    }

    /**
     * Reads the printer's listener at run time but calls no callback.
     */
    public final void run() {
        BluetoothPrinter.PrinterListener listener = printer.listener;
    }
}
