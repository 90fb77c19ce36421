/*
 * Gives each engine's result one reader. The SQLite constructor keeps the live cursor and passes
 * every move and read to it. The JDBC and ArbCursor constructors copy all rows as strings into
 * memory and walk them with indexRow. Every typed getter goes through getStr, so each value is
 * parsed from text, and the by-name overloads first resolve the column through getIndex.
 */
package com.dalvevex.arbsqlserver;

import android.database.Cursor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * A result set read by column name, whatever the engine: a live SQLite cursor, or rows held in
 * memory (JDBC results are read whole so that further queries may run while the caller walks
 * the rows; ArbCursor's text comes from a Web endpoint or an ArbSQLServer). Columns match
 * case-insensitively; a missing column throws IllegalArgumentException. NULL reads as "", 0, false
 * or the all-zero GUID.
 */
public class ArbDbCursor {
	/**
	 * Returned for blank GUID cells, so callers always get a well-formed GUID.
	 */
	public static final String guidZero = "00000000-0000-0000-0000-000000000000";

	/**
	 * Non-null only for the SQLite source; every method tests it to choose between the live cursor
	 * and rows.
	 */
	private Cursor cursor = null;
	private String[] columns;
	private ArrayList<String[]> rows = null;
	/**
	 * Position in rows; moveToFirst must run before reading, since getValue reads
	 * rows.get(indexRow).
	 */
	private int indexRow = 0;

	ArbDbCursor(Cursor cursor) {
		this.cursor = cursor;
		columns = cursor.getColumnNames();
	}

	ArbDbCursor(ResultSet rs) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		columns = new String[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = meta.getColumnLabel(i + 1);
		rows = new ArrayList<String[]>();
		while (rs.next()) {
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = rs.getString(i + 1);
			rows.add(row);
		}
	}

	ArbDbCursor(ArbCursor cur) {
		columns = new String[cur.getColumnCount()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = cur.getColumnName(i);
		rows = new ArrayList<String[]>();
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = cur.getString(i);
			rows.add(row);
		}
		// The rows are already copied, so the source cursor is closed at once.
		cur.close();
	}

	public void moveToFirst() {
		if (cursor != null) cursor.moveToFirst();
		else indexRow = 0;
	}

	public void moveToNext() {
		if (cursor != null) cursor.moveToNext();
		else indexRow++;
	}

	public boolean isAfterLast() {
		if (cursor != null) return cursor.isAfterLast();
		return indexRow >= rows.size();
	}

	public int getCountRow() {
		return (cursor != null) ? cursor.getCount() : rows.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int i) {
		return columns[i];
	}

	public int getColumnIndex(String name) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equalsIgnoreCase(name)) return i;
		// Returns -1 for no match; the typed getters turn that into an exception through getIndex.
		return -1;
	}

	/**
	 * The raw text of a cell, null for NULL.
	 */
	String getValue(int i) {
		return (cursor != null) ? cursor.getString(i) : rows.get(indexRow)[i];
	}

	String getValue(String name) {
		return getValue(getIndex(name));
	}

	private int getIndex(String name) {
		int i = getColumnIndex(name);
		if (i < 0) throw new IllegalArgumentException("column '" + name + "' does not exist");
		return i;
	}

	public String getStr(int i) {
		String s = getValue(i);
		return (s == null) ? "" : s;
	}

	public String getStr(String name) {
		return getStr(getIndex(name));
	}

	public String getGuid(int i) {
		String s = getStr(i).trim();
		return s.equals("") ? guidZero : s;
	}

	public String getGuid(String name) {
		return getGuid(getIndex(name));
	}

	public double getDouble(int i) {
		try {
			// Blank or non-numeric text, including NULL read as "", gives 0.
			return Double.parseDouble(getStr(i).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public double getDouble(String name) {
		return getDouble(getIndex(name));
	}

	public int getInt(int i) {
		try {
			return Integer.parseInt(getStr(i).trim());
		} catch (NumberFormatException e) {
			// Text such as "12.7" fails integer parsing and becomes (int) 12.7 = 12.
			return (int) getDouble(i);
		}
	}

	public int getInt(String name) {
		return getInt(getIndex(name));
	}

	public int getColor(String name) {
		return getInt(name);
	}

	/**
	 * True for 1 (any non-zero number) and for "true" in any case.
	 */
	public boolean getBool(int i) {
		// "yes" is neither "true" nor a number, so it reads as false.
		return getStr(i).trim().equalsIgnoreCase("true") || getDouble(i) != 0;
	}

	public boolean getBool(String name) {
		return getBool(getIndex(name));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"; fractions of seconds that some engines add are dropped.
	 */
	public String getDateTime(int i) {
		String s = getStr(i).trim();
		// Anything longer than 19 characters keeps only its first 19, the date and the whole
		// seconds.
		return (s.length() > 19) ? s.substring(0, 19) : s;
	}

	public String getDateTime(String name) {
		return getDateTime(getIndex(name));
	}

	public String getDate(int i) {
		return getDateTime(i);
	}

	public String getDate(String name) {
		return getDateTime(name);
	}

	public void close() {
		if (cursor != null) cursor.close();
		// Drops the in-memory rows as well as the live cursor.
		rows = null;
	}
}
