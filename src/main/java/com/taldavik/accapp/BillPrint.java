/*
 * Draws a bill receipt into a bitmap. Excute sizes a white ARGB bitmap for the bill, then runs the
 * draw steps in a fixed order. Each step takes the current vertical offset in pixels and returns
 * it moved past what it drew. drawBill reads the bill header and sets shared fields (isTax,
 * currencyVal, customerGUID, isPrintAddress2, numberBarcode), so it must run before drawDetails
 * and drawTotal, which divide amounts by currencyVal and decide on the tax block. Each step logs
 * its own errors under a code and returns the offset it reached, so one failed section does not
 * stop the rest of the receipt.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Receipt printer for bills: draws the bill header, the item details, the totals
 * and the remaining paper sections into a bitmap.
 */
public class BillPrint extends PaperBillPrint {
    /**
     * Holds the bill number that drawBill reads, which Excute passes to drawBarcodeInvoice; it is
     * assigned only when the bill row is found.
     */
    private String numberBarcode = "";

    /**
     * Renders the bill identified by the given GUID into a bitmap.
     * Errors are logged and result in a null return value.
     *
     * @param currentGuid  GUID of the bill to print.
     * @param previewSize  Preview size setting.
     * @param isBold       Whether the text should be bold.
     * @param isLatinName  Whether Latin names should be used.
     * @param bigSize      Large text size setting, also used for the trailing space.
     * @param footerPrint  Footer print setting.
     * @param isMargins    Whether the margins bill is printed (items grouped by part, box and bank balances).
     * @return A Bitmap object representing the final printed output, or null if an error occurs.
     */
    public Bitmap Excute(String currentGuid, int previewSize, boolean isBold, boolean isLatinName, int bigSize, int footerPrint, boolean isMargins) {
        try {
            // The settings are stored in fields before any drawing because the shared row and text
            // helpers read them instead of taking parameters.
            setBigSize(bigSize);
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            // The page width and height must be known before createBitmap below, since the bitmap
            // cannot grow later; the item table name and bill GUID are passed for this sizing.
            setPageHeight("BillItems", currentGuid);
            int index = 0;
            Bitmap bm = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            // A new ARGB_8888 bitmap starts fully transparent, so it is filled white to give the
            // receipt a paper background.
            c.drawColor(Color.WHITE);

            index = drawHeading(c, index);
            index = drawTaxNumber(c, index);
            index = drawBill(currentGuid, c, index, isMargins);
            index = drawDetails(currentGuid, c, index, isMargins);
            // Records the offset where the item rows end and the totals begin, for getPrintFinal.
            int indexDetails = index;
            index = drawTotal(currentGuid, c, index, isMargins);
            index = drawBalanceCust(c, index);

            if (Setting.isPrintCustInfo || Setting.isPrintCustInfoQr) {
                // The customer block reads Bills.CustGUID for this bill directly, with its own
                // query.
                String selectedGUID = Global.con().getValueGuid("Bills", "CustGUID", "GUID = '" + currentGuid + "'");
                index = drawCustInfo(c, selectedGUID, index);
            }
            index = drawBarcodeInvoice(c, currentGuid, numberBarcode, index);
            index = drawUser(c, index);
            index = drawInformationBottom(c, index);

            // Keeps the content end separately from the end after the trailing space, so
            // getPrintFinal receives both heights.
            int indexFinal = index;
            index = drawSpace(c, index, bigSize);

            // The bitmap returned by getPrintFinal replaces the full-height page bitmap as the
            // result.
            bm = getPrintFinal(bm, index, indexFinal, indexDetails);

            return bm;
        } catch (Exception e) {
            // Only exceptions not caught inside the draw steps reach this handler, such as one
            // from creating the bitmap; the caller then gets null.
            Global.addError("144", e);
        }
        return null;
    }

    /**
     * Draws the bill title and the header rows (number, payment type, date, customer or account,
     * and optional currency and notes) and returns the offset below them. It also sets the shared
     * fields that later steps rely on. If no bill row matches, the labels still print with empty
     * values and the shared fields are left unchanged.
     */
    public int drawBill(String guid, Canvas c, int index, boolean isMargins)
    {
        // Empty defaults let the layout below run unchanged when the query returns no row.
        String BillName = "";
        String Number = "";
        String PaymentName = "";
        String Date = "";
        String CustomerName = "";
        String AccountName = "";
        String CurrencyName = "";
        String Notes = "";

        ArbDbCursor cur = null;
        try {
            try {
                // getFieldName picks the name column for the current language; coalesce turns a
                // missing customer, account or currency name into '' and a missing customer into
                // the all-zero GUID, so the getters below never see null for these columns.
                String select = " select BillsPatterns.Number as PatternNumber, Bills.Number, Bills.PayType, BillsPatterns.IsInput, BillsPatterns." + getFieldName() + " as BillName,"
                        + " coalesce(Customers." + getFieldName() + ", '') as CustomerName,"
                        + " coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Bills.CurrencyVal,"
                        + " coalesce(Accounts." + getFieldName() + ", '') as AccountName, Bills.Date, Bills.Notes, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID,"
                        + " DefTaxAccGUID"
                        + " from Bills "
                        + " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID "
                        + " inner join Currency on Currency.GUID = Bills.CurrencyGUID "
                        + " left join Customers on Customers.GUID = Bills.CustGUID "
                        + " left join Accounts on Accounts.GUID = Bills.CustAccGUID ";
                String where = " where Bills.GUID = '" + guid + "'";
                String cmd = select + where;

                cur = Global.con().rawQuery(cmd);
                // Only the first row is read; the GUID filter selects a single bill.
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    // The bill has tax when its pattern names a default tax account, i.e. a GUID
                    // other than all zeros; drawDetails checks this flag before drawing the tax
                    // block.
                    isTax = !cur.getGuid("DefTaxAccGUID").equals("00000000-0000-0000-0000-000000000000");

                    BillName = cur.getStr("BillName");
                    // The margins bill prints a fixed localized title in place of the pattern's
                    // name.
                    if (isMargins)
                        BillName = getLangName(R.string.bill_margins);
                    Number = cur.getStr("Number");
                    int payType = cur.getInt("PayType");
                    // PayType is used directly as an index into Const.itemsPayment, so it must lie
                    // within that array; otherwise the exception goes to the handler at the end.
                    PaymentName = Global.getLang(Const.itemsPayment[payType]);
                    Date = ArbDbFormat.date(cur.getDate("Date"));
                    CustomerName = cur.getStr("CustomerName");
                    AccountName = cur.getStr("AccountName");
                    Notes = cur.getStr("Notes");
                    customerGUID = cur.getGuid("CustomerGUID");

                    // Any note that contains the text "Address2" turns on the second address line,
                    // but only a note that is exactly that text is blanked; a longer note prints
                    // with the marker still in it.
                    isPrintAddress2 = Notes.indexOf("Address2") >= 0;
                    if (Notes.equals("Address2"))
                        Notes = "";

                    currencyVal = cur.getDouble("CurrencyVal");
                    // A stored rate of 0 becomes 1 so the later divisions by currencyVal stay
                    // finite, e.g. an amount of 50 with rate 0 prints as 50.
                    if (currencyVal == 0) currencyVal = 1;
                    // The currency row appears only for a foreign rate; with rate 1 CurrencyName
                    // stays '' and the row is skipped below.
                    if (currencyVal != 1)
                        CurrencyName = cur.getStr("CurrencyName");
                    numberBarcode = Number;
                }

                // In right-to-left layouts, text is right-aligned and the right half of each row
                // is read first, so the number and customer sit opposite to the left-to-right
                // layout below.
                if (isUseRightLang()) {
                    // The title uses the big row height; every other header row advances by
                    // pageRowHeight.
                    rectTextCenter(c, new Rect(0, index, c.getWidth(), index + getPageRowHeightBig()), BillName, false, 2);
                    index += getPageRowHeightBig();

                    rectTextRight(c, new Rect(0, index, c.getWidth() / 2, index + pageRowHeight), getLangName(R.string.payment) + ": " + PaymentName, false);
                    rectTextRight(c, new Rect(c.getWidth() / 2, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.number) + ": " + Number, false);
                    index += pageRowHeight;

                    // The customer name takes priority; the bill's account name is shown only when
                    // no customer is linked.
                    if (!CustomerName.equals(""))
                        rectTextRight(c, new Rect(0, index, c.getWidth() / 2, index + pageRowHeight), getLangName(R.string.customer) + ": " + CustomerName, false);
                    else
                        rectTextRight(c, new Rect(0, index, c.getWidth() / 2, index + pageRowHeight), getLangName(R.string.account) + ": " + AccountName, false);
                    rectTextRight(c, new Rect(c.getWidth() / 2, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.acc_date) + ": " + Date, false);

                    index += pageRowHeight;

                    // The currency and notes rows are optional, and the offset grows only when one
                    // is printed, so the following sections move up when they are absent.
                    if (!CurrencyName.equals("")) {
                        rectTextRight(c, new Rect(0, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.currency) + ": " + CurrencyName, false);
                        index += pageRowHeight;
                    }

                    if (!Notes.equals("")) {
                        rectTextRight(c, new Rect(0, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.notes) + ": " + Notes, false);
                        index += pageRowHeight;
                    }

                } else {
                    // Left-to-right mirror of the branch above: number and date on the left half,
                    // payment and customer or account on the right.
                    rectTextCenter(c, new Rect(0, index, c.getWidth(), index + getPageRowHeightBig()), BillName, false, 2);
                    index += getPageRowHeightBig();

                    rectTextLeft(c, new Rect(0, index, c.getWidth() / 2, index + pageRowHeight), getLangName(R.string.number) + ": " + Number, false);
                    rectTextLeft(c, new Rect(c.getWidth() / 2, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.payment) + ": " + PaymentName, false);
                    index += pageRowHeight;

                    rectTextLeft(c, new Rect(0, index, c.getWidth() / 2, index + pageRowHeight), getLangName(R.string.acc_date) + ": " + Date, false);
                    if (!CustomerName.equals(""))
                        rectTextLeft(c, new Rect(c.getWidth() / 2, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.customer) + ": " + CustomerName, false);
                    else
                        rectTextLeft(c, new Rect(c.getWidth() / 2, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.account) + ": " + AccountName, false);
                    index += pageRowHeight;

                    if (!CurrencyName.equals("")) {
                        rectTextLeft(c, new Rect(0, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.currency) + ": " + CurrencyName, false);
                        index += pageRowHeight;
                    }

                    if (!Notes.equals("")) {
                        rectTextLeft(c, new Rect(0, index, c.getWidth(), index + pageRowHeight), getLangName(R.string.notes) + ": " + Notes, false);
                        index += pageRowHeight;
                    }
                }
            } finally {
                // The cursor is closed even when drawing throws, before the outer handler logs the
                // error.
                if (cur != null)
                    cur.close();
            }
        } catch (Exception e) {
            // On error, the offset advanced so far is returned, so later sections draw below
            // whatever rows were finished.
            Global.addError("048", e);
        }
        return index;
    }

    // ----------------------------------------------------------------------
    //                              - draw total -
    // ----------------------------------------------------------------------
    public int drawTotal(String guid, Canvas c, int index, boolean isMargins) {
        try {
            String where = " where Bills.GUID = '" + guid + "'";
            // Disc is returned as text: when DiscCelsius is 0 or null it is the discount amount
            // divided by CurrencyVal, otherwise the percentage followed by "%", e.g. DiscCelsius
            // 10 gives "10%".
            String cmd = " select Extra, Total, TotalNet, Payment , Case Coalesce(Bills.DiscCelsius, 0) " +
                    "   When 0 then " + Global.con().convertToStr("Coalesce(Bills.Disc/CurrencyVal, 0)") +
                    "   else " + Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Bills.DiscCelsius, 0)"), "'%'") + " end as Disc , ";
            // Tax follows the same rule, but in the percentage case it also appends the stored tax
            // amount after the "%" and spaces. That amount is also converted by CurrencyVal.
            cmd += "Case Coalesce(Bills.TaxCelsius, 0) " +
                    "   When 0 then " + Global.con().convertToStr("Coalesce(Bills.Tax/CurrencyVal, 0)") +
                    "   else " + Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Bills.TaxCelsius, 0)"), "'%   '", Global.con().convertToStr("Coalesce(Bills.Tax/CurrencyVal, 0)")) + " end as Tax ";
            cmd += " from Bills ";
            cmd += where;

            // If the bill row is missing, the totals print as zeros and "0" strings.
            double Total = 0, TotalNet = 0, Payment = 0, Extra = 0;
            String Disc = "0";
            String Tax = "0";

            ArbDbCursor cur = null;
            try {
                cur = Global.con().rawQuery(cmd);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    Disc = cur.getStr("Disc");
                    Tax = cur.getStr("Tax");
                    // Stored amounts are in the local currency and are divided by the rate set in
                    // drawBill, e.g. a Total of 150 at rate 1.5 prints as 100; drawBill must
                    // therefore have run first for this bill.
                    Extra = cur.getDouble("Extra") / currencyVal;
                    Payment = cur.getDouble("Payment") / currencyVal;
                    Total = cur.getDouble("Total") / currencyVal;
                    TotalNet = cur.getDouble("TotalNet") / currencyVal;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            index = drawTotal(c, index, Disc, Tax, Extra, Payment, Total, TotalNet);

            // The margins bill adds one large centered line for each balance that is non-zero: box
            // and bank lines take the name of the account set in Setting, and the bonds line uses
            // a localized label.
            if (isMargins) {
                double balanceBox = Global.act.getBalanceBox();
                double balanceBank = Global.act.getBalanceBank();
                double balanceBondsPOS = Global.act.getBalanceBondsPOS();
                if (balanceBox != 0) {
                    String Name = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accountBox + "'", "");
                    rectTextCenter(c, new Rect(0, index, c.getWidth(), index + getPageRowHeightBig()), Name + ": " + ArbDbFormat.price(balanceBox), false, 2.0F, false, false);
                    index += getPageRowHeightBig();
                }
                if (balanceBank != 0) {
                    String Name = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accountBank + "'", "");
                    rectTextCenter(c, new Rect(0, index, c.getWidth(), index + getPageRowHeightBig()), Name + ": " + ArbDbFormat.price(balanceBank), false, 2.0F, false, false);
                    index += getPageRowHeightBig();
                }
                if (balanceBondsPOS != 0) {
                    String Name = Global.getLang(R.string.bonds);
                    rectTextCenter(c, new Rect(0, index, c.getWidth(), index + getPageRowHeightBig()), Name + ": " + ArbDbFormat.price(balanceBondsPOS), false, 2.0F, false, false);
                    index += getPageRowHeightBig();
                }
            }
        } catch (Exception e) {
            Global.addError("413", e);
        }
        return index;
    }

    /**
     * Draws the item table: a header row, one row per item and, for the margins bill, a subtotal
     * row before each part group, followed by the total quantity and, if isTax is set, the tax
     * block. It reads the cursor twice. The first pass decides which optional columns appear and
     * sums each part group, so the header and subtotals can be drawn before the rows they
     * describe.
     */
    public int drawDetails(String guid, Canvas c, int index, boolean isMargins){
        ArbDbCursor cur = null;
        try{
            // Restarts the tax accumulation that addTax fills in the second pass and drawTax
            // prints.
            startTax();
            startTax();
            String where = " where BillItems.ParentGUID = '" + guid + "'";
            // Unity 1 to 4 picks the matching alternate unit's name, factor and barcode; any other
            // value uses the base unit name (or '' when unit printing is off), factor 1 and the
            // base barcode.
            String select = " select Materials." + getFieldName() + " as MaterialName, BillItems.Qty, BillItems.VAT, BillItems.Price, BillItems.Notes "
                    + " ,BillItems.Unity as UnityID "
                    + " ,case BillItems.Unity "
                    + "   When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else ";
            if (isPrintUnityBill)
                select += " Materials.Unity ";
            else
                select += " '' ";
            select += " end as UnityName "
                    + " ,case BillItems.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + " end as Fact "
                    + " ,case BillItems.Unity "
                    + "   When 1 then Materials.Barcode2 "
                    + "   When 2 then Materials.Barcode3 "
                    + "   When 3 then Materials.Barcode4 "
                    + "   When 4 then Materials.Barcode5 "
                    + "   else Materials.Barcode "
                    + " end as Barcode "
                    + " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
                    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                    + " , Taxes.GUID as TaxGUID "
                    + " , Coalesce(Parts." + getFieldName() + ", '') as PartName "
                    + " from BillItems "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " left join Taxes on Taxes.GUID = TaxGUID "
                    + " left join Parts on Parts.GUID = Materials.PartGUID ";

            String cmd = select + where;
            // The margins bill sorts by part name first, so the rows of a part are contiguous;
            // both passes rely on this to give each part exactly one group.
            if (!isMargins)
                cmd += " order by BillItems.Number";
            else
                cmd += " order by Parts." + getFieldName() + ", BillItems.Number";

            cur = Global.con().rawQuery(cmd);

            double val, vat, qty;
            double sum = 0.0;
            double price;
            String notes;
            String unity;
            double fact = 0;
            String barcode = "";
            String taxName = "";
            double taxPrice = 0;
            String taxGUID = "";
            // These flags turn on a column when any row has a value for it. They are set in the
            // first pass so the header and every row use the same columns.
            boolean isUnity = false , isBarcods = false , isNotes = false ,isTaxQty = false;

            // Quantity and amount totals per part, filled in a first pass over the rows
            double []qtyPart = new double[100];
            double []sumPart = new double[100];

            // Group index -1 with a "-" name ensures the first row opens group 0, because items
            // without a part get '' from the query.
            int indexQtyPart = -1;
            String partName = "-";
            String partNameNew = "-";
            String materialName = "";
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                if (!cur.getStr("Notes").equals(""))
                    isNotes = true;
                if (!cur.getStr("UnityName").equals(""))
                    isUnity = true;
                if (!cur.getStr("Barcode").equals(""))
                    isBarcods = true;
                if (cur.getDouble("VAT") != 0)
                    isTaxQty = true;

                if (isMargins) {
                    fact = cur.getDouble("Fact");
                    // A zero factor is treated as 1; Qty is divided by the factor, e.g. Qty 24
                    // with factor 12 gives 2 in that unit.
                    if (fact == 0) fact = 1;
                    qty = cur.getDouble("Qty") / fact;
                    price = cur.getDouble("Price") / currencyVal;
                    if (!partName.equals(cur.getStr("PartName"))) {
                        partName = cur.getStr("PartName");
                        indexQtyPart++;
                        qtyPart[indexQtyPart] = 0;
                        sumPart[indexQtyPart] = 0;
                    }
                    qtyPart[indexQtyPart] += qty;
                    // Group totals use the converted quantity and price, matching the values the
                    // item rows show in the second pass.
                    sumPart[indexQtyPart] += qty * price;
                }
                cur.moveToNext();
            }

            // The barcode column is hidden by this setting even when rows carry barcodes.
            if (!Setting.isPrintBarocdeMat)
                isBarcods = false;
            drawDetails(c, index, true, getLangName(R.string.acc_name), getLangName(R.string.qty), getLangName(R.string.price),
                    getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.unity), getLangName(R.string.barcode), getLangName(R.string.notes), isUnity, isBarcods, isNotes, isTaxQty, false, false,false);
            index += pageRowHeight;

            // The cursor is rewound and the group state reset so that group indices in the second
            // pass line up with the totals from the first.
            cur.moveToFirst();
            indexQtyPart = -1;
            partName = partNameNew = "-";
            while (!cur.isAfterLast()) {
                if (isMargins)
                {
                    partNameNew = cur.getStr("PartName");
                    if(!partNameNew.equals(partName)) {
                        partName = partNameNew;
                        indexQtyPart++;
                        // Each new part gets a half-row gap and then its subtotal row with
                        // quantity and amount, before its first item.
                        index += pageRowHeight / 2;
                        drawDetails(c, index, false, partName, ArbDbFormat.qty(qtyPart[indexQtyPart]), "",
                                ArbDbFormat.qty(sumPart[indexQtyPart]), "", "", "", "", isUnity, isBarcods, isNotes, isTaxQty, false, false, false);
                        index += pageRowHeight;
                    }
                }

                materialName = cur.getStr("MaterialName");
                fact = cur.getDouble("Fact");
                if (fact == 0) fact = 1;
                // VAT and price are converted by the bill rate, while TaxPrice is read unchanged.
                vat = cur.getDouble("VAT") / currencyVal;
                qty = cur.getDouble("Qty") / fact;
                price = cur.getDouble("Price") / currencyVal;
                notes = cur.getStr("Notes");
                unity = cur.getStr("UnityName");
                barcode = cur.getStr("Barcode");
                taxName = cur.getStr("TaxName");
                taxPrice = cur.getDouble("TaxPrice");
                taxGUID = cur.getGuid("TaxGUID");
                // The row amount is quantity times converted price, e.g. 2 × 5.5 = 11; addTax
                // receives it together with the row's VAT.
                val = qty * price;

                addTax(taxGUID, taxName, taxPrice, val, vat);
                // The total counts quantities in each row's chosen unit, not in base units.
                sum += qty;

                //Print item
                drawDetails(c, index, true, materialName, qty, price, val, taxName, unity, barcode, notes, isUnity, isBarcods, isNotes, isTaxQty, false, false, false);

                index += pageRowHeight;
                cur.moveToNext();
            }

            //draw total Qty
            index = drawTotalQty(c, index, sum);

            //draw Tax
            if (isTax)
                index = drawTax(c, index);

        } catch (Exception e) {
            // On error, the offset reached so far is returned and the cursor is still closed in
            // the finally block.
            Global.addError("412", e);
        } finally {
            if (cur != null)
                cur.close();
        }
        return index;
    }
}
