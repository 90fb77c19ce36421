/*
 * Read-only list adapter for payments already imported into the local PaymentsWeb table. The
 * constructor loads every row once, joined with its customer, into the row array. getView binds
 * those rows to recycled item views through the LayoutView holder kept in each view's tag. Tapping
 * a row's remove area toggles its GUID in the deleteDetailsRow list, and after refresh posts
 * notifyDataSetChanged on the UI thread, getView paints marked rows red. Nothing here writes to
 * the database.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ImportPaymentAdapter extends BaseAdapter
{
	public ListView			list;
	private ImportPaymentWeb act;
	public int 				rowCount = 0;
	public TRowPayment[]	row;
	/**
	 * Background for odd positions; even positions are drawn white.
	 */
	public int				rowColor = 0;
	/**
	 * Position drawn with selectColor; -1 means no row is selected.
	 */
	public int				selectRow = -1;
	public int				selectColor = -1;	
	
	public ImportPaymentAdapter(ImportPaymentWeb act)
	{
		try
		{
			this.act = act;
			
			rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);
		
			// Customer names come from the column that Global.getFieldName returns, and rows are
			// ordered by local number; the inner join drops payments whose customer GUID has no
			// Customers row.
			String sql = " select PaymentsWeb.Number, PaymentsWeb.GUID, PaymentsWeb.CustomerGUID, PaymentsWeb.BillGUID, " +
					" Customers.Code CustomerCode, Customers." + Global.getFieldName() + " as CustomerName, " +
					" PaymentsWeb.Reference, PaymentsWeb.Amount, PaymentsWeb.Notes, PaymentsWeb.ModifiedDate " +				
					" from PaymentsWeb " +
					" inner join Customers on Customers.GUID = CustomerGUID " +				
					" order by PaymentsWeb.Number ";
			
			ArbDbCursor cursor = null;
			
			try
			{
				cursor = Global.con().rawQuery(sql);
				
				rowCount = cursor.getCountRow();
				
				// Row
				row = new TRowPayment[rowCount];
				
				// Starts at -1 and is raised before each use, so the first record fills row[0].
				int count = -1;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					++count;
					
					// New Row
					row[count] = new TRowPayment();
					row[count].number = cursor.getInt("Number");
					row[count].guid = cursor.getGuid("GUID");
					row[count].custGUID = cursor.getGuid("CustomerGUID");
					row[count].billGUID = cursor.getGuid("BillGUID");
					row[count].reference = cursor.getGuid("Reference");
					
					// With codes shown, a customer with code 12 and name N is listed as "12- N".
					if (Setting.isShowCode)
						row[count].custName = cursor.getStr("CustomerCode") + "- " + cursor.getStr("CustomerName");
					else
						row[count].custName = cursor.getStr("CustomerName");
					
					row[count].amount = cursor.getDouble("Amount");
					row[count].notes = cursor.getStr("Notes");
					// The date a payment was taken in from the shop.
					row[count].date = ArbDbFormat.date(cursor.getDate("ModifiedDate"));
					
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		catch (Exception e)
		{
			Global.addError("598", e);
		}
	}
	
	/**
	 * Same count as getCount, also read by ImportPaymentWeb.
	 */
	public int getCountRow()
	{
		return rowCount;
	}

	@Override
	public int getCount()
	{
		return rowCount;
	}

	/**
	 * Returns the position itself rather than a row; the row data is read from row[position].
	 */
	@Override
	public Object getItem(int position) 
	{ 
		return position; 
	}
	
	@Override
	public long getItemId(int position) 
	{ 	
		return position; 
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup paren)
	{
		LayoutInflater 	inflater;	
		LayoutView 		layout;
		View 			rowView = convertView;
		
		try
		{
			inflater = act.getLayoutInflater();
	        
			// A recycled view already carries its LayoutView in the tag, so the view lookups and
			// text sizing run only when a view is first inflated.
			if (convertView != null)
			{  
				layout = (LayoutView)convertView.getTag();							
			}
			else
			{
				layout = new LayoutView();
		        rowView = inflater.inflate(R.layout.box_register_payment_web, null);

		        layout.textNumber 		= (TextView)	rowView.findViewById(R.id.textNumber);
		        Global.setSizeTextView(layout.textNumber);
		        
		        layout.textCustomer 	= (TextView)	rowView.findViewById(R.id.textCustomer);
		        Global.setSizeTextView(layout.textCustomer);
		        
		        layout.textReference 	= (TextView)	rowView.findViewById(R.id.textReference);
		        Global.setSizeTextView(layout.textReference);
		        
		        layout.textDate 		= (TextView)	rowView.findViewById(R.id.textDate);
		        Global.setSizeTextView(layout.textDate);
		        
		        layout.textAmount 		= (TextView)	rowView.findViewById(R.id.textAmount);
		        Global.setSizeTextView(layout.textAmount);
		        
		        layout.imageRemove 		= (ImageView)	rowView.findViewById(R.id.imageRemove);
		        layout.linearRemove 	= (LinearLayout)rowView.findViewById(R.id.linearRemove);
		        layout.imageRemove.setVisibility(View.VISIBLE);

		        rowView.setTag(layout);
			}
				
			if (row[position] != null)
			{        
				layout.textNumber.setText(Integer.toString(row[position].number));
				layout.textCustomer.setText(row[position].custName);
				layout.textReference.setText(row[position].reference);
				layout.textDate.setText(row[position].date);
				layout.textAmount.setText(ArbDbFormat.price(row[position].amount));				
				
				// Remove
				layout.linearRemove.setTag(position);
				// Tag and listener are set on every bind because a recycled view may now show
				// another position; remove_click reads the position back from the tag.
				layout.linearRemove.setOnClickListener(new remove_click());
				layout.imageRemove.setTag(position);
				layout.imageRemove.setOnClickListener(new remove_click());
			}
			else
			{
				// A null row is shown blank but keeps working remove handlers.
				layout.textNumber.setText("");
				layout.textCustomer.setText("");
				layout.textReference.setText("");
				layout.textDate.setText("");
				layout.textAmount.setText("");
				
				// Remove
				layout.linearRemove.setTag(position);
				layout.linearRemove.setOnClickListener(new remove_click());
				layout.imageRemove.setTag(position);
				layout.imageRemove.setOnClickListener(new remove_click());
			}

			// Priority is the delete mark, then selection, then stripes: position 4, neither
			// marked nor selected, is white, and position 5 gets rowColor.
			if (isDeleteDetails(row[position].guid) != -1) 
				layout.setBackgroundColor(Color.RED);
			else if (selectRow == position) 
				layout.setBackgroundColor(selectColor);
			else 
			{
				if (position % 2 == 0)
					layout.setBackgroundColor(Color.WHITE);
				else
					layout.setBackgroundColor(rowColor);
			}

			layout.setTextColor(Color.BLACK);
			
		}
		catch (Exception e)
		{
			Global.addError("531", e);
		}
	
		return rowView;
	}
	
	/**
	 * Toggles the delete mark of the tapped row. Negative positions, null rows and rows with an
	 * empty GUID are ignored; otherwise the GUID is marked or unmarked and the list is redrawn.
	 */
	private class remove_click implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				int position = (Integer)view.getTag();
				
				if (position < 0)
					return;
				
				if (row[position] == null || row[position].guid.equals(""))
					return;
				
				try {
					addDeleteDetails(row[position].guid);
					refresh();
				} catch (Exception e) {
					Global.addError("008", e);
				}
			}
			catch (Exception e)
			{
				Global.addError("532", e);
			}
		}
	}

	/**
	 * View holder for one list item; both methods apply a color to the five text views, and
	 * setBackgroundColor also applies it to the remove area.
	 */
	private class LayoutView
	{
		TextView 		textAmount, textNumber, textCustomer, textDate, textReference;
		ImageView 		imageRemove;
		LinearLayout	linearRemove;	
		
	    public void setBackgroundColor(int color)
	    {
	    	linearRemove.setBackgroundColor(color);
	    	
			textNumber.setBackgroundColor(color);
			textCustomer.setBackgroundColor(color);
			textReference.setBackgroundColor(color);
			textDate.setBackgroundColor(color);
			textAmount.setBackgroundColor(color);
	    }

	    public void setTextColor(int color)
	    {
			textNumber.setTextColor(color); 	
			textCustomer.setTextColor(color);
			textReference.setTextColor(color);
			textDate.setTextColor(color);
			textAmount.setTextColor(color);
	    }
	}

	/**
	 * One payment row as loaded by the constructor; id is not filled there.
	 */
	public static class TRowPayment
	{
		public int number = 0, id = 0;
		public String guid = "00000000-0000-0000-0000-000000000000", custGUID = "00000000-0000-0000-0000-000000000000", custName = "", 
			billGUID = "00000000-0000-0000-0000-000000000000", reference = "", notes = "", date = "";
		public double amount = 0;
	}	

	// Delete Details
	public int	indexDeleteDetails = -1;
	/**
	 * Marked GUIDs occupy slots 0 through indexDeleteDetails. With 1000 slots, an add beyond that
	 * throws inside addDeleteDetails and is logged instead of stored.
	 */
	public String[]	deleteDetailsRow = new String[1000];
	
	/**
	 * Only resets the index; the old strings stay in the array but are no longer scanned.
	 */
	public void clearDeleteDetails() 
	{ 	
		indexDeleteDetails = -1;
	}
	
	/**
	 * Linear scan of the used slots that returns the first matching slot, or -1 when nothing
	 * matches or nothing has been marked.
	 */
	public int isDeleteDetails(String guid) 
	{ 
		try
		{
			for (int i = 0; i <= indexDeleteDetails; i++)
			{
				if (deleteDetailsRow[i].equals(guid))
					return i;
			}
		}
		catch (Exception e)
		{
			Global.addError("533", e);
		}
		
		return -1;
	}

	/**
	 * A second call for the same GUID undoes the first. Unmarking overwrites the slot with a
	 * placeholder GUID instead of removing it, and the index is not lowered, so every mark uses a
	 * slot even if it is later undone.
	 */
	public void addDeleteDetails(String guid) 
	{ 
		try
		{
			int index = isDeleteDetails(guid);
			
			if (index != -1)
			{
				// Unmark
				deleteDetailsRow[index] = "00000000-0000-0000-0000-000000000000";
			}
			else
			{
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		}
		catch (Exception e)
		{
			Global.addError("221", e);
		}
	}

	/**
	 * Posts notifyDataSetChanged to the UI thread, so it can be called from a click handler or
	 * from a worker thread.
	 */
	public void refresh()
	{
		try
		{
			act.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try 
					{
						notifyDataSetChanged();
					} 
					catch (Exception e) 
					{
						Global.addError("345", e);
					}				
				}
			});
		}
		catch (Exception e)
		{
			Global.addError("218", e);
		}
	}
}
