/*
 * Edit card for the Appointments table, built on the ArbDbCardGeneral base. TypeApp.modeApp
 * decides which pickers are shown and what the PatientGUID column holds: a customer in Account or
 * Distribution mode, an account in Pocket mode, and a patient otherwise. getRecordFiled and
 * addAndModifiedRowFiled branch the same way, so a row reads back into the picker it was saved
 * from. Editing the start time recomputes the end time, and saving is refused unless the end lies
 * after the start. A static Appointments reference is reloaded when the card is closed with Back.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeAppointmentsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAppointments extends ArbDbCardGeneral {

	/**
	 * Set from outside this class; when it is non-null, its day view is reloaded in onBackPressed.
	 */
	public static Appointments appointments;
	
	private TypeAppointmentsEdit editType;
	private Spinner spinnerState;
	private CalendarEdit editDate;
	private TimeEdit editStartTime;
	private TimeEdit editEndTime;
	private ArbDBEditText editPrice;
	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private PatientsEdit editPatients;
	private EmployeesEdit editEmployees;
	
	/**
	 * Date passed in the starting intent; it is consumed by the next clearRow.
	 */
	private String currentDate;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_appointments);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			// Set Title 
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang
					.getLang(R.string.card_appointments));
			tableName = "Appointments";
			
			isAdd = User.isAdd("card_appointments");
			isModified = User.isModified("card_appointments");
			isDelete = User.isDelete("card_appointments");
			
			isImageCard = false;
			isColorCard = false;
			
			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.textViewID = R.id.textAccounts;
			editAccounts.execute(this);

			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			editCustomers.execute(this);

			editPatients = (PatientsEdit) findViewById(R.id.editPatients);
			editPatients.textViewID = R.id.textPatients;
			editPatients.execute(this);

			editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
			editEmployees.textViewID = R.id.textEmployees;
			editEmployees.execute(this);

			// Account and Distribution modes hide patients, accounts, price and employees, and
			// show the type row only when Setting.isPartEMR is on and the purchase is full. Pocket
			// mode hides customers, patients, price and employees; other modes hide accounts,
			// employees and customers.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				if (Setting.isPartEMR && ArbDbSecurity.buyApp.isFull){
					findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.layoutType).setVisibility(View.GONE);
				}
				
				findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
			} else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
				
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
			}else{
				findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
				findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
			}
			
			spinnerState = (Spinner) findViewById(R.id.spinnerState);
			Global.reloadAppointments(this, spinnerState);

			editPrice = (ArbDBEditText) findViewById(R.id.editPrice);
			
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			
			editStartTime = (TimeEdit) findViewById(R.id.editStartTime);
			editStartTime.execute(this);

			editEndTime = (TimeEdit) findViewById(R.id.editEndTime);
			editEndTime.execute(this);
			
			editType = (TypeAppointmentsEdit) findViewById(R.id.editType);
			editType.execute(this);

			// Each edit of the start time text reruns setEndTime, so the end time follows the
			// start.
			editStartTime.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					setEndTime();
				}
			});
			
			if(getIntent().getExtras() != null)
				currentDate = getIntent().getExtras().getString("Date");
				
			
		} catch (Exception e) {
			Global.addError("001",e);
		}

		super.startSetting();
		startChangeCard();
	}

	@Override
	public void setStartFields() {
		addField("Date", ArbDbCardGeneral.TTypeField.DateTime);
		addField("StartTime", ArbDbCardGeneral.TTypeField.Time);
		addField("EndTime", ArbDbCardGeneral.TTypeField.Time);
		addField("State", ArbDbCardGeneral.TTypeField.Int);
		addField("TypeGUID", ArbDbCardGeneral.TTypeField.Guid);
		addField("PatientGUID", ArbDbCardGeneral.TTypeField.Guid);
		addField("Price", ArbDbCardGeneral.TTypeField.Price);
	}

	@Override
	public void clearRow(boolean b) {
		super.clearRow(b);
		
		try {
			// The intent date is used once, then set to null so later clears fall back to today's
			// date.
			if (currentDate != null){
				editDate.setDate(currentDate);
				currentDate = null;
			} else {
				editDate.dateNow();
			}
			
			editStartTime.timeNow();
			setEndTime();
			
			editAccounts.clear();
			editCustomers.clear();
			editPatients.clear();
			editEmployees.clear();
			editType.setText("");
			editPrice.setText("");
			spinnerState.setSelection(0);
		} catch (Exception e) {
			Global.addError("183",e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cur) {
		try {
			editDate.setDate(cur.getDate("Date"));
			editStartTime.setDate(cur.getDateTime("StartTime"));
			editEndTime.setDate(cur.getDateTime("EndTime"));
			
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
				editCustomers.setGUID(cur.getGuid("PatientGUID"));
			} else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
				editAccounts.setGUID(cur.getGuid("PatientGUID"));
			} else {
				editPatients.setGUID(cur.getGuid("PatientGUID"));
			}
			editType.setGUID(cur.getGuid("TypeGUID"));
			spinnerState.setSelection(cur.getInt("State"));
			editPrice.setText(cur.getStr("Price"));
		} catch (Exception e) {
			Global.addError("184",e);
		}
	
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stmt,int i) {
		try {
			stmt.bindStr(++i, editDate.getDate());
			// Start and end are stored as full date-times, each built from the card's date plus
			// its time field.
			stmt.bindDateTime(++i, editStartTime.getDateTime(editDate.getDate()));
			stmt.bindDateTime(++i, editEndTime.getDateTime(editDate.getDate()));
			stmt.bindInt(++i, Global.indexAppointments(spinnerState));
			stmt.bindGuid(++i, editType.getGUID());
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
				stmt.bindGuid(++i, editCustomers.getGUID());
			} else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
				stmt.bindGuid(++i, editAccounts.getGUID());
			} else {
				stmt.bindGuid(++i, editPatients.getGUID());
			}
			stmt.bindDouble(++i, editPrice.getDouble());
		} catch (Exception e) {
			Global.addError("576",e);
		}
		
		return i;
	}

	// End time is the start time plus the configured appointment length, capped at the end of the day
	public void setEndTime(){
		// With Setting.appointmentTime at 30, a start of 10:45 gives 75 minutes, which folds to
		// 11:15; a start of 23:50 reaches hour 24 with 20 minutes and is capped to 23:59.
		int Hour = editStartTime.getHour();
		int Min = editStartTime.getMinute()+Setting.appointmentTime;
		while (Min >= 60){
			Min = Min - 60;
			Hour += 1;
		}
		
		if (Hour > 23){
			Hour = 23;
			Min = 59;
		}
		
		editEndTime.setTime(Hour, Min);
	}
	
	/**
	 * The end must be strictly later than the start: equal times such as 09:00 to 09:00 fail, as
	 * does any end hour below the start hour. Only hours and minutes are compared.
	 */
	public boolean isCheckTime(){
		if (editStartTime.getHour() > editEndTime.getHour()) return false;
		if (editStartTime.getHour() == editEndTime.getHour() && editStartTime.getMinute() >= editEndTime.getMinute()) return false;
		return true;
	}
	
	@Override
	public boolean isCheckBeforeAddModified() {
		try {
			// On a failed check the message is shown and false stops the save; an exception here
			// is logged and the save goes ahead.
			if (isCheckTime() == false){
				Global.showMes(R.string.meg_check_time);
				return false;
			}
		} catch (Exception e) {
			Global.addError("185",e);
		}
		
		return true;
	}
	

	@Override
	public void deforeSave() {
		super.deforeSave();
		
		// Name and Latin name are both overwritten with the code, so a saved appointment carries
		// its code in both fields.
		editName.setText(editCode.getStr());
		editLatinName.setText(editCode.getStr());
	}
	
	@Override
	public void onBackPressed() {
		// The day view is reloaded after finishing, and only when the static reference has been
		// set.
		finish();
		if(appointments != null)
			appointments.reloadDay();
	}
}
