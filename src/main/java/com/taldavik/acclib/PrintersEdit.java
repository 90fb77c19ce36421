/*
 * Search field over the Printers table, ordered by Ord. execute(act, whereField) sets the table,
 * name and Latin name fields, code visibility and the caller's filter, then runs the inherited
 * execute on the sync connection. The one-argument overload passes an empty filter, and
 * getBoxAdapter supplies a PrintersAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrinters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PrintersEdit extends ArbDbSearchEdit {

	public PrintersEdit(Context context) {
		super(context);
	}

	public PrintersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrintersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act, String whereField) {
		tableName = "Printers";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		// The caller's text becomes the filter exactly as given, with no IsView condition added.
		this.whereField = whereField;
		orderField = "Ord";
		isAutoBox = true;

		execute(act, Global.conSync(), 0);
	}
	
	public void execute(ArbDbStyleActivity act) {
		execute(act, "");
	}

	@Override
	public Class<?> openCard() {
		return CardPrinters.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog, ArbDbSQL con,
			String boxWhereField) {
		// The box adapter gets a null activity, an empty whereField and -1 for toID, and shares
		// this edit's isShowCode and nameField.
		return new PrintersAdapter(null, boxDialog, con, boxWhereField,
				isShowCode, "", nameField, -1);
	}
	
}
