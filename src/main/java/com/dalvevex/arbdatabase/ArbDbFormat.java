/*
 * Turns numbers into display strings for prices and quantities, and trims date-time strings. The
 * price and qty overloads all lead into priceFormat. It first passes the value through
 * currentNumber, then either formats it to a fixed number of decimals or truncates the
 * Double.toString text, and finally strips trailing zeros and blanks out zero when asked. The
 * decimal counts, the system-format flag and the print rounding step are shared static fields on
 * ArbDbSetting, so the output follows whatever those settings hold at call time. priceNone and
 * qtyNone have no decimal limit, and the date helpers cut fixed-width text by position.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formatting routines
 */
public class ArbDbFormat {

    public static String price(String val) {
        return price(ArbConvert.StrToFloat(val));
    }

    public static String price(String val, double num) {
        return price(ArbConvert.StrToFloat(val), num);
    }

    public static String qty(String val) {
        return qty(ArbConvert.StrToFloat(val));
    }

    public static String qty(double val) {
        return qty(val, false);
    }

    /**
     * A divisor of 0 is treated as 1, so the value is shown undivided: price(10, 4) formats 2.5
     * and price(10, 0) formats 10.
     */
    public static String price(double val, double num) {
        if (num == 0) {
            num = 1;
        }

        val = val / num;
        return price(val);
    }

    public static String price(double value) {
        return price(value, false);
    }

    /**
     * roundPrint selects the mode. 0 leaves the value as it is, 1 rounds to the nearest whole
     * number, and any other value is used as a step for roundSetting, so with a step of 5 a total
     * of 12 prints as 10.
     */
    public static String pricePrint(double value) {
        if (ArbDbSetting.roundPrint == 0) {
            return price(value);
        } else if (ArbDbSetting.roundPrint == 1) {
            return price(Math.round(value));
        } else {
            return price(roundSetting(value));
        }
    }

    // Rounds to the nearest multiple of the print rounding step
    public static double roundSetting(double num) {
        double roundPrint;
        try {
            roundPrint = ArbDbSetting.roundPrint;
        } catch (Exception e) {
            return num;
        }

        // The remainder decides the direction. With a step of 5, 12 leaves 2, which is under 2.5,
        // so it drops to 10; 13 leaves 3 and rises to 15. A remainder of exactly half the step
        // rounds up.
        double rest = num % roundPrint;
        if (rest == 0) {
            return num;
        }
        if (rest < roundPrint / 2) {
            return num - rest;
        }
        return num - rest + roundPrint;
    }

    // Nudges values ending in a run of 9s upwards to cancel floating-point error
    public static double currentNumber(double num) {

        // Works on the Double.toString text and only touches numbers that have a decimal point and
        // a run of 999. When the last fraction digit is 9, one unit in that last place is added,
        // so 1.999 gains 0.001. When only the second-to-last digit is 9, one unit in that position
        // is added. Any failure leaves the number unchanged.
        try {
            String pnumStr = Double.toString(num);

            int checkPoint = pnumStr.indexOf(".");

            if (checkPoint > 0 && pnumStr.indexOf("999") > 0) {

                pnumStr = pnumStr.substring(checkPoint + 1, pnumStr.length());

                if (pnumStr.substring(pnumStr.length() - 1, pnumStr.length()).equals("9")
                        && pnumStr.indexOf("999") >= 0) {

                    String addStr = "0.";
                    int num2 = 1;

                    while (num2 < pnumStr.length()) {
                        num2 = num2 + 1;
                        addStr = addStr + "0";
                    }

                    addStr = addStr + "1";

                    num = num + Double.parseDouble(addStr);
                } else if (pnumStr.substring(pnumStr.length() - 2, pnumStr.length() - 1)
                        .equals("9") && pnumStr.indexOf("999") >= 0) {
                    String addStr = "0.";
                    int num2 = 2;
                    while (num2 < pnumStr.length()) {
                        num2 = num2 + 1;
                        addStr = addStr + "0";
                    }
                    addStr = addStr + "1";
                    num = num + Double.parseDouble(addStr);
                }
            }

        } catch (Exception e) {
        }

        return num;

    }

    public static String price(double num, boolean showZero) {

        // A negative decimal count is clamped to 0 and written back into the shared setting, so
        // later callers also see the corrected value.
        if (ArbDbSetting.decimalNumberPrice < 0) ArbDbSetting.decimalNumberPrice = 0;

        return priceFormat(num, showZero, ArbDbSetting.decimalNumberPrice);

    }

    public static String qty(double num, boolean showZero) {
        // Same clamp as in price, applied to the quantity decimal count.
        if (ArbDbSetting.decimalNumberQty < 0) ArbDbSetting.decimalNumberQty = 0;

        return priceFormat(num, showZero, ArbDbSetting.decimalNumberQty);
    }

    private static String priceFormat(double num, boolean showZero, int decimal) {

        String pnumStr;
        double pnum;

        // The 9s nudge runs before any digits are cut, so a value such as 1.999 is pushed up
        // before truncation could drop it to 1.99.
        pnum = currentNumber(num);

        try {
            if (ArbDbSetting.isFormatNumSystem) {
                // Locale.US makes the separator a point, which every later step searches for. This
                // path rounds: 3.14159 with 2 decimals gives 3.14.
                pnumStr = String.format(Locale.US, "%." + Integer.toString(decimal) + "f", pnum);
            } else {
                pnumStr = Double.toString(pnum);

                // Double.toString switches to exponent form for very large or very small
                // magnitudes, such as 1.0E7. NumberFormat rewrites it as plain digits without
                // grouping separators.
                if (pnumStr.indexOf("E") > 0) {
                    NumberFormat f = NumberFormat.getInstance();
                    f.setGroupingUsed(false);
                    pnumStr = f.format(pnum);
                }

                // Truncate to the requested number of decimals
                if (pnumStr.indexOf(".") > 0) {
                    int num2 = pnumStr.indexOf(".");
                    if (num2 > 0) {
                        // This path truncates instead of rounding. For 3.14159 with 2 decimals the
                        // point sits at index 1, which is before 7 - 3 = 4, so the text is cut to
                        // 3.14.
                        if (num2 < pnumStr.length() - (decimal + 1)) {
                            // With 0 decimals the cut keeps the point itself, so 7.5 becomes "7.",
                            // and the trailing-point check further down removes it.
                            pnumStr = pnumStr.substring(0, num2 + decimal + 1);
                        }

                    }

                }
            }

            // reduce 1 decimal
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".0") == pnumStr.length() - 2) {
                // The test requires .0 to be the last two characters, so 10.0 becomes 10 while
                // 10.05 is left alone.
                pnumStr = pnumStr.replace(".0", "");
            }

            // Truncation or formatting to 2 or 3 decimals can leave values such as 4.00 or 4.000.
            // This check and the next drop those all-zero fractions whole.
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".00") == pnumStr.length() - 3) {
                pnumStr = pnumStr.replace(".00", "");
            }

            // 0.000
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".000") == pnumStr.length() - 4) {
                pnumStr = pnumStr.replace(".000", "");
            }

            // strip trailing zeros after the decimal point
            if (pnumStr.indexOf(".") > 0) {

                boolean checkTool = true;
                int checkPoint = pnumStr.indexOf(".");
                int rs = pnumStr.length() - 1;

                // Walks back from the end and stops at the first non-zero digit, so 1.2500 becomes
                // 1.25; a point left at the end is removed as well.
                while (rs > checkPoint) {

                    if (checkTool) {
                        if (pnumStr.substring(rs, rs + 1).equals("0")) {
                            pnumStr = pnumStr.substring(0, rs);
                        } else {
                            // Once a non-zero digit is seen, checkTool stays false, so zeros
                            // further left, as in 1.05, are kept.
                            checkTool = false;
                        }
                    }

                    rs = rs - 1;
                }

                if (pnumStr.endsWith(".")) {
                    pnumStr = pnumStr.substring(0, pnumStr.length() - 1);
                }

            }
            // -0
            if (pnumStr.equals("-0")) {
                // A small negative value such as -0.001 with 2 decimals formats as -0.00, is
                // reduced to -0 above, and loses its sign here.
                pnumStr = "0";
            }


            // don't show 0.0
            if (pnumStr.equals("0") && !showZero) {
                // With showZero false, a zero result becomes an empty string, so callers show a
                // blank instead of 0.
                pnumStr = "";
            }

        } catch (Exception e) {
            // Any exception yields the text 0, whatever showZero says.
            pnumStr = "0";
        }


        return pnumStr;
    }

    /**
     * Formats with no decimal limit. The Double.toString text only loses a trailing .0, .00 or
     * .000, the sign of -0 and, unless showZero is set, a bare zero. Unlike priceFormat it does
     * not rewrite exponent form, so 1.0E7 comes back as it is.
     */
    public static String priceNone(double num, boolean showZero) {

        String pnumStr;
        double pnum;

        pnum = currentNumber(num);

        try {
            pnumStr = Double.toString(pnum);


            // reduce 1 decimal
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".0") == pnumStr.length() - 2) {
                pnumStr = pnumStr.replace(".0", "");
            }

            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".00") == pnumStr.length() - 3) {
                pnumStr = pnumStr.replace(".00", "");
            }

            // 0.000
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".000") == pnumStr.length() - 4) {
                pnumStr = pnumStr.replace(".000", "");
            }

            // -0
            if (pnumStr.equals("-0")) {
                pnumStr = "0";
            }


            // don't show 0.0
            if (pnumStr.equals("0") && !showZero) {
                pnumStr = "";
            }

        } catch (Exception e) {
            pnumStr = "0";
        }


        return pnumStr;
    }

    public static String priceNone(double num) {
        return priceNone(num, true);
    }

    /**
     * Runs the same steps as priceNone, for quantities.
     */
    public static String qtyNone(double num, boolean showZero) {

        String pnumStr;
        double pnum;

        pnum = currentNumber(num);

        try {
            pnumStr = Double.toString(pnum);


            // reduce 1 decimal
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".0") == pnumStr.length() - 2) {
                pnumStr = pnumStr.replace(".0", "");
            }

            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".00") == pnumStr.length() - 3) {
                pnumStr = pnumStr.replace(".00", "");
            }

            // 0.000
            if (pnumStr.indexOf(".") > 0 && pnumStr.indexOf(".000") == pnumStr.length() - 4) {
                pnumStr = pnumStr.replace(".000", "");
            }

            // -0
            if (pnumStr.equals("-0")) {
                pnumStr = "0";
            }


            // don't show 0.0
            if (pnumStr.equals("0") && !showZero) {
                pnumStr = "";
            }

        } catch (Exception e) {
            pnumStr = "0";
        }


        return pnumStr;
    }

    public static String qtyNone(double num) {
        return qtyNone(num, true);
    }

			/* Date/Time */

    // Convert 2014-01-01 00:00:00 -> 2014-01-01

    public static String date(String dstr) {
        try {

            // Null input makes trim throw, and the catch then returns the null unchanged. Text of
            // 10 or fewer characters passes through untouched.
            if (dstr.trim().equals("")) {
                return "";
            }

            if (dstr.length() > 10) {
                dstr = dstr.substring(0, 10);
            }

            return dstr;
        } catch (Exception er) {
            return dstr;
        }
    }

    // Convert 2014-01-01 12:30:00 -> 2014-01-01 00:00:00
    public static String correctDate(String dstr) {
        try {

            if (dstr.trim().equals("")) {
                return "";
            }

            // Only text longer than 10 characters has its time replaced, so a bare date such as
            // 2014-01-01 is returned without 00:00:00.
            if (dstr.length() > 10) {
                dstr = dstr.substring(0, 10) + " 00:00:00";
            }

            return dstr;
        } catch (Exception er) {
            return dstr;
        }
    }

    // Convert 2014-01-01 00:00:00 -> 00:00
    public static String time(String dstr) {
        try {

            if (dstr.trim().equals("")) {
                return "";
            }

            // Text of 16 or fewer characters is returned whole, so 2014-01-01 12:30 stays a full
            // date-time. The cut takes characters 11 to 15, which fits a yyyy-MM-dd HH:mm:ss
            // layout.
            if (dstr.length() > 16) {
                dstr = dstr.substring(11, 16);
            }

            return dstr;
        } catch (Exception er) {
            return dstr;
        }
    }

    // Convert 2014-01-01 00:00:00 -> 2014-01-01 00:00
    public static String datetime(String dstr) {
        try {

            if (dstr.trim().equals("")) {
                return "";
            }

            if (dstr.length() > 16) {
                dstr = dstr.substring(0, 16);
            }

            return dstr;
        } catch (Exception er) {
            return dstr;
        }
    }

}
