/*
 * Spinner filled from one of two constant item arrays in Const, chosen by the caller's flag.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeBillSpinner extends ArbDbSpinner {
	public TypeBillSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TypeBillSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity fa, boolean isNone) {
		try {
			// True picks Const.itemsTypeBillNone, false picks Const.itemsTypeBill; any exception
			// goes to Global.addError with code 229 and is not rethrown.
			if (isNone) execute(fa, null, Const.itemsTypeBillNone);
			else execute(fa, null, Const.itemsTypeBill);
		} catch (Exception e) { Global.addError("229", e); }	
	}
}
