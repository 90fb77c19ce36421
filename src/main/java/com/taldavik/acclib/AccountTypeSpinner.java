/*
 * Spinner whose entries come from Const.itemsTypeAccount; execute passes null and that list to the
 * inherited execute and logs any exception under code "229".
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AccountTypeSpinner extends ArbDbSpinner {
	public AccountTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountTypeSpinner(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity act) {
		try {
			execute(act, null, Const.itemsTypeAccount);
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}
}
