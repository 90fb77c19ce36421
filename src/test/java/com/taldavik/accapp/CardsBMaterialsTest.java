package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBMaterialsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesMaterials() throws Exception {
        login();
        // General (code 1) is the one group shown outside the restaurant part. Picking it proposes
        // the next code within it (3), which the trial materials of the hidden groups already use,
        // so the user types a code of the record's own.
        cardJob(openFromMenu("Card materials"), "Materials", R.string.meg_check_group, (card, name) -> {
            type(card, R.id.editName, name);
            pick(card, R.id.editGroups, name.isEmpty() ? "" : "1");
            type(card, R.id.editCode, name.endsWith("One") ? "901" : "902");
        });
    }
}
