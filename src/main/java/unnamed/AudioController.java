/*
 * Records mono 16-bit PCM audio at 44100 Hz and turns it into checked device frames.
 * startRecording opens the recorder under a lock shared by every instance, then starts a reader
 * thread that feeds each sample to the current tone detector. Each completed frame is checked for
 * length and checksum, trimmed, and handed to the DeviceController as a response, a packet or,
 * after three failures in a row, a communication error. The volatile running flag is shared by
 * startRecording, stopRecording and the reader loop, and stopRecording clears it before joining
 * the thread and releasing the recorder.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Records audio from the payment device, decodes frames with the tone detector,
 * checks them and forwards valid frames to the DeviceController.
 */
final class AudioController
{
    protected static final byte[] syncBytes = new byte[] { 86, 105, -75, -121 };
    /** Lock object for starting and stopping the recording */
    private final static Object bufferLock = new Object();
    /** Audio buffer size in bytes for recording */
    private final static int bufferSize = 50 * AudioRecord.getMinBufferSize(44100, 16, 2);
    /** Reference to the controller for handling received frames */
    private DeviceController controller;
    /** Set when a failed frame starts with 4b0000fe or 0212 */
    protected boolean deviceNotReady;
    /** Counter for consecutive failed frames */
    protected int failureCount = 0;
    /** Detector for tones in the audio stream */
    private ToneDetector detector;
    /** Android audio recorder instance */
    private AudioRecord recorder;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /** Thread responsible for reading and processing audio data */
    private Thread readerThread;
    /** Number of initial bytes to skip before processing begins */
    private int skipSamples;
    private boolean paused = false;
    /** Flag indicating whether the audio capture is running */
    volatile boolean running = false;

    /**
     * Constructor for AudioController.
     *
     * @param controller The DeviceController that receives decoded frames
     */
    protected AudioController(DeviceController controller)
    {
        this.controller = controller;
        // The detector must exist before startRecording, because the reader thread calls it for
        // every sample without a null check.
        resetDetector();
    }

    /**
     * Creates a new tone detector, starting in the silence state.
     */
    protected final void resetDetector()
    {
        // A new detector discards any partly decoded frame. The reader thread reads this field for
        // each sample, so a reset during recording affects the next sample it processes.
        detector = new ToneDetector(ToneDetector.State.SILENCE,
                AudioConfig.lowTone, AudioConfig.highTone, AudioConfig.baudRate);
    }

    /**
     * Starts audio capture if not already running.
     * Creates a new AudioRecord and launches a background thread that decodes
     * incoming audio into frames.
     */
    protected final void startRecording()
    {
        // The lock is static, so starts and stops are serialized across all AudioController
        // instances, not only within one.
        synchronized (bufferLock)
        {
            // A second call while capture is running returns without touching the recorder or
            // starting another reader thread.
            if (running)
            {
                return;
            }

            this.running = true;

            try
            {
                // A recorder left over from an earlier start is stopped before being replaced.
                // AudioRecord.stop throws IllegalStateException on a recorder that never
                // initialized, which is why failures here are swallowed.
                if (recorder != null)
                {
                    recorder.stop();
                }
            }
            catch (Exception e)
            {
                // ignored
            }


            // Channel configuration 16 is the value of AudioFormat.CHANNEL_IN_MONO. The buffer is
            // fifty times the platform minimum for these settings.
            recorder = new AudioRecord(AudioConfig.audioSource,
                    44100,
                    16,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            // If initialization has not finished, the state is checked again after 200 ms,
            // followed by one more wait of 1000 ms. The same recorder is then started whatever its
            // state.
            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
            {
                try
                {
                    Thread.sleep(200L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            try
            {
                // This throws IllegalStateException if the recorder is still uninitialized.
                recorder.startRecording();
            }
            catch (RuntimeException e)
            {
                // Clearing running lets a later call try again. The exception propagates, so no
                // reader thread is created.
                this.running = false;
                throw e;
            }
        }

        // The thread is started after the lock is released, so stopRecording can take the lock
        // while the loop is running.
        this.readerThread = new Thread(new Runnable()
        {
            public final void run()
            {
                byte[] frame;
                int read;
                final byte[] byBuffer = new byte[4096];

                // 26460 bytes is 13230 samples, which is 0.3 s at 44100 Hz. Skipping works in
                // whole reads of up to 4096 bytes: after seven full reads the counter is 26460 -
                // 28672 = -2212, so 28672 bytes are actually dropped.
                skipSamples = 26460; // first 26460 bytes, about 300 ms of audio

                // Each pass first blocks in read, so after running is cleared the loop ends once
                // the current read returns.
                while (running)
                {
                    read = recorder.read(byBuffer, 0, 4096);

                    if (skipSamples > 0)
                    {
                        skipSamples -= read;
                        continue;
                    }

                    // A negative read is an AudioRecord error code, and a zero read has nothing to
                    // process.
                    if(read <= 0)
                    {
                        continue;
                    }

                    // The bound read - 1 ignores an odd trailing byte, so each step uses a
                    // complete 2-byte sample.
                    for(int i = 0; i < read - 1; i += 2)
                    {
                        // Samples are little-endian: for example, bytes 0x34 then 0x12 give
                        // 0x1234. The high byte shifted into bits 8 to 15 becomes the sign bit
                        // after the cast to short.
                        if(detector.processSample((short) ((byBuffer[i] & 0xFF) | (byBuffer[i + 1] & 0xFF) << 8)))
                        {
                            // A true result means the detector has finished a frame in its
                            // audioBuffer. The bytes are copied before ready is cleared, so the
                            // frame checked below does not share the detector's array.
                            AudioBuffer audioBuffer = detector.audioBuffer;
                            byte[] buff = new byte[audioBuffer.length];
                            System.arraycopy(audioBuffer.data, 0, buff, 0, audioBuffer.length);
                            audioBuffer.ready = false;
                            frame = buff;
                        }
                        else
                        {
                            frame = null;
                        }

                        if(frame != null)
                        {
                            byte[] buffer1 = frame;
                            byte[] buffer2;
                            FrameStatus s;

                            // Frames shorter than 4 bytes are rejected at the final else.
                            if(frame.length >= 4)
                            {
                                // A frame starting with 0xF1 has a fixed 4-byte form: three bytes,
                                // then a checksum over them in byte 3. It is trimmed to those 4
                                // bytes only on success, so a failed frame keeps its full decoded
                                // length for the hex log and prefix checks.
                                if(frame[0] == (byte)0xF1)
                                {
                                    buffer2 = new byte[3];
                                    System.arraycopy(frame, 0, buffer2,0, 3);
                                    final boolean flag = Checksum.calculate(buffer2) != frame[3];

                                    if(flag)
                                    {
                                        s = FrameStatus.CRC_ERROR;
                                    }
                                    else
                                    {
                                        buffer1 = new byte[4];
                                        System.arraycopy(frame, 0, buffer1, 0, 4);
                                        s = FrameStatus.SUCCESS;
                                    }
                                }
                                else if(frame.length < 5)
                                {
                                    // Other frames need at least class, code, a 2-byte length and
                                    // a checksum.
                                    s = FrameStatus.LENGTH_INCORRECT;
                                }
                                else
                                {
                                    // The payload length is big-endian in bytes 2 and 3. For bytes
                                    // 0x01 0x02 it is 258, so the frame needs at least 263 bytes,
                                    // and the checksum over bytes 0 to 261 must equal byte 262.
                                    final int payloadLength = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
                                    // Decoded bytes beyond length + 5 are allowed and are cut off
                                    // when the frame succeeds.
                                    if(frame.length >= payloadLength + 5)
                                    {
                                        buffer2 = new byte[payloadLength + 4];
                                        System.arraycopy(frame, 0, buffer2,0, buffer2.length);
                                        if(Checksum.calculate(buffer2) != frame[buffer2.length])
                                        {
                                            s = FrameStatus.CRC_ERROR;
                                        }
                                        else
                                        {
                                            byte[] buffer4 = new byte[payloadLength + 5];
                                            System.arraycopy(frame, 0, buffer4, 0, payloadLength + 5);
                                            buffer1 = buffer4;
                                            s = FrameStatus.SUCCESS;
                                        }
                                    }
                                    else if(frame[0] != (byte)0x51 || (frame[1] & 0x80) == 0)
                                    {
                                        s = FrameStatus.LENGTH_INCORRECT;
                                    }
                                    else
                                    {
                                        // Retry with a payload length one byte shorter
                                        final int shortLength = payloadLength - 1;
                                        // Example: a 14-byte frame that declares length 10 fails
                                        // the check above (14 < 15). Retried with 9 it passes (14
                                        // >= 14), and byte 13 is compared with the checksum of
                                        // bytes 0 to 12.
                                        if(frame.length < shortLength + 5)
                                        {
                                            s = FrameStatus.LENGTH_INCORRECT;
                                        }
                                        else
                                        {
                                            buffer2 = new byte[shortLength + 4];
                                            System.arraycopy(frame, 0, buffer2, 0, buffer2.length);
                                            if(Checksum.calculate(buffer2) != frame[buffer2.length])
                                            {
                                                // A checksum mismatch on the retry is reported as a
                                                // length error, not a CRC error.
                                                s = FrameStatus.LENGTH_INCORRECT;
                                            }
                                            else
                                            {
                                                byte[] buffer4 = new byte[shortLength + 5];
                                                System.arraycopy(frame, 0, buffer4, 0, shortLength + 5);
                                                buffer1 = buffer4;
                                                s = FrameStatus.SUCCESS;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                s = FrameStatus.LENGTH_INCORRECT;
                            }
                            // From here the frame is the trimmed frame on success, or the whole
                            // decoded frame on any failure.
                            frame = buffer1;

                            StringBuilder sb = new StringBuilder("in: ").append(HexCodec.toHexString(frame));

                            if(s == FrameStatus.SUCCESS)
                            {
                                new StringBuilder(sb.toString()).append(" (CRC Success)");

                            }
                            else
                            {
                                // The hex text is lowercased so the match does not depend on the
                                // case HexCodec produces. Nothing in this class clears
                                // deviceNotReady once it is set.
                                if(HexCodec.toHexString(frame).toLowerCase(Locale.ENGLISH).startsWith("4b0000fe") ||
                                        HexCodec.toHexString(frame).toLowerCase(Locale.ENGLISH).startsWith("0212"))
                                {
                                    deviceNotReady = true;
                                }
                                if(s == FrameStatus.CRC_ERROR)
                                {
                                    new StringBuilder(sb.toString()).append(" (CRC Error)");
                                }
                                else
                                {
                                    if(s == FrameStatus.LENGTH_INCORRECT)
                                    {
                                        new StringBuilder(sb.toString()).append(" (Length Incorrect)");
                                    }
                                }
                            }
                            ControllerUtils.logPacket();
                            DeviceController controller = AudioController.this.controller;
                            DeviceController.noOp();

                            if(s == FrameStatus.SUCCESS)
                            {
                                // A success resets the count, so only failures in an unbroken run
                                // reach the error threshold.
                                failureCount = 0;
                                if(frame[0] == (byte)0xF1)
                                {
                                    // A 4-byte 0xF1 frame becomes a payload-less command made from
                                    // its bytes 1 and 2, ignoring byte 0.
                                    AudioController.this.controller.handleResponse(new CommandPacket(frame[1], frame[2]));

                                }
                                else
                                {
                                    try
                                    {
                                        // The payload is bytes 4 to length + 3 of the trimmed
                                        // frame, and bytes 0 and 1 become the packet's class and
                                        // code. Any exception here drops the frame without
                                        // counting it as a failure.
                                        buffer2 = new byte[(frame[2] & 0xFF) << 8 | frame[3] & 0xFF];
                                        System.arraycopy(frame, 4, buffer2, 0, buffer2.length);
                                        DeviceController packetController = AudioController.this.controller;
                                        DeviceController.sendPacket(new Packet(frame[0], frame[1], buffer2));

                                    }
                                    catch (Exception e)
                                    {
                                        // ignore
                                    }
                                }
                            }
                            else
                            {
                                failureCount++;
                                // The test is equality, so the error is reported once per run.
                                // Fail, fail, fail reports it, and a fourth failure only raises
                                // the count to 4, until a success resets it.
                                if(failureCount == 3)
                                {
                                    DeviceController controller1 = AudioController.this.controller;
                                    DeviceController.onError(EmvSwipeController.ErrorCode.COMM_ERROR, "");
                                }
                            }
                        }
                    }
                }
            }
        });
        readerThread.start();
    }

    /**
     * Stops audio capture, waits for the reader thread and releases the recorder.
     */
    protected final void stopRecording()
    {
        synchronized (bufferLock)
        {
            // Clearing the flag makes the reader loop exit after its current blocking read
            // returns.
            running = false;

            if (readerThread != null)
            {
                try
                {
                    // The join happens while the lock is held, so a concurrent startRecording
                    // waits until the old reader thread has ended.
                    readerThread.join();
                } catch (InterruptedException e)
                {
                    // ignore
                }
            }

            if (recorder != null)
            {
                try
                {
                    recorder.stop();
                }
                catch (Exception e)
                {
                    // ignore
                }

                // The recorder is released and set to null, so a second stopRecording skips this
                // block and the next start builds a fresh AudioRecord.
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Result of checking a received frame
     */
    enum FrameStatus{
        /** The frame passed the checks */
        SUCCESS,
        /** Checksum of the frame is incorrect */
        CRC_ERROR,
        /** Length of the frame is incorrect */
        LENGTH_INCORRECT
    }
}
