/*
 * Card screen for the Gallery table, where each row links to one material by GUID. loadCreate
 * inflates the layout and calls startSetting. startSetting sets the table name, permission flags
 * and card options, starts the material picker and then runs the base setup. The base card class
 * drives the rest: clearRow empties the picker, getRecordFiled loads MaterialGUID into it, and
 * addAndModifiedRowFiled binds it as the next statement parameter.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardGallery extends ArbDbCardGeneral{	
	
	public MaterialsEdit editMaterials; 

	@Override 
	public void loadCreate(){
		setContentView(R.layout.card_gallery);
		startSetting();	
	}
	
	@Override
	public void setStartFields(){
		try{
			addField("MaterialGUID", TTypeField.Guid);
		}
		catch (Exception e){
			Global.addError("540", e);
		}
	}
	
	@Override
	public void clearRow(boolean isAdd){
		super.clearRow(isAdd);
		try{
			editMaterials.clear();
		}catch (Exception e){
			Global.addError("183", e);
		}
		 		
	}	
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor){
		try{
			editMaterials.setGUID(cursor.getGuid("MaterialGUID"));
		}catch (Exception e){
			Global.addError("184", e);
		}
	}	
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement sqLiteDatabase, int i){
		try{
			i++;
			sqLiteDatabase.bindGuid(i, editMaterials.getGUID());
		}catch (Exception e){
			Global.addError("575", e);
		}
		return i;
	}
	
	@Override
	public void startSetting(){
		try{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_gallery));
			tableName = "Gallery";
			isAdd = User.isAdd("card_gallery");
			isModified = User.isModified("card_gallery");
			isDelete = User.isDelete("card_gallery");
			isColorCard = false;
			isOrderCard = true;
			isImageCard = true;
			
			editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
			editMaterials.textViewID = R.id.textMaterials;
			editMaterials.execute(this);

			
		} 
		catch(Exception e){
			Global.addError("188", e);
		}
		// Runs outside the try, so the base setup still happens if the local setup above throws.
		super.startSetting();
		
		try{
			TextView t = (TextView) findViewById(R.id.textCardImage);
			t.setText("800*400");
			
		}catch (Exception e){
			Global.addError("540",e);
		}		
	}

}
