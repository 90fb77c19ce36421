/*
 * Feeds a ListView with permanence records dated from a given start date, each joined to its
 * employee's name and ordered by DateTime. The constructor runs the query once into the row array
 * and installs the click listener. A first tap on a row selects and highlights it through refresh,
 * and a tap on the already selected row opens CardPermanences with that record's GUID. getView
 * fills four text fields through recycled holders and colours each row by selection and parity.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PermanenceAdapter extends BaseAdapter {
	/**
	 * Holds one loaded record, already formatted as display strings.
	 */
	public static class TListRow {
		public String num = "";
		public String guid = "";
		public String name = "";
		public String date = "";
		public String time = "";
	}

	public TListRow[] row;
	private int rowColor = 0;
	/**
	 * Index of the highlighted row, or -1 for none; editRow does nothing at -1.
	 */
	private int selectRow = -1;
	private int selectColor = -1;
	private EmployeePermanence act;
	private int rowCount = 0;

	public PermanenceAdapter(EmployeePermanence act, ListView listMaster, String dateStart) {
		super();

		this.act = act;
		try {
			String sql = " select Permanences.Number, Permanences.GUID, Permanences.Date, Permanences.DateTime, Employees." + Global.getFieldName()
					+ " as Name ";
			sql += " from Permanences ";
			sql += " inner join Employees on Employees.GUID = EmployeeGUID ";
			sql += " where Permanences.Date >= '" + dateStart + "' ";
			sql += " order by Permanences.DateTime ";

			rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);

			ArbDbCursor rsMaster = null;
			try {
				rsMaster = Global.con().rawQuery(sql);
				rowCount = rsMaster.getCountRow();
				int cnt = -1;
				// The array is sized from the cursor's row count before iteration; cnt starts at
				// -1, so the first row lands at index 0.
				row = new TListRow[rowCount];
				for (rsMaster.moveToFirst(); !rsMaster.isAfterLast(); rsMaster.moveToNext()) {
					cnt++;
					row[cnt] = new TListRow();

					row[cnt].num = rsMaster.getStr("Number");
					row[cnt].guid = rsMaster.getGuid("GUID");
					row[cnt].name = rsMaster.getStr("Name");
					row[cnt].date = ArbDbFormat.date(rsMaster.getDate("Date"));
					row[cnt].time = ArbDbFormat.time(rsMaster.getDateTime("DateTime"));
				} // end of for
			} finally {
				// The cursor is closed on both success and failure before the outer catch logs
				// anything.
				if (rsMaster != null) {
					rsMaster.close();
				} // end of if
			} // end of try
		} catch (Exception ex) {
			Global.addError("090", ex);
			// On failure the list reports zero rows, so getView is never asked for a slot.
			rowCount = 0;
		} // end of try

		// Selection starts on the last, latest row: five rows give selectRow 4, and an empty
		// result gives -1.
		selectRow = rowCount - 1;

		listMaster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				if (selectRow != pos) {
					selectRow = pos;
					refresh();
				} else {
					editRow();
				} // end of if
			}
		});

	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the TListRow, in the same way as getItemId.
		return pos;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	private void editRow() {
		if (selectRow == -1) {
			return;
		}
		try {
			Intent intent = new Intent(act, CardPermanences.class);
			intent.putExtra("GUID", row[selectRow].guid);
			act.startActivity(intent);
		} catch (Exception ex) {
			Global.addError("090", ex);
			// A failure to open the card also sets the count to zero, so the list empties at its
			// next data-set change.
			rowCount = 0;
		} // end of try
	}

	public void refresh() {
		try {
			// Posting to the UI thread lets refresh be called from any thread;
			// notifyDataSetChanged makes the list call getView again with the new selectRow.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception ex) {
						Global.addError("345", ex);
					} // end of try
				} // end of run for task
			}); // end of runOnUiThread
		} catch (Exception ex) {
			Global.addError("218", ex);
		} // end of try
	}

	/**
	 * Per-view holder kept in the view's tag, so recycled views skip findViewById and text-size
	 * setup.
	 */
	private class WordView {
		TextView textNum;
		TextView textName;
		TextView textDate;
		TextView textTime;

		public void setBackgroundColor(int color) {
			textNum.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textDate.setBackgroundColor(color);
			textTime.setBackgroundColor(color);
		} // end of proc

		public void setTextColor(int color) {
			textNum.setTextColor(color);
			textName.setTextColor(color);
			textDate.setTextColor(color);
			textTime.setTextColor(color);
		} // end of proc

	} // end of cell class

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		WordView holder;

		try {
			LayoutInflater inflater = act.getLayoutInflater();
			if (view == null) {
				holder = new WordView();
				view = inflater.inflate(R.layout.box_permanence, null);
				holder.textNum = (TextView) view.findViewById(R.id.textNum);
				holder.textName = (TextView) view.findViewById(R.id.textName);
				holder.textDate = (TextView) view.findViewById(R.id.textDate);
				holder.textTime = (TextView) view.findViewById(R.id.textTime);

				Global.setSizeTextView(holder.textNum);
				Global.setSizeTextView(holder.textName);
				Global.setSizeTextView(holder.textDate);
				Global.setSizeTextView(holder.textTime);

				view.setTag(holder);
			} else {
				holder = (WordView) view.getTag();
			} // end of if

			// Slots left null show blank cells.
			if (row[pos] != null) {
				holder.textNum.setText(row[pos].num);
				holder.textName.setText(row[pos].name);
				holder.textDate.setText(row[pos].date);
				holder.textTime.setText(row[pos].time);
			} else {
				holder.textNum.setText("");
				holder.textName.setText("");
				holder.textDate.setText("");
				holder.textTime.setText("");
			} // end of if

			// The selection colour overrides striping; otherwise even positions are white and odd
			// ones use the grid colour, so an unselected row at position 3 gets rowColor.
			if (selectRow == pos) {
				holder.setBackgroundColor(selectColor);
			} else if (pos % 2 == 0) {
				holder.setBackgroundColor(Color.WHITE);
			} else { // odd
				holder.setBackgroundColor(rowColor);
			} // end of if

			holder.setTextColor(Color.BLACK);
		} catch (Exception ex) {
			Global.addError("308", ex);
		} // end of try
		return view;
	}
}
