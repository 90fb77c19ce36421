/*
 * Lists SQL client endpoints from two arrays as numbered rows of server address and port for a
 * ListView. The constructor counts the non-null entries of both arrays, sizes the row array to
 * that total, then fills it with the first array's entries followed by the second's. getView binds
 * those rows to a recycled view holder and colours them.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ServerAdapter extends BaseAdapter {
	/**
	 * Number of filled rows; it stays 0 if the constructor fails before assigning it, so the list
	 * then shows nothing.
	 */
	private int rowCount = 0;
	private int rowColor = 0;
	private int selectRow = -1;
	private int selectColor = -1;
	public TListRow[] row;

	public static class TListRow {
		public int number = 0;
		public String server = "";
		public String port = "";
	}
	
	/**
	 * Either array may be null or contain null slots; both cases are skipped in the counting pass
	 * and in the filling pass.
	 */
	public ServerAdapter(ArbSQLClass.ClientSQL[] servers, ArbSQLClass.ClientSQL[] servers_sale) {
		try {
			int rows = 0;
			if (servers != null) {
				for (int i = 0; i < servers.length; i++) {
					if (servers[i] != null) {
						rows++;
					}
				}
			}
			if (servers_sale != null) {
				for (int i = 0; i < servers_sale.length; i++) {
					if (servers_sale[i] != null) {
						rows++;
					}
				}
			}
			selectRow = -1;

			rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);

			rowCount = rows;
			row = new TListRow[rowCount];
			// One index runs across both loops, so numbering continues from the first array into
			// the second: servers {A, null, B} and servers_sale {C} give rows 1 A, 2 B, 3 C.
			int number = -1;
			if (servers != null) {
				for (int i = 0; i < servers.length; i++) {
					if (servers[i] != null) {
						number++;
						row[number] = new TListRow();
						row[number].number = number + 1;
						row[number].server = servers[i].ip;
						row[number].port = Integer.toString(servers[i].port);
					}
				}
			}

			if (servers_sale != null) {
				for (int i = 0; i < servers_sale.length; i++) {
					if (servers_sale[i] != null) {
						number++;
						row[number] = new TListRow();
						row[number].number = number + 1;
						row[number].server = servers_sale[i].ip;
						row[number].port = Integer.toString(servers_sale[i].port);
					}
				}
			}
		} catch (Exception e) {
			Global.addError("601", e);
		}
	}

	public int getCountRow() {
		return rowCount;
	}
	
	private class LayoutView {
		TextView textNumber;
		TextView textServer;
		TextView textPort;
		
		public void setBackgroundColor(int color){
			textNumber.setBackgroundColor(color);
			textServer.setBackgroundColor(color);
			textPort.setBackgroundColor(color);
		}
		
		public void setTextColor(int color){
			textNumber.setTextColor(color);
			textServer.setTextColor(color);
			textPort.setTextColor(color);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			LayoutInflater inflater = Global.act.getLayoutInflater();
			LayoutView viewHolder;

			if (view != null) {
				// A recycled view already carries its holder in its tag, so the findViewById
				// lookups and text sizing are done only once per inflated view.
				viewHolder = (LayoutView) view.getTag();

			} else {
				viewHolder = new LayoutView();
				view = inflater.inflate(R.layout.box_info_server, null);

				viewHolder.textNumber = (TextView) view.findViewById(R.id.textNumber);
				Global.setSizeTextView(viewHolder.textNumber);
				viewHolder.textServer = (TextView) view.findViewById(R.id.textServer);
				Global.setSizeTextView(viewHolder.textServer);
				viewHolder.textPort = (TextView) view.findViewById(R.id.textPort);
				Global.setSizeTextView(viewHolder.textPort);
				view.setTag(viewHolder);
			}

			if (row[position] != null) {
				viewHolder.textNumber.setText(Integer.toString(row[position].number));
				viewHolder.textServer.setText(row[position].server);
				viewHolder.textPort.setText(row[position].port);
			} else {
				viewHolder.textNumber.setText("");
				viewHolder.textServer.setText("");
				viewHolder.textPort.setText("");
			}
			// The row equal to selectRow takes the selection colour; the others alternate white on
			// even positions and the grid colour on odd ones.
			if (selectRow == position) {
				viewHolder.setBackgroundColor(selectColor);
			} else if ((position % 2) == 0) {
				viewHolder.setBackgroundColor(Color.WHITE);
			} else {
				viewHolder.setBackgroundColor(rowColor);
			}
			viewHolder.setTextColor(Color.BLACK);
		} catch (Exception e) {
			Global.addError("324", e);
		}
		return view;
	}

	public void refresh() {
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			Global.addError("325", e);
		}
	}
	
	/**
	 * Same count as getCount, returned as a double.
	 */
	public double getTotalRows() {
		return rowCount;
	}
	
	public int getCount() {
		return rowCount;
	}

	/**
	 * Returns the position itself rather than a row object; row data is exposed through the public
	 * row array.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
}
