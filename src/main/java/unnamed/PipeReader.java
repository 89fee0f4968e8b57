/*
 * A PipedInputStream that is connected to its output stream at construction and adds no behaviour.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public final class PipeReader extends PipedInputStream {
    public PipeReader(PipedOutputStream src) throws IOException {
        super(src);
    }
}
