package unnamed;

/**
 * Receives each chunk of bytes that a source reads.
 */
interface ByteCallback {
    void onBytes(byte[] data);
}
