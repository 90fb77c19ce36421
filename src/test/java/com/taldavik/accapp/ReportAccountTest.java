/*
 * Checks the account reports against small known books. These are the cash box's ledger with its
 * running balance, sub-accounts in it, the trial balance, final accounts, the account statement
 * and the graph. The preview's CSV, Excel, PDF and printer outputs are checked too, along with the
 * Excel import. Most tests start from startWithBills, open a report by its menu button and set the
 * period and an account through previewOf. They then read the preview's cells as Row[column][row].
 * The worked totals come from a purchase of 50 paid from the cash box and a sale of 30 into it.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ReportAccountTest extends ReportTestBase {

    /** The cash box's ledger: the purchase paid 50 out, the sale brought 30 in. */
    @Test
    public void ledgerShowsTheCashBoxMovementsWithARunningBalance() throws Exception {
        startWithBills();
        GeneralReport report = openReport("Report ledger");
        pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
        PreviewAdapter a = rows(preview(report));
        String t = table(a);
        // Two movements in the default period: the purchase and the sale.
        assertEquals(t, 2, a.rowCount);
        // Row is indexed column first: column 0 holds the date, 3 the amount paid out, 4 the
        // running balance and 6 the other account. The balance starts at 0 - 50 = -50.
        assertEquals(t, "2025-03-01 | 50 | -50 | 51-Purchases", a.Row[0][0] + " | " + a.Row[3][0] + " | " + a.Row[4][0] + " | " + a.Row[6][0]);
        // The 30 brought in sits in column 2 and lifts the balance to -50 + 30 = -20.
        assertEquals(t, "2025-03-05 | 30 | -20 | 41-Sales", a.Row[0][1] + " | " + a.Row[2][1] + " | " + a.Row[4][1] + " | " + a.Row[6][1]);
    }

    /**
     * The ledger of the cash box after a sub-account was added under it: the sub-account's
     * entry is listed with the cash box's own.
     */
    @Test
    public void ledgerOfAnAccountWithASubAccountListsTheSubAccountsEntries() throws Exception {
        startWithBills();
        GeneralReport report = openReport("Report ledger");
        pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
        // Card accounts is opened from main while the report stays open, so the same report can be
        // previewed again afterwards.
        click(find(main.getWindow().getDecorView(), "Card accounts"));
        Activity card = startNext(main, CardAccounts.class);
        ((TextView) card.findViewById(R.id.editName)).setText("Petty cash");
        pick((ArbDbSearchEdit) card.findViewById(R.id.editParent), CASH_BOX);
        click(card.findViewById(R.id.imageAdd));
        String petty = Global.con().getValueGuid("Accounts", "GUID", "Name = 'Petty cash'");
        // addEntryBonds returns the new voucher's GUID, which becomes the ParentGUID of its line.
        String jv = ArbDbEntryBonds.addEntryBonds("2025-03-06", "jv", DOLLAR, 1);
        // A single debit of 7 to Petty cash, with no balancing line, is all the ledger needs to
        // show the entry.
        sql("insert into EntryBondsItems (Number, GUID, AccountGUID, Debit, Credit, ParentGUID) values ('1', ?, ?, '7', '0', ?)", Global.newGuid(), petty, jv);
        PreviewAdapter a = rows(preview(report));
        String t = table(a);
        // The sub-account's entry is the third row, and its 7 in column 2 moves the balance from
        // -20 to -13.
        assertEquals(t, 3, a.rowCount);
        assertEquals(t, "2025-03-06 | 7 | -13", cells(a, 2, 0, 2, 4));
    }

    /** The preview's CSV button writes the ledger's titles and rows to a file. */
    @Test
    public void csvHoldsTheReportRows() throws Exception {
        startWithBills();
        GeneralReport report = openReport("Report ledger");
        pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
        ReportPreview preview = preview(report);
        click(preview.findViewById(R.id.imageCSV));
        // Gives the export time to write before the directory is listed.
        Thread.sleep(500);
        settle();
        File dir = new File(Environment.getExternalStorageDirectory(), Const.defPath + "Report");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".csv"));
        // Exactly one .csv is required, so a file left by an earlier export would fail the test.
        assertTrue("no csv in " + dir, files != null && files.length == 1);
        String csv = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // -20 in the text shows that the running balance column was exported.
        assertTrue(csv, csv.contains("Debit") && csv.contains("51-Purchases") && csv.contains("41-Sales") && csv.contains("-20"));
    }

    /**
     * Scans one column top to bottom and returns the first row containing text. A miss fails with
     * the whole table printed.
     */
    private static int rowOf(PreviewAdapter a, int col, String text) {
        for (int r = 0; r < a.rowCount; r++) {
            if (String.valueOf(a.Row[col][r]).contains(text)) {
                return r;
            }
        }
        throw new AssertionError("no row shows " + text + " in\n" + table(a));
    }

    private ReportPreview previewOf(String button) throws Exception {
        startWithBills();
        GeneralReport report = openReport(button);
        period(report, "2025-03-01", "2025-03-31");
        // Trial balance must open with Child accounts already checked; the test never ticks it.
        if (button.equals("Trial balance")) {
            assertTrue(((CheckBox) find(report.getWindow().getDecorView(), "Child accounts")).isChecked());
        }
        // Only the account statement and the ledger need a chosen record; other reports run on the
        // period alone.
        if (button.equals("Account statement")) {
            pick((ArbDbSearchEdit) report.findViewById(R.id.editCustomers), CUSTOMER);
        }
        if (button.equals("Report ledger")) {
            pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
        }
        return preview(report);
    }

    /** Trial balance: the cash box took 30 in and paid 50 out, a credit of 20 in the period and at its end. */
    @Test
    public void trialBalanceShowsPeriodAndLastBalances() throws Exception {
        PreviewAdapter a = rows(previewOf("Trial balance"));
        int r = rowOf(a, 0, "Cash Box");
        // Cash Box took 30 in and paid 50 out, leaving a credit of 20 in columns 4 and 6, with
        // columns 3 and 5 empty.
        assertEquals(table(a), " | 20 |  | 20", cells(a, r, 3, 4, 5, 6));
    }

    /**
     * Final accounts, detailed to level 2: a cash purchase of 50, a credit sale of 33 to Ahmad Trading (132)
     * and a journal voucher crediting 132 by 20 leave a profit of 19 and the closing stock of 36 as an asset.
     */
    @Test
    public void finalAccountsBalance() throws Exception {
        // Builds its own books instead of calling startWithBills, so every total below comes only
        // from these two bills and one voucher.
        main = startAndLogin();
        settle();
        String ahmad = "99A20F83-4BED-438A-A7ED-774784945850";
        AppBills bills = new AppBills();
        // Purchase of 50, with items read as quantity and price: 10 × 4 + 5 × 2 = 50.
        bills.createBill(Global.newGuid(), true, false, PURCHASES, "2025-03-01", "buy", 0, CUSTOMER, CUSTOMER_ACC, STORE,
                50, 50, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, DOLLAR, 1, items(ITEM1, 10, 4, ITEM2, 5, 2), true);
        // Sale of 33 on Ahmad Trading's account: 3 × 10 + 1 × 3 = 33, which leaves 7 and 4 of the
        // items in stock.
        bills.createBill(Global.newGuid(), true, false, SALES, "2025-03-05", "sell", 1, "E82E181B-5009-463F-93D4-C75E04517F72", ahmad, STORE,
                33, 33, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, DOLLAR, 1, items(ITEM1, 3, 10, ITEM2, 1, 3), true);
        String jv = ArbDbEntryBonds.addEntryBonds("2025-03-06", "jv", DOLLAR, 1);
        String line = "insert into EntryBondsItems (Number, GUID, AccountGUID, Debit, Credit, ParentGUID) values (?, ?, ?, ?, ?, ?)";
        // The voucher credits Ahmad Trading 20 and debits the cash box 20, so the customer owes 33
        // - 20 = 13.
        sql(line, "1", Global.newGuid(), ahmad, "0", "20", jv);
        sql(line, "2", Global.newGuid(), CASH_BOX, "20", "0", jv);
        GeneralReport report = openReport("Final accounts");
        period(report, "2025-03-01", "2025-03-31");
        ((ArbDBEditText) report.findViewById(R.id.editLevel)).setText("2");
        ReportPreview preview = preview(report);
        PreviewAdapter a = rows(preview);
        String t = table(a);
        // Profit is sales of 33 less the cost of what was sold, 3 × 4 + 1 × 2 = 14, which gives
        // 19. The row is found by its name in column 13 and read in column 7.
        assertEquals(t, "19", a.Row[7][rowOf(a, 13, "02-Profit and Loss")]);
        // Closing stock is 7 × 4 + 4 × 2 = 36.
        assertEquals(t, "36", a.Row[1][rowOf(a, 6, "14-Closing Inventory")]);
        assertEquals(t, "13", a.Row[1][rowOf(a, 6, "13-Customers")]);
        // The level-2 account carries its 13 in column 2, one column right of its parent's, which
        // is why column 2 must be shown.
        assertEquals(t, "13", a.Row[2][rowOf(a, 6, "132-Ahmad Trading")]);
        assertTrue(preview.colReport[2].isView);
        // The debit and credit footers must balance, both at 33.
        assertEquals("Total debit: 33", footer(preview, 0));
        assertEquals("Total credit: 33", footer(preview, 1));
        click(preview.findViewById(R.id.imageCSV));
        Thread.sleep(500);
        settle();
        File[] files = new File(Environment.getExternalStorageDirectory(), Const.defPath + "Report").listFiles((d, n) -> n.endsWith(".csv"));
        String csv = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // The CSV row puts the amount before the account: 13, then 132-Ahmad Trading.
        assertTrue(csv, csv.contains(",13,132-Ahmad Trading,"));
    }

    /** Account statement of the cash customer: each bill with its type and its payment, totals 80 on both sides. */
    @Test
    public void accountStatementListsBillsAndPayments() throws Exception {
        PreviewAdapter a = rows(previewOf("Account statement"));
        String t = table(a);
        // Row 0 heads the statement with the customer's name.
        assertEquals(t, "Cash Customer", a.Row[0][0]);
        // The purchase's 50 sits in column 8, with column 7 empty.
        assertEquals(t, "2025-03-01 |  | 50", cells(a, 1, 0, 7, 8));
        assertEquals(t, "2025-03-05 | Sales: 1 | 30 | ", cells(a, 3, 0, 4, 7, 8));
        // Each bill has a matching payment, so both columns sum to 50 + 30 = 80.
        assertEquals(t, "80 | 80 | Total", cells(a, 5, 7, 8, 9));
    }

    /** Graph report: the cash box's movement over the period sums to -20. */
    @Test
    public void graphSumsTheCashBox() throws Exception {
        startWithBills();
        // The demo hides the graph: it starts as its button starts it.
        Activity graph = start(new Intent(main, GraphReport.class));
        ((CalendarEdit) graph.findViewById(R.id.editFromDate)).setDate("2025-03-01");
        ((CalendarEdit) graph.findViewById(R.id.editToDate)).setDate("2025-03-31");
        ((CheckBox) graph.findViewById(R.id.checkBalanceBox)).setChecked(true);
        // Refresh computes the balance only after the dates and the checkbox are set.
        click(graph.findViewById(R.id.imageRefresh));
        // The cash box's movement over March is 30 - 50 = -20.
        assertEquals("Cash Box: -20", ((TextView) graph.findViewById(R.id.textBalanceBox)).getText().toString());
    }

    /** A period without data gives an empty report, not an error. */
    @Test
    public void emptyPeriodShowsNoRows() throws Exception {
        startWithBills();
        GeneralReport report = openReport("Report ledger");
        pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
        period(report, "2024-01-01", "2024-12-31");
        ReportPreview preview = preview(report);
        // 2024 has no bills, so the preview opens with no rows.
        assertEquals(0, rows(preview).rowCount);
        // An empty result must leave the preview open.
        assertFalse(preview.isFinishing());
    }

    /** Print sends the report's pages to the reports printer. */
    @Test
    public void printSendsThePagesToThePrinter() throws Exception {
        ReportPreview preview = previewOf("Report ledger");
        try (NetworkPrinter printer = new NetworkPrinter()) {
            // Points the reports printer record at the test socket before anything prints.
            sql("update Printers set Company = 1, Contact = 1, Server = ?, IsPrintImage = 1 where GUID = ?", printer.host, Setting.printerReportsDef);
            // This button opens the print preview dialog, and that dialog's own print button sends
            // the pages.
            click(preview.findViewById(R.id.imagePrint));
            Thread.sleep(500);
            settle();
            View dialog = topDialogView();
            click(dialog.findViewById(R.id.imagePrint));
            int got = printer.bytes(1001, 20);
            // Requires more than 1000 bytes to arrive at the socket.
            assertTrue("printer got " + got + " bytes", got > 1000);
        }
    }

    /** The print preview's PDF button saves its page as documents/preview.pdf and opens it. */
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfSavesThePreviewPages() throws Exception {
        ReportPreview preview = previewOf("Report ledger");
        click(preview.findViewById(R.id.imagePrint));
        Thread.sleep(500);
        settle();
        click(topDialogView().findViewById(R.id.imagePdf));
        File pdf = new File(Environment.getExternalStorageDirectory(), Const.defPath + "documents/preview.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        assertTrue(text, text.startsWith("%PDF") && text.contains("/Count 1 ") && text.contains("/MediaBox [0 0 1190 1684]"));
        // After saving, the preview asks the system to view the file as application/pdf.
        Intent open = Shadows.shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    /** The preview's Excel button writes an .xls whose cells hold the ledger rows. */
    @Test
    public void excelHoldsTheReportRows() throws Exception {
        ReportPreview preview = previewOf("Report ledger");
        click(preview.findViewById(R.id.imageExcel));
        Thread.sleep(500);
        settle();
        File dir = new File(Environment.getExternalStorageDirectory(), Const.defPath + "Report");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xls"));
        assertTrue("no xls in " + dir, files != null && files.length == 1);
        // jxl reads the .xls. Every cell's text is joined with '|' so that one search covers the
        // whole sheet.
        Workbook book = Workbook.getWorkbook(files[0]);
        StringBuilder text = new StringBuilder();
        Sheet sheet = book.getSheet(0);
        for (int r = 0; r < sheet.getRows(); r++) {
            for (Cell c : sheet.getRow(r)) {
                text.append(c.getContents()).append('|');
            }
        }
        book.close();
        assertTrue(text.toString(), text.indexOf("51-Purchases") >= 0 && text.indexOf("41-Sales") >= 0 && text.indexOf("-20") >= 0);
    }

    /** Excel's export of a table and its import read the same records back. */
    @Test
    public void excelImportReadsAnExportBack() throws Exception {
        main = startAndLogin();
        Excel excel = new Excel(Global.con(), Const.defPath, true);
        assertTrue(excel.export("Customers"));
        // The where clause 1 = 1 counts every row.
        int before = Global.con().getCount("Customers", "1 = 1");
        // Empties the table, so only the import can bring the rows back.
        Global.con().execSQL("delete from Customers");
        excel.importTable(false, "Customers");
        assertEquals(before, Global.con().getCount("Customers", "1 = 1"));
        // The cash customer's name comes back under its own GUID, so the import keeps the keys.
        assertEquals("Cash Customer", Global.con().getValueStr("Customers", "Name", "GUID = '" + CUSTOMER + "'", ""));
    }
}
