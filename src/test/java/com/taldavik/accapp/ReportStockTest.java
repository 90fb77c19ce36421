/*
 * Checks five stock and bill reports against the purchase and the sale that startWithBills saves.
 * Each test goes through open, which starts the app with the bills when main is still null, sets
 * March 2025 as the period, runs the report to its preview and returns the preview's table. The
 * test then compares chosen columns of chosen rows, joined by cells, and passes table(a) as the
 * failure message so that a mismatch prints the whole table. The preview itself is kept in a field
 * so that footer totals can be read as well.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The stock reports over the purchase (10 Notebook at 4, 5 Pen at 2) and the sale (3 Notebook at 10). */
@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ReportStockTest extends ReportTestBase {

    /**
     * Set by open; the tests that check footer totals read it after open has returned only the
     * adapter.
     */
    private ReportPreview preview;

    private PreviewAdapter open(String button) throws Exception {
        // When main is null the app has not been started in this instance, so the app is started
        // and both bills are saved before the report opens; openReport would otherwise start the
        // app with no bills.
        if (main == null) {
            startWithBills();
        }
        GeneralReport report = openReport(button);
        // The period covers both bill dates, 2025-03-01 and 2025-03-05, so every report sees both
        // bills.
        period(report, "2025-03-01", "2025-03-31");
        preview = preview(report);
        return rows(preview);
    }

    /** Daily movement: each bill line with its total, in date order. */
    @Test
    public void dailyMovementListsEveryBillLine() throws Exception {
        PreviewAdapter a = open("Daily movement report");
        String t = table(a);
        // Three rows: the two lines of the purchase and the one line of the sale.
        assertEquals(t, 3, a.rowCount);
        assertEquals(t, "2025-03-01 | 1-Notebook | 10 | 4 | 40", cells(a, 0, 4, 7, 8, 9, 10));
        assertEquals(t, "2025-03-01 | 2-Pen | 5 | 2 | 10", cells(a, 1, 4, 7, 8, 9, 10));
        assertEquals(t, "2025-03-05 | 1-Notebook | 3 | 10 | 30", cells(a, 2, 4, 7, 8, 9, 10));
    }

    /** Article movement: in and out quantities with the running balance per material. */
    @Test
    public void articleMovementKeepsARunningBalance() throws Exception {
        PreviewAdapter a = open("Article movement report");
        String t = table(a);
        assertEquals(t, " | 1-Notebook", cells(a, 0, 0, 1));
        assertEquals(t, "2025-03-01 | 10 |  | 10", cells(a, 1, 2, 7, 9, 11));
        // The running balance after the sale is 10 in minus 3 out, which is 7.
        assertEquals(t, "2025-03-05 |  | 3 | 7", cells(a, 2, 2, 7, 9, 11));
        // Row 3 is not checked; row 4 holds the Pen's purchase, with a balance of 5.
        assertEquals(t, "2025-03-01 | 5 |  | 5", cells(a, 4, 2, 7, 9, 11));
    }

    /** Inventory: what is left at cost (7 x 4 and 5 x 2). */
    @Test
    public void inventoryValuesTheStockLeft() throws Exception {
        PreviewAdapter a = open("Materials inventory report");
        String t = table(a);
        assertEquals(t, 2, a.rowCount);
        assertEquals(t, "Notebook | 7 | 4 | 28", cells(a, 0, 2, 3, 4, 5));
        assertEquals(t, "Pen | 5 | 2 | 10", cells(a, 1, 2, 3, 4, 5));
        // The footer total is 28 + 10 = 38.
        assertEquals("Total: 38", footer(preview, 1));
    }

    /** Profits: 3 Notebook sold at 10 bought at 4 earn 18; the unsold Pen earns nothing. */
    @Test
    public void profitsAreSalesLessTheirCost() throws Exception {
        PreviewAdapter a = open("Materials profits report");
        String t = table(a);
        assertEquals(t, 2, a.rowCount);
        // Profit is 3 sold x (10 - 4), which is 18.
        assertEquals(t, "Notebook | 7 | 18", cells(a, 0, 2, 4, 9));
        assertEquals(t, "Pen | 5 | ", cells(a, 1, 2, 4, 9));
    }

    /** Bills report: both bills with their net totals. */
    @Test
    public void billsReportListsTheBills() throws Exception {
        PreviewAdapter a = open("Bills report");
        String t = table(a);
        assertEquals(t, 2, a.rowCount);
        assertEquals(t, "2025-03-01 | Purchases | 50", cells(a, 0, 1, 2, 10));
        assertEquals(t, "2025-03-05 | Sales | 30", cells(a, 1, 1, 2, 10));
        // Net is the sale less the purchase: 30 - 50 = -20.
        assertEquals("Net: -20", footer(preview, 5));
    }
}
