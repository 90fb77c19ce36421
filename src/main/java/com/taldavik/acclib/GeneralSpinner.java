/*
 * Spinner that execute fills from Const.itemsPayment through the base ArbDbSpinner execute, with
 * null as the second argument.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

@SuppressWarnings("deprecation")
public class GeneralSpinner extends ArbDbSpinner {
	public GeneralSpinner(Context context) {super(context);}
	public GeneralSpinner(Context context, AttributeSet attrs) { super(context, attrs); }

	public void execute(ArbDbStyleActivity activity) {
		
		// Any exception is passed to Global.addError under code 229 and is not rethrown, so
		// execute never throws to its caller.
		try {
			execute(activity, null ,Const.itemsPayment);
		} catch (Exception er) {
			Global.addError("229", er) ;
		}
	}
}
