package com.bbpos.wisepad;

import java.io.ByteArrayOutputStream;

/**
 * Decodes the reader's audio signal into packets. The reader sends each packet as a burst of
 * two-frequency (F2F) code at the symbol rate: every bit starts with a level change, and a 1 has a
 * second change in its middle. A burst is a run of 0 bits, a 1 that marks the start, then the
 * packet's bytes, high bit first; the packet ends when the signal falls back to silence.
 */
final class SignalDecoder {

	/** What the line does between packets. */
	protected enum IdleState {
		SILENCE
	}

	/**
	 * NORMAL reads the level changes of the signal itself; DiffNew4K reads them from the
	 * difference of successive samples, for phones whose input filters the signal into spikes.
	 */
	protected enum DecodeMode {
		NORMAL, DiffNew4K
	}

	private static final int DEFAULT_THRESHOLD = 1500;
	/** Silence this many bit periods long ends a burst. */
	private static final int END_PERIODS = 4;

	private final IdleState idleState;
	private final DecodeMode decodeMode;
	private final double samplesPerBit;
	private final int threshold;
	private final int skipSamples;

	private int skipped = 0;
	private short previous = 0;
	private int level = 0;
	private int sinceChange = 0;
	private int quiet = 0;
	private boolean inBurst = false;
	private boolean halfSeen = false;
	private boolean started = false;
	private int bitCount = 0;
	private int currentByte = 0;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private byte[] decoded = new byte[0];

	/**
	 * @param symbolRate  bits per second of the reader's signal
	 * @param recordRate  samples per second of the recording
	 * @param threshold  the amplitude above which a sample counts as signal; null for the default
	 * @param skipSamples  samples dropped at the start of every burst, where some phones distort it
	 */
	protected SignalDecoder(IdleState idleState, int symbolRate, int recordRate, DecodeMode decodeMode, Integer threshold, int skipSamples) {
		this.idleState = idleState;
		this.decodeMode = decodeMode;
		this.samplesPerBit = (double) recordRate / symbolRate;
		this.threshold = threshold == null ? DEFAULT_THRESHOLD : threshold;
		this.skipSamples = skipSamples;
	}

	/** Takes the next sample; true when it completed a packet, which getDecodedData then returns. */
	protected final boolean processSample(short sample) {
		int value = decodeMode == DecodeMode.DiffNew4K ? sample - previous : sample;
		previous = sample;
		boolean loud = Math.abs(value) >= threshold;
		if (!inBurst) {
			if (!loud || idleState != IdleState.SILENCE) {
				return false;
			}
			startBurst();
		}
		if (skipped < skipSamples) {
			skipped++;
			return false;
		}
		sinceChange++;
		if (loud) {
			quiet = 0;
			int newLevel = value > 0 ? 1 : -1;
			if (newLevel != level) {
				if (level != 0) {
					interval(sinceChange);
				}
				level = newLevel;
				sinceChange = 0;
			}
		} else if (++quiet > END_PERIODS * samplesPerBit) {
			inBurst = false;
			if (started && bytes.size() > 0) {
				decoded = bytes.toByteArray();
				return true;
			}
		}
		return false;
	}

	protected final byte[] getDecodedData() {
		return decoded;
	}

	private void startBurst() {
		inBurst = true;
		skipped = 0;
		level = 0;
		sinceChange = 0;
		quiet = 0;
		halfSeen = false;
		started = false;
		bitCount = 0;
		currentByte = 0;
		bytes.reset();
	}

	/** A level change after the given number of samples: a whole bit period is a 0, two halves a 1. */
	private void interval(int samples) {
		if (samples > 0.75 * samplesPerBit) {
			halfSeen = false;
			bit(0);
		} else if (halfSeen) {
			halfSeen = false;
			bit(1);
		} else {
			halfSeen = true;
		}
	}

	private void bit(int bit) {
		if (!started) {
			started = bit == 1;
			return;
		}
		currentByte = (currentByte << 1) | bit;
		if (++bitCount == 8) {
			bytes.write(currentByte);
			bitCount = 0;
			currentByte = 0;
		}
	}
}
