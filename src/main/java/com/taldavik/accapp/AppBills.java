/*
 * Writes a bill and its item lines into the database and can also create and link an accounting
 * entry for it. createBill first deletes any bill with the same GUID, along with that bill's entry
 * and items. It then numbers the new bill one past the highest number in its pattern and inserts
 * the Bills row. Next it inserts one BillItems row per item, or per raw material of the item's
 * manufacture form, adjusting stock as it goes. Finally it may create an entry bond and store its
 * GUID on the bill. quote, deleteByGuid and getRaw are helpers, and every statement uses the
 * shared Global.con() connection.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class AppBills {
    /**
     * fromUserGUID and billItems must be non-null, because they are dereferenced without checks.
     * currencyVal multiplies every stored price and VAT. updateQty controls stock changes, and
     * createRaw replaces each item with its raw materials.
     */
    public void createBill(String GUID, boolean createEntry, boolean createRaw, String billPatternGUID, String date, String notes, int payType,
                           String custGUID, String custAccGUID, String storeGUID,
                           double total, double totalNet, double disc, double discCelsius, double extra, double extraCelsius, double tax, double taxCelsius,
                           double payment, boolean isPrinted, String fromUserGUID,
                           String currencyGUID, double currencyVal, ArbDbClass.BillItems[] billItems, boolean updateQty) throws Exception {

        // an existing bill with the same GUID is replaced together with its entry
        if (Global.con().getCount("Bills", "GUID = '" + quote(GUID) + "'") != 0) {
            // The entry GUID is read before the bill is deleted, because the Bills row is the only
            // link to it. Child rows are removed before their parents.
            String entryGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + quote(GUID) + "'");
            deleteByGuid("delete from EntryBondsItems where ParentGUID = ? ", entryGUID);
            deleteByGuid("delete from EntryBonds where GUID = ? ", entryGUID);
            deleteByGuid("delete from BillItems where ParentGUID = ? ", GUID);
            deleteByGuid("delete from Bills where GUID = ? ", GUID);
        }

        // Numbers run separately for each bill pattern. Example: if the highest Number for this
        // pattern is 41, the new bill gets 42.
        int number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + quote(billPatternGUID) + "'");
        number++;

        ArbDbStatement insertBills = Global.con().compileStatement
                (" insert into Bills  ("
                        + "Number, "
                        + "Date, "
                        + "Notes, "
                        + "BillsPatternsGUID, "
                        + "PayType, "
                        + "CustGUID, "
                        + "CustAccGUID, "
                        + "StoreGUID, "
                        + "Total, "
                        + "TotalNet, "
                        + "Disc, "
                        + "DiscCelsius, "
                        + "Extra, "
                        + "ExtraCelsius, "
                        + "Tax, "
                        + "TaxCelsius, "
                        + "Payment, "
                        + "IsPrinted, "
                        + "IsImport, "
                        + "EntryGUID, "
                        + "Color, "
                        + "GUID, "
                        + "CurrencyGUID, "
                        + "CurrencyVal, "
                        + "ModifiedDate, "
                        + "UserGUID)  values "
                        + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

        // Bind positions must follow the column list above exactly; 26 placeholders, 26 columns.
        insertBills.bindInt(1, number);
        insertBills.bindDate(2, date);
        insertBills.bindStr(3, notes);
        insertBills.bindGuid(4, billPatternGUID);

        insertBills.bindInt(5, payType);

        insertBills.bindGuid(6, custGUID);
        insertBills.bindGuid(7, custAccGUID);
        insertBills.bindGuid(8, storeGUID);

        insertBills.bindDouble(9, total);
        insertBills.bindDouble(10, totalNet);
        insertBills.bindDouble(11, disc);
        insertBills.bindDouble(12, discCelsius);
        insertBills.bindDouble(13, extra);
        insertBills.bindDouble(14, extraCelsius);
        insertBills.bindDouble(15, tax);
        insertBills.bindDouble(16, taxCelsius);
        insertBills.bindDouble(17, payment);

        // IsImport is always stored as 0 here.
        insertBills.bindInt(18, 0);

        if (isPrinted)
            insertBills.bindInt(19, 1);
        else
            insertBills.bindInt(19, 0);

        // EntryGUID starts as the all-zero GUID and is overwritten below only when an entry is
        // actually created.
        insertBills.bindGuid(20, "00000000-0000-0000-0000-000000000000");
        insertBills.bindInt(21, 16777215);

        insertBills.bindGuid(22, GUID);

        insertBills.bindGuid(23, currencyGUID);
        insertBills.bindDouble(24, currencyVal);
        insertBills.bindDateTime(25, Global.getDateTimeNow());

        // When fromUserGUID is the all-zero GUID, the logged-in Global.userGUID is recorded
        // instead; the item and entry code below follows the same rule.
        if (fromUserGUID.equals("00000000-0000-0000-0000-000000000000"))
            insertBills.bindGuid(26, Global.userGUID);
        else
            insertBills.bindGuid(26, fromUserGUID);

        insertBills.executeInsert();

        Global.addMes("createBill****");

        // total_ is filled only in raw mode, and number is reused to count item lines from 1
        // within this bill.
        double total_ = 0;
        number = 0;
        // Stock follows the pattern, as in BillsAdapter: input patterns add, the others take away.
        boolean isInput = updateQty && Global.con().getValueBool("BillsPatterns", "IsInput", " GUID = '" + billPatternGUID + "'", false);

        // Null items are skipped without using up a line number.
        for (int i = 0; i < billItems.length; i++)
            if (billItems[i] != null) {
                if (createRaw) {
                    // the item is replaced by the raw materials of its manufacture form
                    ArbDbClass.BillItems raw[] = getRaw(billItems[i].matGUID);
                    // getRaw may return an empty array, in which case that item adds no lines and
                    // no stock change.
                    for (int k = 0; k < raw.length; k++)
                        if (raw[k] != null) {
                            number++;

                            ArbDbStatement insertBillItems = Global.con().compileStatement
                                    (" insert into BillItems  ("
                                            + "Number, "
                                            + "GUID, "
                                            + "MaterialGUID, "
                                            + "Price, "
                                            + "Qty, "
                                            + "VAT, "
                                            + "Unity, "
                                            + "Notes, "
                                            + "Printer, "
                                            + "ModifiedDate, "
                                            + "UserGUID, "
                                            + "ParentGUID)  values "
                                            + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                            insertBillItems.bindInt(1, number);
                            insertBillItems.bindGuid(2, Global.newGuid());
                            insertBillItems.bindGuid(3, raw[k].matGUID);
                            // Prices and VAT are stored multiplied by currencyVal. Example: price
                            // 2.5 with currencyVal 4 is stored as 10.
                            insertBillItems.bindDouble(4, raw[k].price * currencyVal);
                            // Quantity in base units. getRaw has already divided the form quantity
                            // by fact, so multiplying by fact restores it before scaling by the
                            // ordered amount. Example: raw qty 0.5, fact 2, item qty 3, item fact
                            // 1 gives 3.
                            insertBillItems.bindDouble(5, raw[k].qty * raw[k].fact * billItems[i].qty * billItems[i].fact);
                            insertBillItems.bindDouble(6, raw[k].vat * currencyVal);
                            insertBillItems.bindInt(7, raw[k].unity);
                            insertBillItems.bindStr(8, raw[k].notes);
                            insertBillItems.bindInt(9, raw[k].printer);
                            insertBillItems.bindDateTime(10, Global.getDateTimeNow());

                            if (fromUserGUID.equals("00000000-0000-0000-0000-000000000000"))
                                insertBillItems.bindGuid(11, Global.userGUID);
                            else
                                insertBillItems.bindGuid(11, fromUserGUID);

                            insertBillItems.bindGuid(12, GUID);

                            insertBillItems.executeInsert();

                            // Uses raw qty, item qty and raw price only, without currencyVal or
                            // either fact. Example: raw qty 0.5, item qty 3 and price 4 add 6.
                            total_ += raw[k].qty * billItems[i].qty * raw[k].price;

                            // Raw-material stock is always reduced here, whatever the pattern's
                            // IsInput flag is.
                            if (updateQty)
                                Global.setMaterialQty(raw[k].matGUID, raw[k].qty * raw[k].fact * billItems[i].qty * billItems[i].fact * -1);
                        }
                }
                else {
                    // A plain line stores the item's qty as given, with no fact applied.
                    number++;
                    ArbDbStatement insertBillItems = Global.con().compileStatement
                            (" insert into BillItems  ("
                                    + "Number, "
                                    + "GUID, "
                                    + "MaterialGUID, "
                                    + "Price, "
                                    + "Qty, "
                                    + "VAT, "
                                    + "Unity, "
                                    + "Notes, "
                                    + "Printer, "
                                    + "ModifiedDate, "
                                    + "UserGUID, "
                                    + "ParentGUID)  values "
                                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                    insertBillItems.bindInt(1, number);
                    insertBillItems.bindGuid(2, Global.newGuid());
                    insertBillItems.bindGuid(3, billItems[i].matGUID);
                    insertBillItems.bindDouble(4, billItems[i].price * currencyVal);
                    insertBillItems.bindDouble(5, billItems[i].qty);
                    insertBillItems.bindDouble(6, billItems[i].vat * currencyVal);
                    insertBillItems.bindInt(7, billItems[i].unity);
                    insertBillItems.bindStr(8, billItems[i].notes);
                    insertBillItems.bindInt(9, billItems[i].printer);
                    insertBillItems.bindDateTime(10, Global.getDateTimeNow());

                    if (fromUserGUID.equals("00000000-0000-0000-0000-000000000000"))
                        insertBillItems.bindGuid(11, Global.userGUID);
                    else
                        insertBillItems.bindGuid(11, fromUserGUID);

                    insertBillItems.bindGuid(12, GUID);

                    insertBillItems.executeInsert();

                    // Input patterns add the quantity to stock, and all other patterns subtract
                    // it.
                    if (updateQty)
                        Global.setMaterialQty(billItems[i].matGUID, isInput ? billItems[i].qty : billItems[i].qty * -1);
                }
            }

        // In raw mode the Total and TotalNet passed in are replaced by the summed total_, so both
        // columns hold the same value.
        if (createRaw) {
            ArbDbStatement updateBills = Global.con().compileStatement
                    (" update Bills set  "
                            + "Total = ? , "
                            + "TotalNet = ? "
                            + " where GUID = ? ");

            updateBills.bindDouble(1, total_);
            updateBills.bindDouble(2, total_);
            updateBills.bindGuid(3, GUID);

            updateBills.executeUpdate();
        }

        // The decision uses the total and totalNet parameters, not total_, so a raw-mode bill gets
        // an entry based on the caller's totals.
        if (createEntry && (total != 0 || totalNet != 0)) {
            String entryGUID;
            if (fromUserGUID.equals("00000000-0000-0000-0000-000000000000"))
                entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID, currencyGUID, currencyVal);
            else
                entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", fromUserGUID, currencyGUID, currencyVal);
            // The bill is linked and entry items are added only when addEntryBonds returns
            // something other than the all-zero GUID.
            if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbStatement updateBills = Global.con().compileStatement
                        (" update Bills set  "
                                + "EntryGUID = ? "
                                + " where GUID = ? ");

                updateBills.bindGuid(1, entryGUID);
                updateBills.bindGuid(2, GUID);

                updateBills.executeUpdate();

                // notesCust is the customer's column chosen by Global.getFieldName, or "" if none
                // is found. execute is given the bill GUID rather than the entry GUID.
                ArbDbEntryBondItems addItems = new ArbDbEntryBondItems(Global.con());
                addItems.notesCust = Global.con().getValueStr("Customers", Global.getFieldName(), "GUID = '" + quote(custGUID) + "'", "");
                addItems.execute(GUID);
            }
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal. Example: a'b
     * becomes a''b; null is returned as null.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The SQL must contain exactly one placeholder, which is bound to guid.
     */
    private void deleteByGuid(String sql, String guid) throws Exception {
        ArbDbStatement delete = Global.con().compileStatement(sql);
        delete.bindGuid(1, guid);
        delete.executeUpdate();
    }

    /**
     * Reads the items of the manufacture form whose MaterialGUID matches the given material. Fact
     * is chosen by Unity: 1 to 4 select Unit2Fact to Unit5Fact, and any other value gives 1.
     * Example: Unity 2 uses Unit3Fact.
     */
    private ArbDbClass.BillItems[] getRaw(String materialGUID) throws Exception {
        ArbDbClass.BillItems[] result = null;

        ArbDbCursor cursor = null;
        String cmd = " select it.MaterialGUID as MaterialGUID, "
                + "it.Price as Price, "
                + "it.Qty as Qty "
                + " ,it.Unity as Unity "
                + " ,case it.Unity   " +
                " When 1 then Materials.Unit2Fact   " +
                " When 2 then Materials.Unit3Fact   " +
                " When 3 then Materials.Unit4Fact   " +
                " When 4 then Materials.Unit5Fact   " +
                " else 1  end as Fact "
                + " from ManufactureFormItems as it "
                + " inner join ManufactureForm on ManufactureForm.GUID = it.ParentGUID "
                + " inner join Materials on Materials.GUID = it.MaterialGUID ";

        cmd += " where ManufactureForm.MaterialGUID = '" + quote(materialGUID) + "' ";

        try {
            cursor = Global.con().rawQuery(cmd);

            // The array is sized from the cursor's row count, so index stays in bounds; no
            // matching rows give a zero-length array.
            result = new ArbDbClass.BillItems[cursor.getCountRow()];

            int index = -1;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                index++;
                result[index] = new ArbDbClass.BillItems();
                result[index].matGUID = cursor.getGuid("MaterialGUID");

                double fact_ = cursor.getDouble("Fact");

                // A zero factor becomes 1, which avoids division by zero. Example: Qty 6 with Fact
                // 3 stores qty 2 and fact 3, which createBill multiplies back to 6.
                if (fact_ == 0)
                    fact_ = 1;

                result[index].qty = cursor.getDouble("Qty") / fact_;
                result[index].price = cursor.getDouble("Price");
                result[index].notes = "";

                result[index].printer = 0;

                result[index].unity = cursor.getInt("Unity");

                result[index].fact = fact_;

                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when reading throws; the exception still reaches the
            // caller because nothing catches it.
            if (cursor != null)
                cursor.close();
        }

        return result;
    }
}
