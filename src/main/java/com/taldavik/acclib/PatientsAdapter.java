/*
 * Box adapter for patient rows: the constructor passes every argument to ArbDbBoxAdapter, then
 * sets imageID to the patients drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PatientsAdapter extends ArbDbBoxAdapter {
	public PatientsAdapter(ArbDbStyleActivity activity, Dialog dBox, ArbDbSQL con,
        String sql, boolean flCode, String code, String FullName, int ImageIndex) {
		super(activity, dBox, con, sql, flCode, code, FullName, ImageIndex);
		imageID = R.drawable.patients ; 
	}	
}
