/*
 * Activity whose exportCustomers and reloadList methods have empty bodies, so calling them does
 * nothing.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ImportWebActivity extends ArbDbStyleActivity
{
	public void exportCustomers()
	{
	}

	public void reloadList(String string)
	{
	}
}
