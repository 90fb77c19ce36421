/*
 * Collects a date range, a patient and a user from four picker widgets and turns them into an SQL
 * query over Reviews, which it hands to ReportPreview with a title and a date caption. startReport
 * must run first, because clickOK reads the pickers it stores, and reloadColumn declares the seven
 * preview columns whose names match the aliases the query selects.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.UsersEdit;

public class ReviewsReport extends GeneralReport {
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;
	private PatientsEdit editPatients;
	private UsersEdit editUsers;

	public ReviewsReport() {
	}
	
	public int getTitleID() {
		return R.string.reviews_report;
	}
	
	public int getLayoutID() {
		// optionSaveGUID is assigned here as a side effect, each time the layout ID is requested.
		optionSaveGUID = "revisions_report";
		return R.layout.reviews_report;
	}
	
	public void startReport(View view) {
		super.startReport(view);
		try {
			editStartDate = (CalendarEdit) view.findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();

			editEndDate = (CalendarEdit) view.findViewById(R.id.editEndDate);
			editEndDate.execute(this);

			editPatients = (PatientsEdit) view.findViewById(R.id.editPatients);
			editPatients.execute(this);

			editUsers = (UsersEdit) view.findViewById(R.id.editUsers);
			editUsers.execute(this);
		} catch (Exception ex) {
			// If any lookup or cast fails, the error is logged under code 155 and the pickers
			// after the failing one stay unassigned.
			Global.addError("155", ex);
		}
	}
	
	public void reloadColumn() {
		super.reloadColumn();
		// The count passed equals the seven columns added below, and PatientName gets double
		// width.
		startColumn(7);
		addColumnStr(2, "PatientName", R.string.patient);
		addColumnDate(1, "Date", R.string.acc_date);
		addColumnStr(1, "Price", R.string.price);
		addColumnStr(1, "Malady", R.string.malady);
		addColumnStr(1, "Treatment", R.string.treatment);
		addColumnStr(1, "Drug", R.string.drug);
		addColumnStr(1, "UserName", R.string.user);
	}
	
	public void clickOK(boolean isAllLatin) {
		super.clickOK(isAllLatin);
		try {
			String fieldName = Global.getFieldName();
			if (isAllLatin) fieldName = Global.getFieldLatinName(); 
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String patientGUID = editPatients.getGUID();
			String userGUID = editUsers.getGUID();

			// Users are left-joined and coalesced to an empty string, so reviews without a
			// matching user still appear; a missing patient leaves PatientName null.
			String sql = " select Patients." + fieldName + " as PatientName, Reviews.Date, Reviews.Price, Reviews.Malady, Reviews.Treatment, Reviews.Drug  , Coalesce(Users." + fieldName + ", '') as UserName "; 
			sql += " from Reviews ";
			sql += " left join Patients on Patients.Guid = Reviews.PatientGUID ";
			sql += " left join Users on Users.Guid = Reviews.UserGUID ";

			String where = "";
			where += " where Reviews.Date >= '" + startDate + "' ";
			where += " and Reviews.Date <= '" + endDate + "'";
			// The date bounds always apply and include both ends; each picker filter is added only
			// when its GUID differs from the all-zero GUID string.
			if (!patientGUID.equals("00000000-0000-0000-0000-000000000000")) 
				where += " and Reviews.PatientGUID = '" + patientGUID + "' ";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) 
				where += " and Reviews.UserGUID = '" + userGUID + "' ";

			sql += where;
			sql += " order by Reviews.Date ";

			Intent ii = new Intent(this, ReportPreview.class);
			ii.putExtra("title", Global.getLang(R.string.reviews_preview));
			ii.putExtra("date", Global.getDateReport(startDate, endDate));
			ii.putExtra("sql", sql);
			startActivity(ii);
		} catch (Exception ex) {
			Global.addError("307", ex);
		}

	}

	public void clickCancel(View view) {
		finish();
	}
}
