/*
 * Shows the bonds of one bond pattern. onCreate reads the pattern GUID from the "PatternsGUID"
 * extra and loads that pattern's name, debit/credit flags and default account from BondsPatterns.
 * It then points the inherited list at the "Bonds" table for that pattern. Each time a record
 * loads, getStateSource looks up the linked EntryBonds row and shows its number on the origin
 * button, and clickOrigin opens that entry.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bonds extends BondsGeneral {

	/**
	 * Set by getStateSource when the loaded bond joins to an EntryBonds row. clickOrigin does
	 * nothing while it is still the all-zero GUID.
	 */
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			// The layout must be set before any findViewById call below. A failure anywhere in
			// this try, such as a missing extra, is logged as "211".
			if (this.getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) 
			    setContentView(R.layout.bonds_landscape);
			else setContentView(R.layout.bonds_portrait);
			
			bondGUID = this.getIntent().getExtras().getString("PatternsGUID");
			
            ArbDbCursor cursor = null;
            try
            {
                    // Only the first matching row is read. If the pattern is not found, bondName,
                    // isDebit, isCredit and accountDef keep whatever values they already held.
                    String sql = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID from BondsPatterns "
                                    + " where GUID = '" + bondGUID + "' ";
                    sql += " order by Ord ";

                    cursor = Global.conSync().rawQuery(sql);

                    cursor.moveToFirst();
                    
                    if (!cursor.isAfterLast()) 
                    {
                    	bondName = cursor.getStr("Name");
                        
                        isDebit = cursor.getBool("IsFieldDebit");
                        isCredit = cursor.getBool("IsFieldCredit");
                        
                        accountDef = cursor.getGuid("DefAccGUID");
                    }
            }
            finally
            {
                  if (cursor != null) cursor.close();
            }
            

			titleText = bondName;

			// startSetting builds whereField from bondGUID, so bondGUID has to be assigned before
			// this call.
			startSetting();
            startChangeCard();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception ex) {
			Global.addError("211",ex);
		}
	}

	@Override
	public void startSetting() {
		tableName = "Bonds";
		// Limits the records to bonds that belong to the current pattern.
		whereField = "BondsPatternsGUID = '" + bondGUID + "'";
		isEntryBonds = false;
		super.startSetting();
	}

	@Override
	public void clearRow() {
		super.clearRow();
		// A cleared row has no source entry, so the origin button is hidden.
		findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		// Runs after the base load so the origin button matches the record just loaded.
		getStateSource(guid);
	}
	
	private void getStateSource(String guid)
	{
		
		// The all-zero GUID skips the query and only hides the origin layout.
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
		{
			runOnUiThread(new Runnable() { public void run() {

				try
				{
					findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
				}
				 catch (Exception ex) {
					Global.addError("568",ex);
				 }

		    } });
			return;
		}
		
		ArbDbCursor cursor = null;

		try 
		{
			// The inner join returns a row only when the bond's EntryGUID matches an existing
			// EntryBonds row. Its Number becomes the button label.
			String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds "
			            + " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID "			
					     + " where Bonds.GUID = '" + guid + "' ";
			
			cursor = Global.con().rawQuery(sql);
			cursor.moveToFirst();
			
			if (!cursor.isAfterLast()) 
			{
				
				entryGUID = cursor.getGuid("EntryGUID");
				
				// Declared final so the Runnable below can capture it.
				final String num = cursor.getStr("Number");
				
				runOnUiThread(new Runnable() { public void run() {

					try
					{
						findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
						butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + num);
					}
					 catch (Exception ex) {
						Global.addError("568",ex);
					 }

			    } });
				
				// The cursor is closed and set to null before the early return, so the catch block
				// never closes it a second time.
				if (cursor != null) cursor.close();
				cursor = null;
				
				return;
				
			}
			
			// No linked entry was found, so the origin layout is hidden.
			if (cursor != null) cursor.close();
			cursor = null;
			
			runOnUiThread(new Runnable() { public void run() {

				try
				{
					findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
				}
				 catch (Exception ex) {
					Global.addError("568",ex);
				 }

		    } });
			
		} catch (Exception ex) {
			if (cursor != null) cursor.close();
			cursor = null;
			Global.addError("568",ex);
		}
	}
	
	
	@Override
	public void clickOrigin(View view)
	{
		try
		{
			
			if (entryGUID.equals("00000000-0000-0000-0000-000000000000")) return;
			
			Intent intent = new Intent(this, EntryBonds.class);
			intent.putExtra("GUID", entryGUID);
			intent.putExtra("type", 0);
			startActivity(intent);
			
		}
		catch (Exception ex) {
			Global.addError("529",ex);
		}
	}	
	
}
