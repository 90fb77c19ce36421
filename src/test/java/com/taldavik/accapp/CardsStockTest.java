/*
 * Tests the stock cards (parts, groups, currency, stores, taxes, prices) with the base's refused
 * and job helpers. After each test's refusal check, the routine saves records with the card's own
 * fields. The test then reads the value back from the record named "Zeta first". The parts test
 * also follows the card's chart button into the tree and finds the saved part there. The currency
 * card is opened by class and checks its own required fields in order before the name.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsStockTest extends CardTestBase {

    /** Parts, and their tree opened from the card's chart button. */
    @Test
    public void partsAndTheirTree() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card parts");
        refused(card, "Please check the name", "Parts");
        // job returns the card it ends on, which is used next to reach the chart button.
        ArbDbCardActivity again = job(card, "Parts", c -> type(c, R.id.editClientIP, "10.0.0.7"),
                () -> (ArbDbCardActivity) open("Card parts"));
        assertEquals("10.0.0.7", Global.con().getValueStr("Parts", "ClientIP", "Name = 'Zeta first'", ""));
        click(again.findViewById(R.id.buttonChartParts));
        // The chart screen is not started by Robolectric on its own: its intent is taken from the
        // card's shadow and built here.
        Activity chart = start(Shadows.shadowOf(again).getNextStartedActivity());
        openFromTree(chart, "Zeta first");
    }

    @Test
    public void groups() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card groups");
        refused(card, "Please check the name", "Groups");
        // Groups need nothing beyond a name, hence the empty filler.
        job(card, "Groups", c -> { }, () -> (ArbDbCardActivity) open("Card groups"));
    }

    /** The demo keeps the currency part off (its setting is locked), so the card starts as its button would. */
    @Test
    public void currency() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) openHidden(CardCurrency.class);
        type(card, R.id.editName, "Zeta none");
        // With a name typed, the portion name is checked first.
        clickShows(card.findViewById(R.id.imageAdd), "Please check the portion");
        type(card, R.id.editPartName, "Cent");
        // After the portion comes the precision check.
        clickShows(card.findViewById(R.id.imageAdd), "Please check the precision");
        // Neither refusal saved a row.
        assertEquals(0, Global.con().getCount("Currency", "Name = 'Zeta none'"));
        // Each save fills the portion name, its precision and the rate, which together pass both
        // checks.
        job(card, "Currency", c -> {
            type(c, R.id.editPartName, "Cent");
            type(c, R.id.editPartPrecision, "100");
            type(c, R.id.editCurrencyVal, "3.75");
        }, () -> (ArbDbCardActivity) openHidden(CardCurrency.class));
        assertEquals(3.75, Global.con().getValueDouble("Currency", "CurrencyVal", "Name = 'Zeta first'", 0), 0.001);
    }

    @Test
    public void stores() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card stores");
        refused(card, "Please check the name", "Stores");
        job(card, "Stores", c -> { }, () -> (ArbDbCardActivity) open("Card stores"));
    }

    @Test
    public void taxes() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card taxes");
        refused(card, "Please check the name", "Taxes");
        job(card, "Taxes", c -> {
            type(c, R.id.editPrice, "15");
            // Choosing "price does not include tax" is stored as Type 1, as checked below.
            click(c.findViewById(R.id.radioPriceNotIncludeTax));
        }, () -> (ArbDbCardActivity) open("Card taxes"));
        assertEquals(15, Global.con().getValueDouble("Taxes", "Price", "Name = 'Zeta first'", 0), 0.001);
        // The default of -1 makes a missing row fail instead of matching.
        assertEquals(1, Global.con().getValueInt("Taxes", "Type", "Name = 'Zeta first'", -1));
    }

    @Test
    public void prices() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card prices");
        refused(card, "Please check the name", "Prices");
        job(card, "Prices", c -> type(c, R.id.editPrice2, "9.5"), () -> (ArbDbCardActivity) open("Card prices"));
        assertEquals(9.5, Global.con().getValueDouble("Prices", "Price2", "Name = 'Zeta first'", 0), 0.001);
    }
}
