/*
 * Records audio through Android's AudioRecord and hands capture off to a CaptureLoop thread that
 * is given this instance. The constructor stores the callback and builds a SignalDecoder from
 * AudioConfig values. start opens and starts a recorder and then the thread. stop clears running,
 * waits for the thread and releases the recorder. start's recorder setup and all of stop run under
 * one static lock shared by every instance.
 */
package unnamed;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

final class AudioCapture extends SourceBase {
    /**
     * Fifty times the platform's minimum buffer for the same 44100 Hz rate, channel code and
     * format code the constructor passes. A minimum of 4096 bytes would give 204800.
     */
    private static final int bufferSize;
    private static final Object lock = new Object();
    ByteCallback listener;
    AudioRecord recorder = null;
    private Thread thread;
    /**
     * Volatile so the capture thread sees changes made here. start does nothing while it is true.
     */
    protected volatile boolean running = false;
    private boolean pending = false;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    SignalDecoder processor;

    static {
        bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2) * 50;
    }

    protected AudioCapture(ByteCallback callback) {
        this.listener = callback;
        initProcessor();
    }

    protected final void initProcessor() {
        SignalDecoder.DecodeMode initialMode = SignalDecoder.DecodeMode.SILENCE;
        this.processor = new SignalDecoder(initialMode, AudioConfig.threshold, AudioConfig.windowSize, AudioConfig.holdMs);
    }

    @Override
    protected final void start() {
        if (!this.running) {
            synchronized (lock) {
                this.running = true;
                try {
                    if (this.recorder != null) {
                        this.recorder.stop();
                    }
                } catch (Exception e) {
                }
                this.recorder = new AudioRecord(AudioConfig.audioSource, 44100, 16, 2, bufferSize);
                // State 0 is AudioRecord's uninitialized state. The code waits 200 ms, waits 1000
                // ms more if the recorder is still uninitialized, and then tries to start
                // recording either way.
                if (this.recorder.getState() == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (this.recorder.getState() == 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    this.recorder.startRecording();
                } catch (IllegalStateException e) {
                    this.running = false;
                    this.recorder.release();
                    this.recorder = null;
                    throw e;
                }
            }
            this.thread = new Thread(new CaptureLoop(this));
            this.thread.start();
        }
    }

    @Override
    protected final void stop() {
        synchronized (lock) {
            this.running = false;
            if (this.thread != null) {
                try {
                    // Runs after running is cleared, and blocks until the capture thread ends.
                    this.thread.join();
                } catch (InterruptedException e) {
                }
            }
            if (this.recorder != null) {
                try {
                    this.recorder.stop();
                } catch (Exception e) {
                }
                // Releasing and nulling the recorder makes the next start build a fresh one.
                this.recorder.release();
                this.recorder = null;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
