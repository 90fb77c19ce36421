/*
 * Box adapter for customer lookups; it passes each constructor argument unchanged to
 * ArbDbBoxAdapter and then sets the inherited row image to the customers drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class CustomersAdapter extends ArbDbBoxAdapter {
	public CustomersAdapter(ArbDbStyleActivity act, Dialog mDialog, ArbDbSQL con, String idField, boolean isCode,
			String tablePrefix, String nameField, int docState) {
		super(act, mDialog, con, idField, isCode, tablePrefix, nameField, docState);
		imageID = R.drawable.customers;
	}
}
