/*
 * Runs the account app's web-shop screens against a shop database: each test seeds shop rows with
 * shopSQL and local rows through Global.con(), opens one sync screen, waits for its "please wait"
 * message to go, then checks both sides. Export sends local materials to the shop, while orders,
 * registrations and payments are pulled from it and then removed there. Multi-row shop results are
 * expected joined by a bar, as in "1|1".
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class WebShopTest extends WebTestBase {

    /**
     * Reads the first two rows of one column, ordered by Code, and returns them as "first|second";
     * the cursor is closed before returning.
     */
    private static String two(String table, String field) throws Exception {
        ArbDbCursor cur = Global.con().rawQuery(" select " + field + " from " + table + " order by Code ");
        cur.moveToFirst();
        String a = cur.getStr(field);
        cur.moveToNext();
        String b = cur.getStr(field);
        cur.close();
        return a + "|" + b;
    }

    /** Export all sends the materials checked for the web, with their price, and drops the rest. */
    @Test
    public void exportAllSendsTheCatalogue() throws Exception {
        MainApp main = (MainApp) startAndLogin();
        // The "1 = 1" filter matches any row, so this takes some existing material to keep off the
        // web.
        String hidden = Global.con().getValueGuid("Materials", "GUID", "1 = 1");
        // Every material is marked for the web first, and only then is the chosen one unmarked;
        // the other order would leave all of them marked.
        Global.con().execSQL("update Materials set IsWeb = 1");
        Global.con().execSQL("update Materials set IsWeb = 0 where GUID = '" + hidden + "'");
        // The shop already holds the hidden material as 'Old', so the count of zero below shows
        // export removes rows that are no longer checked.
        shopSQL("insert into Materials (GUID, Name) values ('" + hidden + "', 'Old')");
        main.showSyncWeb();
        SyncWeb sync = started(main);
        click(find(root(sync), "Export all"));
        waitGone("please wait");
        // Every local material except the hidden one should reach the shop.
        int web = Global.con().getCount("Materials") - 1;
        // At least two web materials keep the count comparison from passing trivially.
        assertTrue(web >= 2);
        assertEquals(web, Integer.parseInt(shopRows("select count(*) from Materials")));
        assertEquals("0", shopRows("select count(*) from Materials where GUID = '" + hidden + "'"));
        String mat = Global.con().getValueGuid("Materials", "GUID", "IsWeb = 1");
        // The shop price must equal the material's Const.fieldConsumer value.
        assertEquals(Global.con().getValueDouble("Materials", Const.fieldConsumer, "GUID = '" + mat + "'", -1),
                Double.parseDouble(shopRows("select Price from Materials where GUID = '" + mat + "'")), 0.001);
    }

    /** Record web bills takes the shop's orders with their items and tells the shop it has them. */
    @Test
    public void recordWebBillsImportsTheOrders() throws Exception {
        MainApp main = (MainApp) startAndLogin();
        String cust = Global.con().getValueGuid("Customers", "GUID", "1 = 1");
        String mat = Global.con().getValueGuid("Materials", "GUID", "Consumer > 0");
        String bill1 = Global.newGuid(), bill2 = Global.newGuid();
        // Orders 7 and 8 each carry their own bill GUID, which the statebill check at the end
        // looks up.
        shopSQL("insert into orders (ID, CustGUID, PayType, BillGUID, Date, Notes) values (7, '" + cust + "', 0, '" + bill1 + "', '2026-12-01', 'Door 4'), (8, '" + cust + "', 1, '" + bill2 + "', '2026-12-02', 'Ring twice')");
        // The second order's item has no price: it takes the material's consumer price.
        shopSQL("insert into orderitems (OrderID, MatGUID, Qty, Price, Unity, Notes) values (7, '" + mat + "', 2, 5, 1, ''), (8, '" + mat + "', 3, 0, 1, 'Hot')");
        // The screen is opened with the IsAutoReload parameter (true when unset), and the import
        // is awaited below with no button pressed.
        main.showActivityReconnect(OrderWeb.class, main.getParameterBool("IsAutoReload", true));
        started(main);
        waitGone("please wait");
        assertEquals(2, Global.con().getCount("OrdersWeb"));
        // Order 8's single item was sent with price 0, so its stored price should be the
        // material's Consumer price.
        String second = Global.con().getValueGuid("OrdersWeb", "GUID", "WebID = 8");
        assertEquals("Ring twice", Global.con().getValueStr("OrdersWeb", "Notes", "WebID = 8", ""));
        assertEquals(Global.con().getValueDouble("Materials", "Consumer", "GUID = '" + mat + "'", -1),
                Global.con().getValueDouble("OrdersItemsWeb", "Price", "ParentGUID = '" + second + "'", -1), 0.001);
        assertEquals(2, Global.con().getCount("OrdersItemsWeb"));
        assertEquals("0", shopRows("select count(*) from orders"));
        assertEquals("0", shopRows("select count(*) from orderitems"));
        // Both bills should be marked with State 1 once the shop's orders and items are cleared.
        assertEquals("1|1", shopRows("select State from statebill where BillGUID in ('" + bill1 + "', '" + bill2 + "')"));
    }

    /** Web customers record saves the shop's registrations as customers and sends them back. */
    @Test
    public void webCustomersRecordSavesTheRegistrations() throws Exception {
        MainApp main = (MainApp) startAndLogin();
        // Two registrations; each is expected to become a customer named first name, a space, then
        // last name.
        shopSQL("insert into register (FirstName, LastName, Password, Phone, Mobile, Email, IndexUpdate) values ('Sara', 'Haddad', 'pw1', '5550101', '', 'sara@example.com', 0), ('Omar', 'Nasser', 'pw2', '5550102', '', 'omar@example.com', 0)");
        main.showActivityReconnect(ImportCustomersWeb.class);
        ImportCustomersWeb screen = started(main);
        waitGone("please wait");
        // Loading fills the screen; the customers are saved only by this click.
        click(screen.findViewById(R.id.imageSave));
        waitGone("please wait");
        assertEquals("5550101", Global.con().getValueStr("Customers", "Phone", "Name = 'Sara Haddad'", ""));
        assertEquals("omar@example.com", Global.con().getValueStr("Customers", "Email", "Name = 'Omar Nasser'", ""));
        assertEquals("0", shopRows("select count(*) from register"));
        // Names are sorted, so Omar comes before Sara in the joined result.
        assertEquals("Omar Nasser|Sara Haddad", shopRows("select Name from Customers where Name in ('Sara Haddad', 'Omar Nasser') order by Name"));
    }

    /** Payment via web takes the shop's payments into the list of web payments. */
    @Test
    public void paymentViaWebImportsThePayments() throws Exception {
        MainApp main = (MainApp) startAndLogin();
        String cust = Global.con().getValueGuid("Customers", "GUID", "1 = 1");
        shopSQL("insert into payments (CustGUID, BillGUID, Reference, Money) values ('" + cust + "', '" + Global.newGuid() + "', 'TX-100', 25.5), ('" + cust + "', '" + Global.newGuid() + "', 'TX-101', 40)");
        main.showActivityReconnect(ImportPaymentWeb.class);
        ImportPaymentWeb screen = started(main);
        waitGone("please wait");
        assertEquals(25.5, Global.con().getValueDouble("PaymentsWeb", "Amount", "Reference = 'TX-100'", -1), 0.001);
        assertEquals(40, Global.con().getValueDouble("PaymentsWeb", "Amount", "Reference = 'TX-101'", -1), 0.001);
        // The list must show exactly the two payments seeded above.
        assertEquals(2, ((android.widget.ListView) screen.findViewById(R.id.listPayment)).getAdapter().getCount());
        // Imported payments are dated today, so a row showing today's formatted date is looked
        // for.
        find(screen.findViewById(R.id.listPayment), ArbDbFormat.date(Global.getDateNow()));
        assertEquals("0", shopRows("select count(*) from payments"));
    }
}
