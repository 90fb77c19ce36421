/*
 * Search field over the Tables table, ordered by Ord, with codes always hidden. execute lists rows
 * with IsView=1, narrowed by Setting.showroomsDef when it is not the zero GUID. executeMarg adds
 * two conditions: a Pos row with StateBill 0 must reference the table, and in Waiter mode HostGUID
 * must be the zero GUID or Global.userGUID. executeMarg runs on Global.con() rather than the sync
 * connection.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTables;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TablesEdit extends ArbDbSearchEdit {

	public TablesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TablesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TablesEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity act) {
		isShowBox = true;
		
		tableName = "Tables";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = false;
		orderField = "Ord";
		whereField = "(IsView=1)";

		// A non-zero showroomsDef keeps tables whose ShowroomGUID equals it or equals the zero
		// GUID. With the zero GUID, no showroom condition is added.
		if (!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000"))
			whereField = whereField + " and (ShowroomGUID = '"+Setting.showroomsDef+"' or ShowroomGUID = '00000000-0000-0000-0000-000000000000')";
					
		execute(act, Global.conSync(), 0);
	}
	
	public void executeMarg(ArbDbStyleActivity act) {
		String whereField = "";
		
		if (ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Waiter) whereField = "(IsView=1) and " + " ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '"+Global.userGUID+"')) ";
		else whereField = "(IsView=1)";

		// Example: in Waiter mode with a zero showroomsDef the filter becomes (IsView=1) and
		// ((HostGUID = zero) or (HostGUID = user)) and (GUID in (select TableGUID from Pos where
		// StateBill = 0)).
		whereField = whereField + " and (GUID in (select TableGUID from Pos where StateBill = "+Integer.toString(0)+")) ";

		if (!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000"))
			whereField = whereField + " and (ShowroomGUID = '"+Setting.showroomsDef+"' or ShowroomGUID = '00000000-0000-0000-0000-000000000000')";
		
		isShowBox = true;
		
		tableName = "Tables";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = false;
		orderField = "Ord";
		// The local whereField shadows the field, so this assignment is what hands the built
		// filter to the base.
		this.whereField = whereField;
		execute(act, Global.con(), 0);
	}

	@Override
	public Class<?> openCard() {
		return CardTables.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog boxDialog, ArbDbSQL con,
			String boxWhereField) {
		// The box adapter gets a null activity, an empty whereField and -1 for toID, and shares
		// this edit's isShowCode and nameField.
		return new TablesAdapter(null, boxDialog, con, boxWhereField,
				isShowCode, "", nameField, -1);
	}

}
