/*
 * Gives an image's pixels one row at a time, together with its size.
 */
package com.zebra.sdk.graphics.internal;

/**
 * An image that DitheredImageProvider can read row by row.
 */
public interface ZebraImageInternal {

	/** ARGB pixels of row y; a row past the last is blank. */
	int[] getRow(int y);

	int getWidth();

	int getHeight();
}
