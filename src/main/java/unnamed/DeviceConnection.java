package unnamed;

/**
 * Takes the data packets that the reader sends and hands each to the controller's step that
 * waits for it.
 */
final class DeviceConnection {
    DeviceController controller;
    /** Command of the reply being received, -1 when none. */
    byte pendingCommand = -1;

    protected DeviceConnection(DeviceController controller) {
        this.controller = controller;
    }

    /**
     * Forgets the reply in progress; called before each new command.
     */
    protected final void reset() {
        pendingCommand = -1;
    }

    protected final void receive(Packet packet) {
        pendingCommand = packet.command;
        if (packet.command == (byte) 0x50) {
            // terminal info; an external device announces itself with 0x50 0x01
            if (packet.length > 1 && packet.data[0] == 0x50 && packet.data[1] == 0x01) {
                new Thread(new DeviceConnection$2(this, packet.data)).start();
            } else {
                DeviceController.setTerminalInfo(packet.data);
            }
        } else if (packet.command == (byte) 0x42) {
            // a file block was taken: the next one follows
            new Thread(new DeviceConnection$1(this)).start();
        }
    }
}
