/*
 * Seeds one closed sale of 6.5 (StateBill 2) for a user on the POS device. It then opens the admin
 * app's Balance screen and expects the Admin user's name on that screen and 6.5 in the title.
 */
package com.taldavik.accapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("admin")
public class PosAdminTest extends PosClientTestBase {

    /** The admin app's balance: each user's closed POS sales on the POS device, and their total. */
    @Test
    public void balanceShowsTheUsersClosedSales() throws Exception {
        // startShop waits until the Balance button shows before it seeds the shop's records.
        Activity main = startShop("Admin", "Balance");
        PosTestBase.sql("insert into Pos (GUID, Number, UserGUID, TotalNet, Total, StateBill, PayType, IsExport) values (?, 1, ?, 6.5, 6.5, 2, 0, 0)",
                Global.newGuid(), "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2");
        Activity admin = open(main, "Balance");
        find(screen(admin), "Admin");
        find(admin.findViewById(R.id.textTitle), "6.5");
    }
}
