/*
 * Post-processes a bond report preview after the adapter reloads. AD.Row is indexed by field and
 * then record: field 2 holds debit, 3 credit, 4 the running balance, and 7 and 8 the bond and
 * account GUIDs attached to each record.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class BondPreview extends ReportPreview {
	@Override
	public void endReloadAdapter(PreviewAdapter AD) {
		super.endReloadAdapter(AD);
		try{
		// A nonzero opening balance from sql2 is inserted as a leading record, positive as debit
		// and negative as credit; for example, -150 puts 150 in field 3.
		double sub = Global.con().getDoubleSQL(sql2, "Balance", 0.0);
		if (sub != 0) {
			// prepend a column holding the previous balance
			String[][] tempRow = new String[AD.Row.length][AD.Row[0].length + 1];
			for (int i = 0; i < AD.Row.length; i++)
				tempRow[i][0] = "";
			tempRow[1][0] = Global.getLang(R.string.previous_balance);
			if (sub > 0) tempRow[2][0] = ArbDbFormat.price(sub);
			else tempRow[3][0] = ArbDbFormat.price(sub * -1);

			// Every existing record shifts one position right to make room for the leading record.
			for (int i = 0; i < AD.Row[0].length; i++)
				for (int j = 0; j < AD.Row.length; j++)
					tempRow[j][i + 1] = AD.Row[j][i];

			AD.Row = new String[tempRow.length][tempRow[0].length];
			for (int i = 0; i < AD.Row[0].length; i++)
				for (int j = 0; j < AD.Row.length; j++)
					AD.Row[j][i] = tempRow[j][i];
			AD.setRowCount(tempRow[0].length);
		}

		double balance = 0;
		// The running balance adds debit and subtracts credit per record, so debit 100 followed by
		// credit 30 gives balances 100 and 70.
		for (int j = 0; j < AD.Row[0].length; j++) {
			balance += ArbConvert.StrToDouble(AD.Row[2][j]);
			balance -= ArbConvert.StrToDouble(AD.Row[3][j]);
			AD.Row[2][j] = ArbDbFormat.price(AD.Row[2][j]);
			AD.Row[3][j] = ArbDbFormat.price(AD.Row[3][j]);
			AD.Row[4][j] = ArbDbFormat.price(balance);
			
			// These checks run in order, so when several fields are empty the last match sets the
			// background.
			if (AD.Row[2][j].equals(""))
				AD.background[j] = 0xFFE6E6E6;
			if (AD.Row[3][j].equals(""))
				AD.background[j] = 0xFFFFFFFE;
			if (AD.Row[4][j].equals(""))
				AD.background[j] = 0xFFCFE09B;
			
			AD.sourcePreview[j].posBondGUID = AD.Row[7][j];
			AD.sourcePreview[j].accountGUID = AD.Row[8][j];
		}
		}catch(Exception e){
			Global.addError("472", e);
		}
	}
}
