package com.bbpos.wisepad;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The audio jack's output: plays each frame to the reader as a burst of the same two-frequency
 * code SignalDecoder reads, at the controller's symbol rate (a run of 0 bits, a 1 that marks the
 * start, the frame's bytes high bit first, silence). The frames are BluetoothManager's; one
 * command waits for its answer at a time.
 */
final class AudioLink {

	private static final int RATE = 44100;
	private static final int PREAMBLE_BITS = 20;
	private static final short AMPLITUDE = 24000;

	private final WisePadController controller;
	private final Object lock = new Object();
	private AudioTrack track;
	private boolean waiting = false;
	private byte currentCommandCode = 0;

	protected AudioLink(WisePadController controller) {
		this.controller = controller;
	}

	/** Plays the frame; false while another command waits for its answer or when playing fails. */
	protected final boolean send(Frame command) {
		byte[] frame;
		if (command instanceof Command) {
			Command c = (Command) command;
			synchronized (lock) {
				if (waiting) {
					return false;
				}
				waiting = true;
				currentCommandCode = c.getCommandCode();
			}
			byte[] data = c.getData();
			frame = new byte[5 + data.length];
			frame[0] = c.getCommandCode();
			frame[1] = c.getControlByte();
			frame[2] = (byte) (data.length >> 8);
			frame[3] = (byte) data.length;
			System.arraycopy(data, 0, frame, 4, data.length);
		} else {
			frame = new byte[] { (byte) 0xF1, command.getCommandCode(), command.getStatus(), 0 };
		}
		byte[] body = new byte[frame.length - 1];
		System.arraycopy(frame, 0, body, 0, body.length);
		frame[frame.length - 1] = CrcCalculator.calculate(body);
		try {
			play(modulate(frame));
			return true;
		} catch (RuntimeException e) {
			if (command instanceof Command) {
				finishCommand();
			}
			return false;
		}
	}

	private static short[] modulate(byte[] frame) {
		double samplesPerBit = (double) RATE / WisePadController.sampleRate;
		int bits = PREAMBLE_BITS + 1 + frame.length * 8;
		short[] samples = new short[(int) Math.ceil((bits + 2) * samplesPerBit)];
		short level = AMPLITUDE;
		double position = 0;
		for (int i = 0; i < bits; i++) {
			int bit;
			if (i < PREAMBLE_BITS)
				bit = 0;
			else if (i == PREAMBLE_BITS)
				bit = 1;
			else {
				int index = i - PREAMBLE_BITS - 1;
				bit = (frame[index / 8] >> (7 - index % 8)) & 1;
			}
			level = (short) -level;
			if (bit == 0) {
				fill(samples, position, position + samplesPerBit, level);
			} else {
				fill(samples, position, position + samplesPerBit / 2, level);
				level = (short) -level;
				fill(samples, position + samplesPerBit / 2, position + samplesPerBit, level);
			}
			position += samplesPerBit;
		}
		return samples;
	}

	private static void fill(short[] samples, double from, double to, short level) {
		for (int s = (int) Math.round(from); s < Math.round(to) && s < samples.length; s++) {
			samples[s] = level;
		}
	}

	private void play(short[] samples) {
		AudioTrack t;
		synchronized (lock) {
			if (track == null) {
				track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), samples.length * 2),
						AudioTrack.MODE_STREAM);
				track.play();
			}
			t = track;
		}
		t.write(samples, 0, samples.length);
	}

	/** The reader answered with a short frame: the waiting command is done. */
	protected final void handleResponse(Response response) {
		finishCommand();
	}

	protected final void finishCommand() {
		synchronized (lock) {
			waiting = false;
			currentCommandCode = 0;
		}
	}

	protected final void abortCommand() {
		finishCommand();
	}

	protected final byte getCurrentCommandCode() {
		return currentCommandCode;
	}

	/** Forgets the waiting command. */
	protected final void reset() {
		finishCommand();
	}

	/** Stops playing what is queued; the link stays usable. */
	protected final void stop() {
		synchronized (lock) {
			if (track != null) {
				track.pause();
				track.flush();
				track.play();
			}
		}
		finishCommand();
	}

	/** Frees the audio output. */
	protected final void release() {
		synchronized (lock) {
			if (track != null) {
				track.stop();
				track.release();
				track = null;
			}
		}
		finishCommand();
	}
}
