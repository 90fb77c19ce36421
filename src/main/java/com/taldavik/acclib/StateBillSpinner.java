/*
 * Spinner filled with bill states: execute chooses between two Const lists by isNone, passes no
 * field list, and logs any exception under code "229".
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StateBillSpinner extends ArbDbSpinner {

	public StateBillSpinner(Context context) {
		super(context);
	}
	
	public StateBillSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act, boolean isNone) {
		try {
			// isNone true picks Const.itemsStateNone; false picks Const.itemsState.
			if (isNone) execute(act, null, Const.itemsStateNone);
			else execute(act, null, Const.itemsState);
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}

}
