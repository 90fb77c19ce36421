/*
 * Keeps a date in a text field as "yyyy-MM-dd" text, with a separate hour and minute held only in
 * fields, and turns it into database-style date and date-time strings. Every date change goes
 * through updateDisplay, which stores the parts, formats the text and copies it into dateNow. Text
 * the user typed is read back and normalized by getChangeDate, which falls back to dateNow when
 * the text cannot be parsed. execute must run first: it stores the activity the date picker dialog
 * opens on and fills in the current date and time.
 */
package com.dalvevex.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.util.Calendar;

public class ArbDbCalendarEdit extends ArbEditBut {
    private boolean isExecute = false;

    private ArbDbStyleActivity act;
    /**
     * holdMonth is zero-based like Calendar.MONTH and DatePickerDialog; only the displayed text
     * adds 1.
     */
    private int holdYear = 2015, holdMonth = 1, holdDay = 1;
    /**
     * Last good date text, used as the fallback whenever the field's text cannot be parsed.
     */
    public String dateNow = "";

    private int holdHour = 1, holdMinute = 1;

    public ArbDbCalendarEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArbDbCalendarEdit(Context context, AttributeSet set) {
        super(context, set);
    }

    public ArbDbCalendarEdit(Context context) {
        super(context);
    }

    /**
     * Must run before the button is clicked, since showDialog opens the picker on this activity.
     */
    public void execute(ArbDbStyleActivity act) {
        this.act = act;
        isExecute = true;
        dateNow();
    }

    /**
     * Pads month and day to two digits, e.g. (2024, 0, 5) becomes "2024-01-05".
     */
    private void updateDisplay(int year, int month, int day) {
        try {
            holdYear = year;
            holdMonth = month;
            holdDay = day;
            //---แสดงข้อมูลวันปีปัจจุบัน
            String dateToday = Integer.toString(year);
            if (Integer.toString(month + 1).length() == 1)
                dateToday += "-0" + Integer.toString(month + 1);
            else
                dateToday += "-" + Integer.toString(month + 1);

            if (Integer.toString(day).length() == 1)
                dateToday += "-0" + Integer.toString(day);
            else
                dateToday += "-" + Integer.toString(day);

            dateNow = dateToday;
            setText(dateToday);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0112", ex);
        }
    }

    private void showDialog() {
        try {
            //---กำหนดให้มี listener เกิดขึ้นเมื่อเลือกปีปฏิทิน---
            new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    holdYear = year;
                    holdMonth = monthOfYear;
                    holdDay = dayOfMonth;
                    updateDisplay(holdYear, holdMonth, holdDay);
                }
            }, holdYear, holdMonth, holdDay).show();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0113", ex);
        }
    }

    /*
     * แสดงวันที่ตั้งต้น ปีที่ตั้งค่าไว้
     */
    public void startYear() {
        updateDisplay(holdYear, 0, 1);
    }

    public void startYearReport() {
        // The setting is used only when it has exactly four digits; otherwise January 1 of the
        // held year is shown.
        if (Integer.toString(ArbDbSetting.beginYear).length() == 4)
            updateDisplay(ArbDbSetting.beginYear, 0, 1);
        else
            updateDisplay(holdYear, 0, 1);
    }

    /*
     * แสดงวันที่ตั้งต้น ของเดือนที่กำหนด
     */
    public void startMonth(int month) {
        Calendar calendar = Calendar.getInstance();

        updateDisplay(calendar.get(Calendar.YEAR), month, 1);
    }

    public void startMonth() {
        Calendar c = Calendar.getInstance();

        updateDisplay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
    }

    public void dateNow() {
        try {
            Calendar c = Calendar.getInstance();
            int midYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            // These locals hide the hour and minute fields, but passing them to updateDisplayTime
            // still stores them in the fields.
            int holdHour = c.get(Calendar.HOUR_OF_DAY);
            int holdMinute = c.get(Calendar.MINUTE);

            updateDisplay(midYear, mMonth, mDay);
            updateDisplayTime(holdHour, holdMinute);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0105", ex);
        }
    }

    /**
     * Goes through the "yyyy-MM-dd 00:00:00" string; setDate then drops the time part after the
     * space.
     */
    public void incDay(int day) {
        String newDate = getDate();
        newDate = ArbDateTime.incDay(newDate, day);
        setDate(newDate);
    }

    public void incMonth(int month) {
        String newDate = getDate();
        newDate = ArbDateTime.incMonth(newDate, month);
        setDate(newDate);
    }

    public String getDateNotTime() {
        dateNow = getChangeDate();

        return dateNow;
    }

    /**
     * Start-of-day bound for the shown date; getDateEnd gives the matching end-of-day bound.
     */
    public String getDate() {
        String dateSave = getChangeDate();
        dateNow = dateSave;
        dateSave += " 00:00:00";

        return dateSave;
    }

    public String getDateEnd() {
        String dateSave = getChangeDate();
        dateNow = dateSave;
        dateSave += " 23:59:59";

        return dateSave;
    }

    public String getDateTime() {
        try {
            String dateSave = getChangeDate();
            dateNow = dateSave;
            dateSave += " " + getChangeTime();

            return dateSave;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0106", ex);
            return dateNow;
        }
    }

    public String getStartMonth() {
        try {
            String dateSave = getChangeDate();
            dateNow = dateSave;
            // Keeps "yyyy-MM-" and makes the first of that month, e.g. "2024-03-17" becomes
            // "2024-03-01 00:00:00".
            dateSave = dateSave.substring(0, 8);
            dateSave += "01 00:00:00";

            return dateSave;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0115", ex);
            return dateNow;
        }
    }

    public void setDateTime(String stringData) {
        try {
            stringData = stringData.trim();
            //-----ถ้าเป็น วันที่และเวลา----
            int countString = stringData.indexOf(" ");
            // A space at index 10 means a full "yyyy-MM-dd" date comes before it, then a time.
            if (countString == 10) {
                //-----วันที่-----
                String mDate = stringData.substring(0, countString).trim();
                countString++;
                //-----เวลา-----
                String mTime = stringData.substring(countString, stringData.length()).trim();

                setDate(mDate);
                setTime(mTime);
                //------เฉพาะวันที่-----
            } else {
                setDate(stringData);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0115", ex);
            dateNow();
        }
    }

    /**
     * Needs the first '-' at index 4 (a four-digit year), otherwise the current date is shown.
     * E.g. "2024-03-07 10:15" splits into year "2024", month "03" and day "07" and becomes
     * updateDisplay(2024, 2, 7).
     */
    public void setDate(String stringData) {
        try {
            //---ดึงเอาเฉพาะส่วนของวันที่, เดือน, ปี----
            int countString = stringData.indexOf("-");
            //---ปีไม่ถูกต้อง---
            if (countString != 4) {
                dateNow();
                return;
            }

            String nowYear = stringData.substring(0, countString);
            String nowMonth = stringData.substring(countString + 1, stringData.length());


            countString = nowMonth.indexOf("-");
            //---เอาเฉพาะเดือนอย่างเดียว
            String nowDay = nowMonth.substring(countString + 1, nowMonth.length());
            nowMonth = nowMonth.substring(0, countString);

            //---ถ้าด้านหลัง เป็นเวลา ให้เอาเฉพาะวัน
            countString = nowDay.indexOf(" ");
            if (countString > 0) {
                nowDay = nowDay.substring(0, countString);
            }

            // The month fallback is given in one-based form (holdMonth + 1), so subtracting 1
            // gives a zero-based month in both cases.
            updateDisplay(ArbConvert.StrToInt(nowYear, holdYear),
                    ArbConvert.StrToInt(nowMonth, holdMonth + 1) - 1,
                    ArbConvert.StrToInt(nowDay, holdDay));
        } catch (Exception ex) {
            ArbDbGlobal.addError("0115", ex);
            dateNow();
        }
    }

    /**
     * Re-reads and normalizes the field's text without changing the field. A day outside 1..31
     * becomes 1, a month outside 1..12 becomes 1, and a year below 2000 becomes 2000; the day is
     * not checked against the month's length. E.g. "1999-13-5" gives "2000-01-05". A missing
     * second '-' makes substring throw, and the catch returns dateNow.
     */
    private String getChangeDate() {
        String Data = dateNow;
        try {
            Data = getText().toString().trim();
            //---ดึงเอาเฉพาะส่วนของวันที่, เดือน, ปี----
            //---ความยากจะอยู่ที่ปีพ.ศ.ถ้าปี พ.ศ. คือ 2+ ดังนั้น จะเป็น 4 หลักแน่ๆ
            int countString = Data.indexOf("-");
            //---ปีไม่ถูกต้อง---
            if (countString != 4) {
                return dateNow;
            }
            String newYear = Data.substring(0, countString);
            int mYear = ArbConvert.StrToInt(newYear);
            Data = Data.substring(countString + 1, Data.length());
            //---หาตำแหน่ง - ได้ค่าเดือน
            countString = Data.indexOf("-");
            int mMonth = ArbConvert.StrToInt(Data.substring(0, countString));
            Data = Data.substring(countString + 1, Data.length());
            //---หาวัน
            countString = Data.indexOf(" ");
            int mDay;
            if (countString > 0) {
                mDay = ArbConvert.StrToInt(Data.substring(0, countString));
                Data = Data.substring(countString + 1 - 1, Data.length());
            } else {
                mDay = ArbConvert.StrToInt(Data);
            }
            if (mDay > 31 || mDay < 1) mDay = 1;
            Data = Integer.toString(mDay);
            if (mDay <= 9)
                Data = "0" + Data;
            Data = "-" + Data;
            //---ดึงเดือน
            if (mMonth > 12 || mMonth < 1) mMonth = 1;
            Data = Integer.toString(mMonth) + Data;
            if (mMonth <= 9)
                Data = "0" + Data;
            Data = "-" + Data;
            //---ดึงปี
            if (mYear < 2000) mYear = 2000;
            Data = Integer.toString(mYear) + Data;
            return Data;
        } catch (Exception e) {
            ArbDbGlobal.addError("0116", e);
            return dateNow;
        }
    }

    /**
     * Needs "HH:" with the colon at index 2, otherwise the current time is used. E.g. "09:30:15"
     * splits into hour "09" and minute "30:15", which is cut to "30".
     */
    public void setTime(String time) {
        try {
            int countString = time.indexOf(":");
            if (countString != 2) {
                timeNow();
                return;
            }

            String nowHour = time.substring(0, countString);
            String nowMinute = time.substring(countString + 1, time.length());

            countString = nowMinute.indexOf(":");
            if (countString == 2) {
                nowMinute = nowMinute.substring(0, countString);
            }

            updateDisplayTime(ArbConvert.StrToInt(nowHour, holdHour), ArbConvert.StrToInt(nowMinute, holdMinute));
        } catch (Exception e) {
            timeNow();
        }
    }

    /**
     * Only the fields change; no time is shown in the text.
     */
    private void updateDisplayTime(int hour, int minute) {
        holdHour = hour;
        holdMinute = minute;

    }

    public void timeNow() {
        Calendar c = Calendar.getInstance();
        int n_hour = c.get(Calendar.HOUR_OF_DAY);
        int n_minute = c.get(Calendar.MINUTE);
        updateDisplayTime(n_hour, n_minute);
    }

    /**
     * Pads hour and minute and adds zero seconds, e.g. hour 9 and minute 5 give "09:05:00".
     */
    private String getChangeTime() {
        try {
            String stringData = Integer.toString(holdMinute);
            if (holdMinute <= 9)
                stringData = "0" + stringData;
            stringData = Integer.toString(holdHour) + ":" + stringData;

            if (holdHour <= 9)
                stringData = "0" + stringData;
            stringData = stringData + ":00";

            return stringData;
        } catch (Exception ex) {
            return "00:00:00";
        }
    }

    @Override
    public void reloadImage() {
        // Sets the default icon and label only when none has been set yet.
        if (bmpButton == null)
            bmpButton = getResources().getDrawable(R.drawable.arb_db_calendar);
        if (wordButton.equals(""))
            wordButton = getResources().getString(R.string.acc_date);
    }

    @Override
    public void clickButton() {
        showDialog();
        // Resets the text color after the dialog is opened.
        setTextColor(Color.BLACK);
    }

    @Override
    public void clickFocus(boolean focus) {
        // On losing focus, typed text is replaced with its normalized form, or with the last good
        // date if it cannot be parsed.
        if (!focus) {
            dateNow = getChangeDate();
            setText(dateNow);
        }
    }
}
