/*
 * Card screen for the Groups table, where each group has a parent group GUID and three flags for
 * web, POS and waiter display. startSetting sets the table, permissions, card options, the related
 * tables for deletion and the views, then calls the base setup. clearRow, getRecordFiled and
 * addAndModifiedRowFiled move the four columns between the views and the database in the order
 * declared in setStartFields. A button writes the card's current colour onto every material of the
 * open group. refreshData starts an offline sync when sync at startup is enabled.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardGroups extends ArbDbCardGeneral {	
	
	public GroupsEdit editParent;
	private CheckBox checkIsWeb;
	private CheckBox checkIsViewPos;
	private CheckBox checkIsViewWaiters;
	
	/**
	 * Writes colorCard into the Color column of every Materials row whose GroupGUID equals
	 * currentGuid, after showing the colour value as a message. Any exception is caught and passed
	 * to Global.addError.
	 */
	private class change_clicker implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				Global.addMes(Integer.toString(colorCard));
				String st = " update Materials set " 
						  + "  Color = " + Integer.toString(colorCard)
						  + " where GroupGUID = '" + currentGuid + "' ";
				Global.con().execute(st);
			}catch (Exception e){
				Global.addError("643",e);
			}
			
		}
		
	}	
	
	@Override 
	public void loadCreate(){
		setContentView(R.layout.card_groups);
		startSetting();	
	}
	
	
	@Override
	public void setStartFields(){
		try{
		addField("ParentGUID", TTypeField.Guid);
		addField("IsWeb", TTypeField.Boolean);
		addField("IsViewPos", TTypeField.Boolean);
		
		addField("IsViewWaiters", TTypeField.Boolean);
		}catch (Exception e){
			Global.addError("540",e);
		}
	}
	
	@Override
	public void clearRow(boolean isAdd){
		super.clearRow(isAdd);
		try{
			editParent.clear();
			// A new or cleared group starts with all three display flags checked.
			checkIsWeb.setChecked(true);
			checkIsViewPos.setChecked(true);
			checkIsViewWaiters.setChecked(true);
		}catch (Exception e){
			Global.addError("183", e);
		}
		 		
	}	
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor){
		try{
			editParent.setGUID(cursor.getGuid("ParentGUID"));
			checkIsWeb.setChecked(cursor.getBool("IsWeb"));
			checkIsViewPos.setChecked(cursor.getBool("IsViewPos"));
			checkIsViewWaiters.setChecked(cursor.getBool("IsViewWaiters"));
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
			sqLiteDatabase.bindBool(i, checkIsWeb.isChecked());
			i++;
			sqLiteDatabase.bindBool(i, checkIsViewPos.isChecked());	
			i++;
			sqLiteDatabase.bindBool(i, checkIsViewWaiters.isChecked());				
		}catch (Exception e){
			Global.addError("578", e);
		}
		return i;
	}
	
	@Override
	public void startSetting(){
		try{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_groups));
			tableName = "Groups";
			isAdd = User.isAdd("card_groups");
			isModified = User.isModified("card_groups");
			isDelete = User.isDelete("card_groups");
			isImageCard = true;
			isColorCard = true;
			isOrderCard = true;
			
			// Registers two related tables with the delete logic: Materials, and Groups matched on
			// its ParentGUID column.
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0,"Materials");
			addDeleteTable(1,"Groups","ParentGUID");
			
			editParent = (GroupsEdit) findViewById(R.id.editParent);
			editParent.execute(this);

			checkIsWeb = (CheckBox) findViewById(R.id.checkIsWeb);
			checkIsViewPos = (CheckBox) findViewById(R.id.checkIsViewPos);
			checkIsViewWaiters = (CheckBox) findViewById(R.id.checkIsViewWaiters);
			findViewById(R.id.layoutChangeColor).setVisibility(View.VISIBLE);  
			Button b = (Button) findViewById(R.id.buttontChangeColor);
			b.setOnClickListener(new change_clicker());
			
			// The web flag shows only when web is enabled. The waiter flag shows only when POS
			// display is on and the restaurant part is active.
			if (!Setting.isEnableWeb()) findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
			if (!Global.isShowPos()) {
				findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
				findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
			}
			
			if (!Setting.isPartRestaurant) findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
			
		} 
		catch(Exception e){
			Global.addError("180", e);
		}
		super.startSetting();
	}
	
	@Override
	public void refreshData() {
		// Does not call the base refreshData, so with sync at startup off it does nothing.
		if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
	}	

}
