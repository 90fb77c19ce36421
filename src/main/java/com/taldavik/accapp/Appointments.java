/*
 * Builds a scrolling list of day blocks for the appointments screen, filtered by the customer,
 * account or patient picker that matches the app mode. onCreate wires every picker so that any
 * text change calls reloadDay. reloadDay clears the list, queries the distinct appointment dates
 * and calls addDay for each one, then pads the list with empty days to the end of the month;
 * addDay queries that date's appointments and calls addAppointments for each row. Every row's
 * views go into the shared layoutView array at indexRow, and that index is also stored in the
 * row's tag. row_click reads the tag to highlight a row on the first tap and to open
 * CardAppointments on a second tap of the same row, while add_click opens CardAppointments for the
 * date held in a day block's tag.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//--------------------------------------------------------------------------------
public class Appointments extends ArbDbStyleActivity {
    /**
     * Picker shown only in modes other than Account, Distribution and Pocket; its GUID filters the
     * list in those modes.
     */
    private PatientsEdit	editPatients;
    /**
     * Picker shown only in Pocket mode, where its GUID filters the list.
     */
    private AccountsEdit	editAccounts;
    /**
     * Picker shown only in Account and Distribution modes, where its GUID filters the list.
     */
    private CustomersEdit	editCustomers;
    /**
     * Wired like the other pickers, but its layout is hidden in every mode and its value is never
     * read for filtering.
     */
    private EmployeesEdit	editEmployees;
    /**
     * Month picker whose getStartMonth value is the lower bound of the dates that reloadDay lists.
     */
    private CalendarEdit	editDate;

    /**
     * Filled from the appointments string resource in onCreate and shown in the title view.
     */
    private	  String		title = "";

    /**
     * Views of every row in the current list across all day blocks, indexed by the number stored
     * in each row's box tag; reloadDay replaces it with a fresh 1000-slot array on each rebuild.
     */
    private 	LayoutView[]layoutView;
    /**
     * Index of the last filled slot in layoutView; reloadDay resets it to -1 and addDay
     * pre-increments it, so the first row lands at 0 and numbering continues across day blocks.
     */
    private int				indexRow = 0;
    /**
     * Index of the highlighted row, or -1 when none; a tap on the row equal to it opens the card
     * instead of highlighting again.
     */
    private		int			oldSelect = -1;

    //--------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointments);

        try {
            title = getString(R.string.appointments);
            ((TextView)findViewById(R.id.textTitle)).setText(title);

            // Language direction and colours are applied to the whole main layout before any child
            // views are set up.
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            ((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
            ((ImageView)findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click());

            // Each picker is initialised with execute(this) before its watcher is attached, and
            // every completed edit rebuilds the whole list through reloadDay.
            editPatients  = findViewById(R.id.editPatients);
            editPatients.execute(this);
            editPatients.addTextChangedListener(new TextWatcher() {public void afterTextChanged(Editable s) {reloadDay();}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // Same wiring as the patients picker: execute, then a watcher that rebuilds the list.
            editAccounts  = findViewById(R.id.editAccounts);
            editAccounts.execute(this);
            editAccounts.addTextChangedListener(new TextWatcher() {public void afterTextChanged(Editable s) {reloadDay();}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // Same wiring for the customers picker.
            editCustomers  = findViewById(R.id.editCustomers);
            editCustomers.execute(this);
            editCustomers.addTextChangedListener(new TextWatcher() {public void afterTextChanged(Editable s) {reloadDay();}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // Same wiring for the employees picker, although its layout is hidden in every mode
            // below.
            editEmployees  = findViewById(R.id.editEmployees);
            editEmployees.execute(this);
            editEmployees.addTextChangedListener(new TextWatcher() {public void afterTextChanged(Editable s) {reloadDay();}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // Keeps visible only the picker whose GUID reloadDay reads for the current mode:
            // customers for Account and Distribution, accounts for Pocket, and patients for any
            // other mode.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);

            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);

            } else {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }

            // The date picker also rebuilds on change, so choosing another month reloads the list
            // from that month's start.
            editDate  = findViewById(R.id.editDate);
            editDate.execute(this);
            editDate.addTextChangedListener(new TextWatcher() {public void afterTextChanged(Editable s) {reloadDay();}
                                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                                                                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            // Initial build, so entries appear before the user changes any picker.
            reloadDay();
        } catch (Exception e) {
            // A failure anywhere in setup is logged under this code and the activity stays open
            // with whatever was built.
            Global.addError("462", e);
        }
    }

    //--------------------------------------------------------------------------------
    public LinearLayout addDay(String date, String PatientGUID) {
        // Inflates one day block for date, which must be at least ten characters in yyyy-MM-dd
        // form because fixed slices are cut from it, then fills the block's list with one row per
        // matching appointment and returns the block root; any exception is logged and null is
        // returned.
        try {
            View          dayView             = getLayoutInflater().inflate(R.layout.day_appointments, null);
            LinearLayout  layoutDayAppointments = dayView.findViewById(R.id.layoutDayAppointments);
            LinearLayout  layoutList            = dayView.findViewById(R.id.layoutList);
            TextView      textDate              = dayView.findViewById(R.id.textDate);
            TextView      textTime              = dayView.findViewById(R.id.textTime);
            TextView      textState             = dayView.findViewById(R.id.textState);
            TextView      textType              = dayView.findViewById(R.id.textType);
            TextView      textPatient           = dayView.findViewById(R.id.textPatient);
            TextView      textNotes             = dayView.findViewById(R.id.textNotes);
            ImageView     imageAdd              = dayView.findViewById(R.id.imageAdd);
            ArbDbCursor   con = null;

            // The add icon carries the date as its tag so that add_click can pass it to the new
            // appointment card.
            imageAdd.setTag(date);
            imageAdd.setOnClickListener(new add_click());

            Global.setSizeTextView(textDate);
            Global.setSizeTextView(textTime);
            Global.setSizeTextView(textState);
            Global.setSizeTextView(textType);
            Global.setSizeTextView(textPatient);
            Global.setSizeTextView(textNotes);

            Global.setLangTextView(textDate);
            Global.setLangTextView(textTime);
            Global.setLangTextView(textState);
            Global.setLangTextView(textType);
            Global.setLangTextView(textPatient);
            Global.setLangTextView(textNotes);

            // Column labels follow the mode: customer for Account and Distribution, account for
            // Pocket, and the type column is hidden in those modes.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                textPatient.setText(Global.getLang(R.string.customer));
                dayView.findViewById(R.id.layoutType).setVisibility(View.GONE);   
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                textPatient.setText(Global.getLang(R.string.account));
                dayView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            } 

            TextView  textDateDay = dayView.findViewById(R.id.textDateDay);
            TextView  textDay     = dayView.findViewById(R.id.textDay);
            TextView  textNum     = dayView.findViewById(R.id.textNum);
            
            // Characters 0 to 10 give the yyyy-MM-dd part for the header, and characters 8 to 10
            // give the two-digit day number.
            textDateDay.setText(date.subSequence(0, 10));
            textNum.setText(date.subSequence(8, 10));
            textDay.setText(Global.getDayName(date));

            // The type and name come from left joins wrapped in Coalesce, so a missing type or
            // person yields empty text instead of dropping the appointment; Global.getFieldName
            // supplies the display column of the joined tables.
            String  sql = " select Appointments.GUID, Appointments.Date, Appointments.StartTime, Appointments.EndTime, Appointments.State, Coalesce(TypeApp." + Global.getFieldName() + ", '') as Type ";
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " , Coalesce(Customers." + Global.getFieldName() + ", '') as Name ";
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                sql += " , Coalesce(Accounts." + Global.getFieldName() + ", '') as Name ";
            } else {
                sql += " , Coalesce(Patients.Name, '') as Name ";
            }

            sql += " , Appointments.Notes from Appointments ";
            // The joined table matches the name column chosen above, with Appointments.PatientGUID
            // used as the key in all three modes.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " Left join Customers on Customers.GUID = Appointments.PatientGUID ";
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                sql += " Left join Accounts on Accounts.GUID = Appointments.PatientGUID ";
            } else {
                sql += " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            } 
            sql += "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";   
            // Dates match as exact text, so the date argument must have the same format the table
            // stores.
            sql += "  where Appointments.Date = '" + date + "' ";

            // Unless the GUID equals the fixed all-zero value, rows are limited to that
            // PatientGUID, the same filter reloadDay used to pick the dates.
            if (!PatientGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and PatientGUID = '" + PatientGUID + "' ";
            }  

            try {
                con = Global.con().rawQuery(sql);
                con.moveToFirst();
                while (!con.isAfterLast()) {
                    String  guid = con.getGuid("GUID");
                    // date is overwritten with each row's stored date, which the row shows; the
                    // header and the add tag were already set from the incoming value.
                    date = con.getDate("Date");

                    // Start and end times are wrapped in coloured font spans that addAppointments
                    // renders through Html.fromHtml.
                    String  time1 = "<font color='#0505c7'>" + Global.getTimeShow(con.getDateTime("StartTime")) + "</font>";
                    String  time2 = "<font color='#009640'>" + Global.getTimeShow(con.getDateTime("EndTime")) + "</font>";
                    String  time  = time1 + " .. " + time2;

                    String  state  = Global.getStateAppointments(con.getInt("State"));
                    String  type   = con.getStr("Type");
                    String  name   = con.getStr("Name");
                    String  notes  = con.getStr("Notes");

                    // Pre-increment puts the row at the next free slot; the same index goes into
                    // the row's tag so row_click can find its views.
                    indexRow ++;
                    layoutView[indexRow] = addAppointments(guid, date, indexRow, time, state, type, name, notes);

                    layoutList.addView(layoutView[indexRow].linearBox);
                    con.moveToNext();
                } 
            } finally {
                if (null != con)
                    con.close();
            }

            // Returns the block root, not the inflated view, so the caller adds only that layout
            // to the day list.
            return layoutDayAppointments;
        } catch (Exception e) {
            Global.addError("516", e);
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    public LayoutView addAppointments(String guid, String date, int i, String time, String state, String type, String name, String notes) {
        // Builds one row's views from already formatted values and keeps them in a LayoutView so
        // row_click can recolour them later; i is stored as the box tag and must equal the row's
        // slot in layoutView.
        try {
            LayoutView layoutView = new LayoutView();
            layoutView.guid = guid;

            View    findView      = getLayoutInflater().inflate(R.layout.box_appointments, null);
            layoutView.linearBox  = findView.findViewById(R.id.linearBox);
            layoutView.linearBox.setTag(i);
            layoutView.linearBox.setOnClickListener(new row_click());

            layoutView.textDate     = findView.findViewById(R.id.textDate);
            layoutView.textTime     = findView.findViewById(R.id.textTime);
            layoutView.textState    = findView.findViewById(R.id.textState);
            layoutView.textType     = findView.findViewById(R.id.textType);
            layoutView.textPatient  = findView.findViewById(R.id.textPatient);
            layoutView.textNotes    = findView.findViewById(R.id.textNotes);
            layoutView.layoutAdd    = findView.findViewById(R.id.layoutAdd);

            ((ImageView)findView.findViewById(R.id.imageAdd)).setVisibility(View.GONE);

            Global.setSizeTextView(layoutView.textDate);
            Global.setSizeTextView(layoutView.textTime);
            Global.setSizeTextView(layoutView.textState);
            Global.setSizeTextView(layoutView.textType);
            Global.setSizeTextView(layoutView.textPatient);
            Global.setSizeTextView(layoutView.textNotes);

            // The type column is also hidden for rows when Global.isApplication1 returns true.
            if (Global.isApplication1())
                findView.findViewById(R.id.layoutType).setVisibility(View.GONE);

            // White backgrounds and black text form the unselected look that row_click restores
            // when another row is selected.
            layoutView.textDate.setBackgroundColor(0xFFFFFFFF);
            layoutView.textTime.setBackgroundColor(0xFFFFFFFF);
            layoutView.textState.setBackgroundColor(0xFFFFFFFF);
            layoutView.textType.setBackgroundColor(0xFFFFFFFF);
            layoutView.textPatient.setBackgroundColor(0xFFFFFFFF);
            layoutView.textNotes.setBackgroundColor(0xFFFFFFFF);
            layoutView.layoutAdd.setBackgroundColor(0xFFFFFFFF);

            layoutView.textDate.setTextColor(0xFF000000);
            layoutView.textTime.setTextColor(0xFF000000);
            layoutView.textState.setTextColor(0xFF000000);
            layoutView.textType.setTextColor(0xFF000000);
            layoutView.textPatient.setTextColor(0xFF000000);
            layoutView.textNotes.setTextColor(0xFF000000);

            layoutView.textDate.setText(date);
            // time holds HTML font markup, so it is parsed into styled text rather than shown as
            // raw tags.
            layoutView.textTime.setText(Html.fromHtml(time,null,null));
            layoutView.textState.setText(state);
            layoutView.textType.setText(type);
            layoutView.textPatient.setText(name);
            layoutView.textNotes.setText(notes);

            return layoutView;
        } catch (Exception e) {
            Global.addError("517", e);
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    public void reloadDay() {
        // Rebuilds the whole list: it resets row state, reads the filter GUID for the mode, adds a
        // day block for each distinct appointment date from the picked month's start, then pads
        // with empty days after the last listed date through the end of that date's month.
        try {
            // A fresh array, index and selection keep row_click from reaching views of rows that
            // were just removed.
            layoutView = new LayoutView[1000];
            indexRow   = -1;
            oldSelect  = -1;

            String  dateTxt    = "";
            String  customerG  = "";

            // Account and Distribution filter by the customers field, Pocket by the accounts field,
            // and every other mode filters by the patients field.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                // The mode-to-picker mapping must match the visibility rules in onCreate so that
                // the filter comes from the picker the user can see.
                customerG = editCustomers.getGUID();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                customerG = editAccounts.getGUID();
            } else {
                customerG = editPatients.getGUID();
            } 

            LinearLayout  daysList = findViewById(R.id.layoutDay);
            daysList.removeAllViews();

            String  sql = " select Date from Appointments ";
            // Dates are compared as text from the start of the picked month with no upper bound;
            // group by lists each date once, and order by makes the last date read the latest one.
            sql += "  where Date >= '" + editDate.getStartMonth() + "' ";
            if (!customerG.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and PatientGUID = '" + customerG + "' ";
            }  
            sql += " group by Date ";
            sql += " order by Date ";

            ArbDbCursor con = null;
            try {
                con = Global.con().rawQuery(sql);
                con.moveToFirst();
                while (!con.isAfterLast()) {
                    // After the loop, dateTxt holds the latest listed date, or stays empty when no
                    // rows matched, and that value drives the padding below.
                    dateTxt = con.getDate("Date");
                    // The same GUID goes to addDay so each block's rows use the same filter as the
                    // date list.
                    daysList.addView(addDay(dateTxt, customerG));
                    con.moveToNext();
                }
            } finally {
                if (null != con)
                    con.close();
            }

            int  day1 = 0;
            int  day2 = 0;
            int  numDay = 0;

            // With no listed date, the padding covers day 1 through the last day of the current
            // month.
            if (dateTxt.equals("")) {
                Calendar calendar = Calendar.getInstance();
                // Moving to the month's actual maximum and reading DATE back gives the month
                // length, for example 30 for a 30-day month or 29 for February in a leap year.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                numDay = calendar.get(Calendar.DATE);

                day1 = 1;
                day2 = numDay;
            } else {
                // Year, month and day are cut from fixed positions of the yyyy-MM-dd text.
                int  year1  = ArbConvert.StrToInt(dateTxt.substring(0, 4));
                int  month1 = ArbConvert.StrToInt(dateTxt.substring(5, 7));
                int  day    = ArbConvert.StrToInt(dateTxt.substring(8, 10));

                Calendar calendar = Calendar.getInstance();
                // Calendar months count from zero, so a text month of 05 becomes 4.
                calendar.set(year1, month1 - 1, day);
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                numDay = calendar.get(Calendar.DATE);

                // Padding starts the day after the last listed date: a last date on day 28 of a
                // 31-day month adds days 29, 30 and 31, and a last date on the final day adds
                // nothing because day1 is then greater than day2.
                day1 = day + 1;
                day2 = numDay;
            }

            // add empty days up to the end of the month
            for (int i=day1;i<=day2;i++) {
                // Single-digit days get a leading zero, so 7 becomes 07 and matches the two-digit
                // day format used in the stored dates.
                String x = Integer.toString(i);
                if (i <= 9)
                    x = "0" + x;
                Date date = new Date();
                // The day number follows the year and month of the last listed date, or of the
                // current date when nothing matched, giving for example "2024-05-07 00:00:00".
                String prefix = dateTxt.equals("") ? new SimpleDateFormat("yyyy-MM-", Locale.US).format(date) : dateTxt.substring(0, 8);
                // Each padded day goes through addDay like a listed date, so it gets its own
                // header, add icon and a query for its appointments.
                daysList.addView(addDay(prefix + x + " 00:00:00", customerG));
            }
        } catch (Exception e) {
            // Errors are logged, and the list keeps whatever blocks were added before the failure.
            Global.addError("517", e);
        }
    }

    //--------------------------------------------------------------------------------
    public class row_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                // The tag is the row's slot in layoutView, set when the row was built.
                int  i = (Integer)v.getTag();

                // A second tap on the highlighted row opens its card; the static appointments
                // reference is set first so CardAppointments can reach this screen.
                if (oldSelect == i) {
                    CardAppointments.appointments = Appointments.this;
                    Intent  intent = new Intent(Appointments.this, CardAppointments.class);
                    intent.putExtra("GUID", layoutView[i].guid);
                    startActivity(intent);
                } else {
                    // The previous selection, if any, goes back to the white unselected
                    // background.
                    if (oldSelect != -1) {
                        layoutView[oldSelect].textDate.setBackgroundColor(0xFFFFFFFF);
                        layoutView[oldSelect].textTime.setBackgroundColor(0xFFFFFFFF);
                        layoutView[oldSelect].textState.setBackgroundColor(0xFFFFFFFF);
                        layoutView[oldSelect].textType.setBackgroundColor(0xFFFFFFFF);
                        layoutView[oldSelect].textPatient.setBackgroundColor(0xFFFFFFFF);
                        layoutView[oldSelect].textNotes.setBackgroundColor(0xFFFFFFFF);
                        layoutView[oldSelect].layoutAdd.setBackgroundColor(0xFFFFFFFF);
                    }

                    // 0xFFFFFF00 is opaque yellow in ARGB and marks the selected row across all
                    // its cells.
                    layoutView[i].textDate.setBackgroundColor(0xFFFFFF00);
                    layoutView[i].textTime.setBackgroundColor(0xFFFFFF00);
                    layoutView[i].textState.setBackgroundColor(0xFFFFFF00);
                    layoutView[i].textType.setBackgroundColor(0xFFFFFF00);
                    layoutView[i].textPatient.setBackgroundColor(0xFFFFFF00);
                    layoutView[i].textNotes.setBackgroundColor(0xFFFFFF00);
                    layoutView[i].layoutAdd.setBackgroundColor(0xFFFFFF00);

                    oldSelect = i;
                }
            } catch (Exception e) {
                Global.addError("518", e);
            }
        }
    }

    //--------------------------------------------------------------------------------
    public class add_click implements View.OnClickListener {
        /**
         * Opens CardAppointments with the Date extra taken from the day block's tag instead of a
         * GUID.
         */
        public void onClick(View v) {
            try {
                CardAppointments.appointments = Appointments.this;
                String  date    = (String)v.getTag();
                Intent  intent = new Intent(Appointments.this, CardAppointments.class);
                intent.putExtra("Date", date);
                startActivity(intent);
            } catch (Exception e) {
                Global.addError("517", e);
            }
        }
    }

    //--------------------------------------------------------------------------------
    private class LayoutView {
        /**
         * Appointment GUID passed as the GUID extra when the row is opened.
         */
        String			guid;

        LinearLayout	linearBox;

        TextView		textDate;
        TextView		textTime;
        TextView    	textState;
        TextView		textType;
        TextView		textPatient;
        TextView		textNotes;

        /**
         * Recoloured together with the text cells so the whole row shows the selection.
         */
        LinearLayout    layoutAdd;
    }

    //--------------------------------------------------------------------------------
    private class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            // Rebuilds the list from the database with the current picker values.
            reloadDay();
        }
    }

    //--------------------------------------------------------------------------------
    private class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            // The menu icon closes this screen.
            finish();
        }
    }
}
//--------------------------------------------------------------------------------
