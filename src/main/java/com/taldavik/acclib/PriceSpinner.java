/*
 * Spinner filled with price choices: execute passes Const.itemsPriceField together with one of two
 * item lists, chosen by isExWPrice, and logs any exception under "229".
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PriceSpinner extends ArbDbSpinner {

	public PriceSpinner(Context context) {
		super(context);
	}
	
	public PriceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act, boolean isExWPrice) {
		try {
			// True selects Const.itemsPriceCost and false selects Const.itemsPrice; the field list
			// is the same in both cases.
			if (isExWPrice) execute(act, Const.itemsPriceField, Const.itemsPriceCost);
			else execute(act, Const.itemsPriceField, Const.itemsPrice);
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}

}
