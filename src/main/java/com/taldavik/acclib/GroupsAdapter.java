/*
 * Box adapter for group rows: the constructor passes all arguments to ArbDbBoxAdapter, then sets
 * imageID to the group drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GroupsAdapter extends ArbDbBoxAdapter {
	public GroupsAdapter(ArbDbStyleActivity activity, Dialog dBox, ArbDbSQL con,
        String sql, boolean flCode, String code, String FullName, int ImageIndex) {
		super(activity, dBox, con, sql, flCode, code, FullName, ImageIndex);
		imageID = R.drawable.group; 
	}	
	/**
	 * Returns true unconditionally, which overrides the base class answer.
	 */
	@Override
	public boolean isLoadImage() { return true ; }	
}
