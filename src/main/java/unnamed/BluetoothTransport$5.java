package unnamed;

final class BluetoothTransport$5 implements Runnable {

    private BluetoothTransport transport;

    BluetoothTransport$5(BluetoothTransport transport) {
        this.transport = transport;
    }

    /**
     * Waits one second, then writes the start command only if the transport is still running.
     */
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
        }
        if (transport.running) {
            byte startCmd[] = HexUtils.fromHex("5507003F0000000101B8");
            transport.write(startCmd);
        }
    }
}
