/*
 * Checks the merge that MigrateBilling runs from the main menu's "Merger and send billing". Each
 * test inserts rows straight into the tables the POS screen writes: closed POS bills, or POS
 * vouchers on earlier days. It then clicks "Merger bills" and waits for the wait message to go.
 * Finally it checks that Bills or EntryBonds hold the merged result and that the source rows are
 * marked exported with the new row's GUID in ExportGUID.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class SyncMigrateTest extends SyncTestBase {

    /** A closed POS bill as the POS screen saves it: one item, paid in cash. */
    private static void posBill(String pattern, String material, double price, double qty) throws Exception {
        String guid = Global.newGuid();
        // StateBill 2 and PayType 0 are fixed in the SQL. The bill's number is one more than the
        // current highest Pos number.
        ArbDbStatement pos = Global.con().compileStatement(" insert into Pos (Number, GUID, Date, DateTime, Total, TotalNet, Payment, PosPatternsGUID, StateBill, PayType, UserGUID, ModifiedDate) values (?, ?, ?, ?, ?, ?, ?, ?, 2, 0, ?, ?) ");
        pos.bindInt(1, Global.getMaxNumber("Pos") + 1);
        pos.bindGuid(2, guid);
        pos.bindDate(3, Global.getDateNow());
        pos.bindDateTime(4, Global.getDateTimeNow());
        // Total, net and payment are all price x qty: for example, 4 x 2 = 8.
        pos.bindDouble(5, price * qty);
        pos.bindDouble(6, price * qty);
        pos.bindDouble(7, price * qty);
        pos.bindGuid(8, pattern);
        pos.bindGuid(9, Global.userGUID);
        pos.bindDateTime(10, Global.getDateTimeNow());
        pos.executeInsert();
        ArbDbStatement item = Global.con().compileStatement(" insert into PosItems (Number, GUID, MaterialGUID, Price, Qty, Unity, ParentGUID, UserGUID, ModifiedDate) values (1, ?, ?, ?, ?, 1, ?, ?, ?) ");
        item.bindGuid(1, Global.newGuid());
        item.bindGuid(2, material);
        item.bindDouble(3, price);
        item.bindDouble(4, qty);
        item.bindGuid(5, guid);
        item.bindGuid(6, Global.userGUID);
        item.bindDateTime(7, Global.getDateTimeNow());
        item.executeInsert();
    }

    /** Merger and send billing makes one sales bill of the day's closed POS bills. */
    @Test
    public void mergerMakesOneBillOfTheClosedPosBills() throws Exception {
        Activity main = startAndLogin();
        // The POS pattern is one whose BillsPatternsGUID differs from the all-zero GUID; the
        // material is whichever comes first.
        String pattern = Global.con().getValueGuid("PosPatterns", "GUID", "BillsPatternsGUID <> '00000000-0000-0000-0000-000000000000'");
        String material = Global.con().getValueGuid("Materials", "GUID", "1 = 1");
        posBill(pattern, material, 4, 2);
        posBill(pattern, material, 4, 3);
        // The bill count is taken before the merge so that the check below is relative.
        int bills = Global.con().getCount("Bills");

        click(find(root(main), "Merger and send billing"));
        MigrateBilling merge = started(main);
        click(find(root(merge), "Merger bills"));
        waitGone("please wait");

        // Exactly one new bill is made for both POS bills.
        assertEquals(bills + 1, Global.con().getCount("Bills"));
        String bill = Global.con().getValueGuid("Pos", "ExportGUID", "IsExport = 1");
        // Both POS bills are marked exported and point at the same bill.
        assertEquals(2, Global.con().getCount("Pos", "IsExport = 1 and ExportGUID = '" + bill + "'"));
        // The merged total is 4 x 2 + 4 x 3 = 8 + 12 = 20.
        assertEquals(20, Global.con().getValueDouble("Bills", "Total", "GUID = '" + bill + "'", -1), 0.001);
    }

    /** Merger bills makes one entry bond per day of the user's POS vouchers, dated that day, with that day's amount. */
    @Test
    public void mergerMakesOneEntryBondPerDayOfPosVouchers() throws Exception {
        Activity main = startAndLogin();
        String sales = Global.con().getValueGuid("Accounts", "GUID", "Code = '41'");
        // The vouchers are dated two days ago and yesterday, one day each.
        String[] dates = {ArbDateTime.incDay(Global.getDateNow(), -2), ArbDateTime.incDay(Global.getDateNow(), -1)};
        double[] amounts = {25, 40};
        for (int i = 0; i < 2; i++) {
            // Each voucher debits the cash box account in Setting.accountBox, with the account
            // coded 41 as the contra account. IsExport starts at 0.
            ArbDbStatement bond = Global.con().compileStatement(" insert into PosBonds (Number, GUID, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, Debit, Credit, IsExport, UserGUID, ModifiedDate) values (?, ?, ?, 'tip', '73D6B6F4-9CB2-5E2C-AEAA-3863F5B6CF55', ?, ?, ?, 0, 0, ?, ?) ");
            bond.bindInt(1, i + 1);
            bond.bindGuid(2, Global.newGuid());
            bond.bindDate(3, dates[i]);
            bond.bindGuid(4, Setting.accountBox);
            bond.bindGuid(5, sales);
            bond.bindDouble(6, amounts[i]);
            bond.bindGuid(7, Global.userGUID);
            bond.bindDateTime(8, Global.getDateTimeNow());
            bond.executeInsert();
        }

        click(find(root(main), "Merger and send billing"));
        MigrateBilling merge = started(main);
        click(find(root(merge), "Merger bills"));
        waitGone("please wait");

        for (int i = 0; i < 2; i++) {
            // The exported voucher of each day points through ExportGUID at that day's entry bond.
            String entry = Global.con().getValueGuid("PosBonds", "ExportGUID", "IsExport = 1 and Date = '" + dates[i] + "'");
            // Only the first 10 characters are compared, which is the date part of both values.
            assertEquals(dates[i].substring(0, 10), Global.con().getValueStr("EntryBonds", "Date", "GUID = '" + entry + "'", "").substring(0, 10));
            // The entry's debits add up to that day's amount: 25 for the first day and 40 for the
            // second.
            assertEquals(amounts[i], Global.con().getDoubleSQL("select sum(Debit) as Total from EntryBondsItems where ParentGUID = '" + entry + "'", "Total", 0d), 0.001);
        }
    }
}
