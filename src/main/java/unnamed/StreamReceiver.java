/*
 * Polls an InputStream on a thread created by start, reads what available() reports and passes the
 * bytes read to the callback on that thread. stop sets a volatile flag checked before each poll.
 * Each call to start creates another thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class StreamReceiver extends SourceBase {
    private static final String TAG = StreamReceiver.class.getName();
    private ByteCallback callback;
    private InputStream input = null;
    private volatile boolean stopped = false;

    protected StreamReceiver(ByteCallback callback, InputStream input) {
        this.callback = callback;
        this.input = input;
    }

    @Override
    protected final void start() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The loop runs until stop sets the flag or the input fails. The input is not closed here.
                while (!StreamReceiver.this.stopped) {
                    try {
                        int len;
                        if ((len = StreamReceiver.this.input.available()) > 0) {
                            byte[] data = new byte[len];
                            int n = StreamReceiver.this.input.read(data);
                            // read may return fewer bytes than available() reported, so the array
                            // is cut to the count read. With 64 available and 40 read, the
                            // callback gets 40 bytes. A result of -1 gives an empty array that is
                            // still passed on.
                            if (n < len) {
                                data = Arrays.copyOf(data, Math.max(n, 0));
                            }
                            new StringBuilder("receive data : ").append(HexCodec.toHexString(data));
                            StreamReceiver.this.callback.onBytes(data);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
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
