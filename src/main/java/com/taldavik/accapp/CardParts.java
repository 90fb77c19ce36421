/*
 * Card screen for the Parts table, holding a parent part GUID, a client IP string and a printer
 * GUID. startSetting sets the table and permissions and registers Materials as a related table for
 * deletion. It then starts the printer and parent pickers and wires the chart button before
 * calling the base setup. The three columns are declared in setStartFields and read, cleared and
 * bound in that same order. The chart button opens ChartParts, and refreshData starts an offline
 * sync when sync at startup is on.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardParts extends ArbDbCardGeneral{	

	public PartsEdit editParent;
	private ArbDBEditText editClientIP;
	private PrintersEdit editPrinters;
	
	/**
	 * Starts ChartParts as a new activity from this card, with no extras in the intent.
	 */
	public class chart_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CardParts.this, ChartParts.class);
			startActivity(intent);			
		}
	}

	@Override 
	public void loadCreate(){
		setContentView(R.layout.card_parts);
		startSetting();	
	}
	
	@Override
	public void setStartFields(){
		addField("ParentGUID", TTypeField.Guid);
		addField("ClientIP", TTypeField.String);
		addField("PrinterGUID", TTypeField.Guid);
	}
	
	@Override
	public void clearRow(boolean isAdd){
		super.clearRow(isAdd);
		try{
			editParent.clear();
			editClientIP.setText("");
			editPrinters.clear();
			
		}catch (Exception e){
			Global.addError("183", e);
		}
		 		
	}	
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor){
		try{
			editParent.setGUID(cursor.getGuid("ParentGUID"));
			editClientIP.setText(cursor.getStr("ClientIP"));
			editPrinters.setGUID(cursor.getGuid("PrinterGUID"));
		}catch (Exception e){
			Global.addError("184", e);
		}	
	}	
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement sqLiteDatabase, int i){
		try{
			i++;
			sqLiteDatabase.bindGuid(i, editParent.getGUID());
			i++;
			sqLiteDatabase.bindGuid(i, editClientIP.getStr());
			i++;
			sqLiteDatabase.bindGuid(i, editPrinters.getGUID());		
		}catch (Exception e){
			Global.addError("587", e);
		}
		return i;
	}

	public void startSetting(){
		try{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_parts));
			tableName = "Parts";
			isAdd = User.isAdd("card_parts");
			isModified = User.isModified("card_parts");
			isDelete = User.isDelete("card_parts");
			
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0,"Materials");
			
			editClientIP = (ArbDBEditText) findViewById(R.id.editClientIP);
		
			editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
			editPrinters.textViewID = R.id.textPrinters;
			editPrinters.execute(this);
			
			editParent = (PartsEdit) findViewById(R.id.editParent);
			editParent.execute(this);
			
			ArbDbButton buttonChart = (ArbDbButton) findViewById(R.id.buttonChartParts);
			buttonChart.setOnClickListener(new chart_clicker());
			
		} 
		catch(Exception e){
			Global.addError("189", e);
		}
		// Runs after the local setup, and outside its try, so it happens even when that setup
		// throws.
		super.startSetting();
	}
	
	@Override
	public void refreshData() {
		if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
	}

}
