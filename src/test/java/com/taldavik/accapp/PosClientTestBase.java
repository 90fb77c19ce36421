/*
 * Shared start-up for the POS client apps. startShop logs a client in, waits for its menu and
 * seeds the device with materials and table T1. open then presses a menu button and starts the
 * screen it asked for, so tests can work on that screen directly.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Shadows;

/** A client app of the POS device (waiter, menu, orders, display, admin): its menu and the shop's records on the device. */
public abstract class PosClientTestBase extends StartTestBase {

    /** Starts the client logged in as this user, once its menu shows the button, with the shop's materials and a table T1 on the device. */
    protected Activity startShop(String user, String button) throws Exception {
        Activity main = startClient(user);
        // Seeding waits until the button shows, so the rows are written after the client has
        // started.
        waitFor(main, button);
        PosTestBase.addMaterials();
        PosTestBase.sql("insert into Tables (Number, GUID, Code, Name, LatinName, IsView) values (1, ?, '1', 'T1', 'T1', 1)",
                PosTestBase.TABLE);
        return main;
    }

    /** Clicks the main screen's menu button and starts the screen it asks for. */
    protected static Activity open(Activity main, String button) {
        // The search is limited to layout_parts, so the same text elsewhere on the screen is not
        // clicked.
        click(find(main.findViewById(R.id.layout_parts), button));
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // Fails with the button's name when the click started nothing.
        assertNotNull("\"" + button + "\" started no screen", intent);
        return PosTestBase.start(intent);
    }
}
