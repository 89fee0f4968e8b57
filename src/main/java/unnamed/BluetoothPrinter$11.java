package unnamed;

final class BluetoothPrinter$11 implements Runnable {

    private BluetoothPrinter printer;
    private final int val$percent;
    private final boolean val$printOrSend;

    BluetoothPrinter$11(BluetoothPrinter printer, int percent, boolean printOrSend) {
        this.printer = printer;
        val$percent = percent;
        val$printOrSend = printOrSend;
    }

    /**
     * Passes only the percentage to onProgress; the printOrSend flag is not forwarded.
     */
    public final void run() {
        printer.listener.onProgress(val$percent);
    }
}
