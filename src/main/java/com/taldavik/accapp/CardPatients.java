/*
 * Card screen for the Patients table, with phone, mobile, address, birthday, gender and blood
 * code. startSetting sets the table, permissions and card options, finds the views and starts the
 * birthday picker before the base setup. Gender is held by two radio buttons and stored as an
 * integer. The text fields and the birthday pass through as strings.
 */
package com.taldavik.accapp;

import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPatients extends ArbDbCardGeneral {	
	
	private ArbDBEditText editPhone;
	private ArbDBEditText editMobile;
	private ArbDBEditText editAddress;
	private ArbDBEditText editBloodCode;
	
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private CalendarEdit editBirthday;

	@Override 
	public void loadCreate(){
		setContentView(R.layout.card_patients);
		startSetting();	
	}

	@Override
	public void startSetting(){
		try{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_patients));
			tableName = "Patients";
			isAdd = User.isAdd("card_patients");
			isModified = User.isModified("card_patients");
			isDelete = User.isDelete("card_patients");
			isImageCard = true;
			isColorCard = true;
			isNullLatinName = true;
			isOrderCard = true;
			
			editPhone = (ArbDBEditText) findViewById(R.id.editPhone);
			editMobile = (ArbDBEditText) findViewById(R.id.editMobile);
			editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
			editBloodCode = (ArbDBEditText) findViewById(R.id.editBloodCode);
			
			editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
			editBirthday.execute(this);

			radioMale = (RadioButton) findViewById(R.id.radioMale);
			radioFemale = (RadioButton) findViewById(R.id.radioFemale);
			
		} 
		catch(Exception e){
			Global.addError("010", e);
		}
		// Outside the try, so the base setup still runs after a failure above.
		super.startSetting();
	}

	@Override 
	public void  clearRow(boolean isAddModi){
		super.clearRow(isAddModi);
		try{
			editPhone.setText("");
			editMobile.setText("");
			editAddress.setText("");
			editBloodCode.setText("");
			editBirthday.dateNow();
			radioMale.setChecked(true);
			radioFemale.setChecked(false);
			
		}catch (Exception e){
			Global.addError("183", e);
		}		
	}

	@Override
	public void setStartFields(){
		addField("Phone", TTypeField.String);
		addField("Mobile", TTypeField.String);
		addField("Address", TTypeField.String);
		addField("Birthday", TTypeField.String);
		addField("Gender", TTypeField.String);
		addField("BloodCode", TTypeField.String);
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor){
		try{
			editPhone.setText(cursor.getStr("Phone"));
			editMobile.setText(cursor.getStr("Mobile"));
			editAddress.setText(cursor.getStr("Address"));
			editBloodCode.setText(cursor.getStr("BloodCode"));
			editBirthday.setDate(cursor.getStr("Birthday"));
			// A stored gender of 0 checks male and 1 checks female; any other value leaves both
			// buttons unchecked.
			radioMale.setChecked((cursor.getInt("Gender")==0));
			radioFemale.setChecked((cursor.getInt("Gender")==1));
		}catch (Exception e){
			Global.addError("184", e);
		}
	}	
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement sqLiteDatabase, int i){
		try{
			i++;
			sqLiteDatabase.bindStr(i, editPhone.getStr());
			i++;
			sqLiteDatabase.bindStr(i, editMobile.getStr());
			i++;
			sqLiteDatabase.bindStr(i, editAddress.getStr());
			i++;
			sqLiteDatabase.bindStr(i, editBirthday.getDate());
			i++;	
			// Male is written as 0; anything else, including neither button checked, is written as
			// 1.
			if (radioMale.isChecked()) sqLiteDatabase.bindInt(i, 0);
			else sqLiteDatabase.bindInt(i, 1);
			i++;
			sqLiteDatabase.bindStr(i, editBloodCode.getStr());
		}catch (Exception e){
			Global.addError("581", e);
		}
		return i;
	}

}
