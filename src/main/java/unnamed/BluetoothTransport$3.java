package unnamed;

final class BluetoothTransport$3 implements Runnable {

    private BluetoothTransport transport;

    BluetoothTransport$3(BluetoothTransport transport) {
        this.transport = transport;
    }

    /**
     * Disconnects the transport on whichever thread runs this.
     */
    public final void run() {
        transport.disconnect();
    }
}
