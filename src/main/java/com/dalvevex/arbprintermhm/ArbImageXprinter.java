/*
 * Packs the bitmap row by row into one raster command whose header gives the byte width and the
 * row count, using the same dark-pixel test as ArbImageESC.
 */
package com.dalvevex.arbprintermhm;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into one ESC/POS raster bit image command (GS v 0), the form these printers take
 * a whole image in.
 */
public class ArbImageXprinter {

	public byte[] bmpToByte(Bitmap mapData) {
		int width = mapData.getWidth();
		int height = mapData.getHeight();
		// Rows are padded to whole bytes: a width of 10 gives 2 bytes, and the 6 spare bits stay
		// zero, so they print blank.
		int widthByte = (width + 7) / 8;
		int[] pixels = new int[width * height];
		mapData.getPixels(pixels, 0, width, 0, 0, width, height);
		// GS v 0 m xL xH yL yH: m = 0 is normal size, x counts bytes per row, y counts rows.
		byte[] dataByte = new byte[8 + widthByte * height];
		dataByte[0] = 29;
		dataByte[1] = 118;
		dataByte[2] = 48;
		dataByte[3] = 0;
		dataByte[4] = (byte) (widthByte % 256);
		dataByte[5] = (byte) (widthByte / 256);
		dataByte[6] = (byte) (height % 256);
		dataByte[7] = (byte) (height / 256);
		int index = 8;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each byte holds eight pixels of a row, the leftmost in the high bit.
				if (ArbImageESC.isBlack(pixels[y * width + x])) {
					// Pixel x = 9 lands in the row's second byte with mask 0x80 >> 1 = 0x40.
					dataByte[index + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
			index += widthByte;
		}
		return dataByte;
	}
}
