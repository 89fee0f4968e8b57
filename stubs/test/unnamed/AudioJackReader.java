// Stand-in for the EMV audio-jack reader (a device): it hears the phone's tones through
// Robolectric's AudioTrack, decodes each frame, and answers in the same tones through the
// AudioRecord input, in real time. It answers the terminal-info request (0x50) with its
// terminal info, acknowledges the check-card request (0x7A), and answers any other command
// "not available".
package unnamed;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

final class AudioJackReader implements ShadowAudioTrack.OnAudioDataWrittenListener {
    /** Bytes of 16-bit mono PCM per second at 44.1 kHz. */
    private static final int BYTES_PER_SECOND = 88200;

    private final byte[] terminalInfo;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ToneDetector detector;

    AudioJackReader(byte[] terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    void plugIn() {
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        return read(data, offset, size);
                    }
                };
            }
        });
    }

    void unplug() {
        ShadowAudioTrack.removeAudioDataListener(this);
        ShadowAudioRecord.clearSource();
    }

    /** The phone's output: its tones are decoded, silence after each write ends the frame. */
    @Override
    public void onAudioDataWritten(android.media.AudioTrack track, byte[] pcm, android.media.AudioFormat format) {
        if (detector == null) {
            detector = new ToneDetector(ToneDetector.State.SILENCE, AudioConfig.lowTone, AudioConfig.highTone,
                    AudioConfig.baudRate);
        }
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            hear((short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8));
        }
        for (int i = 0; i < 44100 / AudioConfig.baudRate * 4; i++) {
            hear((short) 0);
        }
    }

    private void hear(short sample) {
        if (detector.processSample(sample)) {
            AudioBuffer buffer = detector.audioBuffer;
            byte[] frame = new byte[buffer.length];
            System.arraycopy(buffer.data, 0, frame, 0, buffer.length);
            buffer.ready = false;
            answer(frame);
        }
    }

    private void answer(byte[] frame) {
        if (frame.length < 4) {
            return;
        }
        byte command = frame[0] == (byte) 0xF1 ? frame[1] : frame[0];
        if (command == 0x50) {
            send(new Packet((byte) 0x50, (byte) 0x00, terminalInfo).encode());
        } else if (command == 0x7A) {
            send(ByteCodec.encode(command, (byte) 0x00));
        } else {
            send(ByteCodec.encode(command, (byte) 0xF1));
        }
    }

    /** Queues a frame's tones after a short pause, followed by silence. */
    private synchronized void send(byte[] frame) {
        byte[] pause = new byte[BYTES_PER_SECOND / 20];
        pending.write(pause, 0, pause.length);
        byte[] tones = CommHandler.modulate(frame);
        pending.write(tones, 0, tones.length);
        pending.write(pause, 0, pause.length);
    }

    /** The phone's input: the queued tones, else silence, delivered no faster than real time. */
    private int read(byte[] data, int offset, int size) {
        try {
            Thread.sleep(size * 1000L / BYTES_PER_SECOND);
        } catch (InterruptedException e) {
            return 0;
        }
        java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
        synchronized (this) {
            byte[] queued = pending.toByteArray();
            int n = Math.min(size, queued.length);
            System.arraycopy(queued, 0, data, offset, n);
            pending.reset();
            pending.write(queued, n, queued.length - n);
        }
        return size;
    }
}
