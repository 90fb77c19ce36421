/*
 * Turns a stored bill into the line rows of its accounting entry, or rewrites an entry's lines
 * from a list the caller supplies. The public execute(String) reads the Bills row into the
 * instance fields and calls setBillsPatterns to load the pattern's default accounts. It then reads
 * the bill's items into an array and hands it to the private execute, which deletes the entry's
 * existing EntryBondsItems rows and inserts new numbered ones. The other public execute skips the
 * bill path and writes the supplied bond items directly. The connection is a static field shared
 * by every instance.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbEntryBondItems 
{
	/**
	 * Entry whose lines are rewritten; while it stays the all-zero GUID, the private execute
	 * writes nothing.
	 */
	public String 		entryGUID 			= "00000000-0000-0000-0000-000000000000";
	/**
	 * Customer account from the bill; for cash bills the private execute replaces it with
	 * defCashAccGUID before any line is written.
	 */
	public String 		accGUID 			= "00000000-0000-0000-0000-000000000000";
	/**
	 * Notes placed on the header line, and only when the bill is cash; nothing in this class
	 * assigns it.
	 */
	public String 		notesCust	 		= "";

	/**
	 * True when the bill's PayType is 0.
	 */
	public boolean		isCash 				= true;
	/**
	 * Bill amounts copied from the Bills row; each of discount, extra, tax and payment adds a line
	 * pair only when it is non-zero and its default account is set.
	 */
	public double		total 				= 0;
	public double		discount 			= 0;
	public double		extra 				= 0;
	public double		tax 				= 0;
	public double		payment 			= 0;
	
	/**
	 * Number of item rows counted by the items query; it sizes the materials array and bounds the
	 * loops in getTaxIn and the private execute.
	 */
	public int 			rowCount 			= 0;
	
	// Bills pattern defaults.
	public boolean 		isAutoBonds 		= true;
	/**
	 * Chooses the side each amount lands on: when true the header total is a credit and item
	 * amounts are debits, and the reverse when false.
	 */
	public boolean 		isInput 			= true;
	/**
	 * Filled from the pattern only while still the all-zero GUID, so a value set before execute
	 * wins; defCashAccGUID2 on the next line is always taken from the pattern and is the account
	 * the payment lines use.
	 */
	public String 		defCashAccGUID 		= "00000000-0000-0000-0000-000000000000";
	public String 		defCashAccGUID2 	= "00000000-0000-0000-0000-000000000000";
	public String 		defBillAccGUID 		= "00000000-0000-0000-0000-000000000000";
	public String 		defDiscAccGUID 		= "00000000-0000-0000-0000-000000000000";
	public String 		defExtraAccGUID 	= "00000000-0000-0000-0000-000000000000";
	public String 		defStoreGUID 		= "00000000-0000-0000-0000-000000000000";
	public String 		defTaxAccGUID 		= "00000000-0000-0000-0000-000000000000";
	public int  		billType 			= 0;

	/**
	 * Static, so constructing another instance redirects every existing instance to the new
	 * connection.
	 */
	public static ArbDbSQL con;
	
	// Constructor.
	public ArbDbEntryBondItems(ArbDbSQL con)
	{
		ArbDbEntryBondItems.con	= con;
	}	

	private static String escapeLiteral(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Loads the pattern's direction flags and default accounts into the fields; only the first row
	 * is used because of the break, and when no row matches every field keeps its previous value.
	 */
	private void setBillsPatterns(String billsPatternGUID)
	{
		try
		{			
			String sql =  " select IsInput, IsAutoEntry, DefPrice, DefCashAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefTaxAccGUID, Type from BillsPatterns "
						+ " where GUID = '" + escapeLiteral(billsPatternGUID) + "' "
						+ " order by Ord ";
				
			ArbDbCursor crs = null;
			try
			{
				crs = con.rawQuery(sql);

				crs.moveToFirst();
				while (crs.isAfterLast() == false) 
				{
					crs.getInt("DefPrice");

					isInput = crs.getBool("IsInput");
					isAutoBonds = crs.getBool("IsAutoEntry");
					
					if(defCashAccGUID.equals("00000000-0000-0000-0000-000000000000"))
						defCashAccGUID = crs.getGuid("DefCashAccGUID");
						
					defCashAccGUID2 = crs.getGuid("DefCashAccGUID");
					defBillAccGUID	= crs.getGuid("DefBillAccGUID");
					defDiscAccGUID	= crs.getGuid("DefDiscAccGUID");
					defExtraAccGUID	= crs.getGuid("DefExtraAccGUID");
					defTaxAccGUID	= crs.getGuid("DefTaxAccGUID");

					defStoreGUID	= crs.getGuid("DefStoreGUID");
					
					billType		= crs.getInt("Type");

					break;
				}	
			}
			finally
			{
				if ( crs != null )
					crs.close();
			}
			
			return;
		}
		catch(Exception ex)
		{
			// Failures are logged and rethrown, so execute stops before rewriting any entry lines.
			ArbDbGlobal.addError("0145", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Adds up the magnitudes of negative item VAT values over the first rowCount items, e.g. VAT
	 * values -5, 3 and -2 give 7; positive values are ignored. On any exception it logs code 0119
	 * and returns the sum reached so far.
	 */
	private double getTaxIn(ArbDbClass.MaterialItems[] materials)
	{
		
		double res = 0;
		
		try
		{
			int i = 0;
			int count = rowCount;
			while(i < count)
			{
				if(materials[i].vat < 0)
					res += (materials[i].vat * -1);

				i++;
			}		
			
			return res;
		}
		catch(Exception ex)
		{
			ArbDbGlobal.addError("0119", ex);
			return res;
		}
		
	}
	
	/**
	 * Entry point for regenerating a bill's entry. If no Bills row matches, the fields keep their
	 * earlier values and the pattern GUID stays all-zero. Exceptions from the queries and inserts
	 * reach the caller.
	 */
	public void execute(String billGUID) throws Exception
	{
		String sql = "";

		String billsPatternGUID = "00000000-0000-0000-0000-000000000000";
		
		sql =  " select Number, EntryGUID, BillsPatternsGUID, CustAccGUID, PayType, Total, Disc, Extra, Tax, Payment from Bills"
				+ " where GUID = '" + escapeLiteral(billGUID) + "' ";
		
		ArbDbCursor crs = null;
		try
		{
			crs = con.rawQuery(sql);

			crs.moveToFirst();
			while (crs.isAfterLast() == false) 
			{				
				entryGUID		= crs.getGuid("EntryGUID");
				accGUID			= crs.getGuid("CustAccGUID");
				billsPatternGUID = crs.getGuid("BillsPatternsGUID");
				
				isCash			= (crs.getInt("PayType") == 0);
				
				total			= crs.getDouble("Total");
				discount		= crs.getDouble("Disc");
				extra			= crs.getDouble("Extra");
				tax				= crs.getDouble("Tax");
				payment			= crs.getDouble("Payment");			
		
				break;
			}
		}
		finally
		{
			// The bill cursor is closed here, before crs is reused for the items query.
			if ( crs != null )
				crs.close();
		}


		try
		{
			// Must run before the private execute, which reads the default accounts this sets; its
			// failures arrive as a RuntimeException.
			setBillsPatterns(billsPatternGUID);

			// Read All Items.
			String matItemsName = ArbDbGlobal.getFieldName();

			int indexItem = -1;
			// The unit factor follows the item's Unity, with 1 to 4 choosing Unit2Fact to
			// Unit5Fact and any other value giving 1. The inner join drops items whose material is
			// missing, and the left join with Coalesce gives an empty tax name and zero price and
			// type when no tax matches.
			sql = " select it.Number as Number, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials." + matItemsName + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VAT, it.Notes as Notes "
					+ " ,it.Unity as UnityID "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Unit2 "
					+ "   When 2 then Materials.Unit3 "
					+ "   When 3 then Materials.Unit4 "
					+ "   When 4 then Materials.Unit5 "
					+ "   else Materials.Unity "
					+ " end as UnityName "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Unit2Fact "
					+ "   When 2 then Materials.Unit3Fact "
					+ "   When 3 then Materials.Unit4Fact "
					+ "   When 4 then Materials.Unit5Fact "
					+ "   else 1 "
					+ " end as Fact "
					+ " , Coalesce(Taxes." + matItemsName + ", '') as TaxName "
					+ " , Coalesce(Taxes.Price, 0) as TaxPrice "
					+ " , Coalesce(Taxes.Type, 0) as TaxType "
					+ " from BillItems as it "
					+ " inner join Materials on Materials.GUID = MaterialGUID "
					+ " left join Taxes on Taxes.GUID = TaxGUID "
					+ " where it.ParentGUID = '" + escapeLiteral(billGUID) + "' "
					+ " order by it.Number ";
				
			crs = con.rawQuery(sql);
			// Read before the loop because it sizes the array; each cursor row fills the next slot
			// starting at index 0.
			rowCount = crs.getCountRow();
			ArbDbClass.MaterialItems[] materials = new ArbDbClass.MaterialItems[rowCount];

			crs.moveToFirst();
			while (crs.isAfterLast() == false) 
			{
				indexItem++;
				materials[indexItem] = new ArbDbClass.MaterialItems();
				
				materials[indexItem].fact = crs.getDouble("Fact");
				
				materials[indexItem].qty = crs.getDouble("Qty");
				materials[indexItem].price = crs.getDouble("Price");
				
				
				// Converts the stored quantity by the unit factor, e.g. Qty 24 with Fact 12
				// becomes 2; a zero factor leaves the quantity unchanged rather than dividing by
				// zero.
				if(materials[indexItem].fact != 0)
					materials[indexItem].qty =  materials[indexItem].qty /  materials[indexItem].fact;
				
				
				materials[indexItem].matName = crs.getStr("MaterialName");
				
				materials[indexItem].taxName = crs.getStr("TaxName");
				materials[indexItem].taxPrice = crs.getDouble("TaxPrice");
				materials[indexItem].taxType = crs.getInt("TaxType");

				materials[indexItem].vat = crs.getDouble("VAT");
				
				crs.moveToNext();
			}

			execute(materials);
		}
		finally
		{
			if (crs != null)
				crs.close();

			crs = null;
		}

	}

	/**
	 * Writes the lines in a fixed order numbered from 1: the header line, one line per item, then
	 * pairs for discount, extra, tax and payment, and last a pair for negative item VAT. Each pair
	 * books the same amount on its two accounts on opposite sides. Example: two items and a
	 * discount, with everything else zero, give number 1 for the header, 2 and 3 for the items and
	 * 4 and 5 for the discount.
	 */
	private void execute(ArbDbClass.MaterialItems[] materials) throws Exception
	{

		String sql = "";
		int count = 0;
		int index = 0;
		
		ArbDbStatement statement;
		
		// Returns before the delete, so existing lines are left untouched when the bill has no
		// entry.
		if(entryGUID.equals("00000000-0000-0000-0000-000000000000"))
			return;
		
		// *******************************
		// Insert
		// *******************************
		
		sql =  "delete from EntryBondsItems where ParentGUID = '" + escapeLiteral(entryGUID) + "'";
		// Old lines are removed first so repeated runs for the same entry do not accumulate rows.
		con.execute(sql);
		
		
		
		
		// Changes the accGUID field itself, so every later line of this run uses the cash account.
		if(isCash)
			accGUID = defCashAccGUID;
	
		count++;
		sql =  " insert into EntryBondsItems "
			+  " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)"
			+  " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		
		// The same insert text is recompiled for every line, with all ten parameters bound each
		// time.
		statement = con.compileStatement(sql);
		
		// Header line: the customer or cash account against the bill account for the whole bill
		// total.
		statement.bindInt(1, count);
		statement.bindGuid(2, ArbDbGlobal.newGuid());
		statement.bindGuid(3, accGUID);
		statement.bindGuid(4, defBillAccGUID);
		
		if(isInput)
		{
			statement.bindDouble(5, 0);
			statement.bindDouble(6, total);
		}
		else
		{
			statement.bindDouble(5, total);
			statement.bindDouble(6, 0);
		}
		
		if(isCash)
			statement.bindStr(7, notesCust);
		else
			statement.bindStr(7, "");
		
		statement.bindStr(8, entryGUID);
		statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
		statement.bindGuid(10, ArbDbGlobal.userGUID);
		
		statement.executeInsert();

		// *******************************
		// Bond Body
		// *******************************
		while(true)
		{
			if(index >= rowCount)
			{
				break;
			}

			count++;
			statement = con.compileStatement(sql);

			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defBillAccGUID);
			statement.bindGuid(4, accGUID);

			
			if(isInput)
			{
				// Each item amount is the converted quantity times the price, e.g. 2 × 30 = 60,
				// booked on the side opposite to the header total.
				statement.bindDouble(5, (materials[index].qty * materials[index].price));
				statement.bindDouble(6, 0);
			}
			else
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, (materials[index].qty * materials[index].price));
			}

			statement.bindStr(7, materials[index].matName);
			statement.bindGuid(8, entryGUID);			
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			
			statement.executeInsert();
			
			index++;
		}

		// *******************************
		// Bond Discount
		// *******************************
		if(discount != 0 && !this.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			// Discount pair: for an input bill the first line debits accGUID and the second
			// credits the discount account.
			count++;
			statement = con.compileStatement(sql);

			statement.bindInt(1, count);	
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, accGUID);
			statement.bindGuid(4, defDiscAccGUID);

			if(isInput)
			{
				statement.bindDouble(5, discount);
				statement.bindDouble(6, 0);
			}
			else
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, discount);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();

			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defDiscAccGUID);
			statement.bindGuid(4, accGUID);

			if(isInput)
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, discount);
			}
			else
			{
				statement.bindDouble(5, discount);
				statement.bindDouble(6, 0);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();
		}

		// *******************************
		// Bond Extra
		// *******************************
		if(extra != 0 && !this.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			// Extra lines run the other way from discount: for an input bill accGUID is credited
			// and the extra account debited.
			count++;
			statement = con.compileStatement(sql);

			statement.bindInt(1, count);	
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, accGUID);
			statement.bindGuid(4, defExtraAccGUID);

			if(isInput)
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, extra);
			}
			else
			{
				statement.bindDouble(5, extra);
				statement.bindDouble(6, 0);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();

			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defExtraAccGUID);
			statement.bindGuid(4, accGUID);

			if(isInput)
			{
				statement.bindDouble(5, extra);
				statement.bindDouble(6, 0);
			}
			else
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, extra);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			
			statement.executeInsert();
		}

		// *******************************
		// Bond Tax
		// *******************************
		if(tax != 0 && !this.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			// Bill tax pair, in the same direction as the extra pair.
			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, accGUID);
			statement.bindGuid(4, defTaxAccGUID);

			if(isInput)
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, tax);
			}
			else
			{
				statement.bindDouble(5, tax);
				statement.bindDouble(6, 0);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();

			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defTaxAccGUID);
			statement.bindGuid(4, accGUID);

			if(isInput)
			{
				statement.bindDouble(5, tax);
				statement.bindDouble(6, 0);
			}
			else
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, tax);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();
		}

		// *******************************
		// Bond Payment From,To Cash.
		// *******************************
		if(payment != 0 && !this.defCashAccGUID2.equals("00000000-0000-0000-0000-000000000000"))
		{
			// Payment pair against defCashAccGUID2, in the same direction as discount; both lines
			// take their note from the first_payment language string.
			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, accGUID);
			statement.bindGuid(4, defCashAccGUID2);

			if(isInput)
			{
				statement.bindDouble(5, payment);
				statement.bindDouble(6, 0);
			}
			else
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, payment);
			}

			statement.bindStr(7, ArbDbGlobal.getLang(R.string.first_payment));
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);

			statement.executeInsert();

			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defCashAccGUID2);
			statement.bindGuid(4, accGUID);

			if(isInput)
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, payment);
			}
			else
			{
				statement.bindDouble(5, payment);
				statement.bindDouble(6, 0);
			}

			statement.bindStr(7, ArbDbGlobal.getLang(R.string.first_payment));
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);

			statement.executeInsert();
		}
		
		// *******************************
		// Bond Tax (negative VAT of the items)
		// *******************************
		tax = getTaxIn(materials);
		
		// The tax field was overwritten just above with the negative-VAT sum, after the bill's own
		// tax pair was written. This pair sits between the tax and bill accounts rather than the
		// customer account, with the tax account debited for an input bill.
		if(tax != 0 && !this.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defTaxAccGUID);
			statement.bindGuid(4, defBillAccGUID);

			if(isInput)
			{
				statement.bindDouble(5, tax);
				statement.bindDouble(6, 0);
			}
			else
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, tax);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();

			count++;
			statement = con.compileStatement(sql);
			statement.bindInt(1, count);
			statement.bindGuid(2, ArbDbGlobal.newGuid());
			statement.bindGuid(3, defBillAccGUID);
			statement.bindGuid(4, defTaxAccGUID);

			if(isInput)
			{
				statement.bindDouble(5, 0);
				statement.bindDouble(6, tax);
			}
			else
			{
				statement.bindDouble(5, tax);
				statement.bindDouble(6, 0);
			}

			statement.bindStr(7, "");
			statement.bindStr(8, entryGUID);
			statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(10, ArbDbGlobal.userGUID);
			statement.executeInsert();
		}		
	
	}

	/**
	 * Rewrites an entry's lines from caller items without reading any bill, using only the first
	 * bondCount items. Items with a non-zero debit are written in the first pass and those with a
	 * non-zero credit in the second, with numbers continuing across both. An item with both
	 * amounts non-zero therefore gets two rows and one with both zero gets none. Each row carries
	 * the item's own debit and credit.
	 */
	public void execute(String entryGUID, ArbDbClass.BondItems[] bondItems, int bondCount) throws Exception
	{
		int index = -1;
		int count = 0;

		
		String sql = "delete from EntryBondsItems where ParentGUID = '" + escapeLiteral(entryGUID) + "'";
		con.execute(sql);
		

		// *****************************
		// Debit
		// *****************************
		sql =  " insert into EntryBondsItems "
			+  " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)"
			+  " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		ArbDbStatement statement;

		index = -1;
		while(true)
		{
			index++;
			if(index >= bondCount)
			{
				break;
			}
			
			if(bondItems[index].debit != 0)
			{
				count++;
				statement = con.compileStatement(sql);
				statement.bindInt(1, count);
				statement.bindGuid(2, ArbDbGlobal.newGuid());
				statement.bindGuid(3, bondItems[index].accGUID);
				statement.bindGuid(4, bondItems[index].contraGUID);
				statement.bindDouble(5, bondItems[index].debit);
				statement.bindDouble(6, bondItems[index].credit);
				statement.bindStr(7, bondItems[index].notes);
				statement.bindGuid(8, entryGUID);
				statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
				statement.bindGuid(10, ArbDbGlobal.userGUID);

				statement.executeInsert();
			}

		}

		// *****************************
		// Credit
		// *****************************
		index = -1;
		while(true)
		{	
			index++;

			if(index >= bondCount)
			{
				break;
			}
			
			if(bondItems[index].credit != 0)
			{
				count++;
				statement = con.compileStatement(sql);
				statement.bindInt(1, count);
				statement.bindGuid(2, ArbDbGlobal.newGuid());
				statement.bindGuid(3, bondItems[index].accGUID);
				statement.bindGuid(4, bondItems[index].contraGUID);
				statement.bindDouble(5, bondItems[index].debit);
				statement.bindDouble(6, bondItems[index].credit);
				statement.bindStr(7, bondItems[index].notes);
				statement.bindGuid(8, entryGUID);
				statement.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
				statement.bindGuid(10, ArbDbGlobal.userGUID);

				statement.executeInsert();
			}
		}

	}
	
}
