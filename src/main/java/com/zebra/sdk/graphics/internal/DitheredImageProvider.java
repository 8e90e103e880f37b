/*
 * Converts an image to 1-bit rows using Floyd-Steinberg error diffusion and writes each packed row
 * to the stream. Only two rows are held at a time. The current row is thresholded and its error is
 * pushed right and into the next row. Then the next row becomes current and a fresh row is
 * fetched.
 */
package com.zebra.sdk.graphics.internal;

import java.io.IOException;
import java.io.OutputStream;

public class DitheredImageProvider {

	private static int convertByteToGrayscale(int color)
	{
		// Weights 30/59/11 out of 100 give the luminance; for example, pure red 0xFF0000 gives
		// 255*30/100 = 76.
		int blue  = (color & 0xFF)       * 11;
		int green = ((color & 0xFF00)>>>8)  * 59;
		int red   = ((color & 0xFF0000)>>>16) * 30;

		int grayRgb = ((red + blue + green) / 100);

		if (grayRgb > 0xFF) {
			grayRgb = 0xFF;
		} else if (grayRgb < 0) {
			grayRgb = 0;
		}

		return grayRgb;
	}

	protected static void getDitheredImage(int width, int height, ZebraImageInternal zebraImage, OutputStream outputStream) throws IOException
	{
		int[] thisRow = zebraImage.getRow(0);
		int[] nextRow = zebraImage.getRow(1);
		// A width of 10 needs 2 bytes and leaves 6 unused bits in the last byte; a width that is a
		// multiple of 8 leaves none.
		int numBytes = ((width / 8) + ((width % 8) == 0 ? 0 : 1));
		int numBits = 8 - (width % 8);
		if (numBits == 8) {
			numBits = 0;
		}
		byte[] bwarray = new byte[numBytes];  //one row of pixels
		int x = 0;
		int y = 0;
		for (x = 0; x < width; x++){
			thisRow[x] = convertByteToGrayscale(thisRow[x]);
		}

		byte mask = 0;
		for (y = 0; y < height; y++){
			for (x = 0; x < bwarray.length; x++){
				bwarray[x] = 0;
			}
			for (x = 0; x < width; x++) {
				if (x % 8 == 0) {
					mask = (byte) 0x80;
				}
				int pixel = (thisRow[x] < 128 ? 0x00 : 0xff);
				// Floyd-Steinberg error: gray value minus the chosen black/white level
				int diff = thisRow[x] - pixel;
				if (x < (width - 1)) {
					thisRow[x + 1] += (7 * diff / 16);
				}
				if (x > 0 && y < (height - 1))
					nextRow[x - 1] += (3 * diff / 16);

				if (y < height - 1){
					if (x == 0) {
						nextRow[x] = convertByteToGrayscale(nextRow[x]);
					}
					nextRow[x] += (5 * diff / 16);
				}

				if (y < height - 1 && x < (width - 1)) {
					// Next-row pixels are turned to gray just before they receive their first
					// error share, so error is never added to a raw RGB value.
					nextRow[x + 1] = convertByteToGrayscale(nextRow[x + 1]);
					nextRow[x + 1] += (diff / 16);
				}
				bwarray[x / 8] |= (mask & pixel);
				mask = (byte)(((mask&0xff) >>> 1));
			}
			// pad the unused bits of the last byte
			bwarray[(width - 1) / 8] |= 0xff >>> (8 - numBits);
			outputStream.write(bwarray);
			thisRow = nextRow;
			nextRow = zebraImage.getRow(y + 2);
		}
	}

	public static void getDitheredImage(
			ZebraImageInternal zebraImage,
		OutputStream outputStream) throws IOException 
		{
		getDitheredImage(zebraImage.getWidth(), zebraImage.getHeight(), zebraImage, outputStream);
	}
	
}
