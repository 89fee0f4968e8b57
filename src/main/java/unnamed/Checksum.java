package unnamed;

/**
 * The XOR checksum that closes every frame on the reader link.
 */
final class Checksum {
    /**
     * XOR of all bytes, as a signed byte value so that it compares equal to the frame's last byte.
     */
    protected static int calculate(byte[] data) {
        int checksum = 0;
        for (byte b : data) {
            checksum ^= b;
        }
        return checksum;
    }
}
