/*
 * Starts the customer app as a Reception client of a POS device and checks that it runs in
 * Customer mode without the accounting menu. It inserts a POS-visible material through the served
 * connection and adds an external presentation display to Robolectric's display manager. It then
 * clicks the customer screen button and expects a showing presentation with the company
 * information, the material's name and its formatted price.
 */
package com.taldavik.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(AppRunner.class)
@AppRunner.App("customer")
public class MainTest extends StartTestBase {

    /**
     * A client of the POS device in its own mode: the customer screen's button, not the accounting
     * menu; the button shows the customer screen on the device's second display, with the shop's
     * name and the POS device's materials.
     */
    @Test
    public void startsAsClientOfThePosDeviceWithTheCustomerScreen() throws Exception {
        Activity main = startClient("Reception");
        View button = waitFor(main, "Customer screen");
        assertEquals(ArbDbTypeApp.ModeApp.Customer, ArbDbTypeApp.modeApp);
        // The quotes match a whole label in describe's output, not text that merely contains it.
        assertFalse(describe(screen(main)).contains("\"Journal Voucher\""));
        // The material is written through served, so it is on the side whose materials the
        // customer screen lists. IsViewPos 1 marks it for the POS, and 4.5 is the price checked at
        // the end.
        ArbDbStatement material = served.compileStatement(" insert into Materials (GUID, Number, Code, Name, LatinName, Unity, Consumer, IsViewPos)"
                + " values (?, 1, '1', 'Cake', 'Cake', 'Piece', 4.5, 1) ");
        material.bindStr(1, Global.newGuid());
        material.executeInsert();
        // A second display of 800 by 480 dp. The presentation flag is set on it below, because the
        // customer screen is expected to appear on such a display.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        Shadows.shadowOf(((DisplayManager) main.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id))
                .setFlags(Display.FLAG_PRESENTATION);
        click(button);
        assertNotNull("no customer screen", Global.posCustomer);
        assertTrue(Global.posCustomer.isShowing());
        View screen = Global.posCustomer.getWindow().getDecorView();
        find(screen, Setting.companyInformation);
        find(screen, "Cake");
        // The price is looked up as ArbDbFormat formats it, so the check follows that number
        // format rather than a fixed string.
        find(screen, ArbDbFormat.price(4.5));
    }
}
