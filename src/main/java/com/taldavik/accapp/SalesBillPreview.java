/*
 * Post-processes the rows of a sales-bill preview after the adapter loads them. It folds negative
 * VAT into the row total, sums the money columns with input bills counted negatively, formats
 * amounts as prices, records each row's bill GUID on the adapter and then writes up to six footer
 * lines. The isShowVAT extra sent by SalesBillReport decides whether VAT is read at all.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class SalesBillPreview extends ReportPreview {

	/**
	 * Column positions in adapter.Row. They match the order of the columns added in
	 * SalesBillReport.reloadColumn, so both must change together.
	 */
	private final int dateID = 1;
	private final int totalID = 4;
	private final int discID = 5;
	private final int extraID = 6;
	private final int taxID = 7;
	private final int vatID = 8;
	private final int paymentID = 9;
	private final int netID = 10;
	private final int isInputID = 13;
	private final int userNameID = 14;
	private final int billGUIDID = 15;
	private boolean isShowVAT = true;

	public SalesBillPreview() {
	}

	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		try {
			Bundle extras = getIntent().getExtras();
			// A missing isShowVAT extra reads as false, which leaves diff at zero, so no VAT
			// footer appears.
			isShowVAT = extras.getBoolean("isShowVAT");

			double total = 0, disc = 0, tax = 0, vat = 0, extra = 0, net = 0, diff = 0;
			for (int i = 0; i < adapter.Row[0].length; i++) {

				if (isShowVAT) {
					vat = ArbConvert.StrToDouble(adapter.Row[vatID][i]);
					// Example: a row total of 100 with VAT -15 becomes a total of 85 with VAT 15,
					// and 15 is added to diff, or -15 when the row is an input bill.
					if (vat < 0) {
						// a negative VAT is moved into the row total and shown as positive
						double rowTotal = ArbConvert.StrToDouble(adapter.Row[totalID][i]);
						adapter.Row[totalID][i] = Double.toString(rowTotal + vat);
						adapter.Row[vatID][i] = Double.toString(vat*-1.0);
						vat = vat*-1.0;
						diff += (ArbConvert.StrToInt(adapter.Row[isInputID][i]) == 1) ? -vat : vat;
					} else {
						diff += (ArbConvert.StrToInt(adapter.Row[isInputID][i]) == 1) ? -vat : vat;
					}
				}
				
				// Rows whose IsInput is 1 are subtracted, so each footer shows the difference
				// between the two kinds. The total summed here already includes the negative-VAT
				// adjustment made above.
				if (ArbConvert.StrToInt(adapter.Row[isInputID][i]) == 1) {
					total -= ArbConvert.StrToDouble(adapter.Row[totalID][i]);
					disc -= ArbConvert.StrToDouble(adapter.Row[discID][i]);
					extra -= ArbConvert.StrToDouble(adapter.Row[extraID][i]);
					tax -= ArbConvert.StrToDouble(adapter.Row[taxID][i]);
					net -= ArbConvert.StrToDouble(adapter.Row[netID][i]);
				} else {
					total += ArbConvert.StrToDouble(adapter.Row[totalID][i]);
					disc += ArbConvert.StrToDouble(adapter.Row[discID][i]);
					extra += ArbConvert.StrToDouble(adapter.Row[extraID][i]);
					tax += ArbConvert.StrToDouble(adapter.Row[taxID][i]);
					net += ArbConvert.StrToDouble(adapter.Row[netID][i]);
				}

				// Formatting comes after the sums, so the sums parse the unformatted numeric
				// strings.
				adapter.Row[totalID][i] = ArbDbFormat.price(adapter.Row[totalID][i]);
				adapter.Row[discID][i] = ArbDbFormat.price(adapter.Row[discID][i]);
				adapter.Row[extraID][i] = ArbDbFormat.price(adapter.Row[extraID][i]);
				adapter.Row[taxID][i] = ArbDbFormat.price(adapter.Row[taxID][i]);
				adapter.Row[paymentID][i] = ArbDbFormat.price(adapter.Row[paymentID][i]);
				adapter.Row[netID][i] = ArbDbFormat.price(adapter.Row[netID][i]);
				
				adapter.setBillGUID(i, adapter.Row[billGUIDID][i]);
			}

			// The plain total footer is shown only when there is a discount or an extra amount;
			// the net footer is always shown.
			if ((disc != 0) || (extra != 0) || (extra != 0)) {
				setFooter(0, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total));
			}
			if (disc != 0)
				setFooter(1, Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(disc));
			if (extra != 0)
				setFooter(2, Global.getNameExtra() + ": " + ArbDbFormat.price(extra));
			if (tax != 0)
				setFooter(3, Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax));
			if (diff != 0)
				setFooter(4, Global.lang.getLang(R.string.vat) + ": " + ArbDbFormat.price(diff));
			setFooter(5, Global.lang.getLang(R.string.net) + ": " + ArbDbFormat.price(net));

		} catch (Exception ex) {
			Global.addError("025", ex);
		}
	}
}
