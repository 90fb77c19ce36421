/*
 * Moves web orders from the shop database into the local OrdersWeb and OrdersItemsWeb tables, all
 * inside the constructor. For each shop order it inserts a header with a fresh GUID and the next
 * local number, and copies that order's items through saveOrderItems under the same GUID. It then
 * runs a batch on the shop connection that deletes the source rows and records the bill's state.
 * After the loop a success message is shown, the UI thread may open the OrderWeb screen and
 * re-enables the caller's view, and the shop connection is closed in every case.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ImportOrdersWeb
{
	/**
	 * Shop connection shared by the constructor and saveOrderItems; on a new instance it is null,
	 * so each import opens it once and the finally block closes it.
	 */
	private ArbDbSQL 	conExport;
	
	public ImportOrdersWeb(final POS act, final boolean isShowOrderWeb, final View view)
	{		
		try
		{
			// Cursor
			if (conExport == null)
				conExport = Global.openConnectionShop();
				
			ArbDbCursor cursor = conExport.rawQuery("select * from orders Order by ID");
			
			// Add Row
			int number 		= Global.getMaxNumber("OrdersWeb");
			while (!cursor.isAfterLast())
			{
				int id 			= cursor.getInt("ID");
				String custGUID = cursor.getGuid("CustGUID");
				int payType 	= cursor.getInt("PayType");
				String billGUID = cursor.getGuid("BillGUID");
				String date 	= cursor.getDate("Date");
				String notes 	= cursor.getStr("Notes");
				
				// NewGUID
				String guid = Global.newGuid();
								
				// Insert Parent
				++number;
				
				// The Date column receives the current date and DateTime receives the shop order's
				// date; WebID keeps the shop ID alongside the new local GUID.
				ArbDbStatement stat = Global.con().compileStatement(" insert into OrdersWeb " +
						" (Number, GUID, CustomerGUID, Date, DateTime, PayType, BillGUID, Notes, WebID, ModifiedDate, UserGUID) " +
						" values " +
						" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");				
	
				stat.bindInt(1, number);
				stat.bindGuid(2, guid);
				stat.bindGuid(3, custGUID);
				stat.bindDateTime(4, Global.getDateNow());
				stat.bindDate(5, date);
				stat.bindInt(6, payType);
				stat.bindGuid(7, billGUID);
				stat.bindStr(8, notes);
				stat.bindInt(9, id);
				stat.bindDateTime(10, Global.getDateTimeNow());
				stat.bindGuid(11, Global.userGUID);
			
				stat.executeInsert();
				
				// Items are copied before the delete batch below runs, so shop rows are removed
				// only after their local copies have been inserted.
				saveOrderItems(id, guid);
				
				// History SQL
				conExport.clearHistorySql();
				// Clearing first keeps the previous order's statements out of this batch. Items
				// are deleted before their order, and the bill's statebill rows are deleted before
				// one row with State 1 is inserted, so the bill ends with a single state row.
				conExport.addHistorySql("delete from orderitems where OrderID = " + Integer.toString(id));
				conExport.addHistorySql("delete from orders where ID = " + Integer.toString(id));
				conExport.addHistorySql("delete from statebill where BillGUID = " + quoteSql(billGUID));
				conExport.addHistorySql("insert into statebill (BillGUID, State) values (" + quoteSql(billGUID) + ", " + Integer.toString(1) + ") ");
						
				// Exec Multi Sql
				conExport.executeHistorySql();
				
				cursor.moveToNext();
			}

			Global.showMes(R.string.meg_added_successfully);
			
			// Reached only when every order imported without an exception; the Runnable opens
			// OrderWeb with auto reload off when asked and re-enables the caller's view.
			act.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						if (isShowOrderWeb)
						{
							Intent cls = new Intent(act, OrderWeb.class);
							cls.putExtra("IsAutoReload", false);
							act.startActivity(cls);
						}
						
						if (view != null)
							view.setEnabled(true);
					}
					catch (Exception e)
					{
						Global.addError("139", e);
					}
				}
			});
		}
		catch (Exception e)
		{
			Global.addError("139", e);
		}
		finally
		{
			if (conExport != null)
				conExport.close();
		}
	}
	
	/**
	 * Copies every shop item of one order into OrdersItemsWeb, linking each to the new header
	 * through parentGUID and numbering them 1, 2, 3 within that order; exceptions propagate to the
	 * constructor and stop the whole import.
	 */
	private void saveOrderItems(int orderID, String parentGUID) throws Exception
	{
		String sql = "select * from orderitems where OrderID = " + Integer.toString(orderID);
		
		// Cursor & Order By
		String sqlOrderBy = sql + " Order by OrderID";
		ArbDbCursor cursor = conExport.rawQuery(sqlOrderBy);
		
		// Add Row
		int number 		= 0;
		while (!cursor.isAfterLast())
		{
			cursor.getInt("OrderID");
			String guid		= cursor.getGuid("MatGUID");
			double qty 		= cursor.getDouble("Qty");
			double price 	= cursor.getDouble("Price");
			int unity 		= cursor.getInt("Unity");
			String notes 	= cursor.getStr("Notes");
			
			// Find Price
			if (price == 0)
				price = Global.conSync().getValueDouble("Materials", "Consumer", "GUID = " + quoteSql(guid), 0);
			
			// Insert Child
			++number;
			
			// A price of 0 has been replaced above by the material's Consumer value from the sync
			// database, which defaults to 0 when none is found; VAT and Printer are always stored
			// as 0.
			ArbDbStatement stat = Global.con().compileStatement(" insert into OrdersItemsWeb " +
					" (Number, GUID, MaterialGUID, Qty, Price, VAT, Unity, Notes, Printer, ParentGUID, ModifiedDate, UserGUID) " +
					" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");				

			stat.bindInt(1, number);
			stat.bindGuid(2, Global.newGuid());
			stat.bindGuid(3, guid);
			stat.bindDouble(4, qty);
			stat.bindDouble(5, price);
			stat.bindDouble(6, 0);
			stat.bindInt(7, unity);
			stat.bindStr(8, notes);
			stat.bindInt(9, 0);
			stat.bindGuid(10, parentGUID);
			stat.bindDateTime(11, Global.getDateTimeNow());
			stat.bindGuid(12, Global.userGUID);
		
			stat.executeInsert();
			
			cursor.moveToNext();		
		}
	}
	
	/**
	 * Wraps a value in single quotes and doubles any embedded quote for use in string SQL, so
	 * O'Hara becomes 'O''Hara'; a null value becomes the text 'null' through String.valueOf.
	 */
	private static String quoteSql(String value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	
	
}
