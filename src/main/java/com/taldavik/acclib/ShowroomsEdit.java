/*
 * Search field over the Showrooms table. execute sets the table, name and Latin name fields, code
 * visibility, auto box and an IsView=1 filter, then runs the inherited execute on the sync
 * connection. openCard and getBoxAdapter give the base CardShowrooms and a ShowroomsAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardShowrooms;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ShowroomsEdit extends ArbDbSearchEdit {

	public ShowroomsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	public ShowroomsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowroomsEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity act) {
		tableName = "Showrooms";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();

		isShowCode = Setting.isShowCode;

		isAutoBox = true;
		
		// Only rows with IsView=1 are listed. Unlike PrintersEdit, no caller filter or order field
		// is used.
		whereField = "(IsView=1)";
		
		execute(act, Global.conSync(), 0);
	}

	@Override
	public Class<?> openCard() {
		return CardShowrooms.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog, ArbDbSQL con,
			String boxWhereField) {
		// The box adapter gets a null activity, an empty whereField and -1 for toID, and shares
		// this edit's isShowCode and nameField.
		return new ShowroomsAdapter(null, boxDialog, con, boxWhereField, isShowCode, "", nameField, -1);
	}

}
