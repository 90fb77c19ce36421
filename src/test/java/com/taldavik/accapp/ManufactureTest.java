/*
 * Drives the manufacture form and the manufacture operation through their screens and checks the
 * rows they write. Each line(...) call gives a material code, a quantity and a price. The code 3
 * picks PRODUCT as the form's or the operation's product.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSearchAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The manufacture form (what a product is made of) and the manufacture operation. The demo hides
 * their menu buttons, so they start as their buttons would start them.
 */
@RunWith(AppRunner.class)
@AppRunner.App("business")
public class ManufactureTest extends BillsTestBase {

    /**
     * PRODUCT is the demo material used as the manufactured product. FORM is the key of the form
     * inserted straight into the database in the operation test.
     */
    private static final String PRODUCT = "C629EAE4-ABB8-5951-AF58-B85BEAEDFD2F";
    private static final String FORM = "2E9C43A1-7D0B-4C55-8B0E-91A4F0C6D7E3";

    @Test
    public void aFormListsTheRawMaterialsOfItsProduct() throws Exception {
        login();
        Activity form = start(new Intent(main, ManufactureForm.class));
        // Gives the form 2 of material 1 at price 2 and 1 of material 2 at price 4. These match
        // the ITEM1 and ITEM2 rows checked later.
        line(form, "1", "2", "2");
        line(form, "2", "1", "4");
        click(form, R.id.butSave);
        assertTrue(shown(R.string.meg_check_material));
        // With no product chosen, the save is refused and no form row is written.
        assertEquals(0, count("ManufactureForm", "1 = 1"));

        type(form, R.id.editMaterialsForm, "3");
        click(form, R.id.butSave);
        assertTrue(shown(R.string.meg_added_successfully));
        // The saved form is found by its product and its source store, MAIN_STORE.
        String guid = Global.con().getValueGuid("ManufactureForm", "GUID", "MaterialGUID = '" + PRODUCT
                + "' and StoreFromGUID = '" + MAIN_STORE + "'");
        assertEquals(1, count("ManufactureFormItems", "ParentGUID = '" + guid + "' and MaterialGUID = '" + ITEM1
                + "' and Qty = 2 and Price = 2"));
        assertEquals(1, count("ManufactureFormItems", "ParentGUID = '" + guid + "' and MaterialGUID = '" + ITEM2
                + "' and Qty = 1"));

        // a second form for the same product
        line(form, "1", "1", "2");
        type(form, R.id.editMaterialsForm, "3");
        click(form, R.id.butSave);
        // Only one form is allowed per product: the second save is refused and the count stays at
        // 1.
        assertTrue(shown(R.string.repeater_material));
        assertEquals(1, count("ManufactureForm", "1 = 1"));
    }

    /** The form's search finds a saved form by the name of its product. */
    @Test
    public void theSearchFindsAFormByItsProductsName() throws Exception {
        login();
        Activity form = start(new Intent(main, ManufactureForm.class));
        line(form, "1", "2", "2");
        type(form, R.id.editMaterialsForm, "3");
        click(form, R.id.butSave);
        assertTrue(shown(R.string.meg_added_successfully));

        String name = Global.con().getValueStr("Materials", "Name", "GUID = '" + PRODUCT + "'", "");
        // The grid button opens the search dialog, which is then the top dialog.
        click(form, R.id.imageGrid);
        View search = topDialogView();
        ((TextView) search.findViewById(R.id.editArbSearch)).setText(name);
        settle();
        ArbDbSearchAdapter found = (ArbDbSearchAdapter) ((ListView) search.findViewById(R.id.listArbSearch)).getAdapter();
        // Typing the product's name leaves exactly one row, and that row carries the product's
        // name.
        assertEquals(1, found.rowCount);
        assertEquals(name, found.row[0].name);
    }

    @Test
    public void anOperationMakesProductsFromTheirRawMaterials() throws Exception {
        login();
        // Writes the form directly: one PRODUCT is made from 2 of ITEM1 at price 2 and 1 of ITEM2
        // at price 4, with MAIN_STORE as both the source store and the target store.
        sql("insert into ManufactureForm (Number, GUID, StoreFromGUID, StoreToGUID, MaterialGUID) values (1, ?, ?, ?, ?)",
                FORM, MAIN_STORE, MAIN_STORE, PRODUCT);
        sql("insert into ManufactureFormItems (Number, GUID, MaterialGUID, Price, Qty, Unity, ParentGUID)"
                + " values (1, '6A1F0C52-93B4-4E0D-A7C1-3D2B5E8F9A01', ?, 2, 2, 0, ?)", ITEM1, FORM);
        sql("insert into ManufactureFormItems (Number, GUID, MaterialGUID, Price, Qty, Unity, ParentGUID)"
                + " values (2, '6A1F0C52-93B4-4E0D-A7C1-3D2B5E8F9A02', ?, 4, 1, 0, ?)", ITEM2, FORM);

        Activity operation = start(new Intent(main, ManufactureOperation.class));
        // Makes 3 of the product at price 10. The in bill totals 3 x 10 = 30. The out bill totals
        // 3 x (2 x 2 + 1 x 4) = 24, with ITEM1 at 3 x 2 = 6.
        line(operation, "3", "3", "10");
        click(operation, R.id.butSave);
        assertTrue(shown(R.string.meg_added_successfully));
        String in = Global.con().getValueGuid("ManufactureOperation", "BillInGUID", "1 = 1");
        String out = Global.con().getValueGuid("ManufactureOperation", "BillOutGUID", "1 = 1");
        assertEquals(1, count("Bills", "GUID = '" + in + "' and BillsPatternsGUID = '" + Setting.patternsReadyProductIn
                + "' and Total = 30"));
        assertEquals(1, count("Bills", "GUID = '" + out + "' and BillsPatternsGUID = '" + Setting.patternsRawProductsOut
                + "' and Total = 24"));
        assertEquals(1, count("BillItems", "ParentGUID = '" + out + "' and MaterialGUID = '" + ITEM1 + "' and Qty = 6"));
        // Stock moves by +3 for the product, -6 for ITEM1 and -3 for ITEM2.
        assertEquals(3, qty(PRODUCT), 0.001);
        assertEquals(-6, qty(ITEM1), 0.001);
        assertEquals(-3, qty(ITEM2), 0.001);
    }
}
