/*
 * Ledger report preview that post-processes rows after the base class has loaded them into
 * adapter.Row, which is indexed by column and then by record. It may insert an opening record
 * holding the previous balance read through sql2. It then computes a running balance into column
 * 4, formats the amount columns, picks each record's background and copies columns 7 and 8 into
 * sourcePreview.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class LedgerPreview extends ReportPreview
{
	// Reload Data Adapter
	@Override
	public void endReloadAdapter(PreviewAdapter adapter)
	{
		super.endReloadAdapter(adapter);    
			
		try
		{
			// Previous Balance
			double bal = Global.con().getDoubleSQL(sql2, "Balance", 0);
			
			// A zero previous balance adds no record. Otherwise every column shifts one record to
			// the right, and record 0 gets the label in column 1 and the amount in column 2 when
			// positive, or in column 3 made positive when negative; the record count grows by one.
			if (bal != 0)
			{
				// Get Array
				String[][] matrix = new String[adapter.Row.length][adapter.Row[0].length + 1];
			
				// Set Date
				for (int i = 0; i < adapter.Row.length; i++)
					matrix[i][0] = "";
				
				matrix[1][0] = Global.getLang(R.string.previous_balance);

				// Balance
				if (bal > 0)
					matrix[2][0] = ArbDbFormat.price(bal);
				else 
					matrix[3][0] = ArbDbFormat.price(bal * -1);
				
				// Set Data
				for (int x = 0; x < adapter.Row[0].length; x++)
				{
					for (int y = 0; y < adapter.Row.length; y++)
						matrix[y][x + 1] = adapter.Row[y][x];
				}
				
				// Last
				adapter.Row = new String[matrix.length][matrix[0].length];
				
				for (int x = 0; x < adapter.Row[0].length; x++)
				{
					for (int y = 0; y < adapter.Row.length; y++)
						adapter.Row[y][x] = matrix[y][x];
				}
				
				adapter.setRowCount(matrix[0].length);
			}
			
			// Calculate
			double balance = 0;
			
			// The running balance adds column 2 minus column 3 down the records: debits 100 then 0
			// with credits 0 then 30 give balances 100 then 70.
			for (int i = 0; i < adapter.Row[0].length; i++)
			{
				// Balance
				balance += ArbConvert.StrToDouble(adapter.Row[2][i]) - ArbConvert.StrToDouble(adapter.Row[3][i]);
				
				adapter.Row[2][i] = ArbDbFormat.price(adapter.Row[2][i]);
				adapter.Row[3][i] = ArbDbFormat.price(adapter.Row[3][i]);
				// The color checks below run on the formatted values, and when several columns are
				// empty the last matching check decides the color.
				adapter.Row[4][i] = ArbDbFormat.price(balance);
				
				// Set Color
				if (adapter.Row[2][i].equals(""))
					adapter.background[i] = 0xffe6e6e6;
				if (adapter.Row[3][i].equals(""))
					adapter.background[i] = 0xfffffffe;
				if (adapter.Row[4][i].equals(""))
					adapter.background[i] = 0xffcfe09b;
					
				adapter.sourcePreview[i].enterGUID = adapter.Row[7][i];
				adapter.sourcePreview[i].accountGUID = adapter.Row[8][i];
			}
		}
		catch (Exception e)
		{
			Global.addError("472", e);
		}
	}
}
