package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("admin")
public class BalanceAllTest extends BondsTestBase {

    private static void pos(int number, double total, int payType, int state) throws Exception {
        ArbDbStatement bill = Global.con().compileStatement("insert into Pos (Number, GUID, UserGUID, TotalNet, Payment,"
                + " PayType, StateBill, IsExport) values (?, ?, ?, ?, ?, ?, ?, ?)");
        bill.bindInt(1, number);
        bill.bindGuid(2, Global.newGuid());
        bill.bindGuid(3, Global.userGUID);
        bill.bindDouble(4, total);
        bill.bindDouble(5, 0);
        bill.bindInt(6, payType);
        bill.bindInt(7, state);
        bill.bindBool(8, false);
        bill.executeInsert();
    }

    @Test
    public void balanceBoxSumsTheUsersClosedPosSales() throws Exception {
        login();
        // Closed cash and bank sales, and an open one that does not count yet.
        pos(1, 75, 0, 2);
        pos(2, 40, 2, 2);
        pos(3, 500, 0, 0);
        Activity balance = open("Balance");
        ListView list = balance.findViewById(R.id.listAdmin);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ArbDbFormat.price(75), ((TextView) balance.findViewById(R.id.textTitle)).getText().toString());
    }
}
