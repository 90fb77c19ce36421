/*
 * Tests that a user made by the admin logs in with its own password and permissions. The admin
 * saves the user with the customers card switched off in the card list, then logs out. A wrong
 * password is refused with the password message. The right one closes the login dialog and opens a
 * menu that lacks the customers card.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class LoginTest extends LoginTestBase {

    /**
     * Fills the top login dialog and presses OK; it fails at once if no dialog is shown.
     */
    private void typeLogin(String user, String password) {
        View dialog = topDialogView();
        assertNotNull("no login dialog", dialog);
        ((EditText) dialog.findViewById(R.id.editUsername)).setText(user);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        click(dialog.findViewById(R.id.buttonOK));
    }

    /**
     * The admin makes a user with a password and without the customers card in the users card,
     * logs out; the user's wrong password is refused, the right one logs in to a menu without it.
     */
    @Test
    public void aUserWithAPasswordLogsInWithItsPermissions() throws Exception {
        login();
        click(find(main.getWindow().getDecorView(), "Card users"));
        Activity card = startNext(main);
        ((EditText) card.findViewById(R.id.editName)).setText("Zed");
        ((EditText) card.findViewById(R.id.editPassword)).setText("pw12");
        ((EditText) card.findViewById(R.id.editConfirmPassword)).setText("pw12");
        ListView cards = card.findViewById(R.id.listUserCards);
        // Builds row 4 of the list; the next line confirms this is the customers card, so a change
        // of order fails here.
        View row = cards.getAdapter().getView(4, null, cards);
        find(row, "Card customers");
        // Clicking the row's view toggle takes the customers card away from this user.
        click(row.findViewById(R.id.layoutView));
        click(card.findViewById(R.id.imageAdd));
        assertEquals(1, Global.con().getCount("Users", "Name = 'Zed'"));
        card.finish();
        // The card is finished and settled so the main screen is in front again before the logout.
        settle();

        menu("Logout");
        // "pw13" differs from the saved "pw12" and must be refused.
        typeLogin("Zed", "pw13");
        assertShown(R.string.meg_sure_password);
        typeLogin("Zed", "pw12");
        // No dialog left means the login went through.
        assertNull("the login dialog is still shown", topDialogView());
        View screen = main.getWindow().getDecorView();
        find(screen, "Card accounts");
        assertFalse(describe(screen).contains("\"Card customers\""));
    }
}
