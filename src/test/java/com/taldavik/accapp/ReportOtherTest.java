/*
 * Checks the POS, bond, review, permanence and usage reports against the records added by
 * startWithBills and seedOthers. open builds a report either from its menu button or by starting
 * its class directly. It then sets March 2025 and an optional account, and keeps the preview so
 * its footers can be read. openFrom narrows the POS reports to 2025-03-05 and a start time. The
 * last test adds an employee of its own.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.taldavik.acclib.TimeEdit;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The POS, voucher, review, permanence and usage reports over the records of seedOthers(). */
@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ReportOtherTest extends ReportTestBase {

    /**
     * Set by open and openFrom, so tests can read footers after getting the rows.
     */
    private ReportPreview preview;

    /** Opens a report by its menu button, or as its button starts it when the demo hides it. */
    private PreviewAdapter open(String button, Class<?> hidden, String account) throws Exception {
        startWithBills();
        seedOthers();
        // A hidden class is started straight from an Intent and cast to GeneralReport, so it must
        // extend GeneralReport; button is then unused and may be null.
        GeneralReport report = hidden == null ? openReport(button) : (GeneralReport) start(new Intent(main, hidden));
        // All of March 2025, so every seeded record on 2025-03-05 falls inside the period.
        period(report, "2025-03-01", "2025-03-31");
        if (account != null) {
            pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), account);
        }
        preview = preview(report);
        return rows(preview);
    }

    /** POS sales report: the closed touch sale with its net total. */
    @Test
    public void salesReportListsThePosBill() throws Exception {
        PreviewAdapter a = open("Sales report", null, null);
        String t = table(a);
        assertEquals(t, 1, a.rowCount);
        assertEquals(t, "2025-03-05 | 12:00 | 9 | Close", cells(a, 0, 2, 3, 13, 15));
        // Footer 5 holds the net, which matches the single bill's 9.
        assertEquals("Net: 9", footer(preview, 5));
    }

    /** Materials report: what the POS sold, by material. */
    @Test
    public void materialsReportSumsPosItems() throws Exception {
        PreviewAdapter a = open("Materials report", null, null);
        String t = table(a);
        assertEquals(t, 2, a.rowCount);
        assertEquals(t, "1-Notebook | 1 | 5", cells(a, 0, 7, 8, 10));
        assertEquals(t, "2-Pen | 2 | 4", cells(a, 1, 7, 8, 10));
        // 5 + 4 = 9, the same as the sales report's net.
        assertEquals("Total: 9", footer(preview, 0));
    }

    /** Parts report: the POS items summed together. */
    @Test
    public void partsReportSumsPosItems() throws Exception {
        PreviewAdapter a = open("Parts report", null, null);
        String t = table(a);
        assertEquals(t, 1, a.rowCount);
        // One row sums quantities 1 + 2 = 3 and amounts 5 + 4 = 9.
        assertEquals(t, "3 | 9", cells(a, 0, 5, 7));
    }

    /** Bond report: the cash box's POS receipt with its balance. */
    @Test
    public void bondReportListsPosVouchers() throws Exception {
        PreviewAdapter a = open(null, BondReport.class, CASH_BOX);
        String t = table(a);
        assertEquals(t, 1, a.rowCount);
        assertEquals(t, "2025-03-05 | tip | 25 |  | 25 | 131-Cash Customer", cells(a, 0, 0, 1, 2, 3, 4, 6));
    }

    /** Reviews report: the patient's review. */
    @Test
    public void reviewsReportListsReviews() throws Exception {
        PreviewAdapter a = open(null, ReviewsReport.class, null);
        String t = table(a);
        assertEquals(t, 1, a.rowCount);
        assertEquals(t, "Omar | 2025-03-05 | 40 | Flu", cells(a, 0, 0, 1, 2, 3));
    }

    /** Permanence report: entry at 08:00 and exit at 16:00 make 8 working hours. */
    @Test
    public void permanenceReportPairsEntryAndExit() throws Exception {
        PreviewAdapter a = open(null, PermanenceReport.class, null);
        String t = table(a);
        // One employee gives two rows: a header row with the name, then the day row.
        assertEquals(t, 2, a.rowCount);
        assertEquals(t, "Sam", a.Row[1][0]);
        // Entry at 08:00 and exit at 16:00 give 16 - 8 = 8 hours, shown as 08:00.
        assertEquals(t, "08:00 | 16:00 | 08:00", cells(a, 1, 4, 5, 6));
    }

    /** Record usage status: the sale bill's add, shown under its pattern. */
    @Test
    public void usageStatusListsRecordedChanges() throws Exception {
        PreviewAdapter a = open(null, RecordUsageStatusReport.class, null);
        String t = table(a);
        assertEquals(t, 1, a.rowCount);
        assertEquals(t, "Sales | 2025-03-05 | 10:00 | Add | Total:30", cells(a, 0, 1, 2, 3, 4, 5));
    }

    /** Opens a POS report on 2025-03-05 alone, with the start time typed into its editor. */
    private PreviewAdapter openFrom(String button, String startTime) throws Exception {
        startWithBills();
        seedOthers();
        GeneralReport report = openReport(button);
        // From and to are the same day, so only the start time narrows the bills.
        period(report, "2025-03-05", "2025-03-05");
        ((TimeEdit) report.findViewById(R.id.editStartTime)).setText(startTime);
        preview = preview(report);
        return rows(preview);
    }

    /** POS sales report from 10:00 on the sale's day: the 12:00 sale is listed. */
    @Test
    public void salesReportFromAStartTimeListsThatDaysLaterBill() throws Exception {
        PreviewAdapter a = openFrom("Sales report", "10:00");
        String t = table(a);
        assertEquals(t, 1, a.rowCount);
        // 12:00 is after the 10:00 start, so the bill is kept.
        assertEquals(t, "2025-03-05 | 12:00 | 9", cells(a, 0, 2, 3, 13));
    }

    /** Materials report from 10:00 on the sale's day: the 12:00 sale's materials are summed. */
    @Test
    public void materialsReportFromAStartTimeSumsThatDaysLaterBill() throws Exception {
        PreviewAdapter a = openFrom("Materials report", "10:00");
        String t = table(a);
        assertEquals(t, 2, a.rowCount);
        assertEquals(t, "1-Notebook | 1 | 5", cells(a, 0, 7, 8, 10));
        assertEquals(t, "2-Pen | 2 | 4", cells(a, 1, 7, 8, 10));
    }

    /** Permanence report: an employee with an entry and no exit yet gets a header row and a day row. */
    @Test
    public void permanenceReportShowsAnEntryWithoutExit() throws Exception {
        startWithBills();
        seedOthers();
        String lina = "5A1B2C3D-0000-4000-8000-000000000005";
        // A second employee with one entry on 2025-03-06 and no exit row.
        sql("insert into Employees (Number, GUID, Code, Name, LatinName) values (2, ?, '2', 'Lina', 'Lina')", lina);
        sql("insert into Permanences (Number, GUID, EmployeeGUID, Date, DateTime, UserGUID) values (3, ?, ?, '2025-03-06', '2025-03-06 09:00:00', ?)",
                Global.newGuid(), lina, Global.userGUID);
        // Started directly, the way open starts a hidden report.
        GeneralReport report = (GeneralReport) start(new Intent(main, PermanenceReport.class));
        period(report, "2025-03-01", "2025-03-31");
        PreviewAdapter a = rows(preview(report));
        String t = table(a);
        // Four rows: a header and a day row for each of Sam and Lina.
        assertEquals(t, 4, a.rowCount);
        assertEquals(t, "Lina", a.Row[1][0]);
        // Lina's rows come first. Row 1 shows her date and her 09:00 entry, and the exit column
        // stays empty.
        assertEquals(t, "2025-03-06 | 09:00 | ", cells(a, 1, 1, 4, 5));
    }
}
