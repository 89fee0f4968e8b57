/*
 * Writes each byte array in full to an OutputStream and flushes it at once. An IOException is
 * printed and swallowed, so callers see no failure.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class StreamSink extends ByteSink {
    private OutputStream stream;

    protected StreamSink(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    protected final void open() {
    }

    @Override
    protected final void write(byte[] data) {
        try {
            this.stream.write(data, 0, data.length);
            this.stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
