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
        System.out.println("MAIN:\n" + describe(main.getWindow().getDecorView()));
        String[] buttons = {"Account statement", "Daily movement report", "Article movement report", "Materials inventory report",
                "Materials profits report", "Bills report", "Trial balance", "Final accounts", "Sales report", "Materials report", "Parts report"};
        for (String b : buttons) {
            try {
                GeneralReport report = openReport(b);
                if (b.equals("Account statement")) {
                    pick((com.dalvevex.arbdatabase.ArbDbSearchEdit) report.findViewById(R.id.editCustomers), CUSTOMER);
                }
                System.out.println("REPORT " + b + " " + report.getClass() + "\n" + describe(report.getWindow().getDecorView()));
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
