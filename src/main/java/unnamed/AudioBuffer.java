package unnamed;

/**
 * The bytes of one frame that the tone detector has decoded.
 */
final class AudioBuffer {
    byte[] data = new byte[4096];
    int length;
    boolean ready;
}
