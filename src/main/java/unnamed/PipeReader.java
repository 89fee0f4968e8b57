package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;

public final class PipeReader extends PipedInputStream {
    public PipeReader(SvgPipeOutput svgPipeOutput) throws IOException {
        super(svgPipeOutput);
    }
}
