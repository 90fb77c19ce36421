/*
 * Drives the materials card through the shared add, edit, find and delete routine and checks two
 * barcode rules. The main barcode field stays hidden until the unit count setting is 1; from then
 * on, a new material saves the barcode typed into that field. A second-unit barcode that another
 * material already holds as its fourth-unit barcode is refused, and nothing is saved. Every test
 * logs in first, so the trial data is in place before any card opens.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBMaterialsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesMaterials() throws Exception {
        login();
        // General (code 1) is the one group shown outside the restaurant part. Picking it proposes
        // the next code within it (3), which the trial materials of the hidden groups already use,
        // so the user types a code of the record's own.
        cardJob(openFromMenu("Card materials"), "Materials", R.string.meg_check_group, (card, name) -> {
            type(card, R.id.editName, name);
            // An empty name also leaves the group empty, so the routine's refused case meets the
            // group check named in the call.
            pick(card, R.id.editGroups, name.isEmpty() ? "" : "1");
            // A name ending in "One" gets 901 and any other name gets 902, so two records with
            // different endings never share a code.
            type(card, R.id.editCode, name.endsWith("One") ? "901" : "902");
        });
    }

    /** "Barcode main" shows only with one unit; there a new material saves the barcode typed into it. */
    @Test
    public void theMainBarcodeShowsAndIsSavedWithOneUnitOnly() throws Exception {
        login();
        // Checked before the settings change: with the default unit count the field is not shown.
        assertFalse(openFromMenu("Card materials").findViewById(R.id.layoutBarcodeMain).isShown());
        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), "Settings"));
        Activity setting = startNext(main);
        // A unit count of 1 is the one case in which "Barcode main" is shown.
        type(setting, R.id.editShowUnityCount, "1");
        LoginTestBase.saveSettings(setting);
        Activity card = openFromMenu("Card materials");
        type(card, R.id.editName, "Scanned");
        pick(card, R.id.editGroups, "1");
        type(card, R.id.editCode, "903");
        type(card, R.id.editBarcodeMain, "6291041500213");
        click(card.findViewById(R.id.imageAdd));
        // toasts() is the failure message, so a refused save reports what was shown.
        assertEquals(toasts(), "6291041500213", Global.con().getValueStr("Materials", "Barcode", "Name = 'Scanned'", ""));
    }

    /** A new material's second-unit barcode that another material already has as its fourth-unit barcode is refused. */
    @Test
    public void aNewMaterialCannotTakeAnotherMaterialsFourthUnitBarcode() throws Exception {
        login();
        // Seeds the clash: the existing material with code 1 now holds 555 as its fourth-unit
        // barcode.
        sql("update Materials set Barcode4 = '555' where Code = '1'");
        Activity card = openFromMenu("Card materials");
        type(card, R.id.editName, "Boxed");
        pick(card, R.id.editGroups, "1");
        type(card, R.id.editCode, "904");
        // The second unit and its factor are filled so that the barcode typed next belongs to a
        // complete second unit.
        type(card, R.id.editUnit2, "Box");
        type(card, R.id.editUnit2Fact, "12");
        type(card, R.id.editBarcode2, "555");
        click(card.findViewById(R.id.imageAdd));
        assertToast(R.string.repeater_barcode);
        assertEquals(0, count("Materials", "Boxed"));
        // Only the seeded row holds 555, in either column.
        assertEquals(1, Global.con().getCount("Materials", "Barcode2 = '555' or Barcode4 = '555'"));
    }
}
