/*
 * Tests the restaurant cards (waiters, tables, showrooms, notes) with the base's refused and job
 * helpers. Each test checks the refusal first, runs the routine with the card's own fields, then
 * reads a saved value back from the record named "Zeta first". An empty filler lambda means the
 * card needs nothing beyond its name.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsRestaurantTest extends CardTestBase {

    /** A waiter needs a user and a POS pattern before the name is looked at. */
    @Test
    public void waiters() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card waiters");
        type(card, R.id.editName, "Zeta none");
        // The name alone is not enough: the user check is met first.
        clickShows(card.findViewById(R.id.imageAdd), "Please check the user");
        pick(card, R.id.editUsers, "Admin");
        // With a user picked, the pattern check comes next, still before any save.
        clickShows(card.findViewById(R.id.imageAdd), "Please check the pattern");
        // Neither refusal left a row behind.
        assertEquals(0, Global.con().getCount("Hosts", "Name = 'Zeta none'"));
        job(card, "Hosts", c -> {
            // Every save needs the user and the pattern, so the filler picks both and adds the
            // password.
            pick(c, R.id.editUsers, "Admin");
            pick(c, R.id.editPatterns, "Touch Sales");
            type(c, R.id.editPassword, "12");
        }, () -> (ArbDbCardActivity) open("Card waiters"));
        // Upper-cased so the comparison ignores the case in which the GUID was stored.
        assertEquals("8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2",
                Global.con().getValueStr("Hosts", "UserBillGUID", "Name = 'Zeta first'", "").toUpperCase());
    }

    @Test
    public void tables() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card tables");
        refused(card, "Please check the name", "Tables");
        job(card, "Tables", c -> type(c, R.id.editPersons, "4"), () -> (ArbDbCardActivity) open("Card tables"));
        // The default of 0 makes a missing row fail against the expected 4.
        assertEquals(4, Global.con().getValueInt("Tables", "Persons", "Name = 'Zeta first'", 0));
    }

    @Test
    public void showrooms() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card showrooms");
        refused(card, "Please check the name", "Showrooms");
        job(card, "Showrooms", c -> { }, () -> (ArbDbCardActivity) open("Card showrooms"));
    }

    @Test
    public void notes() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card notes");
        refused(card, "Please check the name", "Notes");
        job(card, "Notes", c -> type(c, R.id.editPrice, "2.5"), () -> (ArbDbCardActivity) open("Card notes"));
        assertEquals(2.5, Global.con().getValueDouble("Notes", "Price", "Name = 'Zeta first'", 0), 0.001);
    }
}
