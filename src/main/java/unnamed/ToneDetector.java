package unnamed;

/**
 * Decodes the reader's two-tone signal, sample by sample, into bytes. Each byte is sent as a start
 * bit (low tone), eight data bits, low bit first (high tone for 1), and a stop bit (high tone);
 * a frame ends when the signal falls silent.
 */
final class ToneDetector {
    enum State {
        SILENCE,
        SIGNAL
    }

    /** Amplitude below which a sample counts as silence. */
    private static final int SILENCE_LEVEL = 1000;
    /** Sample rate of the recording. */
    private static final int SAMPLE_RATE = 44100;

    AudioBuffer audioBuffer = new AudioBuffer();
    private State state;
    private final int samplesPerBit;
    private final int threshold;
    private int sampleInBit;
    private int crossings;
    private boolean positive;
    private int quietSamples;
    private int bitIndex = -1;
    private int current;

    protected ToneDetector(State state, int lowTone, int highTone, int baudRate) {
        this.state = state;
        this.samplesPerBit = SAMPLE_RATE / baudRate;
        // zero crossings per bit period halfway between the two tones
        this.threshold = (lowTone + highTone) * samplesPerBit / SAMPLE_RATE;
    }

    /**
     * Feeds one sample; true when a complete frame stands in audioBuffer.
     */
    protected final boolean processSample(short sample) {
        boolean loud = sample > SILENCE_LEVEL || sample < -SILENCE_LEVEL;
        if (state == State.SILENCE) {
            if (!loud) {
                return false;
            }
            state = State.SIGNAL;
            audioBuffer.length = 0;
            audioBuffer.ready = false;
            sampleInBit = 0;
            crossings = 0;
            bitIndex = -1;
            quietSamples = 0;
            positive = sample > 0;
        }
        quietSamples = loud ? 0 : quietSamples + 1;
        if (quietSamples > samplesPerBit * 2) {
            state = State.SILENCE;
            if (audioBuffer.length > 0) {
                audioBuffer.ready = true;
                return true;
            }
            return false;
        }
        if (loud && (sample > 0) != positive) {
            positive = sample > 0;
            crossings++;
        }
        if (++sampleInBit < samplesPerBit) {
            return false;
        }
        int bit = crossings >= threshold ? 1 : 0;
        sampleInBit = 0;
        crossings = 0;
        if (bitIndex < 0) {
            if (bit == 0) {
                bitIndex = 0;
                current = 0;
            }
        } else if (bitIndex < 8) {
            current |= bit << bitIndex++;
        } else {
            if (audioBuffer.length < audioBuffer.data.length) {
                audioBuffer.data[audioBuffer.length++] = (byte) current;
            }
            bitIndex = -1;
        }
        return false;
    }
}
