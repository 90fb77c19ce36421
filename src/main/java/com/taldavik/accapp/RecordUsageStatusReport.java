/*
 * Builds the record usage status report. The screen collects a date range, a user and an operation
 * state, and clickOK turns them into one SQL query over UserStatus. That query is handed to
 * RecordUsageStatusPreview as an Intent extra, together with a title and a date caption.
 * startReport must run before clickOK, since it binds the spinnerOperation field that clickOK
 * reads. reloadColumn declares the result columns by the same aliases the query produces.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.OperationSpinner;

public class RecordUsageStatusReport extends GeneralReport {
    @Override
    public int getTitleID() {
        return R.string.record_usage_status;
    }

    @Override
    public int getLayoutID() {
        // Assigns the inherited optionSaveGUID as a side effect of asking for the layout, so the
        // value is in place whenever the layout ID has been read.
        optionSaveGUID = "record_usage_status";
        return R.layout.record_usage_status_report;
    }

    //===============================================================================

    private OperationSpinner spinnerOperation;
    @Override
    public void startReport(View view) {
        // The base setup runs first. Then the spinner is looked up in the view and filled by
        // execute, and the field is kept for clickOK.
        super.startReport(view);

        spinnerOperation = (OperationSpinner) view.findViewById(R.id.spinnerOperation);
        spinnerOperation.execute(this);
    }

    //===============================================================================

    @Override
    public void setEndHistory() {
        super.setEndHistory();
    }

    public void reloadColumn() {
        super.reloadColumn();

        startColumn(15);
        //--------------------------------------------------
        addColumnStr(1, "Number", R.string.number);
        addColumnStr(1, "TableID", R.string.operation);
        addColumnDate(1, "Date", R.string.acc_date);
        addColumnTime(1, "Time", R.string.time);
        addColumnStr(1, "StateName", R.string.state_bill);
        addColumnStr(2, "Notes", R.string.notes);
        addColumnStr(1, "UserName", R.string.user);

        // The GUID columns get no title; they name further fields of each result row. These
        // include PosGUID and BillGUID, which the query fills with a default when no Pos or Bills
        // row matches.
        addColumnGuid("CardGUID");
        addColumnGuid("UserGUID");
        addColumnGuid("GUID");
        addColumnGuid("State");
        addColumnGuid("PosName");
        addColumnGuid("BillName");
        addColumnGuid("PosGUID");
        addColumnGuid("BillGUID");
    }

    //===============================================================================

    public void clickOK(boolean IsEnglish) {
        super.clickOK(IsEnglish);

        try {
            String fields = Global.getFieldName();
            // With IsEnglish the Latin name column is read instead, for the user and for both
            // pattern tables alike.
            if (IsEnglish) fields = Global.getFieldLatinName();

            // The spinner's first entry maps to -1, which drops the state filter. Later entries
            // map to state codes from 0; e.g. index 3 gives State = 2, which the CASE below labels
            // with the delete string.
            int indexState = spinnerOperation.getIndex() - 1;
            String strDateStart = editStartDate.getDate();
            String strDateEnd = editEndDate.getDateEnd();
            String strUserGuid = editUsers.getGUID();

            String sql = " select ";
            sql += " UserStatus.Number, UserStatus.Notes as Notes, UserStatus.State, UserStatus.TableID, UserStatus.CardGUID, UserStatus.UserGUID, UserStatus.ModifiedDate as Date, UserStatus.ModifiedDate, UserStatus.ModifiedDate as Time, UserStatus.GUID ";
            sql += " , Case State ";
            // State codes 0, 1 and 2 become localized labels placed into the SQL as literals; any
            // other code yields an empty StateName.
            sql += "     When " + Integer.toString(0) + " then '" + Global.getLang(R.string.add) + "'";
            sql += "     When " + Integer.toString(1) + " then '" + Global.getLang(R.string.modified) + "'";
            sql += "     When " + Integer.toString(2) + " then '" + Global.getLang(R.string.delete) + "'";
            sql += "     else '' ";
            sql += "   end as StateName ";
            sql += " , Users." + fields + " as UserName ";
            // CardGUID is tried against both Pos and Bills. Where a table has no match, its
            // pattern name falls back to an empty string and its GUID to the all-zero GUID, so
            // these columns are never null.
            sql += " , Coalesce(PosPatterns." + fields + ", '') as PosName ";
            sql += " , Coalesce(BillsPatterns." + fields + ", '') as BillName ";

            sql += " , Coalesce(Pos.Guid, '00000000-0000-0000-0000-000000000000') as PosGUID ";
            sql += " , Coalesce(Bills.Guid, '00000000-0000-0000-0000-000000000000') as BillGUID ";
            //----------------------------------------------------------------------------------
            sql += " from UserStatus ";
            // The inner join keeps only entries whose UserGUID is found in Users.
            sql += " inner join Users on Users.Guid = UserStatus.UserGUID ";
            sql += " left join Pos on Pos.Guid = UserStatus.CardGUID ";
            sql += " left join Bills on Bills.Guid = UserStatus.CardGUID ";
            sql += " left join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
            sql += " left join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
            // Both bounds are inclusive and are compared against the strings the two date editors
            // return.
            sql += " where UserStatus.ModifiedDate >= '" + strDateStart + "'";
            sql += " and UserStatus.ModifiedDate <= '" + strDateEnd + "'";

            // The user filter is added only when the picker's GUID differs from the all-zero GUID.
            if (!strUserGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and UserStatus.UserGUID = '" + strUserGuid + "'";
            }
            if (indexState != -1) {
                sql += " and UserStatus.State = " + Integer.toString(indexState);
            }
            // Rows are grouped by table, then by number, and each group is listed in time order.
            sql += " order by UserStatus.TableID, UserStatus.Number, UserStatus.ModifiedDate ";

            //----------------------------------------------------------------------------------
            Intent intent = new Intent(this, RecordUsageStatusPreview.class);
            intent.putExtra("title", Global.getLang(R.string.record_usage_status));
            intent.putExtra("date", Global.getDateReport(strDateStart, strDateEnd));
            // The preview activity receives the finished SQL text, not the result rows.
            intent.putExtra("sql", sql);
            startActivity(intent);
            //----------------------------------------------------------------------------------

        } catch (Exception ex) {
            // Any failure is logged under code 296 and no preview is opened.
            Global.addError("296", ex);
        }
    }

    public void clickCancel(View view) {
        finish();
    }
}
