package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ReportExploreTest extends ReportTestBase {

    @Test
    public void explore() throws Exception {
        startWithBills();
        seedOthers();
        Activity g = start(new Intent(main, GraphReport.class));
        System.out.println("GRAPH\n" + describe(g.getWindow().getDecorView()));
        String[] buttons = {"Account statement", "Daily movement report", "Article movement report", "Materials inventory report",
                "Materials profits report", "Bills report", "Trial balance", "Final accounts", "Sales report", "Materials report", "Parts report", "Report ledger", "BondReport", "ReviewsReport", "PermanenceReport", "RecordUsageStatusReport"};
        for (String b : buttons) {
            try {
                GeneralReport report = b.endsWith("Report") ? (GeneralReport) start(new Intent(main, Class.forName("com.taldavik.accapp." + b))) : openReport(b);
                period(report, "2025-03-01", "2025-03-31");
                if (b.equals("BondReport") || b.equals("Report ledger")) pick((com.dalvevex.arbdatabase.ArbDbSearchEdit) report.findViewById(R.id.editAccounts), CASH_BOX);
                if (b.equals("Account statement")) {
                    pick((com.dalvevex.arbdatabase.ArbDbSearchEdit) report.findViewById(R.id.editCustomers), CUSTOMER);
                }
                System.out.println("REPORT " + b + " " + report.getClass());
                ReportPreview p = preview(report);
                System.out.println("PREVIEW " + b + " " + p.getClass() + "\n" + table(rows(p)));
                for (int i = 0; i < 10; i++) {
                    TextView t = p.findViewById(com.dalvevex.arbstandard.ArbFile.getLayoutID(p, "textTotal0" + i));
                    if (t != null && t.getText().length() > 0) System.out.println("FOOT" + i + ": " + t.getText());
                }
                for (int c = 0; c < rows(p).Row.length; c++) System.out.print(p.colReport[c].field + "/" + p.colReport[c].isView + " ; ");
                System.out.println();
            } catch (Throwable e) {
                System.out.println("FAIL " + b + " " + e);
            }
        }
    }
}
