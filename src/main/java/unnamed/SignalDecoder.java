package unnamed;

/**
 * Turns the recorded signal into frames. It finds the zero crossings (the signal must pass the
 * threshold on each side), reads a bit from the time between them (one crossing after about a
 * symbol is a 0, two crossings half a symbol apart are a 1), and hands the bits to a
 * DataFrameDecoder. A frame starts after windowSize sync bits and ends when the signal stays
 * below the threshold for holdMs.
 */
final class SignalDecoder {
    enum DecodeMode {
        SILENCE,
        LENGTH
    }

    private final int threshold;
    private final int windowSize;
    private final int holdSamples;
    private final DataFrameDecoder decoder;
    private boolean high;
    private int sinceCrossing;
    private int quietSamples;
    private boolean halfSeen;
    private int syncBits;

    protected SignalDecoder(DecodeMode mode, int threshold, int windowSize, int holdMs) {
        this.threshold = threshold;
        this.windowSize = windowSize;
        this.holdSamples = 44100 * holdMs / 1000;
        this.decoder = new DataFrameDecoder(mode, AudioConfig.baudRate);
    }

    /**
     * Feeds one sample; true when a frame can be taken.
     */
    protected final boolean processSample(short sample) {
        sinceCrossing++;
        if (sample < threshold && sample > -threshold) {
            if (++quietSamples == holdSamples && decoder.state != DataFrameDecoder.DecoderState.IDLE) {
                decoder.setState(DataFrameDecoder.DecoderState.IDLE);
                return decoder.frameReady;
            }
            return false;
        }
        quietSamples = 0;
        if ((sample > 0) == high) {
            return false;
        }
        high = sample > 0;
        int interval = sinceCrossing;
        sinceCrossing = 0;
        if (decoder.state == DataFrameDecoder.DecoderState.IDLE) {
            decoder.setState(DataFrameDecoder.DecoderState.PREAMBLE);
            syncBits = 0;
            halfSeen = false;
            return false;
        }
        int bit;
        if (interval >= decoder.threeQuarterSymbol && interval <= decoder.fiveQuarterSymbol) {
            bit = 0;
            halfSeen = false;
        } else if (interval >= decoder.quarterSymbol && interval < decoder.threeQuarterSymbol) {
            halfSeen = !halfSeen;
            if (halfSeen) {
                return false;
            }
            bit = 1;
        } else {
            return false;
        }
        if (decoder.state == DataFrameDecoder.DecoderState.PREAMBLE) {
            if (++syncBits >= windowSize) {
                decoder.setState(DataFrameDecoder.DecoderState.DATA);
            }
            return false;
        }
        decoder.processBit((byte) bit);
        return decoder.frameReady;
    }

    protected final byte[] takeFrame() {
        return decoder.takeFrame();
    }
}
