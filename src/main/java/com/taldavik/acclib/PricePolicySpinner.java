/*
 * Spinner whose execute fills it from Const.itemsPricePolicy with no field list, logging any
 * exception under code "229" rather than letting it propagate.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricePolicySpinner extends ArbDbSpinner {

	public PricePolicySpinner(Context context) {
		super(context);
	}
	
	public PricePolicySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act) {
		try {
			execute(act, null, Const.itemsPricePolicy);
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}

}
