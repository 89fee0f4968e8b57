package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;

/**
 * Sends frames to the reader over the audio output as two tones: each byte is a start bit (low
 * tone), eight data bits, low bit first (high tone for 1), and a stop bit (high tone).
 */
final class CommHandler {
    private static final int SAMPLE_RATE = 44100;
    private static final short AMPLITUDE = 20000;

    private DeviceController controller;
    private Context context;
    private AudioTrack track;
    private boolean running;
    private int currentCommand = -1;
    private byte[] lastFrame;
    private final LinkedList<BaseCommand> queue = new LinkedList<BaseCommand>();

    protected CommHandler(DeviceController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    protected final synchronized void start() {
        running = true;
    }

    protected final synchronized void stop() {
        running = false;
        queue.clear();
        currentCommand = -1;
        releaseTrack();
    }

    /**
     * Sends a command packet; false when the link is not started.
     */
    protected final synchronized boolean sendPacket(Packet packet) {
        if (!running) {
            return false;
        }
        currentCommand = packet.command;
        play(packet.encode());
        return true;
    }

    /**
     * Queues a two-byte command; it goes out at once when nothing waits for a reply.
     */
    protected final synchronized void queueCommand(BaseCommand command) {
        queue.add(command);
        if (currentCommand == -1) {
            sendNext();
        }
    }

    protected final synchronized void clearQueue() {
        queue.clear();
    }

    /**
     * The command waiting for its reply, -1 when none.
     */
    protected final synchronized int getCurrentCommand() {
        return currentCommand;
    }

    /**
     * The reply to the current command has come: the next queued command goes out.
     */
    protected final synchronized void processResponse(CommandPacket response) {
        currentCommand = -1;
        sendNext();
    }

    /**
     * Sends the last frame again.
     */
    protected final synchronized void retry() {
        if (running && lastFrame != null) {
            play(lastFrame);
        }
    }

    /**
     * The tones or bit rate changed: the next frame uses the new ones.
     */
    protected final synchronized void reloadConfig() {
        releaseTrack();
    }

    private void sendNext() {
        if (!running || queue.isEmpty()) {
            return;
        }
        BaseCommand command = queue.removeFirst();
        currentCommand = command.commandClass;
        play(command.encode());
    }

    private void play(byte[] frame) {
        lastFrame = frame;
        byte[] pcm = modulate(frame);
        if (track == null) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(pcm.length, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
                    AudioTrack.MODE_STREAM);
            track.play();
        }
        track.write(pcm, 0, pcm.length);
    }

    /**
     * The tones of a frame as 16-bit little-endian PCM at 44.1 kHz.
     */
    static byte[] modulate(byte[] frame) {
        int samplesPerBit = SAMPLE_RATE / AudioConfig.baudRate;
        byte[] pcm = new byte[frame.length * 10 * samplesPerBit * 2];
        int n = 0;
        for (byte b : frame) {
            for (int bit = -1; bit < 9; bit++) {
                boolean one = bit == 8 || (bit >= 0 && ((b >> bit) & 1) != 0);
                int tone = one ? AudioConfig.highTone : AudioConfig.lowTone;
                for (int i = 0; i < samplesPerBit; i++) {
                    short sample = (short) (AMPLITUDE * Math.sin(2 * Math.PI * tone * i / SAMPLE_RATE));
                    pcm[n++] = (byte) sample;
                    pcm[n++] = (byte) (sample >> 8);
                }
            }
        }
        return pcm;
    }

    private void releaseTrack() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
            }
            track.release();
            track = null;
        }
    }
}
