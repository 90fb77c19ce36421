/*
 * Box adapter for employee rows: the constructor passes every argument unchanged to
 * ArbDbBoxAdapter, then sets imageID to the employees drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

@SuppressWarnings("deprecation")
public class EmployeesAdapter extends ArbDbBoxAdapter {
	public EmployeesAdapter(ArbDbStyleActivity activity, Dialog dBox, ArbDbSQL con,
        String sql, boolean flCode, String code, String FullName, int ImageIndex) {
		super(activity, dBox, con, sql, flCode, code, FullName, ImageIndex);
		// This assignment comes after super, so it replaces any value the base constructor set.
		imageID = R.drawable.employees ; 
	}	
}
