package com.alnolix.pclservice;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

class BitmapConvertor {
	private static final String TAG = "BitmapConvertor";

	// output buffer holding the complete BMP file
	private ByteBuffer mBmpByteBuf;

	private int mWidth;
	private int mHeight;
	private int mDataWidth;
	private byte[] mDataArray;
	private byte[] mRawBitmapData;


	// size of the structures according to the things the bmp file need
	// this is the bitmap file header
	private static final int BITMAPFILEHEADER_SIZE = 14;
	// this is the bitmap info header
	private static final int BITMAPINFOHEADER_SIZE = 40;


	// bitmap binary datas
	// file header and information header
	private byte bfType[] = { 'B', 'M' };
	private int bfSize = 0;
	private int bfReserved1 = 0;
	private int bfReserved2 = 0;
	// headers plus the 8 byte color palette
	private int bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE + 8;

	private int biSize = BITMAPINFOHEADER_SIZE;
	private int biWidth = 0;
	private int biHeight = 0;
	private int biPlanes = 1;
	private int biBitCount = 1;
	private int biCompression = 0;
	private int biSizeImage = 0;
	private int biXPelsPerMeter = 0;
	private int biYPelsPerMeter = 0;
	private int biClrUsed = 2;// number of color beeing used in the bitmap
	// here the 2 colors are the color in the palette
	private int biClrImportant = 2;// number of color beeing used in the bitmap

	private byte[] bitmap;
	// size of the scan line in bytes
	int scanLineSize = 0;

	/**
	 * Entry 0 is black and entry 1 is white, each stored as blue, green, red, reserved, so a pixel
	 * value of 0 from the threshold selects black.
	 */
	private byte[] colorPalette = { 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xFF };

	// constructor
	public BitmapConvertor() {

	}

	/**
	 * Builds a 1-bit-per-pixel BMP. The steps must run in this order because writeBitmapFileHeader
	 * allocates the buffer that the later writes fill.
	 */
	public ByteBuffer convertBitmap(Bitmap bitmap) {
		mWidth  = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		// Width is rounded up to a multiple of 32 pixels, at one byte per pixel. For example,
		// width 100 gives 128, so each packed row is 16 bytes.
		mDataWidth  =  (((mWidth + 31) >> 5) << 2) * 8; //32 pixel alignment
		mDataArray = new byte[mDataWidth * mHeight];
		mRawBitmapData = new byte[(mDataWidth * mHeight) / 8];

		convertArgbToGrayscale(bitmap, mWidth, mHeight);
		createRawMonochromeData();
		convertImage(mRawBitmapData, mWidth, mHeight);
		writeBitmapFileHeader();
		writeBitmapInfoHeader();
		writePixelArray();
		// Rewinds so the caller reads from the first byte.
		mBmpByteBuf.rewind();
		return mBmpByteBuf;
	}

	
	private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {

		int pixel;
		int k = 0;
		int B = 0, G = 0, R = 0;

		try {

			// scan through all pixels
			for(int x = 0; x < height; ++x) {
				for(int y = 0; y < width; ++y) {
					// get pixel color
					pixel = bmpOriginal.getPixel(y, x);
					// get color on each channel
					R = Color.red(pixel);
					G = Color.green(pixel);
					B = Color.blue(pixel);
					// apply grayscale sample
					B = G = R = (int)(0.299 * R + 0.587 * G + 0.114 * B);

					// Luminance below 128 becomes 0 (black), and everything else becomes 1
					// (white).
					if(B < 128) {
						mDataArray[k] = 0;
					} else {
						mDataArray[k] = 1;
					}
					k++;
				}

				// pad the line with white up to the 32 pixel alignment
				if (mDataWidth > mWidth) {
					for (int i = mWidth; i < mDataWidth; ++i){
						mDataArray[k] = 1;
						k++;
					}
				}
			}
		}
		catch (Exception e) {
			e.toString();
		}
	}

	private void createRawMonochromeData() {

		int k = 0;
		byte by;

		// The length is a multiple of 32, so i + j never passes the end.
		for (int i = 0; i < mDataArray.length; i += 8) {
			by = mDataArray[i];
			// The first pixel ends up in the most significant bit, as 1-bit BMP rows expect.
			for (int j = 1; j < 8; j++) {
				by = (byte) (by << 1);
				by = (byte) (by | mDataArray[i + j]);
			}

			mRawBitmapData[k] = by;
			k++;
		}
	}

	private boolean convertImage(byte[] data, int width, int height) {
		bitmap = data;
		int nbColor = 1;// black and white image or actually gray scale

		// headers, color palette and pixel data
		bfSize = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE + 8
				+ ((((width * nbColor + 31) / 32) * 4) * height);

		biWidth = width;
		biHeight = height;

		// align the width on the 32 bit int
		scanLineSize = (((width * nbColor + 31) / 32) * 4);
		return true;
	}

	private void writeBitmapFileHeader(){
		// The buffer is sized to exactly bfSize, so writing more than that throws
		// BufferOverflowException.
		mBmpByteBuf = ByteBuffer.allocateDirect(bfSize);
		mBmpByteBuf.put(bfType);// 2
		mBmpByteBuf.put(intToDWord(bfSize));// 6
		mBmpByteBuf.put(intToWord(bfReserved1));// 8
		mBmpByteBuf.put(intToWord(bfReserved2));// 10
		mBmpByteBuf.put(intToDWord(bfOffBits));// 14
	}

	private void writeBitmapInfoHeader(){
		mBmpByteBuf.put(intToDWord(biSize)); // 18
		mBmpByteBuf.put(intToDWord(biWidth));// 22
		mBmpByteBuf.put(intToDWord(biHeight));// 26
		mBmpByteBuf.put(intToWord(biPlanes));// 28
		mBmpByteBuf.put(intToWord(biBitCount));// 30
		mBmpByteBuf.put(intToDWord(biCompression));// 34
		mBmpByteBuf.put(intToDWord(biSizeImage));// 38
		mBmpByteBuf.put(intToDWord(biXPelsPerMeter));// 42
		mBmpByteBuf.put(intToDWord(biYPelsPerMeter));// 46
		mBmpByteBuf.put(intToDWord(biClrUsed));// 50
		mBmpByteBuf.put(intToDWord(biClrImportant));// 54
		mBmpByteBuf.put(colorPalette);
	}

	private void writePixelArray(){
		// rows are written bottom-up
		int offset;
		int i;

		try {
			// A positive biHeight means rows are stored bottom-up, while the packed data is
			// top-down, so the last row is written first.
			for (i = biHeight; i > 0; i--) {

				for (offset = (i - 1) * scanLineSize; offset < ((i - 1)
						* scanLineSize + scanLineSize); offset++) {
					mBmpByteBuf.put((byte)(bitmap[offset] & 0xff));
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	// little endian 16 bit value
	private byte[] intToWord(int parValue) {
		byte retValue[];
		retValue = new byte[2];
		retValue[0] = (byte) (parValue & 0x00FF);
		retValue[1] = (byte) ((parValue >> 8) & 0x00FF);
		return (retValue);
	}

	// little endian 32 bit value
	private byte[] intToDWord(int parValue) {
		byte retValue[];
		retValue = new byte[4];
		retValue[0] = (byte) (parValue & 0x00FF);
		retValue[1] = (byte) ((parValue >> 8) & 0x000000FF);
		retValue[2] = (byte) ((parValue >> 16) & 0x000000FF);
		retValue[3] = (byte) ((parValue >> 24) & 0x000000FF);
		return (retValue);
	}

}
