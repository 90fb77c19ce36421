/*
 * Spinner whose execute fills it from Const.itemsScreen with no field list, logging any exception
 * under code "229" rather than letting it propagate.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ScreenSpinner extends ArbDbSpinner {

	public ScreenSpinner(Context context) {
		super(context);
	}
	
	public ScreenSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act) {
		try {
			execute(act, null, Const.itemsScreen);
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}

}
