package unnamed;

/**
 * The capture thread: reads the recorder, feeds each sample to the decoder and hands each frame
 * to the listener.
 */
final class CaptureLoop implements Runnable {
    private AudioCapture owner;

    CaptureLoop(AudioCapture owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[4096];
        while (owner.running) {
            int read = owner.recorder.read(buffer, 0, buffer.length);
            for (int i = 0; i < read - 1; i += 2) {
                if (owner.processor.processSample((short) ((buffer[i] & 0xFF) | (buffer[i + 1] & 0xFF) << 8))) {
                    owner.listener.onBytes(owner.processor.takeFrame());
                }
            }
        }
    }
}
