package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
public class PosTouchTest extends PosTestBase {

    /** Touch POS: a material by touch and one by barcode on a table, saved, reopened from the table, paid and printed. */
    @Test
    public void touchSaleSavedReopenedPaidAndPrinted() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        try (Printer printer = new Printer()) {
            Activity pos = open(main, "Touch Sales");
            View root = pos.getWindow().getDecorView();
            clickBox(root, "Drinks");
            clickBox(root, "Tea");
            scan(pos, "111222");
            assertEquals("6.5", ((TextView) pos.findViewById(R.id.editTotal)).getText().toString());
            click(pos.findViewById(R.id.butSave));
            Thread.sleep(500);
            settle();
            String guid = Global.con().getValueGuid("Pos", "GUID", "Total > 6");
            assertEquals(2, Global.con().getCount("PosItems", "ParentGUID = '" + guid + "'"));
            assertEquals(6.5, Global.con().getValueDouble("Pos", "Total", "GUID = '" + guid + "'", 0), 0.001);

            click(pos.findViewById(R.id.imageNew));
            assertEquals("", ((TextView) pos.findViewById(R.id.editTotal)).getText().toString());
            click(pos.findViewById(R.id.imageGrid));
            clickBoxStarting(dialog(), "1- ");
            find(root, "Tea");
            assertEquals("6.5", ((TextView) pos.findViewById(R.id.editTotal)).getText().toString());

            // paid with a 10 note in the cash calculator shown before printing (a setting)
            Setting.isShowCalculatorAfterPrinting = true;
            click(pos.findViewById(R.id.butPrint));
            View calc = dialog();
            click(calc.findViewById(R.id.butNumber1));
            click(calc.findViewById(R.id.butNumber0));
            assertEquals("3.5", ((TextView) calc.findViewById(R.id.editRemaining)).getText().toString());
            click(calc.findViewById(R.id.butOK));
            Thread.sleep(500);
            settle();
            View preview = dialog();
            click(preview.findViewById(R.id.imagePrint));
            assertTrue(printer.bytes() > 100);
            assertEquals(1, Global.con().getValueInt("Pos", "Printer", "GUID = '" + guid + "'", -1));
        }
    }

    /** Touch POS: the open-drawer button sends the drawer pulse (ESC p) to the default printer. */
    @Test
    public void openDrawerButtonSendsThePulse() throws Exception {
        Activity main = startAndLogin();
        try (Printer printer = new Printer()) {
            Activity pos = open(main, "Touch Sales");
            clickBox(pos.getWindow().getDecorView(), "Open drawer");
            assertTrue(printer.text("\u001bp\u0000").contains("\u001bp\u0000"));
        }
    }

    /** Touch POS with a text printer: a material's line, its name left and its amount right, is as wide as the paper's dashed line. */
    @Test
    public void textReceiptLineFitsThePaper() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        try (Printer printer = new Printer()) {
            sql("update Printers set IsPrintImage = 0 where GUID = ?", DEF_PRINTER);
            Setting.isPrintPreview = false;
            Activity pos = open(main, "Touch Sales");
            View root = pos.getWindow().getDecorView();
            clickBox(root, "Drinks");
            clickBox(root, "Tea");
            click(pos.findViewById(R.id.butPrint));
            String dashes = "", tea = "";
            for (String line : printer.text("^").replaceAll("\u001b!.", "").split("\n")) {
                if (line.startsWith("---")) dashes = line;
                if (line.startsWith("Tea")) tea = line;
            }
            assertTrue(dashes.length() >= 32);
            assertEquals(dashes.length(), tea.length());
        }
    }

    /** Touch POS whose pattern allows cancelling and shows no gift button (as the trial patterns do): the minus button takes a one-piece row through zero to a return of one. */
    @Test
    public void minusTakesARowBelowZero() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        Activity pos = open(main, "Touch Sales");
        View root = pos.getWindow().getDecorView();
        clickBox(root, "Drinks");
        clickBox(root, "Tea");
        click(pos.findViewById(R.id.layoutPosMinus));
        click(pos.findViewById(R.id.layoutPosMinus));
        TextView qty = pos.findViewById(R.id.listDetails).findViewById(R.id.textQty);
        assertEquals("-1", qty.getText().toString());
        assertEquals("-2.5", ((TextView) pos.findViewById(R.id.editTotal)).getText().toString());
    }
}
