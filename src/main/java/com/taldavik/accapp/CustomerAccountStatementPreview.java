/*
 * Rebuilds a report adapter's flat bill rows into a customer account statement with running debit
 * and credit totals. endReloadAdapter walks the incoming rows in order. It opens a header block
 * whenever the customer column changes and a bill row whenever date, type and number change, then
 * writes each bill's settlement, adjustment and optional item rows. Each customer block closes
 * with its bond rows, journal-entry rows, a total and a current balance. Accounts returned by the
 * sql2 query that got no block are then given one of their own. setBonds and setEntryBonds append
 * into the shared row, color and enterGUID buffers and add to the shared totals, returning the
 * last filled row index; the finished buffers are finally copied back into the adapter.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class CustomerAccountStatementPreview extends ReportPreview {
	
	//กำหนดรหัสคอลัมภ์ ( Column ID )
	private final int dateID = 0, billNumberID = 1, typeBill1 = 2, inputID = 3, billNameID = 4,
			customerID = 5, debitID = 7, creditID = 8, noteID = 9, materialCodeID = 10, materialNameID = 11,
			amountID = 12, priceID = 13, totalID = 14, paymentID = 15, userID = 17,
			accountGUID = 18, guidBillID = 19, guidMaterialID = 20, guidCustomerID = 21, discountID = 22,
			extraID = 23, taxID = 24, firstPaymentID = 25;
	/**
	 * Running sums for the block being built; endReloadAdapter, setBonds and setEntryBonds all add
	 * to them, and they are reset to zero after each total and balance pair is written.
	 */
	private double totalDebit1 = 0, totalCredit1 = 0;
	/**
	 * accountHoldGuid lists accounts whose journal entries setEntryBonds has already appended;
	 * enterGUID holds the entry GUID of each output row for sourcePreview.
	 */
	private String[] accountHoldGuid, enterGUID;
	/**
	 * Index of the last used slot in accountHoldGuid; -1 means none, so the search loop in the
	 * final pass runs zero times.
	 */
	private int accountHoldIndex = 0;
	/**
	 * First-column value of each sql2 result row, read as account GUIDs in the final pass.
	 */
	private String[] row2;
	
	/**
	 * Text colour per output row, indexed like the second dimension of row.
	 */
	private int[] color;
	
	private String startDate = "", endDate = "", userGUID = "";
	/**
	 * Read from the isDetails extra; when false no item rows are written, only bill, adjustment,
	 * bond, entry and total rows.
	 */
	private boolean isDetails = true;
	
	/**
	 * Working output buffer indexed [column][row], sized on each reload to the adapter's column
	 * count by 100000 rows.
	 */
	private String[][] row;
	
	public CustomerAccountStatementPreview() {}
	/**
	 * Runs the sql2 query and stores the first column of each result row, in cursor order, into
	 * row2, which is sized from the cursor's row count. Failures, including one from close, are
	 * logged under code 016 together with the SQL text.
	 */
	private void setSql2() {
		ArbDbCursor c = null;
		try {
			c =  Global.con().rawQuery(sql2);
			
			//แปลง column ใน cursor c ที่เปิดไว้เป็น มอดูล เพื่อสะดวกต่อการใช้งาน
			int row, columnTotal;	//columnTotal จำนวน fileld ใน cursor
			String[] modBills;
			
			columnTotal = c.getColumnCount();
			
			modBills = new String[columnTotal];
			// Column names are collected so the first column can be read by name inside the loop.
			for (int i=0 ; i < modBills.length; i++) modBills[i] = c.getColumnName(i) ;
			
			row = c.getCountRow();
			row2 = new String[row];
			
			//Fill row by cursor (first column only)
			int x = -1;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				x++;
				row2[x] = c.getStr(modBills[0]);
				
				c.moveToNext();
			}
		} catch (Exception e) {
			Global.addError("016", e);
			Global.addMes(sql2);
		}finally {
			try {
				if (c!=null)
					c.close();
			}catch (Exception e) {
				Global.addError("016", e);
				Global.addMes(sql2);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sets every flag to true except the last ten; with ten or fewer entries nothing changes.
	 */
	public void setViewNotFound(boolean[] ViewNotFound) {
		for (int i = 0 ; i < ViewNotFound.length-10; i++) {
			ViewNotFound[i] = true;
		}
	}

	@Override
	public void endReloadAdapter(PreviewAdapter eAdapter) {
		super.endReloadAdapter(eAdapter);
		int row2Index = 0;
		
		// Reset on each reload so accounts recorded in an earlier run are not skipped;
		// setEntryBonds doubles the array once the 1000 slots are full.
		accountHoldIndex = -1;
		accountHoldGuid = new String[1000];
		
		// Must run before the main loop ends, because the final pass over unshown accounts reads
		// row2.
		setSql2();
		try {
			startDate = getIntent().getExtras().getString("StartDate");
			endDate = getIntent().getExtras().getString("EndDate");
			userGUID = getIntent().getExtras().getString("UserGUID");
			isDetails = getIntent().getExtras().getBoolean("isDetails");
			
			// Fixed capacity of 100000 output rows; writing past it throws, the catch logs 037,
			// and eAdapter.Row keeps what the base class built since the copy back comes later.
			row = new String[eAdapter.Row.length][100000];
			color = new int[100000];
			
			// Parallel per-row arrays for background and the GUIDs given to sourcePreview; each
			// slot starts as the all-zero GUID and keeps it unless a row fills it.
			int[] background = new int[color.length];
			String[] billGUID = new String[color.length], materialGUID = new String[color.length],
					accountGuid = new String[color.length], customerGUID = new String[color.length];
			
			enterGUID = new String[color.length];
			
			//color and background
			for (int c = 0 ; c < color.length; c++) {
				color[c] = Color.WHITE;
				background[c] = 0xFFF4F4F4 ;
				
				materialGUID[c] = "00000000-0000-0000-0000-000000000000";
				billGUID[c] = "00000000-0000-0000-0000-000000000000";
				enterGUID[c]= "00000000-0000-0000-0000-000000000000";
				
				accountGuid[c] = "00000000-0000-0000-0000-000000000000";
				customerGUID[c] = "00000000-0000-0000-0000-000000000000";
			}
			
			// Every cell starts as "" so the equals checks below and the copy back never meet
			// null.
			for (int c= 0 ; c < row[1].length; c++) 
				for (int r=0 ; r < row.length; r++) {
					row[r][c] = "";
				}
			
			//row
			int r = -1;
			// oldCustomer and oldBill detect group changes; debit and credit hold the pending
			// settlement row of the current bill, written only when the next bill, the next
			// customer or the end of data arrives.
			String oldCustomer = "", oldBill = "", debit = "", credit= "",customerGUID0 = "";

			// Input rows must be grouped by customer and then by bill: a customer whose rows are
			// not adjacent gets a second header block with totals starting again.
			for (int f= 0 ; f < eAdapter.Row[1].length; f++) {

				//set balance account
				if (oldCustomer.equals(eAdapter.Row[5][f]) == false) {
					Global.addMes("Cus: 00");
					
					//ต่อจาก ลูกค้ารายเก่า
					if ((oldBill.equals("") == false) && (credit.equals("") == false || debit.equals("") == false)) {
						r++;
						row[debitID][r] = debit;
						row[creditID][r] = credit;
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						row[noteID][r] = Global.getLang(R.string.bill_value);
						
						
						// A credit other than "0" or "" colours the settlement red, otherwise such
						// a debit colours it green; e.g. credit "0" with debit "120" gives green.
						if ((credit.equals("0") == false) && (credit.equals("") == false)) color[r] = Color.RED; 
						else if ((debit.equals("0") == false) && (debit.equals("") == false)) color[r] = 0xFF008000; 
						
						oldBill = "";
						credit = "";
						debit = "";
					}
										
					Global.addMes("Cus: 01");
					//ต่อจาก ลูกค้ารายเก่า
					if (oldCustomer.equals("") == false){
						Global.addMes("Cus: 25");
						
						r = setBonds(r, customerGUID0);	
						r = setEntryBonds(r, customerGUID0) + 1;

						row[noteID][r] = Global.getLang(R.string.total); //รวม
	
						row[debitID][r] = Double.toString(totalDebit1);
						row[creditID][r] = Double.toString(totalCredit1);
						
						color[r] = 0xFFA80000;
						background[r] = 0xFFE7E5E5;
						
						r++;
						row[noteID][r]= Global.getLang(R.string.current_balance);
						// e.g. totals of 500 debit and 320 credit give a current balance of 180.0
						// in the debit column; equal totals put the zero difference in the credit
						// column.
						if (totalDebit1 > totalCredit1) {
							row[debitID][r] = Double.toString(totalDebit1 - totalCredit1);
							row[creditID][r] = "";
						}else {
							row[debitID][r] = "";
							row[creditID][r] = Double.toString(totalCredit1 - totalDebit1);
						}
							
						color[r] = 0xFFA80000;
						background[r] = 0xFFE7E5E5;
							
						totalDebit1 = 0;
						totalCredit1 = 0;
					}
					
					Global.addMes("Cus: 02");
					//เปลี่ยนลูกค้าใหม่
					oldCustomer = eAdapter.Row[5][f];
					customerGUID0 = eAdapter.Row[accountGUID][f];
					String customerGUID2 = eAdapter.Row[guidCustomerID][f];
					
					r++;
					row[dateID][r] = oldCustomer;
					accountGuid[r] = customerGUID0;
					customerGUID[r] = customerGUID2;
					
					color[r] = 0xFFFEFFFF;
					background[r] = 0xFF5EDF7D;
					
					Global.addMes("Cus: 03");
					//ยอดยกมา
					double amt = getBalanceCustomer(customerGUID2, "00000000-0000-0000-0000-000000000000");
					

					if (amt != 0) {						
						
						r++;
						row[noteID][r] = Global.getLang(R.string.previous_balance); //ยอดยกมา
						if (amt > 0) 
							row[debitID][r] = ArbDbFormat.price(amt);
						else
							row[creditID][r] = ArbDbFormat.price(amt * -1);
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						color[r] = 0xFF0000FF;
					}

				}
				
				//เปลี่ยนใบใหม่
				if (oldBill.equals(eAdapter.Row[0][f] + eAdapter.Row[2][f]  + eAdapter.Row[billNumberID][f]) == false) {
					
					//ต่อจาก ใบเก่า
					if ((oldBill.equals("") == false) && (credit.equals("") == false || debit.equals("") == false)) {
						r++;
						row[debitID][r] = debit;
						row[creditID][r] = credit;
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						row[noteID][r] = Global.getLang(R.string.bill_value);
						if ((credit.equals("0") == false) && (credit.equals("") == false)) color[r] = Color.RED; 
						else if ((debit.equals("0") == false) && (debit.equals("") == false)) color[r] = 0xFF008000; 
					}
					
					oldBill = eAdapter.Row[0][f] + eAdapter.Row[2][f]  + eAdapter.Row[billNumberID][f];
					r++;
					// The bill header row copies only number, name, date, debit and credit from
					// the input, and its debit and credit enter the running totals.
					for (int i = 0 ; i < row.length; i++)
						if ((i == billNumberID) || (i == billNameID) || (i == dateID) || (i == debitID) || (i == creditID)){
							row[i][r] = eAdapter.Row[i][f];
							if (debitID == i) totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
							if (creditID == i) totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						}
					
					int type = ArbConvert.StrToInt(eAdapter.Row[paymentID][f]);
					double discount = ArbConvert.StrToDouble(eAdapter.Row[discountID][f]);
					double extra = ArbConvert.StrToDouble(eAdapter.Row[extraID][f]);
					double tax = ArbConvert.StrToDouble(eAdapter.Row[taxID][f]);
					double firstPayment = ArbConvert.StrToDouble(eAdapter.Row[firstPaymentID][f]);
					
					boolean isInput = ArbConvert.StrToBool(eAdapter.Row[inputID][f], true);
					// Payment type 2 labels the row bank and every other type cash; type 1 is
					// relabelled just below.
					switch (type) {
							case 2:	row[noteID][r] = Global.getLang(R.string.bank); break; //ธนาคาร ~ Bank
							default:	row[noteID][r] = Global.getLang(R.string.cash);
						}
						
						// the settlement row reverses the bill's debit and credit
						debit = eAdapter.Row[creditID][f];
						credit = eAdapter.Row[debitID][f];
					
					// Type 1 takes the futures label and clears the pending settlement, so no
					// bill_value row follows this bill.
					if (type == 1) {
						switch (type) {
							case 1: row[noteID][r] = Global.getLang(R.string.futures); break; //ลูกหนี้
						}
						debit = "";
						credit = "";
					}
					
					//Color
					if (isInput)
						color[r] = 0xFF008000;
					else
						color[r] = Color.RED;
					
					// Each nonzero adjustment gets its own row, with the formatted amount in the
					// total column and its label in the note column.
					if (discount != 0) {
						r++;
						
						row[totalID][r] = ArbDbFormat.price(discount);
						row[noteID][r] = Global.getLang(R.string.discount1);	
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						color[r] = 0xFFA00057;
					}
					
					if (extra != 0) {
						r++;
						row[totalID][r] = ArbDbFormat.price(extra);
						row[noteID][r] = Global.getNameExtra();
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						color[r] = 0xFFA00057;
					}
					
					if (tax != 0) {
						r++;
						row[totalID][r] = ArbDbFormat.price(tax);
						row[noteID][r] = Global.getLang(R.string.tax);
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						color[r] = 0xFFA00057;
					}
					
					if (firstPayment != 0) {
						r++;
						row[totalID][r] = ArbDbFormat.price(firstPayment);
						row[noteID][r] = Global.getLang(R.string.first_payment);
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						color[r] = 0xFFA00057;
					}
				}
				
				//รายการ
				if (isDetails){
					// Item row: every column except type, date, debit and credit is copied from
					// the input row, so bill name and GUID reach the item rows; the note becomes
					// the item name, prefixed with its code and a dash when Setting.isShowCode is
					// set.
					r++;
					for (int c = 0 ; c < row.length; c++)
						if (noteID == c) { 
							if (row[noteID][r].equals("")) {
								String temp = eAdapter.Row[materialNameID][f];
								if (Setting.isShowCode) temp = eAdapter.Row[materialCodeID][f] + "-" + eAdapter.Row[materialNameID][f];
								row[noteID][r] = temp;

								materialGUID[r] = eAdapter.Row[guidMaterialID][f];
							}
						} else if ((typeBill1 != c) && (dateID != c) && (debitID != c) && (creditID != c)) row[c][r] = eAdapter.Row[c][f];
				}
			}
			
			//ของ ลูกค้ารายสุดท้าย
			if ((oldBill.equals("") == false) && (credit.equals("") == false || debit.equals("") == false)) {
				r++;
				row[debitID][r] = debit;
				row[creditID][r] = credit;
				
				totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
				totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
				
				row[noteID][r] = Global.getLang(R.string.bill_value);
				if ((credit.equals("0") == false) && (credit.equals("") == false)) color[r] = Color.RED; 
				else if ((debit.equals("0") == false) && (debit.equals("") == false)) color[r] = 0xFF008000; 
			}
			// Same closing sequence as on a customer change, applied to the final customer.
			if (oldCustomer.equals("") == false){
				Global.addMes("Cus: 50");
				
				r = setBonds(r, customerGUID0);
				r = setEntryBonds(r, customerGUID0) + 1;

				row[noteID][r] = Global.getLang(R.string.total); //รวม

				row[debitID][r] = Double.toString(totalDebit1);
				row[creditID][r] = Double.toString(totalCredit1);
				
				color[r] = 0xFFA80000;
				background[r] = 0xFFE7E5E5;
				
				r++;
				row[noteID][r]= Global.getLang(R.string.current_balance);
				if (totalDebit1 > totalCredit1) {
					row[debitID][r] = Double.toString(totalDebit1 - totalCredit1);
					row[creditID][r] = "";
				}else {
					row[debitID][r] = "";
					row[creditID][r] = Double.toString(totalCredit1 - totalDebit1);
				}
					
				color[r] = 0xFFA80000;
				background[r] = 0xFFE7E5E5;
					
				totalDebit1 = 0;
				totalCredit1 = 0;
			}
			
			//accounts not yet shown
			for (int x = 0 ; x < row2.length; x++) {
				String accountGUID1 = row2[x];
				
				boolean isAdd = true;
				for (int i = 0 ;i <= accountHoldIndex; i++) {
					if (accountHoldGuid[i].equals(accountGUID1)) isAdd = false;
				}
				
				if (isAdd) {
					// Takes the customer's name when a customer uses this account, otherwise the
					// account's own name, from the field chosen by Global.getFieldName.
					String sql = " select Coalesce(Customers."+Global.getFieldName()+", Accounts."+Global.getFieldName()+")" ; //Name
					sql += " as Name from Accounts ";
					sql += " left join Customers on Customers.AccountGUID = Accounts.Guid ";
					sql += " where Accounts.Guid = '"+sqlText(accountGUID1)+"' ";
					
					r++;
					row[dateID][r] = Global.con().getValueSQL(sql, "Name", "");
					accountGuid[r] = accountGUID1;
					row2Index = r;
					
					color[r] = 0xFFFEFFFF;
					background[r] = 0xFF5EDF7D;
					
					Global.addMes("Cus: 55");
					//ยอดยกมา
					double amt = getBalanceCustomer("00000000-0000-0000-0000-000000000000", accountGUID1);
					

					if (amt != 0) {						
						
						r++;
						row[noteID][r] = Global.getLang(R.string.previous_balance); //ยอดยกมา
						if (amt > 0) 
							row[debitID][r] = ArbDbFormat.price(amt);
						else
							row[creditID][r] = ArbDbFormat.price(amt * -1);
						
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
						
						color[r] = 0xFF0000FF;
					}
					
					// Here journal entries come before bonds, the reverse of the order in customer
					// blocks.
					r = setEntryBonds(r, accountGUID1);
					r = setBonds(r, accountGUID1);
		
					// Totals are rebuilt from the block's rows after the header, so the
					// previous-balance row counts once even though it was already added above.
					totalDebit1 = 0;
					totalCredit1 = 0;
					
					for (int f = row2Index + 1; f <= r; f++) {
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][f]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][f]);
					}
					
					r++;
					row[noteID][r] = Global.getLang(R.string.total); //รวม
	
					row[debitID][r] = Double.toString(totalDebit1);
					row[creditID][r] = Double.toString(totalCredit1);
					
					color[r] = 0xFFA80000;
					background[r] = 0xFFE7E5E5;
	
					r++;
					row[noteID][r]= Global.getLang(R.string.current_balance);
					if (totalDebit1 > totalCredit1) {
						row[debitID][r] = Double.toString(totalDebit1 - totalCredit1);
						row[creditID][r] = "";
					}else {
						row[debitID][r] = "";
						row[creditID][r] = Double.toString(totalCredit1 - totalDebit1);
					}
						
					color[r] = 0xFFA80000;
					background[r] = 0xFFE7E5E5;
						
					totalDebit1 = 0;
					totalCredit1 = 0;
				}
			}
			
			//นำ row กลับไปใส่ใน eAdapter.Row
			eAdapter.Row = new String[row.length][r + 1];
			
			for (int f = 0; f < eAdapter.Row[1].length; f++)
				for(int i = 0 ; i < eAdapter.Row.length; i++) {
					eAdapter.Row[i][f] = row[i][f];
				}
			
			//format
			for (int f = 0; f < eAdapter.Row[1].length; f++) {
				
				// The total is recomputed as price times quantity when price is nonzero, e.g. 2.5
				// by 4 gives price(10); rows with zero price keep their total, such as adjustment
				// amounts.
				if (ArbConvert.StrToDouble(eAdapter.Row[priceID][f]) != 0) 
					eAdapter.Row[totalID][f] = ArbDbFormat.price(ArbConvert.StrToDouble(eAdapter.Row[priceID][f]) * ArbConvert.StrToDouble(eAdapter.Row[amountID][f]));
					
				eAdapter.Row[amountID][f] = ArbDbFormat.qty(eAdapter.Row[amountID][f]);
				eAdapter.Row[priceID][f] = ArbDbFormat.price(eAdapter.Row[priceID][f]);
				
				eAdapter.Row[debitID][f] = ArbDbFormat.qty(eAdapter.Row[debitID][f]);
				eAdapter.Row[creditID][f] = ArbDbFormat.price(eAdapter.Row[creditID][f]);
			}
			
			for (int f = 0; f < eAdapter.Row[1].length; f++) {
				if (eAdapter.Row[billNameID][f].equals("") == false) {
					// The bill name gets the number from column 1 appended, e.g. "Sale" and "15"
					// become "Sale: 15"; only rows with a bill name can take a bill GUID.
					eAdapter.Row[billNameID][f] = eAdapter.Row[billNameID][f] + ": "+  eAdapter.Row[1][f];
					
					if (eAdapter.Row[guidBillID][f].equals("") == false) billGUID[f] = eAdapter.Row[guidBillID][f];
				}
				
				// Columns 7 and 8 are debit and credit; a value of exactly "0" is shown blank.
				for (int i=7; i <=8; i++) {
					if (eAdapter.Row[i][f].equals("0")) eAdapter.Row[i][f] = "";
				}
			}
			
			//Set color and background
			eAdapter.rowCount = eAdapter.Row[1].length;
			eAdapter.color = new int[eAdapter.rowCount];
			eAdapter.background = new int[eAdapter.rowCount];
			eAdapter.sourcePreview = new PreviewAdapter.SourcePreview[eAdapter.rowCount];
			for (int f = 0 ; f < eAdapter.rowCount; f++) {
				eAdapter.color[f] = color[f];
				eAdapter.background[f] = background[f];
				
				eAdapter.sourcePreview[f] = new PreviewAdapter.SourcePreview();
				eAdapter.sourcePreview[f].materialGUID = materialGUID[f];
				eAdapter.sourcePreview[f].billGUID = billGUID[f];
				eAdapter.sourcePreview[f].enterGUID = enterGUID[f];
				eAdapter.sourcePreview[f].accountGUID = accountGuid[f];
				eAdapter.sourcePreview[f].customerGUID = customerGUID[f];
			}
		} catch (Exception e) {
			Global.addError("037", e);
		}
	}
	
	/**
	 * Records the account in accountHoldGuid, then appends each journal-entry line for this
	 * account in the date range, optionally for one user, whose entry has neither a bill nor a
	 * bond, ordered by entry number. Each row adds to the shared totals and the last filled index
	 * is returned; after an error, logged as 007, rows already appended stay counted in the
	 * returned index.
	 */
	private int setEntryBonds(int r, String accountGUID1) {
		try {
			accountHoldIndex++;
			// Doubles capacity when full, e.g. index 1000 grows the array from 1000 to 2000 slots.
			if (accountHoldIndex >= accountHoldGuid.length)
				accountHoldGuid = Arrays.copyOf(accountHoldGuid, accountHoldGuid.length * 2);
			accountHoldGuid[accountHoldIndex] = accountGUID1;
			
			String sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBondsItems.Debit, ";
			sql += "EntryBondsItems.Credit, EntryBondsItems.Notes , Coalesce(Users."+Global.getFieldName()+", '') as UserName";
			sql += " from EntryBonds ";
			sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
			sql += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";
			sql += " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID ";
			sql += " left join Users on Users.Guid = EntryBonds.UserGUID ";
			sql += " where EntryBonds.Date >= '"+sqlText(startDate)+"' and EntryBonds.Date <= '"+sqlText(endDate)+"'";
			if (userGUID.equals("00000000-0000-0000-0000-000000000000") == false)
				sql += " and EntryBonds.UserGUID = '"+sqlText(userGUID)+"'";
			sql += " and (EntryBondsItems.AccountGUID = '"+sqlText(accountGUID1)+"') ";
			// The left joins plus COALESCE keep only entries with no matching Bills or Bonds row.
			sql += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
			sql += " and (COALESCE(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
			sql += " order by EntryBonds.Number ";
			
			
			ArbDbCursor c = null;
			try {
				c = Global.con().rawQuery(sql);
				
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					r++;
					
					color[r] = 0xFF312783;					
					
					// Only the first ten characters of the date text are shown.
					row[dateID][r] = c.getDate("Date").substring(0,10);
					row[billNameID][r] = Global.getLang(R.string.entry_bonds);
					row[billNumberID][r] = c.getStr("Number");
					
					row[debitID][r] = c.getStr("Debit");
					row[creditID][r] = c.getStr("Credit");
					row[noteID][r] = c.getStr("Notes");
					
					row[userID][r] = c.getStr("UserName");
					enterGUID[r] = c.getGuid("GUID");
					
					totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);

					c.moveToNext();
				}	
			}finally {
				if (c!=null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("007", e);
		}

		return r;
	}
	
	/**
	 * Appends each journal-entry line for this account whose entry belongs to a bond, labelled
	 * with the bond pattern's name, using the same date and user filter and entry-number order. It
	 * does not record the account in accountHoldGuid; errors are logged as 017, and rows already
	 * appended stay counted in the returned index.
	 */
	private int setBonds(int r, String accountGUID1) {
		
		try {
			String sql = " select EntryBonds.GUID, Bonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, Coalesce(BondsPatterns."+Global.getFieldName()+", '') as BondName, EntryBondsItems.Notes, Coalesce(Users."+Global.getFieldName()+", '') as UserName";
			sql += " from EntryBonds ";
			sql += " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
			sql += " inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID ";  
			sql += " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
			sql += " left join Users on Users.Guid = EntryBonds.UserGUID ";
			sql += " where EntryBonds.Date >= '"+sqlText(startDate)+"' and EntryBonds.Date <= '"+sqlText(endDate)+"'";
			if (userGUID.equals("00000000-0000-0000-0000-000000000000") == false)
				sql += " and EntryBonds.UserGUID = '"+sqlText(userGUID)+"'";
			sql += " and (EntryBondsItems.AccountGUID = '"+sqlText(accountGUID1)+"') ";
			sql += " order by EntryBonds.Number ";
			
			ArbDbCursor c = null;
			try {
				c = Global.con().rawQuery(sql);
				
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					r++;
					
					color[r] = Color.BLACK;					
					
					row[dateID][r] = c.getDate("Date").substring(0,10);
					row[billNameID][r] = c.getStr("BondName");
					row[billNumberID][r] = c.getStr("Number");
					
					row[debitID][r] = c.getStr("Debit");
					row[creditID][r] = c.getStr("Credit");
					row[noteID][r] = c.getStr("Notes");
					
					row[userID][r] = c.getStr("UserName");
					enterGUID[r] = c.getGuid("GUID");
					
					totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);

					c.moveToNext();
				}
			}finally {
				if (c!=null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("017", e);
		}
		
		return r;
	}
	
	/**
	 * Sums debit minus credit over nonzero entry lines dated before startDate, either for the
	 * given account or for the accounts of the given customer, optionally for one user; Coalesce
	 * yields 0 when no line matches, so a positive result is a debit balance.
	 */
	public double getBalanceCustomer(String customerGUID, String accountGUID) {
		
		String sql = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds ";
		sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
		sql += " where EntryBonds.Date < '" + sqlText(startDate) + "' and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";
		
		//by account, otherwise by the customer's account
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000") == false)
			sql += " and (EntryBondsItems.AccountGUID = '"+sqlText(accountGUID)+"' )";
		else 
			sql += " and (EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '"+sqlText(customerGUID)+"') )";
		
		//userGUID
		if (userGUID.equals("00000000-0000-0000-0000-000000000000") == false)
			sql += " and EntryBonds.UserGUID = '"+sqlText(userGUID)+"' ";

		return Global.con().getDoubleSQL(sql, "Balance", 0);
	}
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal, e.g. O'Neil becomes O''Neil; a
	 * null argument returns null, which string concatenation then writes as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
