/*
 * Runs the POS in landscape with an extra external display flagged for presentations. It turns on
 * the customer screen setting, opens barcode sales and checks that the customer screen is showing.
 * A scanned material must then appear on the customer screen.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
@Config(qualifiers = "land")
public class PosCustomerTest extends PosTestBase {

    /** The customer screen on a second display (a setting): the POS sales screen shows it, and it shows the bill's materials. */
    @Test
    public void secondDisplayShowsTheBill() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        // Adds an 800 x 480 dp external display.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        Shadows.shadowOf(((DisplayManager) main.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id))
                .setFlags(Display.FLAG_PRESENTATION);
        // Set before the sales screen opens, so that screen finds the setting when it starts.
        Setting.indexCustScreen = Const.secondaryScreen1;
        Activity pos = open(main, "Barcode Sales");
        assertNotNull("no customer screen", Global.posCustomer);
        assertTrue(Global.posCustomer.isShowing());
        click(pos.findViewById(R.id.textBarcodeMain));
        scan(pos, "111222");
        // The scanned code 111222 must put Cake on the customer screen, not only on the sales
        // screen.
        find(Global.posCustomer.getWindow().getDecorView(), "Cake");
    }
}
