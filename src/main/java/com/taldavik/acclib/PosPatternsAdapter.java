/*
 * Box adapter for POS pattern rows: the constructor passes every argument to ArbDbBoxAdapter, then
 * sets imageID to the pospatterns drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPatternsAdapter extends ArbDbBoxAdapter {
	public PosPatternsAdapter(ArbDbStyleActivity activity, Dialog dBox, ArbDbSQL con,
        String sql, boolean flCode, String code, String FullName, int ImageIndex) {
		super(activity, dBox, con, sql, flCode, code, FullName, ImageIndex);
		imageID = R.drawable.pospatterns ; 
	}	
}
