// Stand-in for the EMV audio-jack reader (a device): it hears the phone's tones through
// Robolectric's AudioTrack, decodes each frame, and answers in the same tones through the
// AudioRecord input, in real time, in the frames DeviceConnection reads. It answers the
// terminal-info request (0x50) with its terminal info; the check-card request (0x7A) with an
// acknowledgement and then its card: a chip card, or a swiped magnetic stripe (its number, expiry
// and track 2) after swipe(); the EMV start with the terminal time and amount (0x87) with its
// result, then, for an expired card, a card number failing the Luhn check or an amount above the
// card's limit, a declined transaction result at once, else the online request with the card data
// and amount (tags 5A, 5F24, 9F02, 5F2A, 9F26); the online response (0x12) with the transaction
// result, which its tag 8A ("00" approves) decides. Any other command it answers "not available".
package unnamed;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import stubs.Cards;

final class AudioJackReader implements ShadowAudioTrack.OnAudioDataWrittenListener {
    /** Bytes of 16-bit mono PCM per second at 44.1 kHz. */
    private static final int BYTES_PER_SECOND = 88200;

    private final byte[] terminalInfo;
    private final String cardNumber;
    private final String cardExpiry;
    private final long cardLimit;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ToneDetector detector;
    private volatile boolean swiped;

    /** cardExpiry is YYMM; cardLimit the largest amount, in minor units, the card allows. */
    AudioJackReader(byte[] terminalInfo, String cardNumber, String cardExpiry, long cardLimit) {
        this.terminalInfo = terminalInfo;
        this.cardNumber = cardNumber;
        this.cardExpiry = cardExpiry;
        this.cardLimit = cardLimit;
    }

    /** The next card check reads the card's magnetic stripe. */
    void swipe() {
        swiped = true;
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
        byte[] data = frame[0] == (byte) 0xF1 ? new byte[0]
                : Arrays.copyOfRange(frame, 4, 4 + ((frame[2] & 0xFF) << 8 | frame[3] & 0xFF));
        String pan = cardNumber.length() % 2 == 0 ? cardNumber : cardNumber + "F";
        if (command == 0x50) {
            send(new Packet((byte) 0x50, (byte) 0x00, terminalInfo).encode());
        } else if (command == 0x7A) {
            send(ByteCodec.encode(command, (byte) 0x00));
            String track2 = cardNumber + "D" + cardExpiry + "201";
            track2 = track2.length() % 2 == 0 ? track2 : track2 + "F";
            reply(command, 0, swiped ? "04" + tlv("5A", pan) + tlv("5F24", cardExpiry) + tlv("57", track2) : "01");
            swiped = false;
        } else if (command == (byte) 0x87 && data[8] == 1) {
            // header, option, terminal time (6), 1, amount (6 bytes BCD), cashback, currency, type
            String amount = HexCodec.toHexString(Arrays.copyOfRange(data, 9, 15));
            reply(command, 0, "00" + "FFFF9876543210E00001");
            if (Cards.expired(cardExpiry) || !Cards.luhn(cardNumber) || Long.parseLong(amount) > cardLimit) {
                reply(command, 2, "02");
                return;
            }
            reply(command, 1, tlv("5A", pan) + tlv("5F24", cardExpiry + "31") + tlv("9F02", amount)
                    + tlv("5F2A", HexCodec.toHexString(Arrays.copyOfRange(data, 21, 23)))
                    + tlv("9F26", String.format("%016X", (cardNumber + amount).hashCode() & 0xffffffffL)));
        } else if (command == 0x12) {
            String tlv = HexCodec.toHexString(data);
            int tag = tlv.indexOf("8A02");
            boolean approved = tag >= 0 && tlv.startsWith("3030", tag + 4);
            reply(command, 0, (approved ? "00" : "02") + (tag >= 0 ? tlv.substring(tag, tag + 8) : ""));
        } else {
            send(ByteCodec.encode(command, (byte) 0xF1));
        }
    }

    private void reply(byte command, int subCommand, String data) {
        send(new Packet(command, (byte) subCommand, HexCodec.fromHexString(data)).encode());
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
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
