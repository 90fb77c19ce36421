/*
 * Draws a bond or journal entry as a receipt-style bitmap. Excute copies the print options into
 * inherited fields and calls startSetting, which decides whether the GUID names a Bonds row or an
 * entry and fills isEntryBond, entryGUID and accountBondGUID. Every query method reads those three
 * fields, so startSetting must run first. The sections are then drawn top-down, each draw method
 * taking the current y position and returning the one below what it drew. drawBond and
 * drawBondSmart set the inherited currencyVal, which drawDetails and drawTotal divide amounts by,
 * so the header must be drawn before them.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPrint extends PaperBillPrint {

	/**
	 * Stays true unless startSetting finds a Bonds row; when false, the item queries leave out the
	 * accountBondGUID line.
	 */
	private boolean isEntryBond = true;
	/**
	 * ParentGUID of the EntryBondsItems rows to print, set by startSetting either from
	 * Bonds.EntryGUID or from the GUID passed in.
	 */
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * The bond's own account; its line is dropped from details, totals and the compact layout, so
	 * only the other side of the bond is printed.
	 */
	private String accountBondGUID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Returns the finished bitmap cropped to the height actually drawn, or null after logging any
	 * exception, so callers must handle null.
	 */
	public Bitmap Excute(String entryBondsGUID, int iPreviewSize, boolean isPrintBold,
			boolean isLatinName, int bigSize, int footerPrint) 
	{
		try {
			
			this.setBigSize(bigSize);			
			this.isBold = isPrintBold;
			this.previewSize = iPreviewSize;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;
			
			// Has to come before setPageHeight, which is passed this.entryGUID and would otherwise
			// use the initial value.
			startSetting(entryBondsGUID);
			
			//<ارتفاع الصفحة>
			{				
				// Allocates a page tall enough for the entry's item rows; the unused space is cut
				// off at the end.
				setPageHeight("EntryBondsItems", this.entryGUID);
			}
			//</ارتفاع الصفحة> 
			
			
			Bitmap bitmap       = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        	Canvas canvas       = new Canvas(bitmap);
        	     
        	// A new ARGB_8888 bitmap starts fully transparent, so it is filled white before text
        	// is drawn.
        	canvas.drawColor(Color.WHITE);             
            int MyHeight ;
            
            // Running y position; every section below starts at this value and returns the next
            // free row.
            MyHeight = 0;            
            
            // <= طباعة الترويسة
            {            
            	MyHeight = drawHeading(canvas, MyHeight);
            }
        	// => طباعة الترويسة
        	
        	// <= طباعة الرقم الضريبي
            {
            	MyHeight = drawTaxNumber(canvas, MyHeight);
            }
        	// => طباعة الرقم الضريبي 
            
        	// <= طباعة رقم السند
        	{
        		// A bond whose entry has exactly two lines (the bond account plus one counter
        		// line; the count does not exclude the bond account) uses the compact layout. Any
        		// other case, including every plain entry, gets the header, item table and total.
        		if (isEntryBond == false && Global.con().getCount("EntryBondsItems", "ParentGUID = '" + entryGUID + "'") == 2)
        			MyHeight = drawBondSmart(entryBondsGUID, canvas, MyHeight);
        		else
        		{
        			MyHeight = drawBond(entryBondsGUID, canvas, MyHeight);	            	
        					
        			// drawDetails and drawTotal divide by currencyVal, which drawBond has just
        			// read from the bond or entry row.
        			MyHeight = drawDetails(canvas, MyHeight);
        			
        			MyHeight = drawTotal(canvas, MyHeight);
        		}
        	}
        	// => طباعة رقم السند
        	
        	// <= طباعة الرصيد والمستخدم
            {
            	MyHeight = drawBalanceAcc(canvas, MyHeight);
            	
            	MyHeight = drawUser(canvas, MyHeight);
            }
        	// => طباعة الرصيد والمستخدم
        	
		    // <= طباعة معلومات الأسفل
    		{
    			MyHeight = drawInformationBottom(canvas, MyHeight);	        		            	
    		}
    		// => طباعة معلومات الأسفل			
        	
            // <= المسافة في نهاية الطباعة
            {
            	MyHeight = drawSpace(canvas, MyHeight, bigSize);
            }
            // => المسافة في نهاية الطباعة
        	
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), MyHeight);
            return bitmap;
            
        }
        catch(Exception e){
        	Global.addError("562", e);
			return null;
        }   
	}
	
	/**
	 * Looks the GUID up in Bonds. A match marks a bond and stores its linked entry and its own
	 * account. No match means the GUID is used as an entry GUID. If the query throws, the error is
	 * logged and the fields keep their previous values.
	 */
	public void startSetting(String entryBondsGUID){
		try {
			//<يبحث عن سند الربط>
			String sql = " select AccountGUID, EntryGUID from Bonds where GUID = '" + entryBondsGUID + "' ";
        	ArbDbCursor cursor      = null;
            try {
            	cursor  = Global.con().rawQuery(sql);
                
                cursor.moveToFirst();
                
                // After moveToFirst, isAfterLast is true only when the query returned no rows.
                if (cursor.isAfterLast() == false)
                {
                	this.isEntryBond 		= false;
                	this.entryGUID 			= cursor.getGuid("EntryGUID");                	
                	this.accountBondGUID 	= cursor.getGuid("AccountGUID");
                }
                else
                {
                	this.entryGUID    	= entryBondsGUID;
                	this.isEntryBond 	= true;
                }
                
            } catch (Exception e) {
	            Global.addError("047", e);
            }
            finally
            {
                // Exceptions from close are swallowed so they cannot replace a result or an error
                // from the try block.
                if(cursor != null)
                    try {
            			cursor.close();
            		} catch (Exception e2) {
            		}
            }
		} catch (Exception e) {
			
		}
		//</يبحث عن سند الربط>
	}	
	
	/**
	 * Gathers the data for the compact layout and hands it to the eleven-argument drawBondSmart
	 * overload. The number, pattern name, date, notes and rate come from Bonds, and the account
	 * and amounts come from the first item line that is not the bond account. Any exception is
	 * logged and the y position is returned unchanged.
	 */
	public int drawBondSmart(String entryBondsGUID, Canvas canvas, int MyHeight)
	{
		try {
			
			String bondName             = "";
			String bondNumber           = "";
			String date                 = "";
			String notes     			= "";
			String currencyName         = "";
			
			String accNumber     		= "";
			double debit;
			double credit;
			//معلومات سند قبض دفع
			{
				String sql = " select Bonds.Number, BondsPatterns." + getFieldName() + " as BondName, Bonds.Date, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Bonds.CurrencyVal, Bonds.Notes from Bonds ";
				sql  		= sql + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
				sql  		= sql + " inner join Currency on Currency.GUID = Bonds.CurrencyGUID ";
				sql  		= sql + " where Bonds.GUID = '" + entryBondsGUID + "' ";
				
	        	ArbDbCursor cursor      = null;
	            try {
	            	cursor  = Global.con().rawQuery(sql);
	                cursor.moveToFirst();
	                
	                if (cursor.isAfterLast() == false)
	                {
	                	bondName    = cursor.getStr("BondName");
						bondNumber  = cursor.getStr("Number");
						date   		= ArbDbFormat.date(cursor.getDate("Date"));
						notes		= cursor.getStr("Notes");						
						// Sets the inherited currencyVal, which the amounts below are divided by.
						currencyVal	= cursor.getDouble("CurrencyVal");
						
						// A zero rate becomes 1, which avoids dividing by zero. The currency name
						// is read only when the rate differs from 1, so at rate 1 it stays empty.
						if (currencyVal == 0)
							currencyVal	= 1;
						
						if (currencyVal != 1)
							currencyName 	= cursor.getStr("CurrencyName");
	                }
	                
	            }
	            finally
	            {
	                if(cursor != null)
	                    cursor.close();
	            }
			}
			//معلومات سند قبض دفع
			
			//<يعطي الحساب>
			{
				String sql = " select Debit as Debit, Credit as Credit, Accounts." + getFieldName() + " as AccountName, AccountGUID from EntryBondsItems ";
				sql  		= sql + " inner join Accounts on Accounts.GUID = AccountGUID ";
				sql  		= sql + " where EntryBondsItems.ParentGUID = '" + this.entryGUID + "' ";

				// With the two-line case chosen in Excute, this filter leaves the single counter
				// line, and only the first row is read. If no row is left, the account is empty
				// and both amounts are 0.
				if (isEntryBond == false)
					sql  		= sql + " and AccountGUID <> '" + this.accountBondGUID + "'";
				
	        	ArbDbCursor cursor      = null;
	            try {
	            	cursor  = Global.con().rawQuery(sql);
	                cursor.moveToFirst();
	                
	                if (cursor.isAfterLast() == false)
	                {
	                	// Amounts are converted by the rate: with currencyVal 3.75, a stored debit
	                	// of 375 becomes 100.
	                	debit    		= cursor.getDouble("Debit") / currencyVal;
	                	credit 			= cursor.getDouble("Credit") / currencyVal;
						accNumber  		= cursor.getStr("AccountName");
						// Stores the counter account in the inherited accountGUID field.
						accountGUID		= cursor.getGuid("AccountGUID");
	                }
	                else
	                {
	                	accNumber   	= "";
	                	debit			= 0;
	                	credit			= 0;
	                }
	                
	            }
	            finally
	            {
	                if(cursor != null)
	                    cursor.close();
	            }
			}
			//</يعطي الحساب>
			            
			MyHeight = drawBondSmart(entryBondsGUID, canvas, MyHeight, bondName, bondNumber, date, accNumber, notes, debit, credit, currencyName);
			
		} catch (Exception e) {
			Global.addError("049", e);
		}
		
		return MyHeight;
	}
	
	/**
	 * Draws the bond title line, date and account, then an optional currency line and an optional
	 * notes line, advancing the y position for each row drawn. On any exception it logs the error
	 * and returns the position reached before the failure.
	 */
	public int drawBond(String entryBondsGUID, Canvas canvas, int MyHeight)
	{
		try {
			
			String bondName             = "";
			String bondNumber           = "";
			String sql;
			String date                 = "";
			String accountName			= "";
			String notes     			= "";
			String currencyName         = "";
			
			// A plain entry takes its title from a string resource and has no account (AccountName
			// is selected as ''). A bond takes its title from its pattern and shows the bond
			// account.
			if (isEntryBond)
			{
				sql = " select EntryBonds.Number, '" + getLangName(R.string.entry_bonds) + "' as BondName, '' as AccountName, EntryBonds.Date, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, EntryBonds.CurrencyVal, EntryBonds.Notes from EntryBonds ";				
				sql  		= sql + " inner join Currency on Currency.GUID = EntryBonds.CurrencyGUID ";
				// Plain entries are read by entryGUID, which startSetting set to the GUID passed
				// in; bonds are read by the Bonds GUID parameter.
				sql  		= sql + " where EntryBonds.GUID = '" + this.entryGUID + "'";	 
			}
			else
			{
				sql = " select Bonds.Number, BondsPatterns." + getFieldName() + " as BondName, Accounts." + getFieldName() + " as AccountName, Bonds.Date, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Bonds.CurrencyVal, Bonds.Notes from Bonds ";
				sql  		= sql + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
				sql  		= sql + " inner join Currency on Currency.GUID = Bonds.CurrencyGUID ";
				sql  		= sql + " inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";
				sql  		= sql + " where Bonds.GUID = '" + entryBondsGUID + "' ";				
			}
							
        	ArbDbCursor cursor      = null;
            try {
            	cursor  = Global.con().rawQuery(sql);
                cursor.moveToFirst();
                
                if (cursor.isAfterLast() == false)
                {
                	bondName    = cursor.getStr("BondName");
					bondNumber  = cursor.getStr("Number");
					date   		= ArbDbFormat.date(cursor.getDate("Date"));
					accountName	= cursor.getStr("AccountName");	
					notes 		= cursor.getStr("Notes");	
					// Updates the shared rate with the same zero-to-1 rule as drawBondSmart,
					// before the item table and total use it.
					currencyVal	= cursor.getDouble("CurrencyVal");
					
					if (currencyVal == 0)
						currencyVal	= 1;
					
					if (currencyVal != 1)
						currencyName= cursor.getStr("CurrencyName");
                }
                
                // The two branches hold the same rows. When isUseRightLang is true, text is
                // left-aligned with the date in the left half and the account in the right half.
                // Otherwise the text is right-aligned and the halves are swapped.
                if (this.isUseRightLang())
                {
	                // <= "رقم السند"
	            	rectTextCenter(canvas, new Rect(0, MyHeight, canvas.getWidth(), MyHeight + getPageRowHeightBig()), bondName + ": " + bondNumber, false, 2);
	            	// => "رقم السند"
	            	
	            	MyHeight = MyHeight + getPageRowHeightBig();
	            	
	            	// <= "التاريخ"
	            	rectTextLeft(canvas, new Rect(0, MyHeight, canvas.getWidth()/2, MyHeight + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);
	            	// => "التاريخ"
	            	
	            	// <= "الحساب"        		            	
	            	if (accountName.equals("") == false)
	            		rectTextLeft(canvas, new Rect(canvas.getWidth()/2, MyHeight, canvas.getWidth(), MyHeight + pageRowHeight), getLangName(R.string.account) + ": " + accountName, false);
	            	// => "الحساب"
	            
	            	MyHeight = MyHeight + pageRowHeight;
	            	
	            	// The currency row appears only when the rate is not 1, because only then was
	            	// CurrencyName read.
	            	if (currencyName.equals("") == false)
	            	{
		            	// <= "Currency"        		            	
	            		rectTextLeft(canvas, new Rect(0, MyHeight, canvas.getWidth(), MyHeight + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false);
		            	// => "Currency"
		            
		            	MyHeight = MyHeight + pageRowHeight;
	            	}
	            	
	            	// The notes row is skipped when the bond or entry has empty notes, so no y
	            	// space is used for it.
	            	if (notes.equals("") == false)
	            	{
		            	// <= "ملاحظات"        		            	
	                	rectTextLeft(canvas, new Rect(0, MyHeight, canvas.getWidth(), MyHeight + pageRowHeight), getLangName(R.string.notes) + ": " + notes, false);
		            	// => "ملاحظات"
		            
		            	MyHeight = MyHeight + pageRowHeight;
	            	}
	            	
	            }
	            else
	            {
	            	// <= "رقم السند"
	            	rectTextCenter(canvas, new Rect(0, MyHeight, canvas.getWidth(), MyHeight + getPageRowHeightBig()), bondName + ": " + bondNumber, false, 2);
	            	// => "رقم السند"
	            	
	            	MyHeight = MyHeight + getPageRowHeightBig();
	            	
	            	// <= "الحساب"        		            	
	            	if (accountName.equals("") == false)
	            		rectTextRight(canvas, new Rect(0, MyHeight, canvas.getWidth() / 2, MyHeight + pageRowHeight), getLangName(R.string.account) + ": " + accountName, false);
	            	// => "الحساب"
	            	
	            	// <= "التاريخ"
	            	rectTextRight(canvas, new Rect(canvas.getWidth()/2, MyHeight, canvas.getWidth(), MyHeight + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);
	            	// => "التاريخ"
	            
	            	MyHeight = MyHeight + pageRowHeight;
	            	
	            	if (currencyName.equals("") == false)
	            	{
		            	// <= "Currency"        		            	
	            		rectTextRight(canvas, new Rect(0, MyHeight, canvas.getWidth(), MyHeight + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false);
		            	// => "Currency"
		            
		            	MyHeight = MyHeight + pageRowHeight;
	            	}
	            	
	            	if (notes.equals("") == false)
	            	{
		            	// <= "ملاحظات"        		            	
	            		rectTextRight(canvas, new Rect(0, MyHeight, canvas.getWidth(), MyHeight + pageRowHeight), getLangName(R.string.notes) + ": " + notes, false);
		            	// => "ملاحظات"
		            
		            	MyHeight = MyHeight + pageRowHeight;
	            	}
	            }
                
            }
            finally
            {
                if(cursor != null)
                    cursor.close();
            }
		} catch (Exception e) {
			Global.addError("049", e);
		}
		
		return MyHeight;
	}
	
	/**
	 * Sums the item lines (leaving out the bond account for bonds) and converts the sums by
	 * currencyVal. An entry prints the debit and credit totals side by side. A bond prints one net
	 * figure: debit 500 and credit 200 give "Debit: 300", and equal sums print "Debit: 0". Both
	 * branches advance two normal rows.
	 */
	public int drawTotal(Canvas canvas, int MyHeight)
	{
		try {
			String sql   	= " select sum(Debit) as Debit, sum(Credit) as Credit from EntryBondsItems ";
			sql  			= sql + " where ParentGUID = '" + this.entryGUID + "' ";

			if (isEntryBond == false)
				sql  		= sql + " and AccountGUID <> '" + this.accountBondGUID + "'";
			
	        ArbDbCursor cursor      = null;
            try {
	            cursor  = Global.con().rawQuery(sql);
	            cursor.moveToFirst();
	            
	            double debit		= 0;
	            double credit		= 0;
	            
	            if (cursor.isAfterLast() == false)
	            {
	            	debit 		= cursor.getDouble("Debit") / currencyVal;
	            	credit 		= cursor.getDouble("Credit") / currencyVal;
	            }
	            
	            if (isEntryBond)
	            {
	            	rectTextCenter(canvas, new Rect(0, MyHeight, canvas.getWidth() / 2, MyHeight + getPageRowHeightBig()), getLangName(R.string.debit) + ": " + ArbDbFormat.price(debit), true, 1.5F, false, false);
	            	rectTextCenter(canvas, new Rect(canvas.getWidth() / 2, MyHeight, canvas.getWidth(), MyHeight + getPageRowHeightBig()), getLangName(R.string.credit) + ": " + ArbDbFormat.price(credit), true, 1.5F, false, false);
	            	
	            	MyHeight = MyHeight + pageRowHeight * 2;
	            }
	            else
	            {
	            	Rect rect = new Rect(0, MyHeight, canvas.getWidth(), MyHeight + getPageRowHeightBig());
	            	
	            	// يطبع الفرق بين المدين والدائن
	            	if (debit >= credit)
	            		rectTextCenter(canvas, rect, getLangName(R.string.debit) + ": " + ArbDbFormat.price(debit - credit), true, 1.5F, false, false);
	            	else
	            		rectTextCenter(canvas, rect, getLangName(R.string.credit) + ": " + ArbDbFormat.price(credit - debit), true, 1.5F, false, false);
	            	
	            	MyHeight = MyHeight + pageRowHeight * 2;
	            }
	        }
	        finally {
	            if (cursor != null)
	                cursor.close();
	        }
		} catch (Exception e) {
		    Global.addError("410", e);
		}
		
		return MyHeight;
	}
	
	/**
	 * Makes two passes over one cursor. The first pass finds whether any line has notes, which
	 * decides whether the notes column is drawn. The second pass draws the header row and then one
	 * row per line, with amounts divided by currencyVal. A blank row follows the table, and on
	 * error one row is still added.
	 */
	public int drawDetails(Canvas canvas, int MyHeight)
	{
		try {
			String sqlWhere   	= " where EntryBondsItems.ParentGUID = '" + this.entryGUID + "'";

			if (isEntryBond == false)
				sqlWhere  		= sqlWhere + " and EntryBondsItems.AccountGUID <> '" + this.accountBondGUID + "'";
			
			String sql	= " select Accounts." + getFieldName() + " as AccountName, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes ";
		    sql			= sql + " from EntryBondsItems ";
		    sql			= sql + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
		    sql			= sql + sqlWhere;
			
	        ArbDbCursor cursor      = null;
            try {
	            cursor  = Global.con().rawQuery(sql);
	            cursor.moveToFirst();
	            
	            boolean isDisplayNotes	= false;
	            
	            while (cursor.isAfterLast() == false) {
	            	if (cursor.getStr("Notes").equals("") == false)
	            		isDisplayNotes = true;
	            	
	            	cursor.moveToNext();
	            }
	            
	            // Header row drawn through the string overload of drawDetails, using column
	            // captions from string resources.
	            this.drawDetails(canvas, MyHeight, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isDisplayNotes);
	            MyHeight = MyHeight + pageRowHeight;
	            
	            // Rewinds the cursor already scanned for notes so its rows can be drawn.
	            cursor.moveToFirst();
	            
	            while (cursor.isAfterLast() == false) {
	            	
	            	this.drawDetails(canvas, MyHeight, true, 
	    					cursor.getStr("AccountName"), 
	    					cursor.getDouble("Debit") / currencyVal, 
	    					cursor.getDouble("Credit") / currencyVal, 
	    					cursor.getStr("Notes"), isDisplayNotes);
	            	MyHeight = MyHeight + pageRowHeight;
	            	
	    			cursor.moveToNext();
	            }

	        }
	        finally {
	            if (cursor != null)
	                cursor.close();
	        }
			
			// Leaves an empty row between the table and the next section.
			MyHeight = MyHeight + pageRowHeight;
			
		} catch (Exception e) {
		    Global.addError("412", e);
	        MyHeight = MyHeight + pageRowHeight;
		}
		
		return MyHeight;
	}
}
