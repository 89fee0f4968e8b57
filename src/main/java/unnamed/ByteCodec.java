package unnamed;

/**
 * Frames the two-byte command and response packets of the reader link.
 */
final class ByteCodec {
    /** The controller built last. */
    static DeviceController controller;

    /**
     * The frame of a two-byte packet: 0xF1, command, status, XOR checksum.
     */
    protected static byte[] encode(byte command, byte status) {
        byte[] frame = new byte[] { (byte) 0xF1, command, status, 0 };
        frame[3] = (byte) Checksum.calculate(new byte[] { frame[0], frame[1], frame[2] });
        return frame;
    }
}
