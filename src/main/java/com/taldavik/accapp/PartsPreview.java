package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Reformats the rows of a parts report after the adapter loads, works out a unit price for each
 * row, and writes the total and quantity sums into the footer.
 */
public class PartsPreview extends ReportPreview {

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		double total, qty;

		try {
			total = 0;
			qty = 0;
			// Columns used: 3 code, 4 name, 5 quantity, 6 unit price, 7 total, 10 material GUID,
			// 11 pos GUID. The unit price is total divided by quantity, so a total of 50 over a
			// quantity of 4 gives 12.5, and a zero quantity gives a price of 0.
			for (int i = 0; i <= adapter.Row[1].length - 1; i++) {
				if (Setting.isShowCode)
					adapter.Row[4][i] = adapter.Row[3][i] + "-" + adapter.Row[4][i];
				double Qty = ArbConvert.StrToDouble(adapter.Row[5][i]);
				double Total = ArbConvert.StrToDouble(adapter.Row[7][i]);
				if (Qty == 0) {
					adapter.Row[6][i] = ArbDbFormat.price(0);
					adapter.Row[5][i] = ArbDbFormat.qty(Qty);
				} else {
					adapter.Row[6][i] = ArbDbFormat.price((Total / Qty));
					adapter.Row[5][i] = ArbDbFormat.qty(Qty);
				}

				adapter.Row[7][i] = ArbDbFormat.price(Total);
				adapter.sourcePreview[i].materialGUID = adapter.Row[10][i];
				adapter.sourcePreview[i].posGUID = adapter.Row[11][i];

				// The sums are taken from the values after formatting, so they add up what is
				// shown on screen.
				total = total + ArbConvert.StrToDouble(adapter.Row[7][i]);
				qty = qty + ArbConvert.StrToDouble(adapter.Row[5][i]);
			}

			setFooter(0, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total));
			setFooter(1, Global.lang.getLang(R.string.qty) + ": " + ArbDbFormat.price(qty));

		} catch (Exception e) {
			Global.addError("366", e);
		}
	}

}
