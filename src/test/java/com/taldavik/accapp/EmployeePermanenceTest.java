/*
 * Tests the employee attendance screen and the closing of the salaries account. Scanning a barcode
 * that no employee has records nothing. Scanning a known barcode adds a permanence for that
 * employee and clears the field. The closing test posts entries, then runs the closing from the
 * human resources part, which is rebuilt by reflection. It then checks the running balances of the
 * salaries and box accounts.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class EmployeePermanenceTest extends BondsTestBase {

    /**
     * A fixed employee GUID, so the permanence query can match the row inserted below.
     */
    private static final String EMPLOYEE = "0B1E5A44-2C3D-4E5F-8A9B-0C1D2E3F4A5B";

    /**
     * Types the barcode and presses Enter, the key that submits it, then lets the screen finish
     * handling it.
     */
    private static void scan(Activity screen, String barcode) {
        EditText edit = screen.findViewById(R.id.editBarcode);
        edit.setText(barcode);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The demo hides human resources: its part is built as the menu builds it and the entry clicked. */
    private void closeSalaries() {
        // Calls the private builder of the HR button to obtain the part's guid, name and icon.
        ArbDbPartActivity.ButtonPart hr = ReflectionHelpers.callInstanceMethod(MainApp.class, main, "reloadButtonHR");
        // getPartMain builds the part's screen, and the entry with that text is clicked in it.
        click(find(((MainApp) main).getPartMain("HR", hr.guid, hr.name, hr.icon), "Closing account salaries"));
    }

    @Test
    public void scannedEmployeeIsRecordedUnknownBarcodeIsNot() throws Exception {
        login();
        ArbDbStatement employee = Global.con().compileStatement(
                "insert into Employees (Number, GUID, Code, Name, Barcode, IsView) values (?, ?, ?, ?, ?, ?)");
        employee.bindInt(1, 1);
        employee.bindGuid(2, EMPLOYEE);
        employee.bindStr(3, "1");
        employee.bindStr(4, "Sam");
        employee.bindStr(5, "7001");
        // IsView is set true for the inserted employee.
        employee.bindBool(6, true);
        employee.executeInsert();
        // The demo hides human resources: the screen starts as its menu button starts it.
        Activity screen = start(new Intent(main, EmployeePermanence.class));

        scan(screen, "9999");
        // The condition "1 = 1" counts every row, so no permanence at all was written for 9999.
        assertEquals(0, count("Permanences", "1 = 1"));
        scan(screen, "7001");
        assertEquals(1, count("Permanences", "EmployeeGUID = '" + EMPLOYEE + "'"));
        // After a recorded scan the barcode field is emptied, ready for the next one.
        assertTrue(((EditText) screen.findViewById(R.id.editBarcode)).getText().toString().isEmpty());
    }

    @Test
    public void closingSalariesMovesTheSalariesBalanceToTheBox() throws Exception {
        login();
        Activity entry = open("Entry bonds");
        line(entry, R.id.butAddItems, "53", "", "200");
        line(entry, R.id.butAddItems, "55", "200", "");
        click(entry, R.id.imageAdd);
        // The entry screen is closed before the next one opens.
        entry.finish();

        closeSalaries();
        // Balance of the account queried as salaries, summed as Debit minus Credit over all entry
        // lines.
        String salaries = "select sum(Debit - Credit) as Total from EntryBondsItems where AccountGUID = 'C5FC8F65-4017-485F-844F-7EF1517702D7'";
        String box = "select sum(Debit - Credit) as Total from EntryBondsItems where AccountGUID = '" + Setting.accountBox + "'";
        assertEquals(0, sum(salaries), 0.001);
        // Closing moved the balance into the box: salaries now net to 0, and the box nets to -200.
        assertEquals(-200, sum(box), 0.001);

        closeSalaries();
        // With the salaries already at 0, a second closing only reports that there is no balance.
        assertTrue(shown("No balance"));

        // A debit balance of the salaries comes back into the box.
        entry = open("Entry bonds");
        line(entry, R.id.butAddItems, "53", "120", "");
        line(entry, R.id.butAddItems, "55", "", "120");
        click(entry, R.id.imageAdd);
        entry.finish();
        closeSalaries();
        assertEquals(0, sum(salaries), 0.001);
        // The reverse entry of 120 is closed into the box: -200 + 120 = -80, and the salaries are
        // back at 0.
        assertEquals(-80, sum(box), 0.001);
    }
}
