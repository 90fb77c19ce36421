/*
 * Builds the list of movements for one fund account, either on a single date or from a date
 * onward, and lets the user mark rows for deletion and save changes. The constructor loads data in
 * a fixed order: entries that touch the account, then an opening "previous balance" row, then one
 * row per other-account line of each entry, then the caller's unsaved new rows. getView paints
 * rows from the shared row array and the delete list. saveDetails later writes new, changed and
 * deleted rows back to EntryBonds and EntryBondsItems.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * row, rowCount, selectRow, list, act1, the colours and the delete list are fields of
 * DetailsBondsAdapter; this class fills and reads them but does not declare them.
 */
public class MovementFundAdapter extends DetailsBondsAdapter
{
	private MovementFund act;
	
	private String accountGUID;
	
	private String dateBox;

	/**
	 * Per-entry counts used to decide whether an entry is a simple two-line movement that the grid
	 * may edit.
	 */
	public class TData
	{
		public String guid = "";
		
		/**
		 * countAccount counts this entry's lines on the fund account; countContra counts its lines
		 * on every other account.
		 */
		public int countAccount = 0;
		public int countContra = 0;
	}
	
	public MovementFundAdapter(MovementFund act, ListView list, TListBonds[] listBonds, int countDetails, String accountGUID, String dateBox, boolean isClearData, boolean isFromDate)
	{
		try
		{
			// رفرش حالة الخلية المختارة
			if(isClearData)
			{
				// A fresh load drops the old selection and the pending deletions; without
				// isClearData both carry over to the rebuilt rows.
				selectRow = -1;
				clearDeleteDetails();
			}
			
			this.accountGUID = accountGUID; 
			
			this.dateBox = dateBox; 
			
			this.list = list;
			
			this.act = act;
			// act1 keeps the same activity for code in the base class.
			act1 = act;
			
			// توليد رقم اللون واختيار الخلية 
			rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);
			
			// تحديد عدد الصفوف 
			int indexData = -1;

			row = new TListBonds[1000];
			
			// data is terminated by a null slot instead of a count, so the growth check below
			// always leaves one free slot after the last entry.
			TData data[] = new TData[1000];
			
			// ربط العملية مع الحساب نفسه في تاريخ مساوي أو أكبر من أو في تاريخ يساوي فقط 
			// لغرض معرفة عدد العناصر في كل دخالة من خلال الحساب والعناصر مع الطريف الأخر
			ArbDbCursor cursor = null;
			try
			{
				int indexEntry = -1;
				
				// Counts the fund account's lines per entry; entries come back ordered by Number,
				// which sets the order of the grid rows.
				String sql = " select EntryBonds.GUID, EntryBonds.Number, count(*) as Num from EntryBonds"+
				" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID" +
				" where AccountGUID = '" + accountGUID + "' ";
				
				if(isFromDate)
					sql += " and EntryBonds.Date >= '"+dateBox+"'"; // تاريخ مساوي أو أكبر 
				else
					sql += " and EntryBonds.Date = '"+dateBox+"'"; // تاريخ مساوي 
				
				sql += " group by EntryBonds.GUID, EntryBonds.Number order by EntryBonds.Number ";
				
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					indexEntry++;
					// For example, at indexEntry 999 with length 1000 the array doubles to 2000
					// before the write, so data[1000] still exists for the terminator.
					if(indexEntry + 1 >= data.length)
						data = Arrays.copyOf(data, data.length * 2);
					data[indexEntry] = new TData();
					data[indexEntry].guid = cursor.getGuid("GUID");
					data[indexEntry].countAccount = cursor.getInt("Num");
					
					String where = " AccountGUID <> '"+accountGUID+"' and ParentGUID = '"+data[indexEntry].guid+"' ";
					// One extra count query per entry gives the lines belonging to the other
					// accounts.
					data[indexEntry].countContra = Global.con().getCount("EntryBondsItems", where);
					
					cursor.moveToNext();
				}
				// Writes the terminator; with no matching entries indexEntry is still -1, so
				// data[0] becomes null and the loop at the entry rows never runs.
				data[indexEntry+1] = null;
			}
			finally
			{
				if(cursor != null)
					cursor.close();
				cursor = null;
			}
	    	
			// إظهار الرصيد السابق قبل التاريخ 
			try
			{
				// Net Debit minus Credit of the fund account on every entry strictly before
				// dateBox.
				String sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount from EntryBonds"+
				" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID" +
				" where AccountGUID = '" + accountGUID + "' "+
				" and EntryBonds.Date < '" + dateBox + "' ";
				
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				if(cursor.isAfterLast() == false)
				{
					double debit = 0;
					double credit = 0;
					double amount = cursor.getDouble("Amount"); 
					// A positive net is shown in the credit column and a negative one in the debit
					// column, e.g. 150 gives credit 150, and -40 gives debit 40.
					if(amount >= 0) 
						credit = amount;
					else
						debit = (amount * -1);
		
					// The opening row always sits at index 0 with Number 1 and is never editable;
					// if the cursor is empty indexData stays -1 and the first entry row takes
					// index 0.
					indexData = 0;
					row[indexData] = new TListBonds();
					row[indexData].Number = 1;
					row[indexData].entryGUID = "00000000-0000-0000-0000-000000000000";
					row[indexData].itemGUID = "00000000-0000-0000-0000-000000000000";
					row[indexData].accGUID = "00000000-0000-0000-0000-000000000000";
					row[indexData].accName = Global.getLang(R.string.previous_balance);
					row[indexData].debit = debit;
					row[indexData].credit = credit;
					row[indexData].isModified = false;
				}
			}
			finally
			{
				if(cursor != null)
					cursor.close();
				cursor = null;
			}
			
			// Runs over data until the null terminator, adding one grid row for every line of the
			// entry that is not on the fund account.
			for(int index=0; data[index] != null; index++)
			{
				// اظهار سجل كل عملية في الجدول 
				String sql = " select EntryBondsItems.GUID as GUID, Accounts.GUID as AccGUID, Accounts."+Global.getFieldName()+" as Name, Debit, Credit, EntryBondsItems.Notes as Notes from EntryBondsItems" +
				" inner join Accounts on Accounts.GUID = AccountGUID" +
				" where AccountGUID <> '" + accountGUID + "' and EntryBondsItems.ParentGUID = '"+data[index].guid+"' ";
	
				ArbDbCursor cursor1 = Global.con().rawQuery(sql);
				try
				{
					cursor1.moveToFirst();
					while(cursor1.isAfterLast() == false)
					{
						indexData++;
						if(indexData + 1 >= row.length)
							row = Arrays.copyOf(row, row.length * 2);
						row[indexData] = new TListBonds();
						// Number is the 1-based grid position, so numbering continues after the
						// opening row.
						row[indexData].Number = indexData + 1;
						row[indexData].entryGUID = data[index].guid;
						row[indexData].itemGUID = cursor1.getGuid("GUID");
						row[indexData].accGUID = cursor1.getGuid("AccGUID");
						row[indexData].accName = cursor1.getStr("Name");
						row[indexData].debit = cursor1.getDouble("Debit");
						row[indexData].credit = cursor1.getDouble("Credit");
						row[indexData].notes = cursor1.getStr("Notes");
						
						// التأكد إذا لم يكن سجل يحتوي على فواتير لا يمكن تعديله
						int count = Global.con().getCount("Bills", "EntryGUID = '"+row[indexData].entryGUID+"'");
						// Entries referenced by a bill stay read-only.
						if(count > 0)
						{
							row[indexData].isModified = false;
						}
						else
						{
							// التأكد إذا كانت العملية رقم واحد والحسابات الأخرى عددهم تساوي رقم واحد يكون مخصص وإلا فلا يعرض الحساب
							if((data[index].countAccount == 1) && (data[index].countAccount == data[index].countContra))
							{
							}
							else
							{
								row[indexData].accName = Global.getLang(R.string.mentioned);
								row[indexData].isModified = false;
							}
						}
						
						cursor1.moveToNext();
					}
				}
				finally
				{
					if(cursor1 != null)
						cursor1.close();
					cursor1 = null;
				}
			}
			
			// The caller's pending rows are placed by reference after the loaded ones, so the
			// Number and isNew set here change the caller's objects as well.
			for(int indexScan=0; indexScan<countDetails; indexScan++)
			{
				indexData++;
				if(indexData + 1 >= row.length)
					row = Arrays.copyOf(row, row.length * 2);
				row[indexData] = listBonds[indexScan]; 
				row[indexData].Number = indexData + 1;
				row[indexData].isNew = true;
			}

			// rowCount covers the opening row, loaded rows and new rows; every other method bounds
			// its loops by it.
			rowCount = indexData + 1;
		}
		catch(Exception ex)
		{
			// Any failure while loading is only logged, and rowCount keeps whatever value it had
			// before.
			Global.addError("609", ex);
		}
		
		// حدث النقر على معلومات الفاتورة
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// A first tap selects only editable rows; tapping the row that is already selected
				// opens the editor.
				if(selectRow != position)
				{
					if(row[position].isModified == true)
					{
						selectRow = position;
						refresh();
					}
				}
				else
				{
					editRow(position);
				}
			}
		});
	}

	// اختيار سجل
	public void setSelect(String GUID)
	{
		for(int index=0; index<rowCount; index++)
		{
			if(row[index].itemGUID.equals(GUID))
			{
				selectRow = index;
				list.setSelection(index);
				return;
			}
		}
	}

	public void deleteDetails(String guid)
	{
	}
	
	/**
	 * Each row is handled on its own: a marked row deletes its whole entry, and a new or changed
	 * row gets its items rewritten as a two-line entry. Exceptions reach the caller.
	 */
	public void saveDetails() throws Exception
	{
		for(int index=0; index<rowCount; index++)
		{
			// Deleting by entryGUID removes the header and every line, including the fund
			// account's line, not just the marked item.
			if(isDeleteDetails(row[index].itemGUID) != -1)
			{
				String keyGUID = row[index].entryGUID;
				String sql = " delete from EntryBondsItems where ParentGUID = '"+keyGUID+"'";
				Global.con().execute(sql);
				
				sql = " delete from EntryBonds where GUID = '"+keyGUID+"'";
				Global.con().execute(sql);
			}
			else if(row[index].isNew || row[index].isChange)
			{
				String guid = row[index].entryGUID;
				
				if(row[index].isNew)
				{
					// A new row gets a fresh entry with the next Number after the current maximum
					// and the adapter's dateBox; a changed row keeps its existing header as it is.
					guid = Global.newGuid();

					int maxNumber = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;
					
					String sql = 
					" insert into EntryBonds "+
					" (Number, GUID, Date, Notes, ModifiedDate, UserGUID)";
					
					sql += " values ";
					sql += " (?, ?, ?, ?, ?, ?) ";
					
					ArbDbStatement sta = Global.con().compileStatement(sql);
					
					sta.bindInt(1, maxNumber);
					sta.bindGuid(2, guid);
					sta.bindDate(3, dateBox);
					sta.bindStr(4, "");
					sta.bindDateTime(5, Global.getDateTimeNow());
					sta.bindGuid(6, Global.userGUID);
	
					sta.executeInsert();
				}
				
				{
					// Clears the entry's old lines first, so saving a changed row replaces its
					// lines instead of adding to them.
					String sql = " delete from EntryBondsItems where ParentGUID = '"+guid+"'";
					Global.con().execute(sql);
				}
				
				{
					// First line: the other account with the row's own debit and credit, with the
					// fund account as contra.
					ArbDbStatement sta = Global.con().compileStatement(
							" insert into EntryBondsItems "+
							" (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)"+
							" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
	
					int indexNumber = 1;
					sta.bindInt(1, indexNumber);
					sta.bindGuid(2, Global.newGuid());
					sta.bindGuid(3, row[index].accGUID);
					sta.bindGuid(4, accountGUID);
					sta.bindDouble(5, row[index].debit);
					sta.bindDouble(6, row[index].credit);
					sta.bindStr(7, row[index].notes);
					sta.bindGuid(8, guid);
					sta.bindDateTime(9, Global.getDateTimeNow());
					sta.bindGuid(10, Global.userGUID);

					sta.executeInsert();
				}
				
				{
					// حساب المصروف
					ArbDbStatement sta = Global.con().compileStatement(
							" insert into EntryBondsItems "+
							" (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)"+
							" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
	
					// Second line mirrors the first on the fund account with debit and credit
					// swapped; e.g. a row with debit 100 writes debit 100 on the other account and
					// credit 100 on the fund.
					int indexNumber = 2;
					sta.bindInt(1, indexNumber);
					sta.bindGuid(2, Global.newGuid());
					sta.bindGuid(3, accountGUID);
					sta.bindGuid(4, row[index].accGUID);
					sta.bindDouble(5, row[index].credit);
					sta.bindDouble(6, row[index].debit);
					sta.bindStr(7, row[index].notes);
					sta.bindGuid(8, guid);
					sta.bindDateTime(9, Global.getDateTimeNow());
					sta.bindGuid(10, Global.userGUID);

					sta.executeInsert();
				}
			}
		}
	}
	
	
	/**
	 * Returns false when a row not marked for deletion already uses accGUID, and true otherwise,
	 * including when an error is logged.
	 */
	public boolean checkDetails(String accGUID)
	{
		try
		{
			for(int index=0; index<rowCount; index++)
			{
				if(isDeleteDetails(row[index].itemGUID) != -1)
					continue;
				
				if(row[index].accGUID.equals(accGUID))
					return false;
			}
		}
		catch(Exception ex)
		{
			Global.addError("013", ex);
		}
		return true;
	}
	
	public int getCountRow()
	{
		return rowCount;
	}

	/**
	 * Totals include the opening-balance row and rows marked for deletion.
	 */
	public double getTotalDebit()
	{
		double total = 0;
		try
		{
			for(int index=0; index<rowCount; index++)
			{
				total += row[index].debit;
			}
		}
		catch(Exception ex)
		{
			Global.addError("006", ex);
		}
		return total;
	}
	
	/**
	 * Same scope as getTotalDebit, over the credit column.
	 */
	public double getTotalCredit()
	{
		double total = 0;
		
		try
		{
			for(int index=0; index<rowCount; index++)
			{
				total += row[index].credit;
			}
		}
		catch(Exception ex)
		{
			Global.addError("012", ex);
		}
		return total;
	}

	public double getTotalRows()
	{
		 return rowCount;
	}
	
	public int getCount()
	{
		return rowCount;
	}

	/**
	 * Returns the position itself, not the row object.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Views are inflated once and then reused; the LayoutView holder kept in the tag avoids
	 * repeated findViewById calls.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutView layoutView;
		
		LayoutInflater inflater = act.getLayoutInflater();
		
		// This local shadows the row array field, which is why the data is read through this.row
		// below.
		View row = convertView;

		if(convertView == null) 
		{
			layoutView = new LayoutView();
            row = inflater.inflate(R.layout.box_details_entry_bonds, null);
            
            layoutView.textNumber = (TextView)row.findViewById(R.id.textNumber);
            Global.setSizeTextView(layoutView.textNumber);
            
            layoutView.textAccount = (TextView)row.findViewById(R.id.textAccount);
            Global.setSizeTextView(layoutView.textAccount);
            
            layoutView.textDebit = (TextView)row.findViewById(R.id.textDebit);
            Global.setSizeTextView(layoutView.textDebit);
            
            layoutView.textCredit = (TextView)row.findViewById(R.id.textCredit);
            Global.setSizeTextView(layoutView.textCredit);
            
            layoutView.textNotes = (TextView)row.findViewById(R.id.textNotes);
            Global.setSizeTextView(layoutView.textNotes);
            
            layoutView.imageRemove = (ImageView)row.findViewById(R.id.imageRemove);
            layoutView.linearRemove = (LinearLayout)row.findViewById(R.id.linearRemove);
            
            layoutView.imageRemove.setVisibility(View.VISIBLE);
            
            row.setTag(layoutView);
        }
        else 
        {
            layoutView = (LayoutView)convertView.getTag();
        }

		if(this.row[position] != null)
		{
	        layoutView.textNumber.setText(Integer.toString(this.row[position].Number));
	        layoutView.textAccount.setText(this.row[position].accName);
	        layoutView.textDebit.setText(ArbDbFormat.price(this.row[position].debit));
	        layoutView.textCredit.setText(ArbDbFormat.price(this.row[position].credit));

	        layoutView.textNotes.setText(this.row[position].notes);
	        
	        // Only editable rows get remove handlers and a visible remove icon; the handlers are
	        // cleared on other rows because a reused view may still hold them.
	        if(this.row[position].isModified == true)
	        {
		        layoutView.linearRemove.setTag(position);
		        layoutView.linearRemove.setOnClickListener(new remove_click());

		        layoutView.imageRemove.setTag(position);
		        layoutView.imageRemove.setOnClickListener(new remove_click());

		        layoutView.imageRemove.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	layoutView.linearRemove.setOnClickListener(null);
	        	layoutView.imageRemove.setOnClickListener(null);
	        	layoutView.imageRemove.setVisibility(View.GONE);
	        }
		}
		else
		{
	        layoutView.textNumber.setText("");
	        layoutView.textAccount.setText("");
	        layoutView.textDebit.setText("");
	        layoutView.textCredit.setText("");
	        layoutView.textNotes.setText("");
	        
	        layoutView.linearRemove.setTag(position);
	        layoutView.linearRemove.setOnClickListener(new remove_click());

	        layoutView.imageRemove.setTag(position);
	        layoutView.imageRemove.setOnClickListener(new remove_click());
		}
   
        // Background priority: marked for deletion is red, then the selected row, then alternating
        // white and rowColor by even and odd position.
        if(isDeleteDetails(this.row[position].itemGUID) != -1)
        {
        	layoutView.setBackgroundColor(Color.RED);
        }
        else if(selectRow == position)
        {
        	layoutView.setBackgroundColor(selectColor);
        }
        else
        {
            if(position % 2 == 0)
            	layoutView.setBackgroundColor(Color.WHITE);
            else
            	layoutView.setBackgroundColor(rowColor);
        }

        // Read-only rows, including the opening balance, are drawn in grey text.
        if(this.row[position].isModified == false)
        	layoutView.setTextColor(0xFF736C68);
        else
        	layoutView.setTextColor(Color.BLACK);
        
		return row;
	}

	/**
	 * Holds one row's child views so colour changes apply to all cells together.
	 */
	private class LayoutView
	{
		public TextView textNumber;
		public TextView textAccount;
		public TextView textDebit;
		public TextView textCredit;
		public TextView textNotes;

		public ImageView imageRemove;
		public LinearLayout linearRemove;

		public void setBackgroundColor(int color)
		{
			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textAccount.setBackgroundColor(color);
			textDebit.setBackgroundColor(color);
			textCredit.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
		}
		
		public void setTextColor(int color)
		{
			textNumber.setTextColor(color);
			textAccount.setTextColor(color);
			textDebit.setTextColor(color);
			textCredit.setTextColor(color);
			textNotes.setTextColor(color);
        }
	}
	
	/**
	 * Reads the row position stored in the tag by getView and toggles that row's item in the
	 * delete list.
	 */
	private class remove_click implements View.OnClickListener 
	{
	    public void onClick(View v) 
	    {
	    	int rowIndex = (Integer)v.getTag();
	    	
			if(rowIndex < 0)
				return;

			if(row[rowIndex] == null)
				return;
			
			// Rows with an empty itemGUID are ignored.
			if(row[rowIndex].itemGUID.equals(""))
				return;
			
			try
			{
				addDeleteDetails(row[rowIndex].itemGUID);
				// Redraws so the red deletion background shows at once.
				refresh();
			}
			catch(Exception ex)
			{
		    	Global.addError("008", ex);
			}
	    }
	}

	@Override
	public void reloadTotal()
	{
		// Totals are shown by the activity, so recalculation is passed on to it.
		act.reloadTotal();
	}
	
	@Override
	public void refresh()
	{
		notifyDataSetChanged();
	}

	// مسح جميع الأصناف التي يتم حذفها من قاعدة البيانات
	public void clearDeleteDetails()
	{
		// Only resets the counter; old slots are left in place but fall outside the range that
		// isDeleteDetails searches.
		indexDeleteDetails = -1;
	}

	// التحقق إذا كان الصنف من الصفوف التي يتم حذفها من قاعدة البيانات
	public int isDeleteDetails(String itemGUID)
	{
		// Linear search over slots 0 to indexDeleteDetails inclusive; returns the slot index or
		// -1.
		for(int index=0; index<=indexDeleteDetails; index++)
		{
			if(deleteDetailsRow[index].equals(itemGUID) == true)
				return index;
		}
		return -1;
	}
	
	// إضافة الصنف إلى الصفوف التي يتم حذفها من قاعدة البيانات
	public void addDeleteDetails(String itemGUID)
	{
		// A GUID already listed has its slot overwritten with a placeholder GUID, so a second tap
		// unmarks it; a new one is appended after indexDeleteDetails.
		int deleteRow = isDeleteDetails(itemGUID);
		if(deleteRow != -1)
			deleteDetailsRow[deleteRow] = "00000000-0000-0000-0000-000000000000";
		else
			deleteDetailsRow[++indexDeleteDetails] = itemGUID;
	}

    // تعديل الصف المحدد
    private void editRow(int index)
    {
    	// The position is not used; the base class editRow() works from its own state, such as
    	// selectRow.
    	editRow();
    }
}
