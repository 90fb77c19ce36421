/*
 * Search field over the Prices table. execute sets the table, name field, code visibility and an
 * IsView=1 filter, then hands over to the inherited execute on the sync connection. openCard and
 * getBoxAdapter give the base the card class and list adapter to use.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrices;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PricesEdit extends ArbDbSearchEdit {

	public PricesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PricesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PricesEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity act) {
		tableName = "Prices";
		nameField = Global.getFieldName();

		isShowCode = Setting.isShowCode;

		// These fields are all assigned before the final execute call, so that call runs with them
		// in place.
		isAutoBox = true;
		
		whereField = "(IsView=1)";
		
		execute(act, Global.conSync(), 0);
	}

	@Override
	public Class<?> openCard() {
		return CardPrices.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog, ArbDbSQL con,
			String boxWhereField) {
		// The box adapter gets a null activity, an empty whereField and -1 for toID, and shares
		// this edit's isShowCode and nameField.
		return new PricesAdapter(null, boxDialog, con, boxWhereField,
				isShowCode, "", nameField, -1);
	}

}
