/*
 * Printer type whose only addition is loading the PC model list into a spinner.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Activity;
import android.widget.Spinner;

public class ArbPrinterPC extends ArbPrinterBase {
	 

	public ArbPrinterPC(Activity tempAct) {
		super(tempAct);
	}
	
	public void loadModel(Spinner sp1) {
		loadModel2(sp1, R.array.printer_list_pc, 0);
	}
}
