/*
 * Abstract byte output with an open step and a write taking a byte array.
 */
package unnamed;

abstract class ByteSink {
    protected abstract void open();

    protected abstract void write(byte[] data);
}
