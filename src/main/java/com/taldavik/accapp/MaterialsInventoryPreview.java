/*
 * Post-processes an inventory report's rows. It reads the costing options from the launching
 * intent, then for each row formats the quantity, the unit price and their product, colors the row
 * by the sign of the quantity, and sums quantity and value into two footers. In cost mode, each
 * row's price is replaced by Materials.getCost for the row's material times the column 9 factor.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsInventoryPreview extends ReportPreview {

	/**
	 * These defaults stay in force if reading the extras fails.
	 */
	private boolean IsCost = false;
	private int IndexCost = 0;
	private String EndDate = "";
	private boolean IsTaxProfits = true;

	@Override
	public void reloadExtras() {
		super.reloadExtras();

		try {
			IsCost = getIntent().getExtras().getBoolean("isCost");
			IndexCost = getIntent().getExtras().getInt("indexCost");
			EndDate = getIntent().getExtras().getString("EndDate");
			IsTaxProfits = getIntent().getExtras().getBoolean("isTaxProfits");

			if (IsCost) {
				Global.addMes("indexCost: " + Integer.toString(IndexCost));
			}

		} catch (Exception e) {
			Global.addError("493", e);
		}
	}

	@Override
	public void endReloadAdapter(PreviewAdapter Adapter) {
		super.endReloadAdapter(Adapter);

		try {
			double sumQty = 0;
			double sumMojody = 0;
			double priceQty;
			double price;
			double mojody;

			// Rows are counted from column 1, and columns 3, 4, 5, 8 and 9 are read or written at
			// the same index, so each of them must be at least that long.
			for (int i = 0; i < Adapter.Row[1].length; i++) {

				Global.addMes(Adapter.Row[3][i]);

				priceQty = ArbConvert.StrToDouble(Adapter.Row[3][i]);
				price = ArbConvert.StrToDouble(Adapter.Row[4][i]);

				if (IsCost) {
					// For example, a cost of 2.5 and a column 9 value of 12 give a price of 30;
					// with quantity 4, the value written to column 5 is 120.
					price = Materials.getCost(Adapter.Row[8][i],
							IndexCost,
							IsTaxProfits, EndDate)
							* ArbConvert.StrToDouble(Adapter.Row[9][i]);
				}

				// Zero, positive and negative quantities each get their own fixed color value.
				if (priceQty == 0) {
					Adapter.color[i] = -16738752;
				} else if (priceQty > 0) {
					Adapter.color[i] = -16777216;
				} else {
					Adapter.color[i] = -65536;
				}

				mojody = priceQty * price;

				// Column 3 is overwritten with formatted text only after it has been parsed above.
				Adapter.Row[3][i] = ArbDbFormat.qty(priceQty);
				Adapter.Row[4][i] = ArbDbFormat.price(price);
				Adapter.Row[5][i] = ArbDbFormat.price(mojody);

				Adapter.setMaterialGUID(i, Adapter.Row[8][i]);

				// The sums use the parsed doubles, not the formatted strings.
				sumQty += priceQty;
				sumMojody += mojody;

			}

			setFooter(0, Global.lang.getLang(R.string.qty)
					+ ": " + ArbDbFormat.price(sumQty));
			setFooter(1, Global.lang.getLang(R.string.total)
					+ ": " + ArbDbFormat.price(sumMojody));

		} catch (Exception e) {
			Global.addError("059", e);
		}
	}

}
