package com.alnolix.pclservice;

import android.graphics.Bitmap;

/**
 * Requests of the terminal that the client app carries out (printing on its own printer,
 * signature capture), registered with IPclService.registerCallback.
 */
public interface IPclServiceCallback {
	void signatureTimeoutExceeded();

	void shouldFeedPaper(int lines);

	void shouldCutPaper();

	void shouldPrintRawText(byte[] text, byte charset, byte font, byte justification, byte width, byte height, byte underline, byte bold);

	void shouldPrintText(String text, byte font, byte justification, byte width, byte height, byte underline, byte bold);

	void shouldPrintImage(Bitmap image, byte justification);

	void shouldDoSignatureCapture(int x, int y, int width, int height, int timeout);

	void shouldAddSignature();

	int shouldStartReceipt(byte type);

	int shouldEndReceipt();
}
