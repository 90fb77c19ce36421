/*
 * Runs the shared card routine on reviews, which need a patient, so a patient with code 1 is
 * inserted first for the card's patient field to pick.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBReviewsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesReviews() throws Exception {
        login();
        sql("insert into Patients (Number, GUID, Code, Name, LatinName, IsView) values (1, ?, '1', 'Sam', 'Sam', 1)", Global.newGuid());
        // The routine reads and types the record's identifying text in the code field, not the
        // name.
        nameId = R.id.editCode;
        cardJob(openHidden(CardReviews.class, null), "Reviews", R.string.meg_check_patient, (card, name) -> {
            // An empty name leaves the patient unpicked, giving the patient-check refusal.
            pick(card, R.id.editPatients, name.isEmpty() ? "" : "1");
            if (!name.isEmpty()) {
                type(card, R.id.editCode, name);
            }
        });
    }
}
