/*
 * Runs the accounts card through the shared job, then checks that an account with a child account
 * cannot be deleted and that the chart of accounts tree opens it. The accounts card needs no field
 * but the name, so fill does nothing, and the card is reopened through the menu.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsAccountsTest extends CardTestBase {

    @Test
    public void accountsAndTheirTree() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card accounts");
        refused(card, "Please check the name", "Accounts");
        ArbDbCardActivity again = job(card, "Accounts", c -> { }, () -> (ArbDbCardActivity) open("Card accounts"));

        // an account that another hangs on is not deleted
        click(again.findViewById(R.id.imageNew));
        type(again, R.id.editName, "Zeta child");
        // Names the first account as the parent, which is why deleting it must be refused.
        pick(again, R.id.editParent, "Zeta first");
        clickShows(again.findViewById(R.id.imageAdd), "Added successfully");
        search(again, "Zeta first");
        clickShows(again.findViewById(R.id.imageDelete), "Card can not delete used");
        assertEquals(1, Global.con().getCount("Accounts", "Name = 'Zeta first'"));

        Activity chart = open("Chart accounts");
        openFromTree(chart, "Zeta first");
    }
}
