/*
 * Polls an InputStream on a thread created by start and passes each batch of bytes read to the
 * callback on that thread. stop sets a volatile flag checked before each poll. An IOException ends
 * the thread, and an interrupt during the 10 ms wait is printed and polling continues.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class StreamSource extends SourceBase {
    ByteCallback callback;
    InputStream stream = null;
    volatile boolean stopped = false;

    protected StreamSource(ByteCallback callback, InputStream stream) {
        this.callback = callback;
        this.stream = stream;
    }

    @Override
    protected final void start() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                while (!StreamSource.this.stopped) {
                    try {
                        int len;
                        if ((len = StreamSource.this.stream.available()) > 0) {
                            byte[] bytes = new byte[len];
                            // The second array is sized by the count read rather than by
                            // available(). With 32 available and 20 read, the callback gets a
                            // 20-byte array.
                            byte[] data = new byte[(len = StreamSource.this.stream.read(bytes))];
                            System.arraycopy(bytes, 0, data, 0, len);
                            StreamSource.this.callback.onBytes(data);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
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
