/*
 * Supplies the text helpers the database layer shares. newGuid makes an uppercase GUID.
 * restoreCurrectSQL escapes a value for use inside a quoted SQL literal. currectString and
 * restoreCurrect are inverses: a text encoded with the first comes back unchanged through the
 * second.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbGlobal;

import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers of the database layer. Text values travel between devices (ArbCursor's format,
 * CSV export) with currectString, which hides the separators ',' ';', tabs, line breaks and the
 * backslash behind a backslash code; restoreCurrect undoes it.
 */
public class ArbSQLGlobal extends ArbGlobal {

	public static String newGuid() {
		// The result is the 36-character UUID text in capitals; the fixed locale keeps the casing
		// the same whatever the device language.
		return UUID.randomUUID().toString().toUpperCase(Locale.US);
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	public static String restoreCurrectSQL(String s) {
		return (s == null) ? "" : s.replace("'", "''");
	}

	public static String currectString(String s) {
		if (s == null) return "";
		// The extra 8 characters leave room for a few two-character escapes before the builder has
		// to grow.
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				// A literal backslash is doubled so restoreCurrect can tell it apart from an
				// escape code. For example, "a,b" becomes "a\cb" and "a\b" becomes "a\\b".
				case '\\': b.append("\\\\"); break;
				case ',': b.append("\\c"); break;
				case ';': b.append("\\s"); break;
				case '\t': b.append("\\t"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	public static String restoreCurrect(String s) {
		// Text without a backslash holds no escapes and is returned as the same object. Null stays
		// null here, while currectString turns null into "".
		if (s == null || s.indexOf('\\') < 0) return s;
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each backslash is consumed together with the character after it. A code not listed
			// below, including a second backslash, gives that character itself, so "\\" restores
			// to a single backslash.
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				switch (c) {
					case 'c': c = ','; break;
					case 's': c = ';'; break;
					case 't': c = '\t'; break;
					case 'n': c = '\n'; break;
					case 'r': c = '\r'; break;
				}
			}
			b.append(c);
		}
		return b.toString();
	}
}
