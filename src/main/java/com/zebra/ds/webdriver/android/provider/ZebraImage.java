/*
 * Wraps an Android Bitmap decoded from bytes and turns it into printer graphics commands. Size
 * changes replace the bitmap in place, and the three flags steer encoding: inversion inside
 * getRow, dithering inside monochrome, and the header around the finished command. Every encoder
 * goes through monochrome, so the flags must be set before encoding.
 */
package com.zebra.ds.webdriver.android.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.sdk.graphics.internal.DitheredImageProvider;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A decoded image encoded as monochrome ZPL or CPCL graphics, where a set bit prints a black dot.
 */
public class ZebraImage implements ZebraImageInternal {
	private Bitmap bitmap;
	private boolean autoGeneratingHeader;
	private boolean shouldDither;
	private boolean shouldInvertColor;

	private ZebraImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Any format Android can decode is accepted; format only names the failure in the exception
	 * message.
	 */
	public static ZebraImage LoadImage(String format, byte[] bytes) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + format + " image");
		}
		return new ZebraImage(bitmap);
	}

	public void scale(float factor) {
		// Each side is rounded on its own: 101 x 51 scaled by 0.5 gives 51 x 26.
		resize(Math.round(getWidth() * factor), Math.round(getHeight() * factor));
	}

	public void resize(int width, int height) {
		// Sides below 1 are raised to 1, and the bitmap is replaced with a filtered copy.
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}

	/** Largest size that keeps the aspect ratio inside width x height. */
	public void scaleToFit(int width, int height) {
		// Fitting 400 x 200 into 200 x 200 picks min(0.5, 1.0) = 0.5 and gives 200 x 100.
		scale(Math.min((float) width / getWidth(), (float) height / getHeight()));
	}

	public void setAutoGeneratingHeader(boolean autoGeneratingHeader) {
		this.autoGeneratingHeader = autoGeneratingHeader;
	}

	public void setShouldDither(boolean shouldDither) {
		this.shouldDither = shouldDither;
	}

	public void setShouldInvertColor(boolean shouldInvertColor) {
		this.shouldInvertColor = shouldInvertColor;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int[] getRow(int y) {
		int[] row = new int[getWidth()];
		// A row past the bottom comes back as all zeros.
		if (y < getHeight()) {
			bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
			if (shouldInvertColor) {
				for (int x = 0; x < row.length; x++) {
					// XOR with 0xFFFFFF flips red, green and blue and leaves alpha untouched.
					row[x] ^= 0xFFFFFF;
				}
			}
		}
		return row;
	}

	private int bytesPerRow() {
		// Rows are padded to whole bytes: width 10 needs (10 + 7) / 8 = 2 bytes.
		return (getWidth() + 7) / 8;
	}

	/** Rows of packed bits, 1 for black, unused bits of a row's last byte clear. */
	private byte[] monochrome() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (shouldDither) {
			// the dithered rows set a bit for a light pixel and for padding
			DitheredImageProvider.getDitheredImage(this, out);
			byte[] bits = out.toByteArray();
			for (int i = 0; i < bits.length; i++) {
				// Flipping every byte makes a set bit mean black and clears the padding bits,
				// matching the threshold branch below.
				bits[i] = (byte) ~bits[i];
			}
			return bits;
		}
		byte[] bits = new byte[bytesPerRow() * getHeight()];
		for (int y = 0; y < getHeight(); y++) {
			int[] row = getRow(y);
			for (int x = 0; x < row.length; x++) {
				int p = row[x];
				// Weighted gray that ignores alpha: pure red gives 255 * 30 / 100 = 76, below 128,
				// so it prints black.
				int gray = (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
				if (gray < 128) {
					// Pixel x lands in byte x / 8 at bit 7 - x % 8; x = 10 sets 0x20 in the row's
					// second byte.
					bits[y * bytesPerRow() + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return bits;
	}

	/** Hexadecimal rows, each ended by a line feed. */
	private String hexRows() throws IOException {
		byte[] bits = monochrome();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bits.length; i++) {
			sb.append(String.format("%02X", bits[i] & 0xFF));
			// A line feed follows every bytesPerRow bytes, so each line holds one image row.
			if ((i + 1) % bytesPerRow() == 0) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private byte[] zplLabel(byte[] graphic) throws IOException {
		// Without the header flag only the graphic command is returned, for placing inside a label
		// built elsewhere.
		if (!autoGeneratingHeader) {
			return graphic;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("^XA^FO0,0".getBytes(StandardCharsets.US_ASCII));
		out.write(graphic);
		out.write("^FS^XZ".getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	/** ^GFB: the bits as binary bytes. */
	public byte[] encodeToMonochromeWithZPL() throws IOException {
		byte[] bits = monochrome();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(String.format("^GFB,%d,%d,%d,", bits.length, bits.length, bytesPerRow()).getBytes(StandardCharsets.US_ASCII));
		out.write(bits);
		return zplLabel(out.toByteArray());
	}

	/** ^GFA: the bits as hexadecimal ASCII. */
	public byte[] encodeToMonochromeWithZPLAsASCII() throws IOException {
		int total = bytesPerRow() * getHeight();
		String gf = String.format("^GFA,%d,%d,%d,\n", total, total, bytesPerRow()) + hexRows();
		return zplLabel(gf.getBytes(StandardCharsets.US_ASCII));
	}

	/** ~DG: stores the graphic on the printer as drive:name, with ".GRF" added to a name without a dot. */
	public byte[] encodeToMonochromeWithZPLForDownload(char drive, String name) throws IOException {
		// A name without a dot gets .GRF: LOGO becomes LOGO.GRF, while LOGO.PNG is kept.
		String dg = String.format("~DG%c:%s,%d,%d,\n", drive, name.contains(".") ? name : name + ".GRF", bytesPerRow() * getHeight(), bytesPerRow()) + hexRows();
		return dg.getBytes(StandardCharsets.US_ASCII);
	}

	/** CPCL EG: width in bytes, height in dots, at 0,0, with the hexadecimal bits. */
	public byte[] encodeToMonochromeWithCPCL() throws IOException {
		// Row line feeds are removed so all the hex data follows on the single EG line.
		String eg = String.format("EG %d %d 0 0 %s\r\n", bytesPerRow(), getHeight(), hexRows().replace("\n", ""));
		if (autoGeneratingHeader) {
			eg = "! 0 200 200 " + getHeight() + " 1\r\n" + eg + "PRINT\r\n";
		}
		return eg.getBytes(StandardCharsets.US_ASCII);
	}
}
