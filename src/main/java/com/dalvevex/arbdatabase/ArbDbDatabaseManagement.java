/*
 * Manages the saved database connections in a dialog tied to the main activity. The constructor
 * registers itself on the activity and shows the dialog. ArbDbDatabaseAdapter reads the db table
 * into row[] and keeps selectRow, which openDB turns into a TConnection and passes to the
 * activity's openDB. Adding by hand and scanning both lead to the same editor, showField, whose OK
 * writes through saveField and reloads the list. execute can show the same dialog again without
 * rebuilding it.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Screen over the saved company databases (the db table of the local "Database" store): pick one
 * and open it, add or modify an entry by hand or from a scanned code, and remove one (through the
 * list's adapter). It stays open until a database is opened.
 */
public class ArbDbDatabaseManagement {
    // Order of the type list; the index is the Type stored in the db table.
    private static final String[] typeNames = {"SQLite", "MySQL", "MSSQL", "Web"};

    private final ArbDbMainActivity act;
    /**
     * Built once on the first execute and reused, so a later execute only shows it again.
     */
    private Dialog dialog;
    private ListView list;
    /**
     * Replaced on every reload; its selectRow is what openDB reads.
     */
    private ArbDbDatabaseAdapter adapter;

    public ArbDbDatabaseManagement() {
        act = ArbDbGlobal.activity;
        // A scanned connection comes back through the main activity to this screen.
        act.databaseManagement = this;
        execute(true);
    }

    /**
     * Shows the screen, reading the list again when isReload is set (a later failed open shows it
     * again as it was).
     */
    public void execute(boolean isReload) {
        try {
            // On the first call the list has no contents yet, so it always reloads, whatever
            // isReload was.
            if (dialog == null) {
                createDialog();
                isReload = true;
            }
            if (isReload)
                reloadDatabase();
            dialog.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0252", e);
        }
    }

    private void createDialog() {
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close it; only a successful openDB dismisses it.
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView textTitle = new TextView(act);
        textTitle.setText(ArbDbGlobal.getLang(R.string.database));
        layout.addView(textTitle);

        list = new ListView(act);
        // Height 0 with weight 1 lets the list take whatever space is left, so the button row
        // stays visible however long the list is.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout layoutButtons = new LinearLayout(act);
        layoutButtons.addView(getButton(ArbDbGlobal.getLang(R.string.add), new View.OnClickListener() {
            public void onClick(View v) {
                showField(-1);
            }
        }));
        layoutButtons.addView(getButton(ArbDbGlobal.getLang("Barcode"), new View.OnClickListener() {
            public void onClick(View v) {
                // The scan returns through the main activity's onActivityResult (request 8).
                ArbDbGlobal.openBarcode(act, 8);
            }
        }));
        layoutButtons.addView(getButton(ArbDbGlobal.getLang(R.string.open), new View.OnClickListener() {
            public void onClick(View v) {
                openDB();
            }
        }));
        layout.addView(layoutButtons);

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private Button getButton(String text, View.OnClickListener listener) {
        Button button = new Button(act);
        button.setText(text);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 gives the three buttons equal shares of the row.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void reloadDatabase() {
        // A fresh adapter reads the table again; the adapter it replaces is dropped along with its
        // selection.
        adapter = new ArbDbDatabaseAdapter(act, list, this);
        list.setAdapter(adapter);
    }

    /**
     * Opens the selected entry. A SQLite entry with a server is a client of that device.
     */
    public void openDB() {
        try {
            // Guards against no selection (a negative index) and against an index left over from a
            // longer list.
            if (adapter == null || adapter.selectRow < 0 || adapter.selectRow >= adapter.getCountRow()) {
                ArbDbGlobal.showMes("Select a database");
                return;
            }
            ArbDbDatabaseAdapter.TDatabase row = adapter.row[adapter.selectRow];
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(row.id);
            connection.type = row.type;
            connection.server = row.server;
            connection.username = row.username;
            connection.password = row.password;
            connection.text = row.text;
            // Server types take the database name. SQLite2 uses only the server field, and an
            // empty server means a local database file rather than a connection to another device.
            if (row.type != ArbSQLClass.TypeSQL.SQLite2) {
                connection.database = row.database;
            } else if (!row.server.equals("")) {
                // With a server, the SQLite entry is reached through another device running this
                // app, on the app's own port.
                connection.type = ArbSQLClass.TypeSQL.ClientSQL;
                connection.port = ArbDbSetting.getPortApp();
            }

            // The index is saved before opening, so the same entry is selected next time even if
            // opening fails.
            ArbDbSetting.indexSelectDB = adapter.selectRow;
            ArbDbSetting.writeRegister();
            // The dialog is dismissed first; if opening fails, the activity can call execute again
            // to show the same list.
            dialog.dismiss();
            act.openDB(connection);
        } catch (Exception e) {
            ArbDbGlobal.addError("0253", e);
        }
    }

    /**
     * Scanned connection: one value a line, in the order server, database, user name, password,
     * type (0 SQLite, 1 MySQL, 2 MSSQL, 3 Web; without it a server alone is a client device).
     */
    public void setInfoDatabase(String info) {
        try {
            // Splits on line breaks and any spaces around them. Because \s also matches line
            // breaks, blank lines merge into one break and the later values move up a place:
            // "srv\n\ndb" gives server srv and database db.
            String[] lines = info.trim().split("\\s*\\n\\s*");
            // Missing lines keep these defaults, so a code with only a server gives type 0; lines
            // after the fifth are ignored.
            String[] values = {"", "", "", "", "0"};
            for (int i = 0; i < lines.length && i < values.length; i++)
                values[i] = lines[i].trim();
            int type = 0;
            try {
                type = Integer.parseInt(values[4]);
            } catch (NumberFormatException e) {
                type = 0;
            }
            // A non-number, or a value outside the list such as "7", becomes 0 (SQLite).
            if (type < 0 || type >= typeNames.length) type = 0;
            // The server doubles as the entry's name. The editor still opens, so the user can
            // check the values before saving.
            showField(-1, values[0], type, values[0], values[1], values[2], values[3]);
        } catch (Exception e) {
            ArbDbGlobal.addError("0254", e);
        }
    }

    // Editor of the entry at the position of the list, or of a new entry for -1.
    public void showField(int position) {
        if (position < 0) {
            showField(-1, "", 0, "", "", "", "");
            return;
        }
        // The stored password is encrypted, so it is decrypted for editing and saveField encrypts
        // it again.
        ArbDbDatabaseAdapter.TDatabase row = adapter.row[position];
        // The spinner position is the enum's ordinal, so the order of typeNames has to follow
        // ArbSQLClass.TypeSQL.
        showField(position, row.text, row.type.ordinal(), row.server, row.database,
                row.username, row.password.equals("") ? "" : ArbDbGlobal.decrypt(row.password));
    }

    private void showField(final int position, String text, int type, String server, String database,
                           String username, String password) {
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText editText = addEdit(layout, ArbDbGlobal.getLang(R.string.database), text, InputType.TYPE_CLASS_TEXT);
        final Spinner spinnerType = new Spinner(act);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        spinnerType.setSelection(type);
        layout.addView(spinnerType);
        final EditText editServer = addEdit(layout, ArbDbGlobal.getLang(R.string.server), server, InputType.TYPE_CLASS_TEXT);
        final EditText editDatabase = addEdit(layout, ArbDbGlobal.getLang("Database name"), database, InputType.TYPE_CLASS_TEXT);
        final EditText editUsername = addEdit(layout, ArbDbGlobal.getLang("User name"), username, InputType.TYPE_CLASS_TEXT);
        final EditText editPassword = addEdit(layout, ArbDbGlobal.getLang(R.string.password), password,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setView(layout);
        builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // Every field is trimmed except the password, whose spaces are kept. Nothing is
                // validated here; saveField fills in an empty name.
                saveField(position, editText.getText().toString().trim(), spinnerType.getSelectedItemPosition(),
                        editServer.getText().toString().trim(), editDatabase.getText().toString().trim(),
                        editUsername.getText().toString().trim(), editPassword.getText().toString());
            }
        });
        // Cancel drops the edits and writes nothing.
        builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_cancel), null);
        builder.create().show();
    }

    // An edit field with its hint, added under the layout (also used by ArbDbActive).
    static EditText addEdit(LinearLayout layout, String hint, String value, int inputType) {
        EditText edit = new EditText(layout.getContext());
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setText(value);
        layout.addView(edit);
        return edit;
    }

    // Writes the entry to the db table (the password encrypted) and reads the list again.
    private void saveField(int position, String text, int type, String server, String database,
                           String username, String password) {
        try {
            // An empty name falls back to the database name and then to the server: an empty name
            // with database "shop" gives "shop".
            if (text.equals("")) text = database.equals("") ? server : database;
            // An empty password is stored as empty rather than encrypted, and showField relies on
            // this to skip decrypting.
            String passwordDB = password.equals("") ? "" : ArbDbGlobal.encrypt(password).trim();
            ArbDbStatement stat;
            if (position < 0) {
                stat = ArbDbGlobal.conDB.compileStatement(" insert into db (Number, Text, Server, [Database], Username, Password, Type, Date, IsView, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                // New entries go after the highest Number: with 3 as the current maximum, the new
                // entry gets 4.
                stat.bindInt(1, ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1);
            } else {
                // Updates find the row by GUID, which is why the GUID is bound last, as parameter
                // 8.
                stat = ArbDbGlobal.conDB.compileStatement(" update db set Number = ?, Text = ?, Server = ?, [Database] = ?, Username = ?, Password = ?, Type = ? where GUID = ? ");
                stat.bindInt(1, adapter.row[position].id + 1);
            }
            stat.bindStr(2, text);
            stat.bindStr(3, server);
            stat.bindStr(4, database);
            stat.bindStr(5, username);
            stat.bindStr(6, passwordDB);
            stat.bindInt(7, type);
            if (position < 0) {
                stat.bindStr(8, ArbDbGlobal.getDateNow());
                // New entries are written with IsView 1, the current date and a fresh GUID;
                // updates leave those columns as they were.
                stat.bindInt(9, 1);
                stat.bindStr(10, ArbDbGlobal.newGuid());
                stat.executeInsert();
            } else {
                stat.bindStr(8, adapter.row[position].guid);
                stat.executeUpdate();
            }
            // The list is read again so the saved entry shows at once.
            reloadDatabase();
        } catch (Exception e) {
            ArbDbGlobal.addError("0255", e);
        }
    }
}
