package unnamed;

/**
 * A data frame between the controller and the reader: command byte, sub-command byte and payload.
 */
final class Packet {
    byte command;
    byte subCommand;
    int length;
    byte[] data;

    protected Packet(byte command, byte[] data) {
        this(command, (byte) 0x00, data);
    }

    protected Packet(byte command, byte subCommand, byte[] data) {
        this.command = command;
        this.subCommand = subCommand;
        this.data = data;
        this.length = data.length;
    }

    /**
     * The frame on the link: command, sub-command, two length bytes, payload, XOR checksum.
     */
    protected final byte[] encode() {
        byte[] frame = new byte[length + 5];
        frame[0] = command;
        frame[1] = subCommand;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        System.arraycopy(data, 0, frame, 4, length);
        byte[] body = new byte[length + 4];
        System.arraycopy(frame, 0, body, 0, body.length);
        frame[length + 4] = (byte) Checksum.calculate(body);
        return frame;
    }
}
