package unnamed;

/**
 * A command with data, sent to the printer or read from it; command is its code.
 */
class DataPacket extends ByteCommand {
    byte command;
    byte[] data;

    DataPacket(byte command, byte[] data) {
        super(command, (byte) 0x00);
        this.command = command;
        this.data = data;
    }

    byte getCommand() {
        return command;
    }

    byte[] getData() {
        return data;
    }
}
