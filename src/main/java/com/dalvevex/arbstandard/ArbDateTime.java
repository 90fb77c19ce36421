/*
 * Shifts dates held as text by days or months, where the first ten characters are the date and
 * anything after them is kept. The text forms go through strToDate, which parses strictly, and
 * through a Calendar in the default time zone. The remaining methods read or shift Date values
 * directly.
 */
package com.dalvevex.arbstandard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic on the app's "yyyy-MM-dd" texts; a time part after the date is kept as it is.
 */
public class ArbDateTime {

    private static SimpleDateFormat format() {
        // A new formatter is made on every call because SimpleDateFormat keeps internal state.
        // Non-lenient parsing makes an impossible day, such as 30 in February, throw instead of
        // rolling over.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        return f;
    }

    public static Date strToDate(String s) throws ParseException {
        // Only the first ten characters are parsed; a shorter text throws.
        return format().parse(s.substring(0, 10));
    }

    public static String incDay(String date, int day) {
        return add(date, Calendar.DAY_OF_MONTH, day);
    }

    public static String incMonth(String date, int month) {
        return add(date, Calendar.MONTH, month);
    }

    private static String add(String date, int field, int value) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(strToDate(date));
            // When months are added, Calendar clamps the day to the end of the target month, so
            // the 31st plus one month lands on the last day of a 30-day month.
            c.add(field, value);
            // The tail after the tenth character, such as a time part, is put back unchanged.
            return format().format(c.getTime()) + date.substring(10);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 009", e);
            // Any failure, including a short or malformed text, is logged and returns the input as
            // it was.
            return date;
        }
    }

    public static Date addDay(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /**
     * The day of the year, 1 to 366.
     */
    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }
}
