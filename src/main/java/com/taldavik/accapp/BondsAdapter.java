/*
 * Lists the detail lines of the entry that belongs to a bond and writes them back. The constructor
 * loads the EntryBondsItems lines of the parent entry, leaving out the bond account's own lines
 * and dividing amounts by currencyVal. It then appends the search rows, flagged isNew. Removing a
 * row only toggles a mark keyed by the row's GUID, and the totals, checkDetails and saveDetails
 * skip marked rows. saveDetails makes sure the EntryBonds header exists, deletes every item of
 * that entry and reinserts the unmarked rows, adding a mirrored line against the bond account for
 * each one. A first tap selects a row and a second tap on it edits it.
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

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BondsAdapter extends DetailsBondsAdapter {
		 

		/**
		 * View holder kept in each row view's tag, so a recycled view needs no further
		 * findViewById calls.
		 */
		private class LayoutView {
			 TextView textNumber;
			 TextView textAccount;
			 TextView textDebit;
			 TextView textCredit;
			 TextView textNotes;
			 ImageView imageRemove;
			 
			 LinearLayout linearRemove;
			 
			 /**
			  * Paints every cell, so the whole row shows its deleted or selected state.
			  */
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
		  
	    private String tableName =  "EntryBondsItems";
	    
	    /**
	     * Supplies the inflater, the resources and reloadTotal. The constructor also stores it in
	     * act1.
	     */
	    private BondsGeneral act;

		public BondsAdapter(BondsGeneral act, ListView list, DetailsBondsAdapter.TListBonds[] rowSearch, int countRowSearch, String entryGUID, String bondGUID, double currencyVal, boolean isDebit, boolean isCredit, boolean firstLoad) {
			
			try {
				
				// Selection and delete marks are reset only on a first load.
				if (firstLoad)
				{
					selectRow = -1;
					clearDeleteDetails();
				}
				
				this.isDebit = isDebit;
				this.isCredit = isCredit;
				
				this.list = list;
				this.act = act;
				this.act1 = act;
				rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
				selectColor = act.getResources().getColor(R.color.arb_db_select_row);

				String sql = "";
				
				String parentGUID = entryGUID;
				String accountGUID = "00000000-0000-0000-0000-000000000000";
				
				
				
				// With a bond, the parent entry and the bond account come from its Bonds row.
				// Without one, parentGUID stays entryGUID and accountGUID stays all-zero, so the
				// <> filter drops only lines whose account is all-zero.
				if (!bondGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					parentGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
					accountGUID = Global.con().getValueGuid("Bonds", "AccountGUID", "GUID = '" + bondGUID + "'");
				}
				
				// Continues after the loaded rows when the search rows are appended
				int indexRow = -1;
				
				if (!parentGUID.equals("00000000-0000-0000-0000-000000000000"))
				{

					
					ArbDbCursor cursor = null;
					
					try
					{
							// Lines on the bond account are left out because saveDetails
							// regenerates them as mirrors. For example, a bond saved with two user
							// lines holds four item rows, but only the two user lines load here.
							sql = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts." + Global.getFieldName() + " as AccountName, " +
										"it.Debit as Debit, it.Credit as Credit, it.Notes as Notes from " + tableName + " as it "
										 + " inner join Accounts on Accounts.GUID = AccountGUID "
										 + " where it.ParentGUID = '" + parentGUID + "' and it.AccountGUID <> '" + accountGUID + "'";
							 sql += " order by it.Number ";
							 
							 cursor = Global.con().rawQuery(sql);			        
						        
							 // The array holds the database rows plus the search rows, so the
							 // append loop below fits. For example, 3 database rows and 2 search
							 // rows give 5 slots, with the search rows at indices 3 and 4 numbered
							 // 4 and 5.
							 rowCount = cursor.getCountRow() + countRowSearch;
							 row = new TListBonds[rowCount];

					         
							 cursor.moveToFirst();
		
							 while (!cursor.isAfterLast()) 
							 {
								 
									indexRow ++;
									
									row[indexRow] = new TListBonds();
									row[indexRow].Number = indexRow + 1;
									row[indexRow].guid = cursor.getGuid("GUID");
									row[indexRow].accGUID = cursor.getGuid("AccountGUID");
									
									if (Setting.isShowCode) row[indexRow].accName = cursor.getStr("AccountCode") + "- " + cursor.getStr("AccountName");
									else row[indexRow].accName = cursor.getStr("AccountName");
									
									
									// Stored amounts are in base units and are shown in entry
									// units, and saveDetails multiplies them back. For example,
									// 150 with currencyVal 1.5 shows as 100. A currencyVal of 0
									// yields Infinity or NaN.
									row[indexRow].debit = cursor.getDouble("Debit") / currencyVal;
									row[indexRow].credit = cursor.getDouble("Credit") / currencyVal;
									row[indexRow].notes = cursor.getStr("Notes");
									
									cursor.moveToNext();
								 
							 }
					}
					finally
					{
						if (cursor != null) cursor.close();
					}
					
					
					
					
				} else
				{
					// With no parent entry, only the search rows are listed.
					rowCount = countRowSearch;
					row = new TListBonds[rowCount];
				}
				
				
			    for (int pos = 0; pos < countRowSearch; pos++)
				{
			    	indexRow ++;
			    	// The search row objects themselves are reused, renumbered to follow the
			    	// loaded rows, and flagged isNew, which changes their amount formatting in
			    	// getView.
			    	row[indexRow] = rowSearch[pos];
					row[indexRow].Number = indexRow + 1;
					row[indexRow].isNew = true;
				}
				
			    
				// Hides the activity's column headers to match the per-row cells that getView
				// hides.
				if (!isDebit) act.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
				if (!isCredit) act.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
				
			} catch (Exception ex) {
				Global.addError("597",ex);
			}
			
			// Attached outside the try, so taps still work even if loading failed.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					
					 if (selectRow != position)
					 {
						 selectRow = position;
						 refresh();
					 }
					 else
					 {
					 
						 editRow(position);

					 }
				 }
			});

	 		
		}
		
		/**
		 * Linear search by GUID. If no row matches, selectRow and the list position stay
		 * unchanged.
		 */
		public void setSelect(String rowGUID)
		{
			for (int pos = 0; pos < rowCount; pos++) {
				if (row[pos].guid.equals(rowGUID))
				{
					selectRow = pos;
					list.setSelection(pos);
					break;
				}
			}
		}
		
		public void saveDetails(String parentGUID, String bondGUID, String date, String currencyGUID, double currencyVal) throws Exception
		{
			String sqlInsert = "";
			String entryGUID = "00000000-0000-0000-0000-000000000000";
			String accountGUID = "00000000-0000-0000-0000-000000000000";
			
			if (!bondGUID.equals("00000000-0000-0000-0000-000000000000"))
			{

				entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
				accountGUID = Global.con().getValueGuid("Bonds", "AccountGUID", "GUID = '" + bondGUID + "'");
				
				Global.addMes("EntryBonds GUID = '" + entryGUID + "'");
				
				// If the bond's EntryGUID has no EntryBonds row, a new header is created with a
				// new GUID and the bond is relinked to it.
				if (Global.con().getCount("EntryBonds", "GUID = '" + entryGUID + "'") == 0)
				{

					// The next free number. For example, if the highest number is 41, the new one
					// is 42.
					int entryNumber = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;
					entryGUID = Global.newGuid();
					
					

					sqlInsert = " insert into EntryBonds  (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID) "
									+ " values ";					
							sqlInsert += " (?, ?, ?, ?, ?, ?, ?, ?) ";

					ArbDbStatement sm = Global.con().compileStatement(sqlInsert);
					

					sm.bindInt(1, entryNumber);
					sm.bindGuid(2, entryGUID);
					sm.bindDate(3, date);
					sm.bindStr(4, "");
					sm.bindGuid(5, currencyGUID);
					sm.bindDouble(6, currencyVal);
					sm.bindDateTime(7, Global.getDateTimeNow());
					sm.bindGuid(8, Global.userGUID);
					sm.executeInsert();
					
					// Relinking keeps later loads and deleteDetails pointed at the header just
					// inserted.
					sqlInsert = " update Bonds set  EntryGUID = ? "
									+ " where GUID = ?";
					
					sm = Global.con().compileStatement(sqlInsert);
					
					sm.bindGuid(1, entryGUID);
					sm.bindGuid(2, bondGUID);
					
					sm.executeUpdate();
					
				} else
				{

					// An existing header gets the new date, currency and user, and its Notes are
					// reset to an empty string.
					sqlInsert = " update EntryBonds set  Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ? "
									+ " where GUID = ? ";
					
					ArbDbStatement sm = Global.con().compileStatement(sqlInsert);
					
					sm.bindDate(1, date);
					sm.bindStr(2, "");
					sm.bindGuid(3, currencyGUID);
					sm.bindDouble(4, currencyVal);
					sm.bindDateTime(5, Global.getDateTimeNow());
					sm.bindGuid(6, Global.userGUID);
					sm.bindGuid(7, entryGUID);
					
					sm.executeUpdate();

				}
			} else entryGUID = parentGUID;
			
			// Without a bond, entryGUID is parentGUID at this point. All items are deleted and
			// rewritten, so every save gives the lines new GUIDs and marked rows simply vanish.
			sqlInsert = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";
			Global.con().execSQL(sqlInsert);

			int counter = 0;
			
			sqlInsert = " insert into " + tableName + "  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID) "
						+ "values ";					
			sqlInsert += "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			
			for (int pos = 0; pos < rowCount; pos++)
			{
				if (isDeleteDetails(row[pos].guid) == -1) {

					{
						
						// One counter numbers the plain and mirror lines together. For example,
						// two unmarked rows with a bond are numbered 1 to 4.
						counter ++;
						
						ArbDbStatement sm = Global.con().compileStatement(sqlInsert);
						
						sm.bindInt(1, counter);
						sm.bindGuid(2, Global.newGuid());
						sm.bindGuid(3, row[pos].accGUID);
	
						// Without a bond and with exactly two rows, each row's contra account is
						// the other row's account. rowCount here also counts marked rows. In every
						// other case the contra account is accountGUID.
						if (bondGUID.equals("00000000-0000-0000-0000-000000000000") && rowCount == 2)
						{
							if (pos == 0) sm.bindGuid(4, row[1].accGUID);
							else sm.bindGuid(4, row[0].accGUID);
						}
						else
						{
							sm.bindGuid(4, accountGUID);
						}
						
						sm.bindDouble(5, row[pos].debit * currencyVal); 
						sm.bindDouble(6, row[pos].credit * currencyVal);
						
						sm.bindStr(7, row[pos].notes);
						sm.bindGuid(8, entryGUID);
						sm.bindDateTime(9, Global.getDateTimeNow());
						sm.bindGuid(10, Global.userGUID);
						
						sm.executeInsert();
						
						
						// The mirror line books the bond account with debit and credit swapped.
						// For example, a row with debit 100 gets a mirror line with credit 100 on
						// the bond account, and that line's contra account is the row's account.
						if (!bondGUID.equals("00000000-0000-0000-0000-000000000000"))
						{
							counter ++;
							
							ArbDbStatement sm2 = Global.con().compileStatement(sqlInsert);
							
							sm2.bindInt(1, counter);
							sm2.bindGuid(2, Global.newGuid());
							sm2.bindGuid(3, accountGUID);
							sm2.bindGuid(4, row[pos].accGUID);
							sm2.bindDouble(5, row[pos].credit * currencyVal);
							sm2.bindDouble(6, row[pos].debit * currencyVal);
							sm2.bindStr(7, row[pos].notes);
							sm2.bindGuid(8, entryGUID);
							sm2.bindDateTime(9, Global.getDateTimeNow());
							sm2.bindGuid(10, Global.userGUID);
							
							sm2.executeInsert();
						
						}
					}
				}
			}
			
			
		}

		/**
		 * Removes the items and then the EntryBonds header of the bond's entry. The Bonds row
		 * itself is left in place.
		 */
		public void deleteDetails(String bondGUID) throws Exception 
		{
			String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
			
			String sql = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";
			Global.con().execSQL(sql);
			
			sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
			Global.con().execSQL(sql);
			
		}

		/**
		 * Returns false if the account already appears on an unmarked row. Returns true otherwise,
		 * including when an error is caught.
		 */
		public boolean checkDetails(String accGUID) {
			
			try
			{
				for (int pos = 0; pos < rowCount; pos++)
				{
					if (isDeleteDetails(row[pos].guid) == -1) {
						if (row[pos].accGUID.equals(accGUID)) return false;
					}
				}
			} catch (Exception ex) {
				Global.addError("013",ex);
			}
			
			return true;
		}

		public int getCountRow() {
			return rowCount;
		}
		
		/**
		 * The sum is in display units, meaning after the division by currencyVal, and marked rows
		 * are skipped.
		 */
		public double getTotalDebit()
		{
			double result = 0;
			try
			{
				for (int pos = 0; pos < rowCount; pos++)
				{
					if (isDeleteDetails(row[pos].guid) == -1) {
						result += row[pos].debit;
					}
				}
				
			} catch (Exception ex) {
				Global.addError("006",ex);
			}
			
			return result;
		}

		public double getTotalCredit()
		{
			double result = 0;
			try
			{
				for (int pos = 0; pos < rowCount; pos++)
				{
					if (isDeleteDetails(row[pos].guid) == -1) {
						result += row[pos].credit;
					}
				}
				
			} catch (Exception ex) {
				Global.addError("012",ex);
			}
			
			return result;
		}
		
		/**
		 * Unlike getCountRow and getCount, this count leaves out marked rows.
		 */
		public int getTotalRows()
		{
			int result = 0;
			try
			{
				for (int pos = 0; pos < rowCount; pos++) if (isDeleteDetails(row[pos].guid) == -1) result++;
			} catch (Exception ex) {
				Global.addError("687",ex);
			}
			
			return result;
		}
		
		
		@Override
		public int getCount() {
			return rowCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutView layoutView;
			 View vi = convertView;
			 try {
			 LayoutInflater inflater = act.getLayoutInflater();
			 {
			     if(vi == null) 
			     {
			         layoutView = new LayoutView();
			         // Each new view gets its holder, text sizing and hidden debit/credit cells
			         // once. Recycled views reuse all of this through the tag.
			         vi = inflater.inflate(R.layout.box_details_entry_bonds, null);
			         
			         layoutView.textNumber = (TextView) vi.findViewById(R.id.textNumber);
			         Global.setSizeTextView(layoutView.textNumber);
			         
			         layoutView.textAccount = (TextView) vi.findViewById(R.id.textAccount);
			         Global.setSizeTextView(layoutView.textAccount);
			         
			         layoutView.textDebit = (TextView) vi.findViewById(R.id.textDebit);
			         Global.setSizeTextView(layoutView.textDebit);
			         
			         layoutView.textCredit = (TextView) vi.findViewById(R.id.textCredit);
			         Global.setSizeTextView(layoutView.textCredit);
			         
			         layoutView.textNotes = (TextView) vi.findViewById(R.id.textNotes);
			         Global.setSizeTextView(layoutView.textNotes);
			         
			         layoutView.imageRemove = (ImageView) vi.findViewById(R.id.imageRemove);
			         
			         layoutView.linearRemove = (LinearLayout) vi.findViewById(R.id.linearRemove);
			         
			         layoutView.imageRemove.setVisibility(View.VISIBLE);
			         
			         if (!isDebit) vi.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
						if (!isCredit) vi.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
			         
			         vi.setTag( layoutView ); 
			     }
			     else 
			         layoutView = (LayoutView) vi.getTag();
			     
			     if (row[position] != null)
			     {
			    	 layoutView.textNumber.setText(Integer.toString(row[position].Number));
			    	 layoutView.textAccount.setText(row[position].accName);
			    	 
			    	 // Search rows use ArbDbFormat.priceNone and loaded rows use
			    	 // ArbDbFormat.price.
			    	 if (row[position].isNew)
			    	 {
			    		 layoutView.textDebit.setText(ArbDbFormat.priceNone(row[position].debit));
				    	 layoutView.textCredit.setText(ArbDbFormat.priceNone(row[position].credit));
			    	 }
			    	 else
			    	 {
			    		 layoutView.textDebit.setText(ArbDbFormat.price(row[position].debit));
				    	 layoutView.textCredit.setText(ArbDbFormat.price(row[position].credit));
			    	 }
			    	 
			    	 layoutView.textNotes.setText(row[position].notes);
			    	 
				     // The row position is stored as the tag so remove_click knows which row it is
				     // acting on. A new listener is set on every bind.
				     layoutView.linearRemove.setTag(position);
				     layoutView.linearRemove.setOnClickListener(new remove_click());
				     
				     layoutView.imageRemove.setTag(position);
				     layoutView.imageRemove.setOnClickListener(new remove_click());
				     
						
			     }else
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
			     
			     
			     // The background follows a fixed priority: red for a marked row, then selectColor
			     // for the selected row, then white on even positions and rowColor on odd ones.
			     // For example, unselected position 3 gets rowColor.
			     if (isDeleteDetails(row[position].guid) != -1) layoutView.setBackgroundColor(Color.RED);
			     else
			     {

			          if (selectRow == position) layoutView.setBackgroundColor(selectColor);
			          else
				      if (position % 2 == 0) layoutView.setBackgroundColor(Color.WHITE);
				      else layoutView.setBackgroundColor(rowColor);
			    	 
			     }
			     layoutView.setTextColor(Color.BLACK);
			 }
			 
			 } catch (Exception ex) {
				Global.addError("531",ex);
			}
			return vi;
		}
		
		/**
		 * Toggles the delete mark of the tapped row, ignoring rows with an empty GUID. It then
		 * redraws the list and has the activity recompute its totals.
		 */
		private class remove_click implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				
				try {

					int pos = (Integer) view.getTag();
					
					if (pos >= 0 && row[pos] != null && !row[pos].guid.equals(""))
					{
						
				    	try
				    	{
				    		addDeleteDetails(row[pos].guid);
				    		
				    		refresh();
				    		reloadTotal();
				    	}
				    	catch (Exception ex) {
							Global.addError("008",ex);
						}

					}
			
				} catch (Exception ex) {
					Global.addError("532",ex);
				}
			}
	     }
		
		
		/**
		 * Only the count is reset. Old entries stay in deleteDetailsRow but are ignored, because
		 * isDeleteDetails scans only up to indexDeleteDetails.
		 */
		public void clearDeleteDetails(){
			indexDeleteDetails = -1;
		}
		
		/**
		 * Returns the slot index of the GUID in the mark list, or -1 if it is not marked.
		 */
		public int isDeleteDetails(String rowGUID)
		{
			try {
				for (int i = 0; i <= indexDeleteDetails; i++)
				{
					if (deleteDetailsRow[i].equals(rowGUID))
					{
						return i;
					}
				}

				
			} catch (Exception ex) {
				Global.addError("533",ex);
			}
			
			return -1;
		}
		
		/**
		 * Works as a toggle. An existing mark is overwritten with the all-zero GUID, while a new
		 * GUID is appended. For example, marking A fills slot 0, marking it again clears slot 0,
		 * and a third mark appends A at slot 1. Going past the array size is caught and logged as
		 * "534".
		 */
		public void addDeleteDetails(String rowGUID)
		{
			
			try {
				int result = isDeleteDetails(rowGUID);

				
				if (result != -1)
				{
					deleteDetailsRow[result] = "00000000-0000-0000-0000-000000000000";
				}
				else
				{
					indexDeleteDetails ++;
					deleteDetailsRow[indexDeleteDetails] = rowGUID;

				}
			} catch (Exception ex) {
				Global.addError("534",ex);
			}
		}

		/**
		 * The position is not passed on. The inherited no-argument editRow is called instead.
		 */
		private void editRow(int position)
		{
			try
			{
				editRow();
			} catch (Exception ex) {
				Global.addError("535",ex);
			}
		}

		@Override
		public void reloadTotal() {
			act.reloadTotal();
		}

}
