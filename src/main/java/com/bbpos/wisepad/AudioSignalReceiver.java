/*
 * Records 44.1 kHz mono 16-bit PCM from the device audio input on a background thread and feeds
 * each sample to a SignalDecoder, which reports when a whole frame is ready. start() opens the
 * AudioRecord under a shared static lock and launches the reader thread, and stop() clears the
 * running flag, joins that thread, then stops and releases the recorder. Each decoded frame is
 * checked for length and CRC. Frames that fail are prefixed with 0xFE or 0xFD and only logged.
 * Frames that pass go to WisePadController: 0xF1 frames as a Response, all others as a Command.
 * Device model strings pick the decoder mode, the decoder skip count and the audio source.
 */
package com.bbpos.wisepad;

import unnamed.HexCodec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;

import java.util.Locale;

final class AudioSignalReceiver
{
	private static final Object lock = new Object();
	/**
	 * Computed once at class load as the platform minimum for this format times 50, and shared by
	 * every recorder this class opens.
	 */
	private static final int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
	/**
	 * Decremented by the byte count of each read, not by a sample count, and reset by each new
	 * reader thread.
	 */
	private int skipSamples;
	private Thread readerThread;
	private SignalDecoder signalDecoder;
	/**
	 * Written by start() and stop() and polled by the reader thread on every loop, so it must stay
	 * volatile for the thread to see stop().
	 */
	private volatile boolean running = false;
	private AudioRecord audioRecord;
	private WisePadController controller;
	
	protected AudioSignalReceiver(WisePadController controller)
	{
		this.controller = controller;
		SignalDecoder.IdleState idleState = SignalDecoder.IdleState.SILENCE;
		SignalDecoder.DecodeMode decodeMode = SignalDecoder.DecodeMode.NORMAL;

		int readSkipSamples = 0;
		// Only the listed models change the decoder: two get DiffNew4K mode and the rest get a
		// skip value of 34, while every other model keeps NORMAL mode and 0.
		if (Build.MODEL.equalsIgnoreCase("ST25i") || Build.MODEL.equalsIgnoreCase("LT22i"))
			decodeMode = SignalDecoder.DecodeMode.DiffNew4K;
		else if (Build.MODEL.equalsIgnoreCase("L39H") || Build.MODEL.equalsIgnoreCase("C6902")
			|| Build.MODEL.equalsIgnoreCase("C6903") || Build.MODEL.equalsIgnoreCase("C6906")
			|| Build.MODEL.equalsIgnoreCase("GT-I8268") || Build.MODEL.equalsIgnoreCase("vivo S3")
			|| Build.MODEL.equalsIgnoreCase("G17") || Build.MODEL.equalsIgnoreCase("GHONG W100")
			|| Build.MODEL.equalsIgnoreCase("Lenovo A366t") || Build.MODEL.equalsIgnoreCase("Lenovo A520")
			|| Build.MODEL.equalsIgnoreCase("Lenovo A500") || Build.MODEL.equalsIgnoreCase("XT390")
			|| Build.MODEL.equalsIgnoreCase("MT620") || Build.MODEL.equalsIgnoreCase("VS930 4G")
			|| Build.MODEL.equalsIgnoreCase("GT-S6102") || Build.MODEL.equalsIgnoreCase("SCH-R680"))
			readSkipSamples = 34;
		signalDecoder = new SignalDecoder(idleState, WisePadController.sampleRate, 44100, decodeMode, null, readSkipSamples);
	}
	
	protected final void start()
	{
		if(running)
			return;

		synchronized(lock)
		{
			running = true;

            // Models on this list record from VOICE_RECOGNITION and all others from MIC. The
            // SM-G900 check upper-cases with the English locale, so it matches any letter case of
            // that prefix.
            if (Build.MODEL.equalsIgnoreCase("LG-E970") || Build.MODEL.equalsIgnoreCase("LG-D802")
                || Build.MODEL.equalsIgnoreCase("VS920 4G") || Build.MODEL.equalsIgnoreCase("LG-MS840")
                || Build.MODEL.equalsIgnoreCase("ADR6410LVW") || Build.MODEL.equalsIgnoreCase("GT-P5210")
                || Build.MODEL.equalsIgnoreCase("SCH-I739") || Build.MODEL.equalsIgnoreCase("SCH-I869")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith("SM-G900"))
				audioRecord = new AudioRecord(AudioSource.VOICE_RECOGNITION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			else
				audioRecord = new AudioRecord(AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    		audioRecord.startRecording();
		}
		
		readerThread = new Thread(new Runnable()
		{
			public void run()
			{
                // Raises the reader to audio priority on every model except Q10.
                if (!Build.MODEL.equalsIgnoreCase("Q10")) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                }
        		byte[] readData = new byte[4096];
        		int readBytes = 0;
        		// Bytes read at the start of recording are discarded
        		skipSamples = 26460;
        		
                while(running)
                {
                	readBytes = audioRecord.read(readData, 0, 4096);
                    
                    if(skipSamples > 0) {
                    	skipSamples -= readBytes;
                    	continue;
                    }
                    
            		if (readBytes > 0) {
                    	// Stops at readBytes-1, so an odd trailing byte is dropped. Bytes are
                    	// little-endian: 0x34 then 0x12 gives sample 0x1234.
                    	for (int i=0; i<readBytes-1; i+=2) {
                    		short d = (short)((readData[i]&0xff) | ((readData[i+1]&0xff)<<8));
                    		if (signalDecoder.processSample(d)) {
                    			byte[] decodeResultData = signalDecoder.getDecodedData();
                    			// Failed packets are prefixed with 0xFE (CRC fail) or 0xFD (wrong length)
                    			if (decodeResultData.length >= 4) {
									// A 0xF1 frame is 3 bytes plus a CRC at index 3, and any bytes
									// after index 3 are cut off.
									if (decodeResultData[0] == (byte)0xF1) {
										byte[] dataToBePassed = new byte[3];
										System.arraycopy(decodeResultData, 0, dataToBePassed, 0, 3);
										if (decodeResultData[3] != CrcCalculator.calculate(dataToBePassed)) {
											dataToBePassed = new byte[5];
											System.arraycopy(decodeResultData, 0, dataToBePassed, 1, 4);
											dataToBePassed[0] = (byte)0xFE;
										}
										else {
											dataToBePassed = new byte[4];
											System.arraycopy(decodeResultData, 0, dataToBePassed, 0, 4);
										}
										decodeResultData = dataToBePassed;
                    				}
                    				else {
                    					if (decodeResultData.length >= 5) {
											// Big-endian payload length from bytes 2 and 3. With
											// 0x00 0x05, cmdLen is 5, the frame needs at least 10
											// bytes, and the CRC is compared at index 9 against
											// the first 9 bytes.
											int cmdLen = (decodeResultData[2]&0xff)<<8 | (decodeResultData[3]&0xff);
											if (decodeResultData.length >= 5+cmdLen) {
			                        			byte[] dataToBePassed = new byte[4+cmdLen];
			                            		System.arraycopy(decodeResultData, 0, dataToBePassed, 0, dataToBePassed.length);
												if (decodeResultData[dataToBePassed.length] != CrcCalculator.calculate(dataToBePassed)) {
		                        					dataToBePassed = new byte[1+5+cmdLen];
		                            				System.arraycopy(decodeResultData, 0, dataToBePassed, 1, 5+cmdLen);
		                            				dataToBePassed[0] = (byte)0xFE;
		                            			}
		                            			else {
		                            				dataToBePassed = new byte[5+cmdLen];
		                            				System.arraycopy(decodeResultData, 0, dataToBePassed, 0, 5+cmdLen);
		                            			}
		                            			decodeResultData = dataToBePassed;
											}
											else {
												// The declared length runs past the decoded bytes,
												// so the frame is tagged 0xFD.
												byte[] dataToBePassed = new byte[1 + decodeResultData.length];
	                                    		System.arraycopy(decodeResultData, 0, dataToBePassed, 1, decodeResultData.length);
	                                    		dataToBePassed[0] = (byte)0xFD;
	                                    		decodeResultData = dataToBePassed;
											}
                    					}
                    					else {
                    						byte[] dataToBePassed = new byte[1 + decodeResultData.length];
                                    		System.arraycopy(decodeResultData, 0, dataToBePassed, 1, decodeResultData.length);
                                    		dataToBePassed[0] = (byte)0xFD;
                                    		decodeResultData = dataToBePassed;
                    					}
                    				}
                    			}
                    			else {
                    				// Under 4 bytes there is no header to read a length from, so
                    				// the frame is tagged 0xFD.
                    				byte[] dataToBePassed = new byte[1 + decodeResultData.length];
                    				System.arraycopy(decodeResultData, 0, dataToBePassed, 1, decodeResultData.length);
                    				dataToBePassed[0] = (byte)0xFD;
                    				decodeResultData = dataToBePassed;
                    			}
                    				
                    			final byte[] decodeResult = decodeResultData;
                    			try {
	                    			Logger.debug("in:" + HexCodec.toHexString(decodeResult));
									String resultInText = HexCodec.toHexString(decodeResult);
                                    try {
                                        // Cuts the hex text to 512 characters. For shorter text
                                        // substring throws, and the empty catch keeps the whole
                                        // string.
                                        resultInText = resultInText.substring(0, 256*2);
                                    } catch (Exception e) {
                                    }
	                    				
	    							if (decodeResult[0] == (byte)0xFE) {
	    								new StringBuilder("in:").append(resultInText).append(" (CRC Fail)");
	    								WisePadController.debugLog();
	    							}
	    							else if (decodeResult[0] == (byte)0xFD) {
	    								new StringBuilder("in:").append(resultInText).append(" (Wrong Length)");
	    								WisePadController.debugLog();
	    							}
	    							else {
	    								new StringBuilder("in:").append(resultInText).append(" (CRC Success)");
	    								WisePadController.debugLog();
	    							}
                    			} catch(Exception e) {}

                                // Frames tagged 0xFE or 0xFD are dropped here.
                                if (decodeResult[0] != (byte)0xFD && decodeResult[0] != (byte)0xFE) {
                        			if (decodeResult[0] == (byte)0xF1)
                        				controller.onPacketReceived(new Response(decodeResult[1], decodeResult[2]));
                        			else {
                        				try {
		                        			// The payload starts after the 4-byte header, and the
		                        			// trailing CRC byte is left out. Any exception from a
		                        			// short frame is swallowed and the frame is lost.
		                        			int dataLen = ((decodeResult[2]&0xff)<<8) | (decodeResult[3]&0xff);
		                        			byte[] data = new byte[dataLen];
		                        			System.arraycopy(decodeResult, 4, data, 0, data.length);
		                        			WisePadController.receivePacket(new Command(decodeResult[0], decodeResult[1], data));
                        				} catch(Exception e) {}
                        			}
                                }
                    		}
                    	}
                    }
                }
			}
		});
		readerThread.start();
	}
	
	protected final void stop()
	{
		synchronized(lock)
		{
			// The flag is cleared before the join so the reader leaves its loop. The recorder is
			// released only after the join so no read runs on a released recorder.
			running = false;
			// Null when start() never ran.
			if(readerThread != null)
			{
				try{ readerThread.join(); } 
				catch (InterruptedException e) {}
			}
			if(audioRecord != null)
			{
				// Exceptions from stop() are ignored so that release() still runs.
				try{ audioRecord.stop(); } catch(Exception e){}
				audioRecord.release();
				// Nulled so a later start() builds a fresh recorder.
				audioRecord = null;
			}
		}
	}
}
