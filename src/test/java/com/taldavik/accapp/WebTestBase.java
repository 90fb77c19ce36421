/*
 * Before each test, creates a fresh shop database on the local MariaDB with the shop's tables and
 * starts the web stub HTTP server on a free port, pointed at the same MariaDB. After each test, it
 * stops the stub and drops the database. Tests log in through startAndLogin, which points the
 * app's web settings at the stub and the shop database. They read and write the shop's rows
 * directly with shopSQL and shopRows.
 */
package com.taldavik.accapp;

import com.dalvevex.webstub.WebSQLStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The web shop: its database on MariaDB behind the web stub, with the tables the shop's site
 * holds: what the catalogue export writes and what the order, customer and payment imports read.
 */
public abstract class WebTestBase extends SyncTestBase {

    /**
     * Each entry is the text that follows "create table", one table per entry. The auto_increment
     * IDs let tests leave the ID out of their inserts.
     */
    private static final String[] shopTables = {
            "Customers (GUID varchar(40), Code varchar(50), Name varchar(255), LatinName varchar(255), AccountGUID varchar(40))",
            "Groups (GUID varchar(40), Code varchar(50), Name varchar(255), LatinName varchar(255), ParentGUID varchar(40))",
            "Materials (GUID varchar(40), Code varchar(50), Name varchar(255), LatinName varchar(255), GroupGUID varchar(40), Unity varchar(50), Barcode varchar(100), Price double)",
            "Gallery (GUID varchar(40), Name varchar(255), LatinName varchar(255))",
            "Options (KeyName varchar(100), Name text)",
            "Images (GUID varchar(40), Data longtext)",
            "orders (ID int auto_increment primary key, CustGUID varchar(40), PayType int, BillGUID varchar(40), Date datetime, Notes varchar(255))",
            "orderitems (ID int auto_increment primary key, OrderID int, MatGUID varchar(40), Qty double, Price double, Unity int, Notes varchar(255))",
            "statebill (BillGUID varchar(40), State int)",
            "register (ID int auto_increment primary key, FirstName varchar(100), LastName varchar(100), Password varchar(100), Address varchar(255), Address2 varchar(255), Email varchar(100), Phone varchar(50), Mobile varchar(50), Latitude varchar(50), Longitude varchar(50), Fingerprint varchar(255), IndexUpdate int)",
            "payments (ID int auto_increment primary key, CustGUID varchar(40), BillGUID varchar(40), Reference varchar(100), Money double)"};

    /**
     * Name of this test's shop database, also handed to the app as its web database.
     */
    protected String shop;
    private HttpServer web;
    private String server;

    @Before
    public void startShop() throws Exception {
        // The clock modulo 100000 gives a per-run suffix: 1234567 ms gives acc_shop34567. create
        // database fails if that name already exists.
        shop = "acc_shop" + System.currentTimeMillis() % 100000;
        int port = freePort();
        // The stub listens on the free port and reaches MariaDB through this base URL.
        web = WebSQLStub.start(port, "jdbc:mariadb://127.0.0.1:3306/");
        try (Connection c = maria("")) {
            c.createStatement().execute("create database " + shop);
        }
        // A null statement only connects, which checks that the new database can be reached before
        // the tables are made.
        shopSQL(null);
        for (String table : shopTables) shopSQL("create table " + table);
        // The host:port string the app gets as its web server, set once the shop is ready.
        server = "127.0.0.1:" + port;
    }

    /** Starts the app and sets the shop's connection, as the web settings hold it. */
    @Override
    protected android.app.Activity startAndLogin() throws Exception {
        // The web settings are written after the login, so they are in place before any web screen
        // opens.
        android.app.Activity main = super.startAndLogin();
        Setting.serverWeb = server;
        Setting.databaseWeb = shop;
        Setting.usernameWeb = "acc";
        Setting.passwordWeb = "acc";
        return main;
    }

    @After
    public void stopShop() {
        // A delay of 0 stops the stub at once. Errors from the drop that follows are only printed.
        web.stop(0);
        dropDatabase(shop);
    }

    /** Runs SQL on the shop's database (null only connects). */
    protected void shopSQL(String sql) throws Exception {
        // Each call opens a new connection and closes it on return.
        try (Connection c = maria(shop)) {
            if (sql != null) c.createStatement().execute(sql);
        }
    }

    /** The shop's rows: the given column of each, joined by '|'. */
    protected String shopRows(String sql) throws Exception {
        // Only the first column is read. Two rows of "1" give "1|1", and no rows give an empty
        // string.
        StringBuilder out = new StringBuilder();
        try (Connection c = maria(shop); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) out.append(out.length() > 0 ? "|" : "").append(rs.getString(1));
        }
        return out.toString();
    }
}
