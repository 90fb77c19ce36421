/*
 * Post-processes the loaded daily movement rows. It colours each row by its input flag, prefixes
 * the bill name to the number, optionally scales the price by the bill's net ratio, computes line
 * totals and formats quantities and prices. It also links each row to its bill and material, and
 * writes summed quantity and total into the footers. Column indexes follow the order declared in
 * DailyMovementReport.reloadColumn: 8 Qty, 9 Price, 10 Total, 13 BillGUID, 14 MaterialGUID, 15
 * BillTotal, 16 BillTotalNet.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class DailyMovementPreview extends ReportPreview {
	public void endReloadAdapter(PreviewAdapter row){
		super.endReloadAdapter(row);
		try	{
			boolean isEffectPrice = getIntent().getExtras().getBoolean("isEffectPrice");
			double total=0, totalNet=0;
			for(int i = 0; i < row.Row[1].length; i++){
				// StrToBool defaults to true, so rows whose IsInput cannot be parsed are painted
				// black.
				if (ArbConvert.StrToBool(row.Row[2][i], true))
					row.color[i] = Color.BLACK;
				else
					row.color[i] = 0xFF3939FF;
				row.Row[3][i] = row.Row[3][i] + ": " + row.Row[0][i];
                double billTotal = ArbConvert.StrToDouble(row.Row[15][i]);
                // Scale the item price by the bill's net-to-total ratio
                if (billTotal != 0 && isEffectPrice){
                    // For example, with BillTotal 200 and BillTotalNet 180, fact is 90, so a price
                    // of 10 becomes 9.
                    double fact = ArbConvert.StrToDouble(row.Row[16][i]) * 100d / billTotal;
                    row.Row[9][i] = Double.toString(ArbConvert.StrToDouble(row.Row[9][i]) * fact / 100d);
                }
				// With a zero price the Total column keeps the 0 the query selected.
				if (ArbConvert.StrToDouble(row.Row[9][i]) != 0)
					row.Row[10][i] = ArbDbFormat.price(ArbConvert.StrToDouble(row.Row[9][i]) * ArbConvert.StrToDouble(row.Row[8][i]));
				row.Row[8][i] = ArbDbFormat.qty(row.Row[8][i]);
				row.Row[9][i] = ArbDbFormat.price(row.Row[9][i]);
				if (Setting.isShowCode)
					row.Row[7][i] = row.Row[6][i] + "-" + row.Row[7][i];
				row.sourcePreview[i].billGUID = row.Row[13][i];
				row.sourcePreview[i].materialGUID = row.Row[14][i];					
				// The footer sums read the already formatted quantity and total strings back as
				// numbers.
				total += ArbConvert.StrToDouble(row.Row[8][i]);
				totalNet += ArbConvert.StrToDouble(row.Row[10][i]);
			}
			setFooter(0, Global.lang.getLang(R.string.qty) + ": " + ArbDbFormat.price(total));
			setFooter(1, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(totalNet));
		} catch (Exception ex){ Global.addError("362", ex); }
	}
}
