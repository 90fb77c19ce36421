/*
 * Settings screen for the attendance report. It defines the preview's fourteen columns and, on OK,
 * builds a select over permanence records for the chosen date range, optionally narrowed by
 * employee and user. It then starts PermanencePreview with the title, a date label and the SQL as
 * intent extras. startReport binds the employee picker that clickOK reads, so it has to run first.
 * The field order of the select and its sort by employee name and date-time are what
 * PermanencePreview's column indexes and entry/exit pairing rely on.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.EmployeesEdit;

public class PermanenceReport extends GeneralReport {

    private EmployeesEdit editEmployees;

    @Override
    public int getTitleID() {
        return R.string.permanence_report;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "permanence_report";
        return R.layout.permanence_report;
    }

    @Override
    public void startReport(View subView) {
        super.startReport(subView);
        editEmployees = (EmployeesEdit) subView.findViewById(R.id.editEmployees);
        editEmployees.execute(this);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The count matches the fourteen columns added below and the fourteen fields of the select
        // in clickOK; PermanencePreview addresses them by position.
        startColumn(14);
        addColumnStr(1, "Number", R.string.number).isView = false;
        addColumnStr(1.5, "Name", R.string.employee);
        addColumnGuid("Date");
        addColumnGuid("DateTime");
        addColumnTime(1.5, "TimeBegin", R.string.start_time);
        addColumnTime(1.5, "TimeEnd", R.string.end_time);
        addColumnTime(1, "Hours", R.string.working_hours);
        addColumnTime(1, "HoursDay", R.string.required);
        addColumnStr(1, "Balance", R.string.balance);
        addColumnGuid("HoursMonth");
        addColumnGuid("IsSystem24Hours");
        addColumnGuid("PermanenceGUID");
        addColumnGuid("EmployeeGUID");
        addColumnGuid("AccountGUID");
    }

    @Override
    public void clickOK(boolean isPrint) {
        super.clickOK(isPrint);
        try {
            String date = editStartDate.getDate();
            String dateEnd = editEndDate.getDateEnd();
            String employeeGuid = editEmployees.getGUID();
            String userGuid = editUsers.getGUID();
            String employeeName = "";
            if (!employeeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                employeeName = editEmployees.getName();
            }
            // The name gets the ": " prefix only when present, so the title reads as the preview
            // label followed by ": " and the name.
            if (!employeeName.equals("")) employeeName = ": " + employeeName;
            String where = " where Permanences.Date >= '" + date + "' ";
            where += " and " + "Permanences.Date <= '" + dateEnd + "' ";
            String selectSql;
            if (!employeeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and " + "EmployeeGUID = '" + employeeGuid + "' ";
            }
            // TimeBegin, TimeEnd, Hours and Balance are selected as empty placeholders that
            // PermanencePreview fills; Coalesce gives 0 for employees that the left join matches
            // to no salary system.
            selectSql = " select Permanences.Number, Employees.Name as Name, Permanences.Date, Permanences.DateTime, '' as TimeBegin, '' as TimeEnd, '' as Hours, Coalesce(SalarySystem.HoursDay , 0) as HoursDay, '' as Balance, Coalesce(SalarySystem.HoursMonth , 0) as HoursMonth, Coalesce(SalarySystem.IsSystem24Hours , 0) as IsSystem24Hours, Permanences.GUID as PermanenceGUID, EmployeeGUID, Employees.AccountGUID from Permanences " +
                            " inner join Employees on Employees.GUID = EmployeeGUID " +
                            " left join SalarySystem on SalarySystem.GUID = SalarySystemGUID ";
            if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                selectSql += where + " and " + "Permanences.UserGUID = '" + userGuid + "' ";
            } else {
                selectSql += where;
            }

            // Sorting by name and then DateTime keeps each employee's records together and in time
            // order, which the preview needs in order to pair entries with exits.
            selectSql += " order by Employees.Name, Permanences.DateTime ";

            Intent intent = new Intent(this, PermanencePreview.class);
            intent.putExtra("title", Global.getLang(R.string.permanence_preview) + employeeName);
            intent.putExtra("date", Global.getDateReport(date, dateEnd));
            intent.putExtra("sql", selectSql);
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("239", e);
        }
    }
}
