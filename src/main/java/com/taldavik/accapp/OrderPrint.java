/*
 * Renders an order ticket for one Pos bill as an Android bitmap. Excute stores the print options
 * on inherited PaperBillPrint fields and sizes a white page from setPageHeight. drawBill then
 * writes the header rows and drawDetails writes a column header plus one row per matching PosItems
 * line; each returns the next free y, which feeds the next step. The page is finally cropped to
 * that y. drawDetails also appends each printed item's GUID to updateBuffer[0] as a quoted,
 * comma-separated list that the caller reads afterwards.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrint extends PaperBillPrint {

    /**
     * Returns the cropped ticket. Any exception in sizing, drawing or cropping is logged under
     * "603" and gives null instead of a bitmap.
     */
    public Bitmap Excute(String GUIDBill, String partGuid, String nameBill, int previewSize,
                         boolean Bold, boolean isLatinName, int sizefont, int footerPrint,
                         String[] updateBuffer) {
        try {
            // The options go into inherited fields rather than parameters, because drawBill and
            // drawDetails take no such arguments and run after these assignments.
            this.isBold = Bold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            setBigSize(sizefont);

            // Must run before createBitmap, since the bitmap takes pageWidth and pageHeight as
            // they stand after this call.
            setPageHeight("PosItems", GUIDBill);

            // The page is allocated at full height and trimmed later, so the height only needs to
            // be large enough for the content.
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            int y;
            // y is threaded through the calls: each draw starts at the y the previous one returned
            // and returns the y just below its last row.
            y = drawBill(canvas, GUIDBill, nameBill);
            y = drawDetails(canvas, GUIDBill, partGuid, y, updateBuffer);
            y = drawSpace(canvas, y, sizefont);

            // Keeps only rows 0..y. createBitmap throws if y is not positive or exceeds the page
            // height, and the catch turns that into a null result.
            Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), y);

            return bitmapNew;
        } catch (Exception e) {
            Global.addError("603", e);
            return null;
        }
    }
//----------------------------------------------------------

    public int drawBill(Canvas canvas, String GUIDBill, String nameBill) {
        // y is the running top of the next row and ends as the header's total height.
        int y = 0;

        try {
            // Every field defaults to "", so a bill with no matching Pos row still prints its
            // labels with empty values.
            String numberDay = "", dateName = "", timeName = "", customerName = "", tableName = "",
                    hostName = "", bill = "", notes = "";

            String where = "",
                    sql = "";

            where += " where Pos.GUID = '" + GUIDBill + "' ";

            // Left joins with coalesce turn a missing customer, table or host into ''. That lets
            // the checks below hide the row. The printed date and time come from the current
            // clock, not from Pos.DateTime.
            sql = " select Pos.NumberDay, " +
                    "        Pos.DateTime, " +
                    "        coalesce(Customers." + getFieldName() + ", '') as CustomerName, " +
                    "        coalesce(Tables." + getFieldName() + ", '') as TableName, " +
                    "        coalesce(Hosts." + getFieldName() + ", '') as HostName, " +
                    "        TypeBill, Pos.Notes " +
                    " from Pos " +
                    " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                    " left join Tables on Tables.GUID = Pos.TableGUID " +
                    " left join Hosts on Hosts.GUID = Pos.HostGUID ";

            ArbDbCursor cursor = null;
            try {
                cursor = Global.con().rawQuery(
                        sql + where
                );

                cursor.moveToFirst();
                // Only the first row is read; if there are none, the empty defaults remain.
                if (!cursor. isAfterLast()) {
                    numberDay = Global.converNumberDay(cursor. getInt("NumberDay"));
                    dateName = ArbDbFormat.date(Global.getDateNow());
                    timeName = ArbDbFormat. time(Global.getDateTimeNow());
                    customerName = cursor. getStr("CustomerName");
                    tableName = cursor. getStr("TableName");
                    hostName = cursor. getStr("HostName");
                    // TypeBill indexes Const.itemsTypeBill, so a value outside that array throws
                    // and ends in the catch below.
                    bill = getLangName(Const. itemsTypeBill[cursor. getInt("TypeBill")]);
                    notes = cursor. getStr("Notes");
                }
            } finally {
                // Runs even when reading fails, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor. close();
                }
            }

            // On an offline connection the daily number is prefixed, e.g. "12" becomes "F12".
            if (Global.isConOffline)
                numberDay = "F" + numberDay;

            // In the right-to-left layout the table or customer goes in the left half and the
            // daily number in the right half. Time is on the left and date on the right.
            if (isUseRightLang()) {
                rectTextCenter(canvas, new Rect(0, y, canvas. getWidth(), y + getPageRowHeightBig()),
                        nameBill + ": " + bill, false, 2);
                y += getPageRowHeightBig();

                // Only one of table and customer is printed; a non-empty table wins over the
                // customer.
                if (!tableName.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight),
                            getLangName(R.string.table) + ": " + tableName, false, true);
                } else if (!customerName.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight),
                            getLangName(R.string.customer) + ": " + customerName, false, true);
                }
                rectTextRight(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight),
                        getLangName(R.string.no_daily) + ": " + numberDay, false);
                y += pageRowHeight;

                rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight),
                        getLangName(R.string.time) + ": " + timeName, false);
                rectTextRight(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight),
                        getLangName(R.string.acc_date) + ": " + dateName, false);
                y += pageRowHeight;

                // الهانتر
                if (!hostName.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas. getWidth(), y + pageRowHeight),
                            getLangName(R.string.waiter) + ": " + hostName, false);
                    y += pageRowHeight;
                }

                // ملاحظات
                if (!notes.equals("")) {
                    // Notes get a big-height row and the extra boolean flag, unlike the
                    // single-height info rows.
                    rectTextRight(canvas, new Rect(0, y, canvas. getWidth(), y + getPageRowHeightBig()),
                            notes, true, true);
                    y += getPageRowHeightBig();
                }
            } else {
                // The left-to-right layout mirrors the other branch: daily number and date in the
                // left half, table or customer and time in the right half.
                rectTextCenter(canvas, new Rect(0, y, canvas. getWidth(), y + getPageRowHeightBig()),
                        nameBill + ": " + bill, false, 2);
                y += getPageRowHeightBig();

                rectTextLeft(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight),
                        getLangName(R.string.no_daily) + ": " + numberDay, false);
                if (!tableName.equals("")) {
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight),
                            getLangName(R.string.table) + ": " + tableName, false, true);
                } else if (!customerName.equals("")) {
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight),
                            getLangName(R. string.customer) + ": " + customerName, false, true);
                }
                y += pageRowHeight;

                rectTextLeft(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight),
                        getLangName(R.string.acc_date) + ": " + dateName, false);
                rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight),
                        getLangName(R.string.time) + ": " + timeName, false);
                y += pageRowHeight;

                if (!hostName.equals("")) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight),
                            getLangName(R.string.waiter) + ": " + hostName, false);
                    y += pageRowHeight;
                }

                if (!notes.equals("")) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig()),
                            notes, true, true);
                    y += getPageRowHeightBig();
                }
            }
        } catch (Exception e) {
            // Logs "060" and returns 0, so Excute still draws the item rows, starting from the top
            // of the page.
            Global.addError("060", e);
            return 0;
        }

        return y;
    }

    //----------------------------------------------------------
    public int drawDetails(Canvas canvas, String Parent,
                           String partGuid, int y, String[] updateBuffer) {
        // Declared outside the try so the finally block can close it.
        ArbDbCursor detalies = null;

        try {
            String sql = "",
                    where = "";

            // Unity values 1 to 4 select the names and factors from Unit2..Unit5. Any other value
            // gives an empty UnityName and a factor of 1. PartGUID is selected for the department
            // comparison in the row loop.
            sql = " select PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName," +
                    " PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
                    "  ,PosItems.Unity as UnityID " +
                    "  ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else ''" +
                    "  end as UnityName " +
                    "  ,case PosItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    "  end as Fact " +
                    "  , Materials.PartGUID as PartGUID " +
                    " from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";

            where += " where PosItems.ParentGUID = '" + Parent + "'";

            // Outside department mode, a partGuid other than the all-zero GUID limits rows to
            // materials of that department. Only items whose Printer column is 0 are selected
            // either way.
            if (!partGuid.equals("00000000-0000-0000-0000-000000000000")
                    && !Setting.isPrintOrdersDepartments)
                where += " and Materials.PartGUID = '" + partGuid + "' ";

            where += " and PosItems.Printer = " +
                    " 0 ";

            // In department mode every department's items are kept, ordered first by whether their
            // PartGUID matches partGuid (descending) and then by PosItems.Number.
            if (Setting.isPrintOrdersDepartments) {
                where += " order by Materials.PartGUID = '" + partGuid + "' DESC, PosItems.Number " +
                        "";
            }

            try {
                detalies = Global.con().rawQuery(
                        sql + where
                );

                // The first pass sets isUnity if any row has notes or a unit name. It is passed to
                // the header and every row so they share one column layout.
                boolean isUnity = false;
                detalies.moveToFirst();
                while (!detalies.isAfterLast()) {
                    String notes = detalies.getStr("Notes");
                    String unityName = detalies.getStr("UnityName");

                    if (!notes.equals("") || !unityName.equals(""))
                        isUnity = true;

                    detalies.moveToNext();
                }

                // Draws the localized header row through the inherited drawDetails overload, using
                // the same flags as the item rows below.
                drawDetails(canvas, y, true,
                        getLangName(R.string.acc_name),
                        getLangName(R.string.qty),
                        getLangName(R.string.price),
                        getLangName(R. string.total),
                        getLangName(R. string.tax),
                        getLangName(R. string.unity),
                        getLangName(R. string.barcode),
                        getLangName(R. string.notes),
                        false, false, isUnity, false, true, Setting.isPriceOrder, false
                );
                y += pageRowHeight;

                // Rewinds the cursor for the second pass, which draws the rows.
                detalies.moveToFirst();

                while (!detalies.isAfterLast()) {
                    String guid = detalies. getGuid("PartGUID");
                    String detalies_guid = detalies. getGuid("GUID");
                    String materialName = detalies. getStr("MaterialName");
                    double qty = 0;
                    double price = 0;
                    double fact = detalies. getDouble("Fact");
                    boolean isDepartmentsOne = false;

                    // In department mode with a specific partGuid, rows from other departments are
                    // flagged through isDepartmentsOne, the last argument of the row draw.
                    if (!partGuid.equals("00000000-0000-0000-0000-000000000000")
                            && Setting.isPrintOrdersDepartments
                    ) {
                        if (!guid.equals(partGuid))
                            isDepartmentsOne = true;
                    }

                    // A factor of 0 is treated as 1 so the division below never divides by zero.
                    if(fact==0)
                        fact=1;

                    // Qty is divided by the unit factor, e.g. Qty 12 with Fact 6 prints 2.
                    qty = detalies. getDouble("Qty") / fact;
                    price = detalies. getDouble("Price");

                    String notes = detalies. getStr("Notes");
                    String unityName = detalies. getStr("UnityName");

                    // For unit "Box", empty notes become the localized unit label plus ": Box";
                    // notes "hot" become "Box / hot".
                    if (!unityName.equals("")) {
                        if (notes. equals("")) {
                            notes = getLangName(R.string.unity) + ": " + unityName;
                        } else {
                            notes = unityName + " / " + notes;
                        }
                    }

                    // The total uses the converted qty rather than the SQL Total column, e.g. qty
                    // 2 at price 5 gives 10.
                    double total = qty * price;

                    drawDetails(canvas, y, true,
                            materialName,
                            qty, price, total, "", unityName, "",
                            notes, false, false, isUnity, false, true, Setting.isPriceOrder,
                            isDepartmentsOne
                    );
                    y += pageRowHeight;

                    detalies.moveToNext();

                    // updateBuffer[0] must be non-null. The first GUID is added without a comma
                    // and later ones with one, giving " 'a' , 'b' ".
                    if(updateBuffer[0]. equals("")) {
                        updateBuffer[0] += " '" + detalies_guid + "' ";
                    }else {
                        updateBuffer[0] += ", '" + detalies_guid + "' ";
                    }
                }
            } finally {
                if (detalies != null)
                    detalies. close();
            }
        } catch (Exception e) {
            // Logs "061" and returns one row below the current y, so the crop keeps that row.
            Global.addError("061", e);
            return y + pageRowHeight;
        }

        return y;
    }
}
