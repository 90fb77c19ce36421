/*
 * Enums choosing the printer link and the alignment of printed output.
 */
package com.dalvevex.arbprintermhm;

public class ArbPrinterMHMClass {
	public enum ConnectionPrinter
	{
		Bluetooth,
		Network,
		USB
	}
	//--------------
	public enum AlignmentPrinter
	{
		Left,
		Center,
		Right
	}
}
