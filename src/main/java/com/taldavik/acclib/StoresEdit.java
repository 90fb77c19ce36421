/*
 * Search field over the Stores table, ordered by Ord. execute sets the table, name and Latin name
 * fields, code visibility, auto box and an IsView=1 filter, then runs the inherited execute on the
 * sync connection. openCard and getBoxAdapter give the base CardStores and a StoresAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardStores;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class StoresEdit extends ArbDbSearchEdit {

	public StoresEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoresEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StoresEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity act) {
		tableName = "Stores";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();

		isShowCode = Setting.isShowCode;

		isAutoBox = true;
		
		orderField = "Ord";
		
		whereField = "(IsView=1)";
		
		execute(act, Global.conSync(), 0);
	}

	@Override
	public Class<?> openCard() {
		return CardStores.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog, ArbDbSQL con,
			String boxWhereField) {
		// The box adapter gets a null activity, an empty whereField and -1 for toID, and shares
		// this edit's isShowCode and nameField.
		return new StoresAdapter(null, boxDialog, con, boxWhereField, isShowCode, "", nameField, -1);
	}

}
