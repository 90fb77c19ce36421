/*
 * Parses texts into int, double, float and boolean. Every method has a default, either given by
 * the caller or 0 and false, so null or unparsable input never throws.
 */
package com.dalvevex.arbstandard;

/**
 * Text to value conversions. A text that does not parse gives the default (0 or false) instead
 * of an exception.
 */
public class ArbConvert {

    public static String GetStr(String s) {
        // Null becomes an empty text, so callers can concatenate or compare without a null check.
        return (s == null) ? "" : s;
    }

    public static int StrToInt(String s) {
        return StrToInt(s, 0);
    }

    /**
     * A whole number written as a decimal, such as "12.0" as some databases return it, gives
     * that number; a text that is not a whole number, such as "12.5", gives def.
     */
    public static int StrToInt(String s, int def) {
        if (s == null) return def;
        // Trimming lets padded input such as " 12 " parse.
        s = s.trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s);
                // "12.0" gives 12 and "1e3" gives 1000, while "12.5" differs from its rounded
                // value and gives def.
                return d == Math.rint(d) ? (int) d : def;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static double StrToDouble(String s) {
        return StrToDouble(s, 0.0);
    }

    public static double StrToDouble(String s, double def) {
        if (s == null) return def;
        try {
            // Surrounding spaces are removed before parsing, as in StrToInt.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float StrToFloat(String s) {
        // The double is narrowed to float, and 0 is the default.
        return (float) StrToDouble(s, 0.0);
    }

    public static boolean StrToBool(String s) {
        return StrToBool(s, false);
    }

    /**
     * "true" and any non-zero number give true, "false" and 0 give false, anything else the
     * default.
     */
    public static boolean StrToBool(String s, boolean def) {
        if (s == null) return def;
        s = s.trim();
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        try {
            // "2" and "-1" give true, "0.0" gives false, and "yes" fails to parse and gives def.
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
