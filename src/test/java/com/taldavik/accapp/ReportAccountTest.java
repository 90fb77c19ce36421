package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ReportAccountTest extends ReportTestBase {

    @Test
    public void probe() throws Exception {
        startWithBills();
        GeneralReport r = openReport("Report ledger");
        pick(r.findViewById(R.id.editAccounts), CASH_BOX);
        System.out.println("GUID " + ((com.dalvevex.arbdatabase.ArbDbSearchEdit) r.findViewById(R.id.editAccounts)).getGUID()+" "+Global.con().getValueSQL("select count(*) as C from EntryBondsItems", "C", ""));
        com.dalvevex.arbdatabase.ArbDbSearchEdit e = r.findViewById(R.id.editAccounts);
        System.out.println("EDIT [" + e.getText() + "] " + e.tableName + " W " + e.whereField + " con " + (e.con == Global.con()));
        System.out.println("Q " + Global.con().getValueSQL("select count(*) as C from Accounts where GUID = '" + CASH_BOX + "' and " + e.whereField, "C", "x"));
        System.out.println("Q2 " + Global.con().getValueSQL("select count(*) || '/' || max(Type) || '/' || max(IsView) as C from Accounts where GUID = '" + CASH_BOX + "'", "C", "x") + " " + Global.con().getValueSQL("select count(*) as C from Accounts", "C", "x"));
        com.dalvevex.arbsqlserver.ArbDbCursor d = Global.con().rawQuery("select * from Accounts where GUID = '" + CASH_BOX + "'");
        for (d.moveToFirst(); !d.isAfterLast(); d.moveToNext()) System.out.println("ACC " + d.getStr("Number") + " " + d.getStr("Name") + " " + d.getStr("LatinName") + " " + d.getStr("ModifiedDate"));
        e.setGUID(CASH_BOX);
        System.out.println("EDIT2 [" + e.getText() + "] " + e.getGUID());
        com.dalvevex.arbsqlserver.ArbDbCursor c = Global.con().rawQuery("select * from EntryBondsItems");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) System.out.println("EBI " + c.getStr("AccountGUID") + " " + c.getStr("Debit") + " " + c.getStr("Credit")+" "+c.getStr("ParentGUID"));
        ReportPreview p = preview(r);
        System.out.println("TREE\n" + describe(p.getWindow().getDecorView()));
        System.out.println("ROWS\n" + table(rows(p)));
        System.out.println("DB " + Global.con().getValueSQL("select count(*) as C from EntryBondsItems", "C", ""));
    }
}
