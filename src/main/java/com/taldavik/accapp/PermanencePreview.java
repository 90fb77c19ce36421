/*
 * Turns the flat attendance records loaded by the base preview into a grouped report: one summary
 * row per employee, then one row per date, pairing consecutive records as entry and exit times.
 * endReloadAdapter runs after the base class has filled adapter.Row. It builds the grouped rows in
 * resultRows along with per-row text and background colors, then replaces adapter.Row and resizes
 * the adapter. The column ID fields index the fourteen fields of the select built by
 * PermanenceReport, and the pairing depends on records arriving sorted by employee and then
 * date-time.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

public class PermanencePreview extends ReportPreview {

    /**
     * Column positions in adapter.Row, in the same order as the fields of the PermanenceReport
     * select, where column 0 is the record number.
     */
    private final int employeeID = 1;
    private final int dateID = 2;
    private final int timeID = 3;
    private final int startTimeID = 4;
    private final int endTimeID = 5;
    private final int hoursID = 6;
    private final int hoursDayID = 7;
    private final int balanceID = 8;
    private final int hoursMonthID = 9;
    private final int system24HoursID = 10;
    private final int permanenceGuidID = 11;
    private final int employeeGuidID = 12;
    private final int accountGuidID = 13;
    /**
     * Output grid built by endReloadAdapter, indexed [column][row] like adapter.Row.
     */
    private String[][] resultRows;


    /**
     * Reads the first two characters as hours and characters 3-4 as minutes, so "08:30" gives
     * 8*60+30 = 510; a string shorter than five characters throws inside the try and yields 0.
     */
    public int timeToInt(String time) {
        int result = 0;
        try {
            result = (ArbConvert.StrToInt(time.substring(0, 2)) * 60) + ArbConvert.StrToInt(time.substring(3, 5));
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The cast truncates toward zero before formatting, so 90.7 becomes 90 and prints "01:30".
     */
    public String intToTime(double vl, boolean isDay) {
        return intToTime((long) vl, isDay);
    }
    
    /**
     * Formats a minute count as HH:MM, zero-padding hours and minutes below 10; hours are not
     * capped, so without isDay 1530 gives "25:30". With isDay, whole days are split off first and
     * shown as their hour total in brackets, so 1530 gives "(24) 01:30". Callers negate negative
     * balances before the call and add the "-" themselves.
     */
    public String intToTime(long vl, boolean isDay) {
        String result = "";
        int h = 0, d = 0;
        try {
            if (isDay) {
                while (vl >= 1440) {
                    vl -= 1440;
                    d++;
                }
                if (d > 0) {
                    result = Integer.toString(d * 24);
                    result = "(" + result + ") ";
                }
            }
            while (vl >= 60) {
                vl -= 60;
                h++;
            }
            int m = (int) vl;
            if (h < 10) result += "0";
            result += Integer.toString(h);
            result += ":";
            if (m < 10) result += "0";
            return result + Integer.toString(m);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * super must run first because it loads the raw query rows that this method regroups; any
     * exception aborts the regrouping and is logged under code 319.
     */
    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            // Row is indexed [column][row], so the result keeps the input's column count and twice
            // its row capacity, because each input record adds at most two result rows, one per
            // employee and one per date, and those only on change.
            resultRows = new String[adapter.Row.length][adapter.Row[1].length * 2];
            int[] newColor = new int[adapter.Row[1].length * 2];
            int[] newBackground = new int[adapter.Row[1].length * 2];

            // Every cell starts as "" because later steps test for "" to choose between starting a
            // field and appending with "/", and to tell header rows from date rows.
            for (int i = 0; i < resultRows[1].length; i++) {
                for (int k = 0; k < resultRows.length; k++) {
                    resultRows[k][i] = "";
                    newColor[i] = 0xffffffff;
                    newBackground[i] = 0xfff4f4f4;
                }
            }

            // index is the last output row written and mainIndex the current employee's header
            // row; countMinutes sums the current date row, startMinutes the employee's total;
            // openTime is true when the next record is an entry.
            int index = -1, mainIndex = 0, countMinutes = 0, startMinutes = 0;
            boolean openTime = true, is24Hour = true;
            String preDate = "", preEmployee = "", preTime = "";

            // records of an employee alternate between entry and exit times
            for (int i = 0; i < adapter.Row[0].length; i++) {
                // Dates are normalized first so the comparisons with preDate and the incDay result
                // use one format.
                adapter.Row[dateID][i] = ArbDbFormat.date(adapter.Row[dateID][i]);
                boolean error = false;
                // A new employee opens a header row and resets date tracking, so that employee's
                // first record always counts as an entry, and an unmatched last entry of the
                // previous employee keeps no end time.
                if (!adapter.Row[employeeID][i].equals(preEmployee)) {
                    index++;
                    resultRows[employeeID][index] = adapter.Row[employeeID][i];
                    resultRows[hoursMonthID][index] = adapter.Row[hoursMonthID][i];
                    resultRows[accountGuidID][index] = adapter.Row[accountGuidID][i];
                    resultRows[employeeGuidID][index] = adapter.Row[employeeGuidID][i];
                    is24Hour = ArbConvert.StrToInt(adapter.Row[system24HoursID][i]) == 1;
                    newColor[index] = 0xfffeffff;
                    newBackground[index] = 0xff5edf7d;
                    preEmployee = adapter.Row[employeeID][i];
                    preDate = "";
                    mainIndex = index;
                    openTime = true;
                    startMinutes = 0;
                }
                // An exit on another date than its entry passes only for a 24-hour system, only on
                // the next day and only with a span of at most 1000 minutes: entry 22:00 (1320)
                // and exit 06:00 next day give 360 + 1440 - 1320 = 480, which passes.
                if (!openTime && !adapter.Row[dateID][i].equals(preDate)) {
                    if (is24Hour) {
                        error = true;
                        if (is24Hour) {
                            error = !ArbDateTime.incDay(preDate, 1).equals(adapter.Row[dateID][i]);
                            if (!error) {
                                int pT = timeToInt(ArbDbFormat.time(preTime));
                                int nT = (timeToInt(ArbDbFormat.time(adapter.Row[timeID][i])) + 1440);
                                error = (nT - pT) > 1000;
                            }
                        }
                    } else {
                        error = true;
                    }
                    // A rejected exit writes the error text into the current date row, gives it
                    // the error color and forces openTime back to true, so the same record is then
                    // handled as a new entry on its own date.
                    if (error) {
                        if (resultRows[endTimeID][index].equals("")) {
                            resultRows[endTimeID][index] = Global.getLang(R.string.acc_error);
                        } else {
                            resultRows[endTimeID][index] += "/" + Global.getLang(R.string.acc_error);
                        }
                        newColor[index] = 0xffe30613;
                        openTime = true;
                    }
                }
                // An entry opens a date row only when the date changes, so several entry/exit
                // pairs on one date share a row and their times are joined with "/".
                if (openTime) {
                    if (!adapter.Row[dateID][i].equals(preDate)) {
                        index++;
                        resultRows[dateID][index] = adapter.Row[dateID][i];
                        resultRows[hoursDayID][index] = adapter.Row[hoursDayID][i];
                        resultRows[permanenceGuidID][index] = adapter.Row[permanenceGuidID][i];
                        preDate = adapter.Row[dateID][i];
                        countMinutes = 0;
                    }
                    preTime = adapter.Row[timeID][i];
                    if (resultRows[startTimeID][index].equals("")) {
                        resultRows[startTimeID][index] = ArbDbFormat.time(adapter.Row[timeID][i]);
                    } else {
                        resultRows[startTimeID][index] += "/" + ArbDbFormat.time(adapter.Row[timeID][i]);
                    }
                } else {
                    // An exit adds the minutes since the stored entry to both the date row and the
                    // header row, kept as raw minutes until the second pass; an exit on the next
                    // date adds 1440 and gets a "T" prefix, so 23:00 to 01:00 counts 1500 - 1380 =
                    // 120.
                    int startTime = timeToInt(ArbDbFormat.time(preTime));
                    int endTime = timeToInt(ArbDbFormat.time(adapter.Row[timeID][i]));
                    boolean next = !adapter.Row[dateID][i].equals(preDate);
                    if (next) {
                        endTime = (timeToInt(ArbDbFormat.time(adapter.Row[timeID][i])) + 1440);
                    }
                    int diff = endTime - startTime;
                    countMinutes += diff;
                    startMinutes += diff;
                    resultRows[hoursID][index] = (Integer.toString(countMinutes));
                    resultRows[hoursID][mainIndex] = (Integer.toString(startMinutes));
                    String timeStr = ArbDbFormat.time(adapter.Row[timeID][i]);
                    if (next) timeStr = "T" + timeStr;
                    if (resultRows[endTimeID][index].equals("")) {
                        resultRows[endTimeID][index] = timeStr;
                    } else {
                        resultRows[endTimeID][index] += "/" + timeStr;
                    }
                }
                // Toggling makes records alternate entry, exit, entry; after the error path set
                // openTime to true, the toggle leaves it false, so an exit is expected next.
                openTime = !openTime;
            }
            // Only index + 1 rows were filled; with no input records index stays -1 and the report
            // has no rows.
            adapter.Row = new String[resultRows.length][index + 1];
            // Sizes rowCount, color, background and sourcePreview to the output rows.
            adapter.setRowCount(adapter.Row[1].length);
            for (int i = 0; i < adapter.Row[1].length; i++) {
                adapter.color[i] = newColor[i];
                adapter.background[i] = newBackground[i];
                for (int j = 0; j < adapter.Row.length; j++) {
                    // A non-empty name marks a header row, since date rows never receive a name in
                    // resultRows.
                    if (!resultRows[employeeID][i].equals("")) {
                        // The hours, balance and required columns are all written when j reaches
                        // hoursID, which is why balanceID and hoursDayID are skipped in the copy
                        // branch: copying them would overwrite these values with "".
                        if (hoursID == j) {
                            // Monthly balance is total minutes minus HoursMonth hours: 9600
                            // minutes against 176 hours gives 9600 - 10560 = -960, shown as
                            // "-16:00"; the required column shows the monthly hours.
                            double oldBalance = (ArbConvert.StrToDouble(resultRows[hoursID][i])) - ((ArbConvert.StrToDouble(resultRows[hoursMonthID][i])) * 60d);
                            if (oldBalance < 0) adapter.Row[balanceID][i] = "-" + intToTime(oldBalance * -1, false);
                            else adapter.Row[balanceID][i] = intToTime(oldBalance, false);

                            adapter.Row[hoursDayID][i] = resultRows[hoursMonthID][i];
                            adapter.Row[hoursID][i] = intToTime((ArbConvert.StrToDouble(resultRows[hoursID][i])), false);
                            adapter.sourcePreview[i].accountGUID = resultRows[accountGuidID][i];
                            adapter.sourcePreview[i].employeeGUID = resultRows[employeeGuidID][i];
                        } else if (balanceID != j && hoursDayID != j) {
                            adapter.Row[j][i] = resultRows[j][i];
                        }
                    } else {
                        if (hoursID == j) {
                            // Date rows compare their minutes with the daily requirement and
                            // format with isDay, so 540 minutes against 8 hours gives a balance of
                            // 60, shown as "01:00", and the row gets the positive-balance shade.
                            double balance = (ArbConvert.StrToDouble(resultRows[hoursID][i])) - ((ArbConvert.StrToDouble(resultRows[hoursDayID][i])) * 60d);
                            if (balance < 0) adapter.Row[balanceID][i] = "-" + intToTime(balance * -1, true);
                            else adapter.Row[balanceID][i] = intToTime(balance, true);
                            adapter.Row[hoursID][i] = intToTime((ArbConvert.StrToInt(resultRows[hoursID][i])), true);
                            if (balance == 0) {
                                adapter.background[i] = 0xfffffffe;
                            } else if (balance > 0) {
                                adapter.background[i] = 0xffeeeeee;
                            } else {
                                adapter.background[i] = 0xffe5e5e5;
                            }
                            // The date is copied into the name column here; this works because
                            // dateID is lower than hoursID, so adapter.Row[dateID] was already
                            // filled earlier in this j loop.
                            adapter.Row[employeeID][i] = adapter.Row[dateID][i];
                        } else if (balanceID != j && employeeID != j) {
                            adapter.Row[j][i] = resultRows[j][i];
                        }
                        // Each date row carries the GUID of the record that opened it.
                        adapter.sourcePreview[i].permanenceGUID = resultRows[permanenceGuidID][i];
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("319", e);
        }
    }
}
