/*
 * Card screen for the Permanences table, where each row ties an employee GUID to a date and a
 * date-time. startSetting sets the table and permissions and starts the employee, date and time
 * pickers before the base setup. Before a save, the card's code is copied into both name fields. A
 * save is refused when the employee GUID equals the literal checked in isCheckBeforeAddModified.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPermanences extends ArbDbCardGeneral{	
	
	private EmployeesEdit editEmployees;
	private CalendarEdit editDate;
	private TimeEdit editTime;

	@Override 
	public void loadCreate(){
		setContentView(R.layout.card_permanences);
		startSetting();	
	}
	
	@Override
	public void setStartFields(){
		addField("EmployeeGUID", TTypeField.Guid);
		addField("Date", TTypeField.Date);
		addField("DateTime", TTypeField.DateTime);
	}
	
	@Override
	public void clearRow(boolean isAdd){
		super.clearRow(isAdd);
		try{
			editEmployees.clear();
			
			editDate.dateNow();
			editTime.timeNow();
		}
		catch (Exception e){
			Global.addError("183", e);
		}		
	}
	
	@Override
	public void deforeSave(){
		super.deforeSave();
		editName.setText(editCode.getStr());
		editLatinName.setText(editCode.getStr());
	}
	
	@Override
	public boolean isCheckBeforeAddModified(){
		try{
			if ((editEmployees.getGUID().equals("00000000-0000-0000-0000-000000000000"))){
				Global.showMes(R.string.meg_check_employee);
				return false;
			}
		}
		catch (Exception e){
			Global.addError("185", e);
		}
		return super.isCheckBeforeAddModified();
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor){
		try{
			editEmployees.setGUID(cursor.getGuid("EmployeeGUID"));
			editDate.setDate(cursor.getDate("Date"));
			editTime.setDate(cursor.getDateTime("DateTime"));
		}catch (Exception e){
			Global.addError("184", e);
		}	
	}	
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement sqLiteDatabase, int i){
		try{
			i++;
			sqLiteDatabase.bindGuid(i, editEmployees.getGUID());
			i++;
			sqLiteDatabase.bindStr(i, editDate.getDate());
			i++;
			sqLiteDatabase.bindDateTime(i, editTime.getDateTime(editDate.getDate()));
		}catch (Exception e){
			Global.addError("587", e);
		}
		return i;
	}

	public void startSetting(){
		try{
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_permanences));
			tableName = "Permanences";
			isAdd = User.isAdd("card_permanences");
			isModified = User.isModified("card_permanences");
			isDelete = User.isDelete("card_permanences");
			
			editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
			editEmployees.execute(this);
			
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
		
			editTime = (TimeEdit) findViewById(R.id.editTime);
			editTime.execute(this);
			
		} 
		catch(Exception e){
			Global.addError("189", e);
		}
		super.startSetting();
	}

}
