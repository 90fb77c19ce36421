package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsAccountsTest extends CardTestBase {

    @Test
    public void accountsAndTheirTree() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card accounts");
        refused(card, "Please check the name", "Accounts");
        ArbDbCardActivity again = job(card, "Accounts", c -> { }, () -> (ArbDbCardActivity) open("Card accounts"));

        // an account that others hang on is not deleted
        int count = Global.con().getCount("Accounts");
        String parent = Global.con().getValueStr("Accounts", "Name", "GUID in (select ParentGUID from Accounts)", "");
        com.dalvevex.arbsqlserver.ArbDbCursor c = Global.con().rawQuery("select Name, GUID, ParentGUID from Accounts");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) System.out.println("ACC " + c.getStr("Name") + " " + c.getStr("GUID") + " " + c.getStr("ParentGUID"));
        search(again, parent);
        clickShows(again.findViewById(R.id.imageDelete), "Card can not delete used");
        assertEquals(count, Global.con().getCount("Accounts"));

        Activity chart = open("Chart accounts");
        openFromTree(chart, "Zeta first");
    }
}
