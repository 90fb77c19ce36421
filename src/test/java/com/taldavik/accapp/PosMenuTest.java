/*
 * Opens the menu client's catalogue and picks the Drinks group, then the Cake box. The test checks
 * the price on the material's card, adds the material and sends the order. The order must land on
 * the device as a Pos row of 4 with one Cake line.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("menu")
public class PosMenuTest extends PosClientTestBase {

    /** The catalogue: a material's card opened from its group, added to the order, the order sent to the POS device. */
    @Test
    public void materialCardAddedAndOrderSent() throws Exception {
        Activity main = startShop("Reception", "Accounting");
        Activity menu = open(main, "Accounting");
        PosTestBase.clickBox(screen(menu), "Drinks");
        PosTestBase.clickBox(screen(menu), "Cake");
        View card = PosTestBase.dialog();
        // Cake's card shows a price of 4, which is also the Total used to find the order.
        assertEquals("4", ((TextView) card.findViewById(R.id.textPrice)).getText().toString());
        click(card.findViewById(R.id.butAdd));
        // Turned off before the order is sent.
        Setting.isPrintOrdersServer = false;
        click(menu.findViewById(R.id.butPrintOrders));
        String guid = Global.con().getValueGuid("Pos", "GUID", "Total = 4");
        assertEquals(1, Global.con().getCount("PosItems", "ParentGUID = '" + guid + "' and MaterialGUID = '" + PosTestBase.CAKE + "'"));
    }
}
