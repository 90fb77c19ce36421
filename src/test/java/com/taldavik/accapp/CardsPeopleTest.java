/*
 * Tests the customers and employees cards with the base's refused and job helpers. Each card must
 * first refuse an empty name. The routine then runs with one extra field filled and a supplier
 * that reopens the card. Afterwards the saved value is read back from the record named "Zeta
 * first", and an account of that name must exist that the record links to through AccountGUID.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsPeopleTest extends CardTestBase {

    /** Each customer keeps an account of the same name, renamed with it. */
    @Test
    public void customers() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) open("Card customers");
        refused(card, "Please check the name", "Customers");
        // The lambda fills the card's extra field each time the routine saves; the supplier gives
        // it a fresh card when it must reopen.
        job(card, "Customers", c -> type(c, R.id.editPhone, "555"), () -> (ArbDbCardActivity) open("Card customers"));
        assertEquals("555", Global.con().getValueStr("Customers", "Phone", "Name = 'Zeta first'", ""));
        // Matching on AccountGUID proves the account is linked to a customer, not merely named the
        // same.
        assertEquals(1, Global.con().getCount("Accounts", "Name = 'Zeta first' and GUID in (select AccountGUID from Customers)"));
    }

    /**
     * The demo hides the human resources part, so the card starts as its button would. Each
     * employee gets an account under the picked parent.
     */
    @Test
    public void employees() throws Exception {
        ArbDbCardActivity card = (ArbDbCardActivity) openHidden(CardEmployees.class);
        refused(card, "Please check the name", "Employees");
        // the trial data has no employees' parent account: one is picked
        job(card, "Employees", c -> {
            // Without a picked parent no account could be placed, so the parent is chosen in every
            // save.
            pick(c, R.id.editParent, "Customers");
            type(c, R.id.editSalary, "1200");
        }, () -> (ArbDbCardActivity) openHidden(CardEmployees.class));
        // Salary is read as a double, so it is compared within 0.001.
        assertEquals(1200, Global.con().getValueDouble("Employees", "Salary", "Name = 'Zeta first'", 0), 0.001);
        assertEquals(1, Global.con().getCount("Accounts", "Name = 'Zeta first' and GUID in (select AccountGUID from Employees)"));
    }
}
