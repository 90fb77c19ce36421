/*
 * Shows one editable row of view, add, modify and delete flags for each permission key handed to
 * the constructor, and writes those rows to UserOptions. The constructor reads the UserOptions
 * records whose ParentGUID is docGuid; a key with no matching record gets a fresh GUID and all
 * four flags true. getView draws a check image per flag and gives each flag's layout a click
 * listener that finds its row through the Integer position tag, flips that flag, tells CardUsers
 * the card changed and redraws. saveDetails inserts the rows in key order under a document GUID.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class UsersAdapter extends BaseAdapter {
	/**
	 * Holder cached in the inflated row's tag, so a recycled row reuses these references instead
	 * of looking the views up again.
	 */
	private class LayoutView {
		TextView textNumber, textName, textNotes;
		ImageView imageView, imageAdd, imageModified, imageDelete;
		LinearLayout layoutView, layoutAdd, layoutModified, layoutDelete;

		/**
		 * Colors the three text cells and the four toggle layouts together so a row's stripe is
		 * even.
		 */
		public void setBackgroundColor(int color) {
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
			layoutView.setBackgroundColor(color);
			layoutAdd.setBackgroundColor(color);
			layoutModified.setBackgroundColor(color);
			layoutDelete.setBackgroundColor(color);
		}
	}

	/**
	 * rowCount is the number of keys given to the constructor; rowColor is the stripe color for
	 * odd positions.
	 */
	private int rowCount = 0, rowColor = 0;
	/**
	 * Indexed by list position; getView and the four click listeners both read it with that index.
	 */
	private TListRow[] row;
	/**
	 * When false, getView hides the add, modify and delete columns at inflation, so only the view
	 * flag can be toggled.
	 */
	private boolean isCard = true;
	private CardUsers act;

	/**
	 * State of one permission key; guid holds the stored record's GUID or a freshly made one, and
	 * number is the 1-based display position.
	 */
	public static class TListRow {
		public String guid = "", key = "";
		public int number = 0;
		public String name = "", notes = "";
		public boolean isView = true, isAdd = true, isModified = true, isDelete = true;
	}

	/**
	 * Toggles isView; the add, modify and delete listeners below follow the same steps for their
	 * own flag.
	 */
	private class view_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				act.setChangeCard(true);
				// The tag is the Integer position that getView set on this layout, e.g. tag 2
				// flips row[2].
				int i = (Integer) v.getTag();
				row[i].isView = !row[i].isView;
				// Redrawing makes getView swap the check image to match the new flag value.
				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("341", e);
			}
		}
	}

	private class add_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				act.setChangeCard(true);
				int i = (Integer) v.getTag();
				row[i].isAdd = !row[i].isAdd;
				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("342", e);
			}
		}
	}

	private class modified_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				act.setChangeCard(true);
				int i = (Integer) v.getTag();
				row[i].isModified = !row[i].isModified;
				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("343", e);
			}
		}
	}

	private class delete_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				act.setChangeCard(true);
				int i = (Integer) v.getTag();
				row[i].isDelete = !row[i].isDelete;
				notifyDataSetChanged();
			} catch (Exception e) {
				Global.addError("344", e);
			}
		}
	}

	/**
	 * Each row becomes a new UserOptions record with its own new GUID (not row.guid), ParentGUID
	 * docGuid and UserGUID Global.userGUID; an exception ends the loop, so later rows are not
	 * written, and it is logged under "122".
	 */
	public void saveDetails(String docGuid) {
		// A docGuid made only of zero digits returns before any insert is attempted.
		if (docGuid.equals("00000000-0000-0000-0000-000000000000")) return;
		try {
			ArbDbStatement s = null;
			String insertStr = "";

			int count = 0;
			for (int i = 0; i < rowCount; i++) {
				count = count + 1;
				insertStr = " insert into UserOptions ";
				insertStr = insertStr + " (Number, GUID, KeyName, IsView, IsAdd, IsModified, IsDelete, ParentGUID, UserGUID) values ";
				insertStr = insertStr + " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				// The statement is compiled again for each row and bound with the same nine
				// parameters.
				s = Global.con().compileStatement(insertStr);
				// count runs 1, 2, 3 in row order, so the third key is stored with Number 3.
				s.bindInt(1, count);
				s.bindGuid(2, Global.newGuid());
				s.bindStr(3, row[i].key);
				s.bindBool(4, row[i].isView);
				s.bindBool(5, row[i].isAdd);
				s.bindBool(6, row[i].isModified);
				s.bindBool(7, row[i].isDelete);
				s.bindGuid(8, docGuid);
				s.bindGuid(9, Global.userGUID);
				s.executeInsert();
			}
		} catch (Exception e) {
			Global.addError("122", e);
		}

	}

	/**
	 * Rows follow the order of detailsKey, and detailsName is read with the same index, so it must
	 * have at least as many entries as detailsKey.
	 */
	public UsersAdapter(CardUsers act, String docGuid, String[] detailsName, String[] detailsKey, boolean isCard) {
		this.isCard = isCard;
		try {
			String sql = "", str = "";
			rowColor = Global.getRowDefaultColor();
			rowCount = detailsKey.length;

			row = new TListRow[rowCount];
			this.act = act;

			// Builds the quoted list for the IN clause, e.g. keys A and B give 'A', 'B'.
			for (int i = 0; i < detailsKey.length; i++) {
				if (str.equals("")) {
					str = "'" + detailsKey[i] + "'";
				} else {
					str = str + ", '" + detailsKey[i] + "'";
				}
			}

			boolean isNew = true;

			sql = "";
			sql = sql + " select * from UserOptions ";
			sql = sql + " where ParentGUID = '" + docGuid + "' ";
			sql = sql + " and KeyName in (" + str + ") ";

			ArbDbCursor cur = null;
			try {
				// One query returns the stored options for all keys; the loop below scans it again
				// from the start for each key.
				cur = Global.con().rawQuery(sql);

				int fRow = -1;
				for (int i = 0; i < detailsKey.length; i++) {
					fRow = fRow + 1;
					row[fRow] = new TListRow();
					row[fRow].number = fRow + 1;
					row[fRow].name = detailsName[i];
					row[fRow].key = detailsKey[i];
					row[fRow].notes = "";

					// The cursor is rewound for every key, and isNew ends the scan at the first
					// record with that key, so if a key appears twice the first record wins.
					cur.moveToFirst();
					isNew = true;
					while (!cur.isAfterLast() && isNew) {
						if (cur.getGuid("KeyName").equals(detailsKey[i])) {
							row[fRow].guid = cur.getGuid("GUID");
							row[fRow].isView = cur.getBool("IsView");
							row[fRow].isAdd = cur.getBool("IsAdd");
							row[fRow].isModified = cur.getBool("IsModified");
							row[fRow].isDelete = cur.getBool("IsDelete");
							isNew = false;
						}
						cur.moveToNext();
					}
					// options not stored yet get full permissions
					if (isNew) {
						row[fRow].guid = Global.newGuid();
						row[fRow].isView = true;
						row[fRow].isAdd = true;
						row[fRow].isModified = true;
						row[fRow].isDelete = true;
					}
				}
			} finally {
				// Closed even when the loop throws; the outer catch logs "121", and rows not yet
				// built stay null, which getView shows with blank text.
				if (cur != null) cur.close();
			}
		} catch (Exception e) {
			Global.addError("121", e);
		}
	}

	public int getCountRow() {
		return rowCount;
	}

	public int getCount() {
		return rowCount;
	}

	/**
	 * Returns the position itself; row data is reached only through the row array.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void refresh() {
		UsersAdapter.this.notifyDataSetChanged();
	}

	/**
	 * A recycled view keeps its holder, but its tags still name the position it last showed, so
	 * they and the listeners are set again below for every non-null row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView holder = null;
		try {
			LayoutInflater inflater = act.getLayoutInflater();
			if (convertView != null) {
				holder = (LayoutView) convertView.getTag();
			} else {
				holder = new LayoutView();
				convertView = inflater.inflate(R.layout.box_users_options, null);
				holder.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
				Global.setSizeTextView(holder.textNumber);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				Global.setSizeTextView(holder.textName);
				holder.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
				Global.setSizeTextView(holder.textNotes);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.imageAdd = (ImageView) convertView.findViewById(R.id.imageAdd);
				holder.imageModified = (ImageView) convertView.findViewById(R.id.imageModified);
				holder.imageDelete = (ImageView) convertView.findViewById(R.id.imageDelete);
				holder.layoutView = (LinearLayout) convertView.findViewById(R.id.layoutView);
				// These first tags and listeners are replaced below whenever the row is non-null.
				holder.layoutView.setTag(Integer.valueOf(position));
				holder.layoutView.setOnClickListener(new view_clicker());
				holder.layoutAdd = (LinearLayout) convertView.findViewById(R.id.layoutAdd);
				holder.layoutAdd.setTag(Integer.valueOf(position));
				holder.layoutAdd.setOnClickListener(new add_clicker());
				holder.layoutModified = (LinearLayout) convertView.findViewById(R.id.layoutModified);
				holder.layoutModified.setTag(Integer.valueOf(position));
				holder.layoutModified.setOnClickListener(new modified_clicker());
				holder.layoutDelete = (LinearLayout) convertView.findViewById(R.id.layoutDelete);
				holder.layoutDelete.setTag(Integer.valueOf(position));
				holder.layoutDelete.setOnClickListener(new delete_clicker());
				convertView.setTag(holder);

				// Visibility is set only when a row is inflated; isCard is fixed for the adapter,
				// so recycled rows already carry the right columns.
				if (!isCard) {
					holder.layoutAdd.setVisibility(View.GONE);
					holder.layoutModified.setVisibility(View.GONE);
					holder.layoutDelete.setVisibility(View.GONE);
				}

			}
			if (row[position] != null) {
				holder.textNumber.setText(Integer.toString(row[position].number));
				holder.textName.setText(row[position].name);
				holder.textNotes.setText(row[position].notes);
				if (row[position].isView) {
					holder.imageView.setImageResource(R.drawable.check_true);
				} else {
					holder.imageView.setImageResource(R.drawable.check_false);
				}
				if (row[position].isAdd) {
					holder.imageAdd.setImageResource(R.drawable.check_true);
				} else {
					holder.imageAdd.setImageResource(R.drawable.check_false);
				}
				if (row[position].isModified) {
					holder.imageModified.setImageResource(R.drawable.check_true);
				} else {
					holder.imageModified.setImageResource(R.drawable.check_false);
				}
				if (row[position].isDelete) {
					holder.imageDelete.setImageResource(R.drawable.check_true);
				} else {
					holder.imageDelete.setImageResource(R.drawable.check_false);
				}
				holder.layoutView.setTag(Integer.valueOf(position));
				holder.layoutView.setOnClickListener(new view_clicker());
				holder.layoutAdd.setTag(Integer.valueOf(position));
				holder.layoutAdd.setOnClickListener(new add_clicker());
				holder.layoutModified.setTag(Integer.valueOf(position));
				holder.layoutModified.setOnClickListener(new modified_clicker());
				holder.layoutDelete.setTag(Integer.valueOf(position));
				holder.layoutDelete.setOnClickListener(new delete_clicker());
			} else {
				holder.textNumber.setText("");
				holder.textName.setText("");
				holder.textNotes.setText("");
			}
			// Stripes alternate: even positions are white, odd ones use rowColor, e.g. position 3
			// gets rowColor.
			if (position % 2 == 0) {
				holder.setBackgroundColor(Color.WHITE);
			} else {
				holder.setBackgroundColor(rowColor);
			}
		} catch (Exception e) {
			Global.addError("340", e);
		}
		return convertView;
	}
}
