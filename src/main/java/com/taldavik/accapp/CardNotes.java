/*
 * Card screen for the Notes table, whose only extra column is Price. startSetting sets the table,
 * permissions and card options and finds the price field before the base setup. When a row loads,
 * the price is shown formatted through ArbDbFormat.price. It is emptied for a new row and bound as
 * a double on save. refreshData starts an offline sync only when sync at startup is on.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardNotes extends ArbDbCardGeneral {	
	
	public ArbDBEditText editPrice;

	@Override 
	public void loadCreate(){
		setContentView(R.layout.card_notes);
		startSetting();	
	}
	
	@Override
	public void setStartFields(){
		try{
			addField("Price", TTypeField.Price);
		}catch (Exception e){
			Global.addError("540", e);
		}		
	}
	
	@Override
	public void clearRow(boolean isAdd){
		super.clearRow(isAdd);
		try{
			editPrice.setText("");
		}catch (Exception e){
			Global.addError("183", e);
		}
		 		
	}	
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor){
		try{
			editPrice.setText( ArbDbFormat.price(cursor.getDouble("Price")));
		}catch (Exception e){
			Global.addError("184", e);
		}		
	}	
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement sqLiteDatabase, int i){
		try{
			i++;
			sqLiteDatabase.bindDouble(i, editPrice.getDouble());			
		}catch (Exception e){
			Global.addError("575", e);
		}
		return i;
	}
	
	@Override
	public void startSetting(){
		try{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_notes));
			tableName = "Notes";
			isAdd = User.isAdd("card_notes");
			isModified = User.isModified("card_notes");
			isDelete = User.isDelete("card_notes");
			isColorCard = true;
			isOrderCard = true;
			isImageCard = true;
			
			editPrice = (ArbDBEditText) findViewById(R.id.editPrice);
			
		} 
		catch(Exception e){
			Global.addError("188", e);
		}
		// Called outside the try, so the base setup runs even if finding the price field fails.
		super.startSetting();
	}

	@Override
	public void refreshData() {
		if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
	}	

}
