/*
 * Polls a PipedInputStream on a thread started by start and hands each batch of available bytes to
 * the callback. Most exceptions are caught and polling goes on. Only the stop flag or an
 * IOException ends the loop. stop only sets the flag, so the thread finishes after its current
 * poll or sleep, and the pipe stays open.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;

class PipedStreamReceiver extends SourceBase {
    private static final String TAG = PipedStreamReceiver.class.getName();
    private ByteCallback callback;
    private PipedInputStream pipe = null;
    /**
     * Volatile so the polling thread sees the change made by stop.
     */
    private volatile boolean stopped = false;

    protected PipedStreamReceiver(ByteCallback callback, PipedInputStream pipe) {
        this.callback = callback;
        this.pipe = pipe;
    }

    @Override
    protected final void start() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Every other exception, including one thrown by the callback, is caught inside
                // the loop, and polling goes on until stop is called. An IOException ends it.
                while (!PipedStreamReceiver.this.stopped) {
                    try {
                        int len;
                        if ((len = PipedStreamReceiver.this.pipe.available()) > 0) {
                            byte[] buffer = new byte[len];
                            PipedStreamReceiver.this.pipe.read(buffer);
                            new StringBuilder("Receive data : ").append(HexCodec.toHexString(buffer));
                            // The callback runs on the polling thread, so no new bytes are read
                            // until it returns.
                            PipedStreamReceiver.this.callback.onBytes(buffer);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                new StringBuilder("Receive data exception : ").append(e.getMessage());
                            }
                        }
                    } catch (IOException e) {
                        new StringBuilder("Receive data IO exception : ").append(e.getMessage());
                        return;
                    } catch (Exception e) {
                        new StringBuilder("Receive data exception : ").append(e.getMessage());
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
