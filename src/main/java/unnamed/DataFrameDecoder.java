/*
 * Assembles demodulated bits into byte frames, writing each bit most-significant first into one of
 * two 2048-byte buffers. A caller feeds bits through processBit and moves the decoder among IDLE,
 * PREAMBLE and DATA with setState. In SILENCE mode, the change from DATA back to IDLE ends a
 * frame, swaps the buffers and raises frameReady. takeFrame then copies the finished bytes out and
 * clears the flag. The constructor derives symbol-timing thresholds, measured in samples, from a
 * fixed 44100 Hz rate and the baud rate.
 */
package unnamed;

final class DataFrameDecoder {
    static {
        byte[] preamble = {(byte) 0xB7, (byte) 0x41, (byte) 0xB0, (byte) 0x44};
    }

    enum DecoderState {

        IDLE, PREAMBLE, DATA;

    }

    /**
     * Starts IDLE and is meant to change through setState, which applies the buffer and index side
     * effects of each transition.
     */
    DecoderState state = DataFrameDecoder.DecoderState.IDLE;

    SignalDecoder.DecodeMode mode;
    private final int sampleRate;
    private final int baudRate;
    /**
     * The length-counting branch of processBit runs only when this is non-null.
     */
    private FramePattern[] patterns = null;
    /**
     * Samples per symbol; the fields below are fixed fractions of it, e.g. at 1200 baud
     * symbolLength is 36.75, quarterSymbol 9.1875 and twoAndQuarterSymbol 82.6875.
     */
    double symbolLength;
    double quarterSymbol;
    double twoFifthsSymbol;
    double threeFifthsSymbol;
    double threeQuarterSymbol;
    double fiveQuarterSymbol;
    double oneAndThreeQuarterSymbol;
    double twoAndQuarterSymbol;

    /**
     * True while completedBuffer holds a finished frame not yet taken; while it is set, a newly
     * ended frame does not swap buffers.
     */
    protected boolean frameReady = false;


    // Preallocate the buffers for zero-copy we switch between the two
    private byte[] bufferOne = new byte[2048];
    private byte[] bufferTwo = new byte[2048];
    /**
     * Bits go into activeBuffer; when a frame ends, the references swap so completedBuffer keeps
     * the finished bytes while the next frame fills the other array.
     */
    private byte[] activeBuffer = bufferOne;
    private byte[] completedBuffer = null;
    /**
     * Index of the byte being filled; frameReadLength is the count takeFrame returns; bitMask
     * selects the current bit, from 0x80 downward.
     */
    private int byteIndex = 0;
    private int frameReadLength = 0;
    private int frameLengthBytes = 0;
    private int frameCheckBytes = 0;
    private byte bitMask = (byte) 0x80;

    protected double sixSymbols;

    protected boolean lastBit;

    public DataFrameDecoder(SignalDecoder.DecodeMode decodeMode, int baudRate) {

        mode = decodeMode;

        sampleRate = 44100;
        this.baudRate = baudRate;

        // The double cast avoids integer division: 44100 / 1200 would give 36 and lose the 0.75.
        symbolLength = sampleRate / (double)this.baudRate;

        quarterSymbol = symbolLength * 0.25;
        twoFifthsSymbol = symbolLength * 0.4;
        threeFifthsSymbol = symbolLength * 0.6;
        threeQuarterSymbol = symbolLength * 0.75;
        fiveQuarterSymbol = symbolLength * 1.25;
        oneAndThreeQuarterSymbol = symbolLength * 1.75;
        twoAndQuarterSymbol = symbolLength * 2.25;
        sixSymbols = symbolLength * 6.0;


        reset();

    }


    /**
     * Returns to IDLE with fresh zeroed buffers and no pending frame; completedBuffer is null
     * again, so takeFrame needs a completed frame first.
     */
    final void reset() {
        state = DataFrameDecoder.DecoderState.IDLE;

        bufferOne = new byte[2048];
        bufferTwo = new byte[2048];
        activeBuffer = bufferOne;
        completedBuffer = null;

        byteIndex = 0;
        frameReadLength = 0;
        bitMask = (byte) 0x80;
        frameReady = false;
        frameCheckBytes = 0;
        frameLengthBytes = 0;
        lastBit = false;

    }

    /**
     * A 0 clears the current bit and a 1 sets it; any other value leaves the bit as it was but
     * still advances the position.
     */
    final void processBit(byte bit) {

        if (bit == 0) {
            activeBuffer[byteIndex] &= ~bitMask;

        } else if (bit == 1){
            activeBuffer[byteIndex] |= bitMask;

        }

        // Shifting a byte sign-extends: 0x80 (-128) >> 1 is 0xC0, and the 0x7f mask leaves 0x40,
        // so the mask walks 0x80, 0x40 … 0x01 and then 0.
        bitMask >>= 1;
        bitMask &= (byte) 0x7f;
        // lastBit is false while the first byte fills and true while the second does.
        if (byteIndex < 2){
            if (byteIndex == 0){
                lastBit = false;
            } else if (byteIndex == 1) {
                lastBit = true;
            }
        }
        if (bitMask == 0){

            bitMask = (byte) 0x80;

            // Clamped at the last index, so an over-long frame keeps overwriting the final byte
            // instead of running past the array.
            if (byteIndex < activeBuffer.length - 1)
                byteIndex++;

            // In LENGTH mode a frame ends by byte count here, not through setState.
            if (mode != SignalDecoder.DecodeMode.SILENCE)
                if (mode == SignalDecoder.DecodeMode.LENGTH)
                    if (patterns != null) {

                        int value = activeBuffer[0] & 0xFF;

                        if (byteIndex == 1)
                        {
                            Boolean typeFound = false;
                            for (FramePattern ignored : patterns) {
                                if (value == 0) {
                                    frameLengthBytes = 0;
                                    typeFound = true;
                                    break;
                                }
                            }
                            if (!typeFound)
                            {
                                setState(DataFrameDecoder.DecoderState.IDLE);
                            }

                        }
                        else if (byteIndex == 4)
                        {

                            for (FramePattern ignored : patterns) {
                                if (value == 0) {
                                    frameCheckBytes = 0;
                                    break;
                                }
                            }

                        }
                        else if (byteIndex > 4)
                        {
                            // Once byteIndex reaches the length plus check bytes, the frame is
                            // complete and the buffers swap as they do in setState.
                            int totalFrameSize = frameLengthBytes + frameCheckBytes;
                            if (byteIndex >= totalFrameSize)
                            {
                                setState(DataFrameDecoder.DecoderState.IDLE);

                                if (!frameReady) {
                                    if (activeBuffer == bufferOne) {
                                        activeBuffer = bufferTwo;
                                        completedBuffer = bufferOne;
                                    } else {
                                        activeBuffer = bufferOne;
                                        completedBuffer = bufferTwo;
                                    }
                                    frameReady = true;
                                    byteIndex = 0;
                                    bitMask = (byte) 0x80;
                                    frameReadLength = frameLengthBytes + frameCheckBytes;
                                }
                            }
                        }

                    }
        }

    }

    /**
     * Side effects run only when the state really changes; setting the current state again does
     * nothing.
     */
    final void setState(DataFrameDecoder.DecoderState newState) {

        DecoderState prevState = state;
        if (newState != state) {
            state = newState;

            if (state == DataFrameDecoder.DecoderState.IDLE) {
                // In length mode frames are completed in processBit
                if (mode == SignalDecoder.DecodeMode.SILENCE) {
                    // Only DATA to IDLE in SILENCE mode ends a frame; its length is the number of
                    // whole bytes filled, so a partly filled last byte is dropped.
                    if (prevState == DataFrameDecoder.DecoderState.DATA) {
                        if (!frameReady) {
                            if (activeBuffer == bufferOne) {
                                activeBuffer = bufferTwo;
                                completedBuffer = bufferOne;
                            } else {
                                activeBuffer = bufferOne;
                                completedBuffer = bufferTwo;
                            }
                            frameReady = true;
                            frameReadLength = byteIndex;
                            byteIndex = 0;
                            bitMask = (byte) 0x80;
                        }
                    }
                }

                // Every entry to IDLE discards any partial byte and restarts at the first byte.
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (state == DataFrameDecoder.DecoderState.PREAMBLE) {
                // Entering PREAMBLE clears frameReady, so a frame not yet taken stops being
                // reported, though completedBuffer still holds its bytes.
                frameReady = false;
                frameCheckBytes = 0;
                frameLengthBytes = 0;
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (state == DataFrameDecoder.DecoderState.DATA) {
                lastBit = false;
            }
        }


        if (prevState != state)
            if (!((prevState == DecoderState.IDLE) && (state == DecoderState.PREAMBLE)))
                if (!((prevState == DecoderState.PREAMBLE) && (state == DecoderState.DATA)))
                    if (!((prevState == DecoderState.DATA) && (state == DecoderState.IDLE)))
                        if (prevState == DecoderState.PREAMBLE)
                        {

                        }

    }

    /**
     * Returns a copy so a later swap cannot overwrite the caller's bytes; call only after
     * frameReady is true.
     */
    final byte[] takeFrame() {
        byte[] read = new byte[frameReadLength];
        System.arraycopy(completedBuffer, 0, read, 0, frameReadLength);

        frameReady = false;
        lastBit = false;
        return read;
    }

}
