package com.taldavik.accapp;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("business")
public class BillsTest extends BillsTestBase {

    private void dump(String tag) throws Exception {
        System.out.println(tag + " BILLS " + count("Bills", "1=1") + " ITEMS " + count("BillItems", "1=1")
                + " ENTRY " + count("EntryBonds", "1=1") + " Q1 " + qty(ITEM1) + " Q2 " + qty(ITEM2));
        System.out.println(tag + " B " + Global.con().getValueSQL("select group_concat(Number || ':' || PayType || ':' || Total || ':' || TotalNet || ':' || Disc || ':' || Tax || ':' || Payment || ':' || CustGUID, ' ; ') as X from Bills", "X", ""));
        System.out.println(tag + " EI " + Global.con().getValueSQL("select group_concat(AccountGUID || ':' || Debit || ':' || Credit, ' ; ') as X from EntryBondsItems", "X", ""));
        for (java.lang.reflect.Field f : R.string.class.getFields()) { String txt = main.getString(f.getInt(null)); if (org.robolectric.shadows.ShadowToast.showedToast(txt)) System.out.println(tag + " TOAST " + txt); }
    }

    @Test
    public void explore() throws Exception {
        login();
        Activity bill = open("Purchases");
        line(bill, "1", "10", "2");
        line(bill, "2", "5", "4");
        type(bill, R.id.editDiscount, "2");
        type(bill, R.id.editTax, "10");
        click(bill, R.id.butSave);
        dump("P");
        bill.finish();
        bill = open("Sales");
        ((Spinner) bill.findViewById(R.id.spinnerPayment)).setSelection(1);
        settle();
        type(bill, R.id.editCustomers, "1");
        line(bill, "1", "3", "5");
        line(bill, "2", "1", "7");
        type(bill, R.id.editPayment1, "6");
        click(bill, R.id.butSave);
        dump("S");
        bill.finish();
        bill = open("Sales");
        click(bill, R.id.imageLast);
        ListView list = bill.findViewById(R.id.listDetails);
        System.out.println("ROWS " + list.getAdapter().getCount());
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.imageRemove));
        click(bill, R.id.butSave);
        dump("E");
        click(bill, R.id.imageDelete);
        click(find(topDialogView(), "OK"));
        dump("D");
    }
}
