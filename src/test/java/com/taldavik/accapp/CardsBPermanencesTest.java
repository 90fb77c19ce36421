/*
 * Runs the shared card routine on permanences, which need an employee, so an employee with code 1
 * is inserted first for the card's employee field to pick.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBPermanencesTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesPermanences() throws Exception {
        login();
        sql("insert into Employees (Number, GUID, Code, Name, LatinName, IsView) values (1, ?, '1', 'Sam', 'Sam', 1)", Global.newGuid());
        // Points the shared routine at the code field instead of the name field.
        nameId = R.id.editCode;
        cardJob(openHidden(CardPermanences.class, null), "Permanences", R.string.meg_check_employee, (card, name) -> {
            // An empty name leaves the employee unpicked, which gives the employee-check refusal
            // the call expects.
            pick(card, R.id.editEmployees, name.isEmpty() ? "" : "1");
            if (!name.isEmpty()) {
                type(card, R.id.editCode, name);
            }
        });
    }
}
