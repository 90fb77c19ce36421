/*
 * Collects parameter values in an array and hands the SQL and that array to
 * ArbDbSQL.executeStatement, which binds them for the connection's engine. Numbers are stored as
 * Long or Double so SQLite and the client keep their type. Dates are stored as Timestamp, which
 * ArbDbSQL.text turns back into 19-character text where a string is needed.
 */
package com.dalvevex.arbsqlserver;

import java.sql.Timestamp;
import java.util.Arrays;

/**
 * A statement with '?' parameters (1-based, as in SQLite). The bound values stay until they are
 * bound again, so one statement serves many rows; each execute runs it on its connection.
 * Failures throw android.database.SQLException.
 */
public class ArbDbStatement {
	private final ArbDbSQL con;
	private final String sql;
	private Object[] params = new Object[0];

	ArbDbStatement(ArbDbSQL con, String sql) {
		this.con = con;
		this.sql = sql;
	}

	private void bind(int index, Object value) {
		// The array grows to the highest index bound, so binding 3 first leaves 1 and 2 null, and
		// they go out as NULL.
		if (index > params.length) params = Arrays.copyOf(params, index);
		params[index - 1] = value;
	}

	public void bindStr(int index, String value) {
		bind(index, value);
	}

	public void bindGuid(int index, String value) {
		// Blank or null becomes the all-zero GUID, the same value ArbDbCursor.getGuid reads back
		// for a blank cell.
		bind(index, (value == null || value.trim().equals("")) ? ArbDbCursor.guidZero : value.trim());
	}

	public void bindInt(int index, int value) {
		bind(index, Long.valueOf(value));
	}

	public void bindColor(int index, int value) {
		bind(index, Long.valueOf(value));
	}

	public void bindBool(int index, boolean value) {
		bind(index, Long.valueOf(value ? 1 : 0));
	}

	public void bindDouble(int index, double value) {
		bind(index, Double.valueOf(value));
	}

	/**
	 * Date and time text "yyyy-MM-dd HH:mm:ss"; a date alone gets midnight.
	 */
	public void bindDateTime(int index, String value) {
		String s = (value == null) ? "" : value.trim();
		// A 10-character date gets " 00:00:00" added.
		if (s.length() == 10) s += " 00:00:00";
		try {
			bind(index, Timestamp.valueOf(s));
		} catch (IllegalArgumentException e) {
			// Text that is not a valid timestamp is bound unchanged as a string.
			bind(index, s);
		}
	}

	/**
	 * Dates are stored at midnight, whatever time the text carries.
	 */
	public void bindDate(int index, String value) {
		String s = (value == null) ? "" : value.trim();
		bindDateTime(index, (s.length() > 10) ? s.substring(0, 10) : s);
	}

	public void executeInsert() {
		// Both execute methods take the same path, and neither returns a row id.
		con.executeStatement(sql, params);
	}

	public void executeUpdate() {
		con.executeStatement(sql, params);
	}
}
