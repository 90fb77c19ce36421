/*
 * Opens the materials tree from the menu and checks two things: each trial material sits under its
 * group, and tapping a material twice opens its card.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBChartMaterialsTest extends CardBTestBase {

    /** The tree puts each trial material under its group; a second tap on a material opens its card. */
    @Test
    public void showsMaterialsUnderTheirGroupsAndOpensTheirCards() throws Exception {
        login();
        Activity chart = openFromMenu("Chart materials");
        ListView list = chart.findViewById(R.id.listTree);
        int pen = row(list, "Pen");
        // The order General, Pen, Meals, Burger puts Pen after its group and before the next
        // group, which Burger follows.
        assertTrue(row(list, "General") < pen && pen < row(list, "Meals") && row(list, "Meals") < row(list, "Burger"));

        // The first tap selects the row and the second opens it, so both taps are needed.
        list.performItemClick(list.getAdapter().getView(pen, null, list), pen, pen);
        list.performItemClick(list.getAdapter().getView(pen, null, list), pen, pen);
        settle();
        Activity card = startNext(chart);
        assertEquals(CardMaterials.class, card.getClass());
        assertEquals("Pen", text(card, R.id.editName));
    }
}
