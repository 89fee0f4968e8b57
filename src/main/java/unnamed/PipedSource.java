/*
 * Polls a PipedInputStream on a thread created by start, reads what is available and passes each
 * chunk to the callback on that thread. stop sets a volatile flag that the loop checks before each
 * poll. The pipe is left open, and each call to start creates another polling thread.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;

final class PipedSource extends SourceBase {
    ByteCallback callback;
    PipedInputStream pipe;
    /**
     * Volatile so the polling thread sees the change made by stop.
     */
    volatile boolean stopped = false;

    protected PipedSource(ByteCallback callback, PipedInputStream pipe) {
        this.callback = callback;
        this.pipe = pipe;
    }

    @Override
    protected final void start() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                while (!PipedSource.this.stopped) {
                    try {
                        int len;
                        if ((len = PipedSource.this.pipe.available()) > 0) {
                            // The array is sized to the count that available() reported.
                            byte[] data = new byte[len];
                            PipedSource.this.pipe.read(data);
                            PipedSource.this.callback.onBytes(data);
                        } else {
                            try {
                                // The loop waits 10 ms when the pipe is empty. An IOException is
                                // reported and ends polling.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // An interrupt during the wait restores the flag and ends the
                                // thread.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }).start();
    }

    @Override
    protected final void stop() {
        this.stopped = true;
    }
}
