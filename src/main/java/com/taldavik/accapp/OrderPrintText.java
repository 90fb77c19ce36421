/*
 * Builds an order ticket for one Pos bill as an array of ArbPrinterClass.PrintText rows instead of
 * a bitmap. Excute fills a 1000-slot scratch array through drawBill and then drawDetails; y is
 * passed between them and holds the index of the last filled slot. Excute then copies slots 0..y
 * into an array of exact length. drawDetails appends each item's GUID to updateBuffer[0]. When a
 * POS is given, it also marks each item through setOrderPrinter and afterwards calls
 * refreshDetails and startChangeCard.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrintText extends PaperBillPrintText {

    /**
     * POS may be null, which skips the callbacks; any exception is logged under "604" and yields
     * null.
     */
    public ArbPrinterClass.PrintText[] Excute(String GUIDBill, String partGuid, String nameBill,
                                              POS POS, String[] updateBuffer) {
        ArbPrinterClass.PrintText[] printTextsData = null;
        ArbPrinterClass.PrintText[] printTextsNew = null;

        try {
            printTextsData = new ArbPrinterClass.PrintText[1000];

            // -1 means no slot is filled yet, so the first y++ writes slot 0.
            int y = -1;

            y = drawBill(printTextsData, GUIDBill, nameBill, y);
            y = drawDetails(printTextsData, GUIDBill, partGuid, y, POS, updateBuffer);

            // The result has y+1 entries, e.g. a last index of 9 gives 10 rows.
            printTextsNew = new ArbPrinterClass.PrintText[y+1];
            for (int i = 0; i < printTextsNew.length; i++)
                printTextsNew[i] = printTextsData[i];

        } catch (Exception e) {
            Global.addError("604", e);
            return null;
        }

        return printTextsNew;
    }

    //----------------------------------------------------------

    public int drawBill(ArbPrinterClass.PrintText[] printTextsData, String GUIDBill, String nameBill,
                        int y) {
        try {
            String numberDay = "", timeName = "", dateName = "", customerName = "", tableName = "",
                    hostName = "", bill = "", notes = "";

            String where = "",
                    sql = "";

            where += " where Pos.GUID = '" + GUIDBill + "' ";

            // Same header query as the bitmap ticket; the printed date and time come from the
            // current clock, not from Pos.DateTime.
            sql = " select Pos.NumberDay, " +
                    "        Pos.DateTime, " +
                    "        coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName, " +
                    "        coalesce(Tables." + Global.getFieldName() + ", '') as TableName, " +
                    "        coalesce(Hosts." + Global.getFieldName() + ", '') as HostName, " +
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
                if (!cursor. isAfterLast()) {
                    // The daily number is read as a raw string, with no formatting or offline
                    // prefix.
                    numberDay = cursor.getStr(cursor.getColumnIndex("NumberDay"));
                    dateName = ArbDbFormat.date(Global.getDateNow());
                    timeName = ArbDbFormat.time(Global.getDateTimeNow());
                    customerName = cursor.getStr("CustomerName");
                    tableName = cursor.getStr(cursor.getColumnIndex("TableName"));
                    hostName = cursor.getStr("HostName");
                    bill = getLangName(Const.itemsTypeBill[cursor.getInt("TypeBill")]);
                    notes = cursor.getStr("Notes");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            y++;
            printTextsData[y] = new ArbPrinterClass.PrintText();
            // The right-to-left setting swaps which of the bill type and nameBill fills title and
            // which fills name.
            if (Setting.isUseRightLang) {
                printTextsData[y].title = bill;
                printTextsData[y].name = nameBill;
            } else {
                printTextsData[y].title = nameBill;
                printTextsData[y].name = bill;
            }
            // The heading row is centered, big and has isEnter set; every other header row takes
            // the inherited alignment().
            printTextsData[y].type = ArbPrinterClass.TypePrintText.Center;
            printTextsData[y].isBig = true;
            printTextsData[y].isEnter = true;

            // Daily number, date and time are always emitted. Customer, table, waiter and notes
            // are added only when non-empty, so customer and table can both appear.
            y++;
            printTextsData[y] = new ArbPrinterClass.PrintText();
            printTextsData[y].title = Global.getLang(R.string.no_daily);
            printTextsData[y].name = numberDay;
            printTextsData[y].type = alignment();

            y++;
            printTextsData[y] = new ArbPrinterClass.PrintText();
            printTextsData[y].title = Global.getLang(R.string.acc_date);
            printTextsData[y].name = dateName;
            printTextsData[y].type = alignment();

            y++;
            printTextsData[y] = new ArbPrinterClass.PrintText();
            printTextsData[y].title = Global.getLang(R.string.time);
            printTextsData[y].name = timeName;
            printTextsData[y].type = alignment();

            if (!customerName.equals("")) {
                y++;
                printTextsData[y] = new ArbPrinterClass.PrintText();
                printTextsData[y].title = Global.getLang(R.string.customer);
                printTextsData[y].name = customerName;
                printTextsData[y].type = alignment();
            }

            if (!tableName.equals("")) {
                y++;
                printTextsData[y] = new ArbPrinterClass.PrintText();
                printTextsData[y].title = Global.getLang(R.string.table);
                printTextsData[y].name = tableName;
                printTextsData[y].type = alignment();
            }

            if (!hostName.equals("")) {
                y++;
                printTextsData[y] = new ArbPrinterClass.PrintText();
                printTextsData[y].title = Global.getLang(R.string.waiter);
                printTextsData[y].name = hostName;
                printTextsData[y].type = alignment();
            }

            if (!notes.equals("")) {
                y++;
                printTextsData[y] = new ArbPrinterClass.PrintText();
                printTextsData[y].title = Global.getLang(R.string.notes);
                printTextsData[y].name = notes;
                printTextsData[y].type = alignment();
            }
        } catch (Exception e) {
            // Logs "063" and returns 0 as the last filled index.
            Global.addError("063", e);
            return 0;
        }

        return y;
    }

    //----------------------------------------------------------
    public int drawDetails(ArbPrinterClass.PrintText[] printTextsData,
                           String Parent, String partGuid, int y, POS POS,
                           String[] updateBuffer) {
        ArbDbCursor detalies = null;

        try {
            // Column header with name and total, followed by a row that carries only isLine.
            y++;
            printTextsData[y] = new ArbPrinterClass.PrintText();
            printTextsData[y].title = Global.getLang(R.string.acc_name);
            printTextsData[y].name = Global.getLang(R.string.total);
            printTextsData[y].type = alignmentMat();
            printTextsData[y].isLine = true;

            y++;
            printTextsData[y] = new ArbPrinterClass.PrintText();
            printTextsData[y].isLine = true;

            String sql = "",
                    where = "";

            // Same item query as the bitmap ticket but without PartGUID, and it never adds
            // department ordering.
            sql = " select PosItems.GUID as GUID, Materials." + Global.getFieldName() + " as MaterialName," +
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
                    " from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";

            where += " where PosItems.ParentGUID = '" + Parent + "'";

            // Outside department mode, a partGuid other than the all-zero GUID limits rows to that
            // department; only items with Printer 0 are read.
            if (!partGuid.equals("00000000-0000-0000-0000-000000000000")
                    && !Setting.isPrintOrdersDepartments)
                where += " and Materials.PartGUID = '" + partGuid + "' ";

            where += " and PosItems.Printer = " +
                    " 0 ";

            try {
                detalies = Global.con().rawQuery(
                        sql + where
                );

                detalies.moveToFirst();
                while (!detalies.isAfterLast()) {
                    String detalies_guid = detalies.getGuid(detalies.getColumnIndex("GUID"));
                    String materialName = detalies.getStr(detalies.getColumnIndex("MaterialName"));
                    double qty = 0;
                    double price = 0;
                    double fact = detalies.getDouble(detalies.getColumnIndex("Fact"));

                    // A factor of 0 is treated as 1 to keep the division below finite.
                    if(fact==0)
                        fact=1;

                    qty = detalies.getDouble(detalies.getColumnIndex("Qty")) / fact;
                    price = detalies.getDouble(detalies.getColumnIndex("Price"));

                    String notes = detalies.getStr(detalies.getColumnIndex("Notes"));
                    String unityName = detalies.getStr(detalies.getColumnIndex("UnityName"));

                    // The unit name is merged into the notes, e.g. "Box / hot", or the unit label
                    // plus ": Box" when notes are empty.
                    if (!unityName.equals("")) {
                        if (notes. equals("")) {
                            notes = Global.getLang(R. string.unity) + ": " + unityName;
                        } else {
                            notes = unityName + " / " + notes;
                        }
                    }

                    // Each item takes two rows: the name with its line total, then quantity and
                    // unit price, e.g. qty 2 at 5 prints "2 X 5" and a total of 10 as formatted by
                    // ArbDbFormat.
                    y++;
                    printTextsData[y] = new ArbPrinterClass.PrintText();
                    printTextsData[y].title = materialName;
                    printTextsData[y].name = ArbDbFormat.price(price*qty);
                    printTextsData[y].type = alignmentMat();

                    y++;
                    printTextsData[y] = new ArbPrinterClass.PrintText();
                    printTextsData[y].title = ArbDbFormat.qty(qty)+" X "+ArbDbFormat.price(price);
                    printTextsData[y].type = alignmentMat();

                    // A third row with only a title is added when notes are non-empty.
                    if (!notes.equals("")) {
                        y++;
                        printTextsData[y] = new ArbPrinterClass.PrintText();
                        printTextsData[y].title = notes;
                    }

                    detalies.moveToNext();

                    // updateBuffer[0] must be non-null. GUIDs form a quoted, comma-separated list,
                    // e.g. " 'a' , 'b' ".
                    if(updateBuffer[0]. equals(""))
                        updateBuffer[0] += " '" + detalies_guid + "' ";
                    else
                        updateBuffer[0] += ", '" + detalies_guid + "' ";

                    // Each item is reported to the POS as soon as its rows are built.
                    if(POS!=null)
                        POS.setOrderPrinter(detalies_guid);
                }
            } finally {
                if (detalies != null)
                    detalies.close();
            }

            // Runs once, after the cursor is closed, and only when no exception occurred.
            if(POS!=null) {
                POS.refreshDetails();
                POS.startChangeCard();
            }
        } catch (Exception e) {
            // Logs "064" and still returns y, so rows written before the failure are kept by
            // Excute.
            Global.addError("064", e);
        }

        return y;
    }

    //----------------------------------------------------------

}
