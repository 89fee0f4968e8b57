package unnamed;

import java.io.PipedOutputStream;

/**
 * The writing end of a PipeReader: what is written here is read from the pipe.
 */
public final class SvgPipeOutput extends PipedOutputStream {
}
