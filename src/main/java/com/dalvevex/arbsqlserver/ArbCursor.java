/*
 * Parses a delimited text result into an in-memory table and walks it like a database cursor. The
 * constructor splits rows on ';' and fields on ',' and takes the first row as the column names.
 * After that, indexRow picks the current row for the typed getters, and moveToFirst, moveToNext
 * and isAfterLast drive the iteration.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbCursor {
	private String[] columnsName = null;
	private String[][] fieldsValue = null;

	private int indexRow = 0;
	private int countRow = 0;
	private int countColumn = 0;
	public static boolean isMesApp = false;

	/**
	 * Every row and field must end with its separator: "id,name,;1,x,;2,y,;" gives 2 columns and 2
	 * rows, and any text after a row's last comma is dropped. A parse error is logged and leaves
	 * the table partly filled.
	 */
	public ArbCursor(String newDataRes) {
		try {
			if (isMesApp) {
				ArbSQLGlobal.addMes("ArbCursor:Start");
				ArbSQLGlobal.addMes(newDataRes);
			}

			// Starts at -2 so that the header row becomes -1 and data rows are indexed from 0.
			int iRow = -2;
			indexRow = 0;
			countRow = getCountRow(newDataRes);
			String str = newDataRes;
			String s2 = "";
			// rows are separated by ';', the first row holds the column names
			while (str.indexOf(";") > 0) {
				int j = str.indexOf(";");
				s2 = str.substring(0, j).trim();
				str = str.substring(j + 1, str.length());
				iRow++;

				int iCol = -1;
				String s3 = "";
				if (iRow == -1) {
					countColumn = getCountCol(s2);

					if (isMesApp)
						ArbSQLGlobal.addMes("row: " + Integer.toString(countRow)
								+ "_col: " + Integer.toString(countColumn));

					columnsName = new String[countColumn];
					fieldsValue = new String[countRow][countColumn];

					while (s2.indexOf(",") > 0) {
						iCol++;
						j = s2.indexOf(",");
						s3 = s2.substring(0, j).trim();
						columnsName[iCol] = s3;
						s2 = s2.substring(j + 1, s2.length());
					}
				} else {
					if (isMesApp)
						ArbSQLGlobal.addMes("0:" + s2);

					// Unlike the header loop, this keeps empty fields, because a comma at index 0
					// still counts; each value passes through restoreCurrect.
					while ((j = s2.indexOf(",")) >= 0) {
						iCol++;
						String s = s2.substring(0, j).trim();
						s=ArbSQLGlobal.restoreCurrect(s);
						fieldsValue[iRow][iCol] = s;
						s2 = s2.substring(j + 1, s2.length());
						if (isMesApp)
							ArbSQLGlobal.addMes("1:" + s2);
					}
				}
			}
			if (isMesApp)
				ArbSQLGlobal.addMes("ArbCursor:End");
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbCursor", e);
		}
	}

	/**
	 * Returns the number of ';' separators minus one, which leaves out the header; counting stops
	 * at a ';' with nothing before it.
	 */
	private int getCountRow(String str) {
		String s = str;
		int j = -1;
		while (s.indexOf(";") > 0) {
			j++;
			s = s.substring(s.indexOf(";") + 1, s.length());
		}
		return j;
	}

	private int getCountCol(String str) {
		String s = str;
		int j = 0;
		while (s.indexOf(",") > 0) {
			s = s.substring(s.indexOf(",") + 1, s.length());
			j++;
		}
		return j;
	}

	public void moveToFirst() {
		indexRow = 0;
	}

	public boolean isAfterLast() {
		return (indexRow >= countRow);
	}

	public void moveToNext() {
		indexRow++;
	}

	public String getString(int iCol) {
		return fieldsValue[indexRow][iCol];
	}

	public int getInt(int iCol) throws Exception {
		int x = ArbConvert.StrToInt(fieldsValue[indexRow][iCol],0);
		return x;
	}

	public double getDouble(int iCol) throws Exception {
		double x = ArbConvert.StrToDouble(fieldsValue[indexRow][iCol],0.0);
		return x;
	}

	/**
	 * Matches names case-insensitively and returns -1 when no column matches.
	 */
	public int getColumnIndex(String s) {
		int n = -1;
		for (int i = 0; i < columnsName.length; i++) {
			String s2 = columnsName[i];
			if (s.toLowerCase().equals(s2.toLowerCase())) {
				n = i;
				break;
			}
		}
		return n;
	}

	public int getCount() {
		return countRow;
	}

	public int getColumnCount() {
		return countColumn;
	}

	public String getColumnName(int i) {
		return columnsName[i];
	}

	public void close() {
		columnsName = null;
		fieldsValue = null;
	}
}
