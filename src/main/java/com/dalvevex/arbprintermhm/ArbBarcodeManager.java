/*
 * Turns barcode data and settings into one ESC/POS byte array: the alignment, text position,
 * height and width commands, then the GS k barcode with a length byte, then a reset to left
 * alignment.
 */
package com.dalvevex.arbprintermhm;

/**
 * Builds the ESC/POS commands that print a one-dimensional barcode.
 */
public class ArbBarcodeManager {

	/**
	 * type is the GS k system (65 UPC-A ... 73 CODE128), align the ESC a value (0 left, 1 center,
	 * 2 right), width the module width (GS w, 1..6), height in dots (GS h, 1..255) and hriPosition
	 * where the text under the bars goes (GS H: 0 none, 1 above, 2 below, 3 both).
	 */
	public byte[] get1DBarCode(byte[] data, int type, int align, int width, int height, int hriPosition) {
		byte[] code = data;
		// CODE128 data starts with its code set; plain text uses set B.
		if (type == 73 && (data.length == 0 || data[0] != '{')) {
			// For example, "123" becomes "{B123", five bytes.
			code = new byte[data.length + 2];
			code[0] = '{';
			code[1] = 'B';
			System.arraycopy(data, 0, code, 2, data.length);
		}
		// The length goes out in one byte, so more than 255 bytes cannot be sent.
		if (code.length > 255) {
			throw new IllegalArgumentException("Barcode data too long: " + code.length);
		}
		// Height and width are clamped to the ranges above; align, hriPosition and type are only
		// cast to a byte.
		byte[] header = new byte[]{
				27, 97, (byte) align,
				29, 72, (byte) hriPosition,
				29, 104, (byte) Math.max(1, Math.min(255, height)),
				29, 119, (byte) Math.max(1, Math.min(6, width)),
				29, 107, (byte) type, (byte) code.length};
		// Three extra bytes hold the trailing ESC a 0; with "{B123" the array is 15 + 5 + 3 = 23
		// bytes.
		byte[] dataByte = new byte[header.length + code.length + 3];
		System.arraycopy(header, 0, dataByte, 0, header.length);
		System.arraycopy(code, 0, dataByte, header.length, code.length);
		// Back to left alignment for what follows the barcode.
		dataByte[dataByte.length - 3] = 27;
		dataByte[dataByte.length - 2] = 97;
		dataByte[dataByte.length - 1] = 0;
		return dataByte;
	}
}
