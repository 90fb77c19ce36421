/*
 * Reads the whole bitmap into an ARGB array once and writes a command stream that prints it as
 * stacked 24-dot bands. isBlack decides each dot, and ArbImageXprinter uses the same test, so both
 * printers darken the same pixels. The returned array is sized exactly beforehand and filled in
 * one pass.
 */
package com.dalvevex.arbprintermhm;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into ESC/POS bit image commands in column mode (ESC * 33, 24 dots high, double
 * density): one command per band of 24 rows, each ended by a line feed, with the line spacing set
 * to 24 dots so the bands join up.
 */
public class ArbImageESC {
	private static final int bandHeight = 24;

	/**
	 * Dark, non-transparent pixels print; light or transparent ones stay paper.
	 */
	static boolean isBlack(int color) {
		// Alpha below half counts as transparent, so the pixel prints nothing whatever its color.
		if ((color >>> 24) < 128) {
			return false;
		}
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		// This is weighted brightness: pure red 0xFFFF0000 gives 255*299/1000 = 76, which is below
		// 128, so it prints.
		return (red * 299 + green * 587 + blue * 114) / 1000 < 128;
	}

	public byte[] bmpToByte(Bitmap mapData) {
		int width = mapData.getWidth();
		int height = mapData.getHeight();
		int[] pixels = new int[width * height];
		mapData.getPixels(pixels, 0, width, 0, 0, width, height);
		// Rounds up: a height of 50 gives 3 bands, and the y < height check leaves the 22 rows
		// past the bitmap in the last band blank.
		int bands = (height + bandHeight - 1) / bandHeight;
		// ESC 3 24 first, then per band ESC * 33 nL nH, 3 bytes per column and LF, then ESC 2.
		byte[] dataByte = new byte[3 + bands * (6 + width * 3) + 2];
		int index = 0;
		dataByte[index++] = 27;
		dataByte[index++] = 51;
		dataByte[index++] = (byte) bandHeight;
		for (int band = 0; band < bands; band++) {
			dataByte[index++] = 27;
			dataByte[index++] = 42;
			dataByte[index++] = 33;
			// The width goes out as two little-endian bytes, so 384 dots give 128 and 1.
			dataByte[index++] = (byte) (width % 256);
			dataByte[index++] = (byte) (width / 256);
			for (int x = 0; x < width; x++) {
				// Each column is 3 bytes from top to bottom, the top dot in the high bit.
				for (int dot = 0; dot < bandHeight; dot++) {
					int y = band * bandHeight + dot;
					if (y < height && isBlack(pixels[y * width + x])) {
						// The array starts at zero, so only dark dots need setting; dot 10 goes to
						// the column's second byte with mask 0x80 >> 2 = 0x20.
						dataByte[index + dot / 8] |= (byte) (0x80 >> (dot % 8));
					}
				}
				index += 3;
			}
			dataByte[index++] = 10;
		}
		dataByte[index++] = 27;
		dataByte[index] = 50;
		return dataByte;
	}
}
