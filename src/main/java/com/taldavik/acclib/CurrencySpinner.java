/*
 * Lists visible currencies in Number order from Global.conSync() and hands them to the inherited
 * execute as three parallel arrays: GUID, localized name and formatted rate. While filling them it
 * records which row is flagged IsDef. setDefault selects that row, so it is only meaningful after
 * execute has run.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class CurrencySpinner extends ArbDbSpinner {
	public int defaultIndex = 0;

	public CurrencySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurrencySpinner(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity act) {
		try {
			String sql = "";
			sql = sql + " select GUID, " + Global.getFieldName() + " as Name, CurrencyVal, IsDef ";
			sql = sql + " from Currency ";
			sql = sql + " where IsView = 1 ";
			sql = sql + " order by Number ";
			ArbDbCursor cur = null;
			try {
				cur = Global.conSync().rawQuery(sql);
				// The arrays are sized from the cursor's row count, and i walks from 0 as rows are
				// read, so every read row has a slot.
				int countRow = cur.getCountRow();
				String[] GUID = new String[countRow];
				String[] Name = new String[countRow];
				String[] CurrencyVal = new String[countRow];

				cur.moveToFirst();
				int i = -1;
				while (!cur.isAfterLast()) {
					i = i + 1;
					GUID[i] = cur.getGuid("GUID");
					Name[i] = cur.getStr("Name");
					CurrencyVal[i] = ArbDbFormat.price(cur.getDouble("CurrencyVal"));
					// If several currencies are flagged IsDef the last one wins; if none is
					// flagged, defaultIndex keeps its starting 0, the first currency.
					if (cur.getBool("IsDef")) defaultIndex = i;
					cur.moveToNext();
				}
				execute(act, GUID, Name, CurrencyVal);
			} finally {
				if (cur != null) cur.close();
			}
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}

	public void setDefault() {
		try {
			setSelection(defaultIndex);
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}
}
