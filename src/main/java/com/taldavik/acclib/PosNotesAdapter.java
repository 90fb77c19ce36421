/*
 * Box adapter that reuses the bills drawable as imageID, reports Global.conSync() as its
 * connection and returns true from isLoadImage.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

@SuppressWarnings("deprecation")
public class PosNotesAdapter extends ArbDbBoxAdapter {
	/**
	 * Overrides the base connection getter and returns Global.conSync() each time it is called.
	 */
	public ArbDbSQL getConnection() { return Global.conSync() ; }
	
	public PosNotesAdapter(ArbDbStyleActivity activity, Dialog dBox, ArbDbSQL con,
        String sql, boolean flCode, String code, String FullName, int ImageIndex) {
		super(activity, dBox, con, sql, flCode, code, FullName, ImageIndex);
		imageID = R.drawable.bills ; 
	}	
	/**
	 * Returns true unconditionally, which overrides the base class answer.
	 */
	@Override
	public boolean isLoadImage() { return true ; }	

}
