/*
 * Spinner that execute fills from Const.itemsOperation through the base ArbDbSpinner execute, with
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
public class OperationSpinner extends ArbDbSpinner {
	public OperationSpinner(Context context) {super(context);}
	public OperationSpinner(Context context, AttributeSet attrs) { super(context, attrs); }

	public void execute(ArbDbStyleActivity activity) {
		
		// Exceptions are passed to Global.addError under code 229 and are swallowed, so execute
		// never throws.
		try {
			execute(activity, null ,Const.itemsOperation);
		} catch (Exception er) {
			Global.addError("229", er) ;
		}
	}
}
