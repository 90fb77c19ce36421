/*
 * Shared steps for the report tests: seeding data, opening a report from the main menu, running it
 * to its preview and reading what the preview shows. Data comes in two ways: startWithBills saves
 * bills through AppBills, and seedOthers writes raw rows through sql on Global.con(). openReport
 * clicks a menu button on main, and preview clicks the report's OK. Both hand off to startNext,
 * which takes started intents from Robolectric's shadow until one of the wanted class turns up and
 * then builds it with start. rows, cells, table and footer then read the preview's adapter and
 * total fields. main is the state the steps share: openReport and the subclass's open start the
 * app only while it is null.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** What the report tests share: opening a report from its menu button and its preview. */
public abstract class ReportTestBase extends AppTestBase {

    /**
     * The logged-in main activity, set by startWithBills or openReport. While it is null, no app
     * has been started for this test instance.
     */
    protected Activity main;

    /**
     * Fixed GUIDs that the seeded bills and records refer to, so tests can look rows up by them.
     */
    static final String CASH_BOX = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String CUSTOMER = "E7F21F09-86BA-4784-BE31-7E13BB6A9492";
    static final String CUSTOMER_ACC = "73E23575-C743-5D14-92D0-A0B51E37A756";
    static final String STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
    static final String DOLLAR = "9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9";
    static final String ITEM1 = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4";
    static final String ITEM2 = "E83C4F6C-F8F8-4144-8812-33856604F06A";
    static final String PURCHASES = "A49030C1-4CE1-5822-B8C8-34FBE25987D2";
    static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    /**
     * The sale's GUID is fixed rather than new so that seedOthers' UserStatus row can point at
     * this bill.
     */
    static final String SALE_BILL = "5A1B2C3D-0000-4000-8000-000000000001";

    /**
     * Starts the app and saves two bills the way the app saves them (AppBills, with their entry):
     * on 2025-03-01 a cash purchase of 10 x Item 1 at 4 and 5 x Item 2 at 2 (total 50), and on
     * 2025-03-05 a cash sale of 3 x Item 1 at 10 to the cash customer (total 30).
     */
    protected void startWithBills() throws Exception {
        main = startAndLogin();
        settle();
        AppBills bills = new AppBills();
        // Purchase total: 10 x 4 + 5 x 2 = 50, passed as both the total and the net. The bill's
        // GUID is new each run.
        bills.createBill(Global.newGuid(), true, false, PURCHASES, "2025-03-01", "buy", 0, CUSTOMER, CUSTOMER_ACC, STORE,
                50, 50, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, DOLLAR, 1, items(ITEM1, 10, 4, ITEM2, 5, 2), true);
        // Sale total: 3 x 10 = 30.
        bills.createBill(SALE_BILL, true, false, SALES, "2025-03-05", "sell", 0, CUSTOMER, CUSTOMER_ACC, STORE,
                30, 30, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, DOLLAR, 1, items(ITEM1, 3, 10), true);
    }

    /**
     * Records the other screens save, as they save them: a POS touch sale on 2025-03-05 (closed,
     * 1 Notebook at 5 and 2 Pens at 2, total 9), a POS receipt of 25 into the cash box, a review of
     * a patient (price 40), an employee's entry at 08:00 and exit at 16:00 that day, and a record
     * usage line for the sale bill.
     */
    protected void seedOthers() {
        // A fixed GUID so that both PosItems rows can name this sale as their ParentGUID.
        String pos = "5A1B2C3D-0000-4000-8000-000000000002";
        // Total and net are 1 x 5 + 2 x 2 = 9. StateBill 2 is the closed state the method's
        // comment describes.
        sql("insert into Pos (Number, NumberDay, GUID, Date, DateTime, PosPatternsGUID, CustomerGUID, Total, TotalNet, StateBill, UserGUID)"
                + " values (1, 1, ?, '2025-03-05', '2025-03-05 12:00:00', '41EFE4C8-64C7-59C8-8CC9-04EACD3FF8C6', ?, 9, 9, 2, ?)",
                pos, CUSTOMER, Global.userGUID);
        sql("insert into PosItems (Number, GUID, MaterialGUID, Price, Qty, ParentGUID) values (1, ?, ?, 5, 1, ?)", Global.newGuid(), ITEM1, pos);
        sql("insert into PosItems (Number, GUID, MaterialGUID, Price, Qty, ParentGUID) values (2, ?, ?, 2, 2, ?)", Global.newGuid(), ITEM2, pos);
        // The 25 is a debit on the cash box, with the customer's account as the contra account.
        sql("insert into PosBonds (Number, GUID, AccountGUID, BondsPatternsGUID, ContraAccGUID, Debit, Credit, Date, Notes, UserGUID)"
                + " values (1, ?, ?, '73D6B6F4-9CB2-5E2C-AEAA-3863F5B6CF55', ?, 25, 0, '2025-03-05', 'tip', ?)",
                Global.newGuid(), CASH_BOX, CUSTOMER_ACC, Global.userGUID);
        String patient = "5A1B2C3D-0000-4000-8000-000000000003";
        sql("insert into Patients (Number, GUID, Code, Name, LatinName) values (1, ?, '1', 'Omar', 'Omar')", patient);
        sql("insert into Reviews (Number, GUID, Date, Price, Malady, Treatment, Drug, PatientGUID, UserGUID)"
                + " values (1, ?, '2025-03-05', 40, 'Flu', 'Rest', 'Tea', ?, ?)", Global.newGuid(), patient, Global.userGUID);
        String employee = "5A1B2C3D-0000-4000-8000-000000000004";
        sql("insert into Employees (Number, GUID, Code, Name, LatinName) values (1, ?, '1', 'Sam', 'Sam')", employee);
        // The entry and the exit are two Permanences rows on the same day, at 08:00 and 16:00.
        sql("insert into Permanences (Number, GUID, EmployeeGUID, Date, DateTime, UserGUID) values (1, ?, ?, '2025-03-05', '2025-03-05 08:00:00', ?)",
                Global.newGuid(), employee, Global.userGUID);
        sql("insert into Permanences (Number, GUID, EmployeeGUID, Date, DateTime, UserGUID) values (2, ?, ?, '2025-03-05', '2025-03-05 16:00:00', ?)",
                Global.newGuid(), employee, Global.userGUID);
        // CardGUID is SALE_BILL, tying this usage line to the saved sale.
        sql("insert into UserStatus (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) values (1, ?, 0, 'Bills', 'Total:30', ?, ?, '2025-03-05 10:00:00')",
                Global.newGuid(), SALE_BILL, Global.userGUID);
    }

    /**
     * Every argument is bound as a String at positions 1, 2 and so on, in order. Any non-String
     * argument throws ClassCastException, so numbers have to be written into the SQL text itself.
     */
    protected static void sql(String sql, Object... args) {
        ArbDbStatement st = Global.con().compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.bindStr(i + 1, (String) args[i]);
        }
        st.executeUpdate();
    }

    /** The preview's footer line i (textTotal0i). */
    protected static String footer(ReportPreview preview, int i) {
        // The view id is looked up by name: for example, i = 5 looks up "textTotal05".
        android.widget.TextView t = preview.findViewById(com.dalvevex.arbstandard.ArbFile.getLayoutID(preview, "textTotal0" + i));
        return t.getText().toString();
    }

    /** The given cells of one row, joined by " | ". */
    protected static String cells(PreviewAdapter a, int row, int... cols) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            // Row is indexed column first. For example, cols (2, 7) on row 1 gives Row[2][1] + " |
            // " + Row[7][1]; an empty cell leaves nothing between its separators.
            out.append(i == 0 ? "" : " | ").append(a.Row[cols[i]][row]);
        }
        return out.toString();
    }

    /** Sets the report's period. */
    protected static void period(GeneralReport report, String start, String end) {
        // Dates are given as yyyy-MM-dd strings, as the tests pass them.
        report.editStartDate.setDate(start);
        report.editEndDate.setDate(end);
    }

    /** Bill lines from (material, qty, price) triples. */
    static ArbDbClass.BillItems[] items(Object... v) {
        // Integer division drops any incomplete triple at the end. For example, items(ITEM1, 10,
        // 4, ITEM2, 5, 2) makes two lines.
        ArbDbClass.BillItems[] out = new ArbDbClass.BillItems[v.length / 3];
        for (int i = 0; i < out.length; i++) {
            out[i] = new ArbDbClass.BillItems();
            out[i].matGUID = (String) v[3 * i];
            // Quantity and price go through Number, so int literals can be passed.
            out[i].qty = ((Number) v[3 * i + 1]).doubleValue();
            out[i].price = ((Number) v[3 * i + 2]).doubleValue();
        }
        return out;
    }

    /** Picks a card in a search field, as choosing its row in the field's search list does. */
    protected static void pick(ArbDbSearchEdit edit, String guid) {
        edit.setGUID(guid);
        // Settling lets the screen react to the new card before the test goes on.
        settle();
    }

    /** Clicks the menu button with the given text and starts the report screen it asks for. */
    protected GeneralReport openReport(String button) throws Exception {
        // Started this way, the app has none of the bills from startWithBills.
        if (main == null) {
            main = startAndLogin();
        }
        click(find(main.getWindow().getDecorView(), button));
        return (GeneralReport) startNext(main, GeneralReport.class);
    }

    /** Starts the next activity that from asked for of the given kind (skipping others, e.g. help). */
    protected static Activity startNext(Activity from, Class<?> kind) throws Exception {
        Intent intent;
        Class<?> cls;
        do {
            // Each call takes the next started intent off the queue. The assert fails once the
            // queue is empty without the wanted kind having appeared.
            intent = Shadows.shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + kind.getSimpleName() + " was started", intent);
            // An intent with no component counts as Object, so it is skipped unless kind is
            // Object.
            cls = intent.getComponent() == null ? Object.class : Class.forName(intent.getComponent().getClassName());
        } while (!kind.isAssignableFrom(cls));
        return start(intent);
    }

    protected static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent it was started
        // with.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks the report's OK and starts the preview it asks for; returns the preview's rows. */
    protected ReportPreview preview(GeneralReport report) throws Exception {
        click(report.findViewById(R.id.arb_db_buttonOK));
        // The preview is started from the report's own intent queue, not from main's.
        ReportPreview preview = (ReportPreview) startNext(report, ReportPreview.class);
        settle();
        return preview;
    }

    /** The preview's table, Row[column][row]. */
    protected static PreviewAdapter rows(ReportPreview preview) {
        ListView list = preview.findViewById(R.id.listReport);
        // The cast relies on listReport's adapter being a PreviewAdapter.
        return (PreviewAdapter) list.getAdapter();
    }

    /** The rows as text, one a line, cells joined by " | " (for failure messages). */
    protected static String table(PreviewAdapter a) {
        StringBuilder out = new StringBuilder();
        // Every column is included, not only the ones a test checks, so a failure shows the whole
        // table.
        for (int r = 0; r < a.rowCount; r++) {
            for (int c = 0; c < a.Row.length; c++) {
                out.append(c == 0 ? "" : " | ").append(a.Row[c][r]);
            }
            out.append('\n');
        }
        return out.toString();
    }
}
