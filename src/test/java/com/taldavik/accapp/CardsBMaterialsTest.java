package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBMaterialsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesMaterials() throws Exception {
        login();
        cardJob(openFromMenu("Card materials"), "Materials", R.string.meg_check_group, (card, name) -> {
            type(card, R.id.editName, name);
            pick(card, R.id.editGroups, name.isEmpty() ? "" : "1");
        });
    }
}
