/*
 * Recomputes stored derived values in one database transaction: the VAT of sale and purchase item
 * rows that still hold VAT = 0, and each material's stock quantity summed from bill items. The
 * constructor does all the work. It opens the transaction on ArbDbGlobal.conApp, runs repairVAT
 * for each item table and then repairMaterials, and commits. Any exception rolls back every update
 * made so far. The two private methods share only that connection and its open transaction.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbRepairDatabase
{
	//**********************************************************************************************	
	//اصلاح دیتابیس
	public ArbDbRepairDatabase(boolean updateMaterial, boolean updateTax)
	{
		//---------------------
		// باز کردن سیستم تراکنش 
		//---------------------
		ArbDbGlobal.conApp.transactionBegin();
		// Both repairs run inside the transaction opened above. If either one throws, control
		// jumps to the catch, and the rollback there also undoes the stock reset and any VAT rows
		// already written.
		try
		{
			//----------------------
			// تعمیر مالیات
			//----------------------
			if (  (updateTax) && (ArbDbGlobal.conApp.getCount("Taxes", "Price <> 0") > 0  ))
				// ارزش افزوده داریم پس می توان محاسبه کرد
				if (ArbDbGlobal.conApp.getCount("Materials", "TaxGUID <> '00000000-0000-0000-0000-000000000000'") > 0)
				{
					// Reached only when updateTax is set, at least one tax has a nonzero Price,
					// and at least one material passes the TaxGUID filter. Sales rows are repaired
					// with no extra filter. Purchase rows are limited to bills whose pattern
					// passes the DefTaxAccGUID filter appended as the where text.
					ArbDbGlobal.addMes("-----*****++++++$$$$_Update Taxes");    						
										
					//اصلاح فروش 
					repairVAT( "PosItems" , "") ;

				 	// اصلاح خرید
					repairVAT( "BillItems" , 
							" and (select BillsPatterns.DefTaxAccGUID from Bills inner join BillsPatterns" + 
							" on BillsPatterns.GUID = Bills.BillsPatternsGUID where Bills.GUID = it.ParentGUID ) <> '00000000-0000-0000-0000-000000000000'") ;
				 }
			 
			//----------------------
			// تعمیر کردن موجودی انبار
			//----------------------
			if (updateMaterial)
				repairMaterials();
			//---------------------------
			// اصلاع تراکنش ثابت کردن
			//---------------------------
			ArbDbGlobal.conApp.transactionSuccess();
		}
		catch(Exception ex)
		{
			// The failure is logged as "0006" and not rethrown, so a caller of the constructor
			// sees no exception whether or not the repair was committed.
			ArbDbGlobal.addError("0006"	,ex);	    		
			//---------------------------
			// اصلاع تراکنش برگشت عملیات  
			//---------------------------
     		ArbDbGlobal.conApp.transactionRollback();
		}
	}
	//**********************************************************************************************	
	//اصلاح دیتابیس مالیات
	private void repairVAT( String tableName , String where) throws Exception
	{				
		//--------------------------
		String sql = (ArbDbGlobal.conApp.typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top " + Integer.toString(ArbDbSetting.showMaxSearch*25) : " select ") + 
 				" it.GUID as GUID, it.Price as Price, it.Qty as Qty " +
 				" ,case it.Unity " +
 				"   When 1 then Materials.Unit2Fact " +
 				"   When 2 then Materials.Unit3Fact " +
 				"   When 3 then Materials.Unit4Fact " +
 				"   When 4 then Materials.Unit5Fact " +
 				"   else 1 " +
 				" end as Fact " +
				" , Coalesce(Taxes.Price, 0) as TaxPrice " +
				" , Coalesce(Taxes.Type, 0) as TaxType " +
				" from " + tableName + " as it " +
				" inner join Materials on Materials.GUID = MaterialGUID " +
				" inner join Taxes on Taxes.GUID = TaxGUID " +
				" where it.VAT = 0 ";
		//------------------------
		if (!where.equals(""))
			sql += where;

		
		//------------------------
		// order by
		//------------------------
		sql += " order by it.ModifiedDate DESC ";
		
		//-------------------
		// SQLite 
		//-------------------
		if (ArbDbGlobal.conApp.typeSQL != ArbSQLClass.TypeSQL.MSSQL)
			//حداکثر  سطر برگشتی
			sql += " LIMIT " + Integer.toString(ArbDbSetting.showMaxSearch*25);
			
		//-------------
		ArbDbCursor cur = null;
		// The query returns at most showMaxSearch*25 rows, newest ModifiedDate first. MSSQL puts
		// the cap in TOP and other engines in a trailing LIMIT. Fact is the material's unit factor
		// picked by the row's Unity (1 to 4 map to Unit2Fact to Unit5Fact; anything else gives 1).
		// Rows beyond the cap are not touched in this call.
		String Guid = "";
		double totalVAT = 0;
		double Price = 0;
		double Qty = 0;       
		double Fact = 0;
		double TaxPrice = 0;
		int TaxType = 0;
		try
		{
			cur = ArbDbGlobal.conApp.rawQuery(sql);
			cur.moveToFirst();    		
			while (!cur.isAfterLast()) 
			{		
				//---------------------------------------
				// اطلاعات سطر مربوطه
				//---------------------------------------
				Guid = cur.getGuid("GUID"); 
				Price = cur.getDouble("Price");
				Qty = cur.getDouble("Qty");
				Fact = cur.getDouble("Fact");
				TaxPrice = cur.getDouble("TaxPrice");
				TaxType = cur.getInt("TaxType");
				// The tax base is the line total divided by the unit factor. For example, Price
				// 10, Qty 6 and Unity 1 with Unit2Fact 3 give a base of 20, which getTax1 combines
				// with the tax's price and type.
				totalVAT = ArbDbGlobal.getTax1((Price * Qty / Fact ), TaxPrice , TaxType);
				//----------------------------
				if(totalVAT != 0)
				{
					// Only a nonzero result is written, so a row whose computed VAT is 0 keeps VAT
					// = 0 and is selected again on later runs. The row is matched by its GUID read
					// from the cursor.
					sql = "update " + tableName + " set VAT = " + Double.toString(totalVAT) + " where GUID = '" + Guid + "'";
					ArbDbGlobal.conApp.execSQL(sql);					
				}
	           	    			
				//-----------------
				cur.moveToNext();
			}
		}
		finally
		{ if (cur != null) cur.close(); }

	}
	//**********************************************************************************************	
	//اصلاح دیتابیس موجودی کالا
	private void repairMaterials() throws Exception
	{			
		//--------------------------
		ArbDbCursor cur = null;
		// Every material's Qty is zeroed first, so a material with no bill items ends at 0. Only
		// materials that appear in BillItems get a value written back.
		try
		{
			//------------------------------
			// حذف موجودی کل کالاها 
			//------------------------------
			ArbDbGlobal.conApp.execSQL( " update Materials set Qty = 0 ");
			//--------------------------
			String sql = " select " +
						 " MaterialGUID, " +
		    		 	 " sum(  Case BillsPatterns.IsInput " +
						 "   When 0 then BillItems.Qty * -1 " + 
						 "   else BillItems.Qty " + 
						 " end) as Qty" +
						 " from BillItems " +
						 " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
						 " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "; 
			//-----------------------
			sql += " group by MaterialGUID ";			
			//--------------------------
			String materGUID = "";
			double qty = 0;
			// Each group sums a material's item quantities across all bills: patterns with IsInput
			// 0 subtract and all others add. For example, two input bills of 10 and 4 and one
			// output bill of 3 give 11.
			cur = ArbDbGlobal.conApp.rawQuery(sql);
			cur.moveToFirst();    		
			while (!cur.isAfterLast()) 
			{		
				//---------------------------------------
				materGUID = cur.getGuid("MaterialGUID"); 
				qty = cur.getDouble("Qty"); 
				//----------------------------
				sql = " update Materials set  Qty = " + Double.toString(qty) + " where GUID = '" + materGUID + "'"; 
				// The summed quantity replaces Materials.Qty for that GUID. Since Qty was zeroed
				// above, the result never adds to a stale value.
				ArbDbGlobal.conApp.execSQL(sql);
	           	    			
				//-----------------
				cur.moveToNext();
			}
		}
		finally
		{ if (cur != null) cur.close(); }

	}	
		
}
