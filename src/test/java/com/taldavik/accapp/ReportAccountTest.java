package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbSearchEdit;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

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
        assertEquals(t, 2, a.rowCount);
        assertEquals(t, "2025-03-01 | 50 | -50 | 51-Purchases", a.Row[0][0] + " | " + a.Row[3][0] + " | " + a.Row[4][0] + " | " + a.Row[6][0]);
        assertEquals(t, "2025-03-05 | 30 | -20 | 41-Sales", a.Row[0][1] + " | " + a.Row[2][1] + " | " + a.Row[4][1] + " | " + a.Row[6][1]);
    }

    /** The preview's CSV button writes the ledger's titles and rows to a file. */
    @Test
    public void csvHoldsTheReportRows() throws Exception {
        startWithBills();
        GeneralReport report = openReport("Report ledger");
        pick((ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
        ReportPreview preview = preview(report);
        click(preview.findViewById(R.id.imageCSV));
        Thread.sleep(500);
        settle();
        File dir = new File(Environment.getExternalStorageDirectory(), Const.defPath + "Report");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".csv"));
        assertTrue("no csv in " + dir, files != null && files.length == 1);
        String csv = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(csv, csv.contains("Debit") && csv.contains("51-Purchases") && csv.contains("41-Sales") && csv.contains("-20"));
    }
}
