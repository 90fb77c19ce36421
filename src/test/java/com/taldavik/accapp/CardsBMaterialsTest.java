package com.taldavik.accapp;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBMaterialsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesMaterials() throws Exception {
        login();
        Activity c0 = openFromMenu("Card materials");
        com.dalvevex.arbsqlserver.ArbDbCursor cur = Global.con().rawQuery("select Code, Name from Materials");
        cur.moveToFirst();
        while (!cur.isAfterLast()) { System.out.println("DBG mat " + cur.getStr("Code") + " " + cur.getStr("Name")); cur.moveToNext(); }
        System.out.println("DBG code " + text(c0, R.id.editCode) + " / " + Global.getCode("Materials", "Code", ""));
        cardJob(c0, "Materials", R.string.meg_check_group, (card, name) -> {
            type(card, R.id.editName, name);
            pick(card, R.id.editGroups, name.isEmpty() ? "" : "1");
        });
    }
}
