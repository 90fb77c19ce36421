package com.dalvevex.arbprintermhm;

/**
 * Base of the printer constants; the page sizes that the app reads are declared in
 * com.dalvevex.arbprintgeneral.ArbPrinterConst.
 */
public class ArbPrinterConst {
}
