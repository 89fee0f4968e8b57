package unnamed;

import java.io.PipedOutputStream;

/**
 * The writing end of the pipe that a PipeReader reads.
 */
public class SvgPipeOutput extends PipedOutputStream {
}
