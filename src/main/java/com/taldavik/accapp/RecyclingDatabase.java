/*
 * Lets the user create a new database connection and fill it from the currently open database. It
 * then records that connection in the local db table and opens it through ArbDbSQL, which runs a
 * schema script matched to the chosen engine. Recycling copies users, options and the tables
 * picked in the checkbox list, then writes opening account and material balances. Rebuilding
 * copies every table in DbTables.tablesAll and compares row counts. The open connection is kept in
 * the fields con and connection, so openDatabase must succeed before any import or balance method
 * runs. Heavy work runs on a worker thread behind a progress dialog, and checkbox choices persist
 * through Setting.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbImportTable;
import com.dalvevex.arbdatabase.ArbDbMessage;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbRepairDatabase;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The checkbox list comes from the base part activity: startPart builds it with getPartMain, and
 * getCheckBoxPart finds each box again by its label string.
 */
public class RecyclingDatabase extends ArbDbPartActivity {
	/**
	 * Each ID field holds the localized label of one option checkbox, and the same string is later
	 * handed to getCheckBoxPart to find that box. The fields stay empty until startPart fills
	 * them.
	 */
	private String materialBalancesID = "";
	private String accountBalancesID = "";
	private String accountsID = "";
	private String customersID = "";
	/**
	 * Filled from the waiters string; its checkbox controls the import of the Hosts table.
	 */
	private String hostsID = "";
	private String tablesID = "";
	private String partsID = "";
	private String groupsID = "";
	private String materialsID = "";
	private String storesID = "";
	private String notesID = "";
	private String printersID = "";
	private String taxesID = "";
	/**
	 * Filled from the quick price string; its checkbox controls the import of the Prices table.
	 */
	private String pricesID = "";

	/**
	 * One checkbox drives two tables: when it is checked, recyclingDatabase imports both
	 * PosPatterns and BillsPatterns.
	 */
	private String billsPatternsID = "";
	private String bondsPatternsID = "";

	private String galleryID = "";
	private String employeesID = "";
	private String manufactureFormID = "";

	/**
	 * Connection settings for the new database; createDatabase and openDatabase both read these
	 * fields trimmed.
	 */
	private ArbDBEditText editName;
	private ArbDBEditText editServer;
	private ArbDBEditText editDatabase;
	private ArbDBEditText editUsername;
	private ArbDBEditText editPassword;
	/**
	 * The checked button picks the engine: createDatabase stores it as Type 0 to 3, and
	 * openDatabase maps it to an ArbSQLClass.TypeSQL value.
	 */
	private RadioButton radioSqlite;
	private RadioButton radioMysql;
	private RadioButton radioMSSQL;
	private RadioButton radioWeb;

	/**
	 * Selects the bills pattern used for the opening-inventory bills; setMaterialBalances reads
	 * the pattern's GUID and its default cash account.
	 */
	private BillsPatternsEdit editBillsPatterns;
	/**
	 * The index of this spinner is passed to Materials.getCost to price each opening-inventory
	 * line.
	 */
	private PricePolicySpinner spinnerPricePolicy;

	/**
	 * Binds the widgets, then builds the option list, then restores the saved checkbox states,
	 * then proposes a database name that is not already taken. Any exception in this chain is
	 * logged, and the screen may then be left partly set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycling_database);
		try {
			Global.setLayoutLang(this, R.id.layout_main);
			((TextView) findViewById(R.id.textTitle))
					.setText(Global.getLang(R.string.recycling_database));

			editName = (ArbDBEditText) findViewById(R.id.editName);
			editServer = (ArbDBEditText) findViewById(R.id.editServer);
			editDatabase = (ArbDBEditText) findViewById(R.id.editDatabase);
			editUsername = (ArbDBEditText) findViewById(R.id.editUsername);
			editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
			radioSqlite = (RadioButton) findViewById(R.id.radioSqlite);
			radioMysql = (RadioButton) findViewById(R.id.radioMysql);
			radioMSSQL = (RadioButton) findViewById(R.id.radioMSSQL);
			radioWeb = (RadioButton) findViewById(R.id.radioWeb);
			editBillsPatterns = (BillsPatternsEdit) findViewById(R.id.editBillsPatterns);
			// The control is first initialized with this activity, and a preset pattern GUID is
			// then selected as the default.
			editBillsPatterns.execute(this);
			editBillsPatterns.setGUID("8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");

			spinnerPricePolicy = (PricePolicySpinner) findViewById(R.id.spinnerPricePolicy);
			spinnerPricePolicy.execute(this);
			spinnerPricePolicy.setSelection(2);

			// A checked-change listener fires both when a button turns on and when one turns off.
			// One switch can therefore call changeTypeSQL twice, which does no harm because it
			// re-reads the SQLite button every time.
			radioSqlite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeTypeSQL();
				}
			});
			radioMysql.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeTypeSQL();
				}
			});
			radioMSSQL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeTypeSQL();
				}
			});
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
			((ImageView) findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());

			// startPart must run before readSetting, because readSetting looks up the checkboxes
			// by the labels that startPart assigns; in the other order every lookup key would
			// still be an empty string.
			startPart();
			readSetting();

			Global.setColorLayout(this, R.id.layout_main, true);
			// The default name is the localized word for database plus the current year.
			// checkNameDatabase then adds a counter if a connection with that name already exists.
			editName.setText(getTextDatabase());
			checkNameDatabase();
			// Called once directly so that the enabled state of the server fields matches the
			// radio buttons as they are at start, before any listener has fired.
			changeTypeSQL();
			gravityLayoutView(R.id.layoutTitleMain);
		}
		catch (Exception err) {
			Global.addError("334", err);
		}
	}
	/**
	 * Closes the screen through the overridden finish, so the checkbox choices are saved on this
	 * path too.
	 */
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	/**
	 * Starts the barcode scanner; the scanned text comes back through onActivityResult and is
	 * parsed by setInfoDatabase.
	 */
	private class barcode_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Global.openBarcode(RecyclingDatabase.this);
			}
			catch (Exception err) {
				Global.addError("632", err);
			}
		}
	}

	/**
	 * SQLite needs no server, database name or login, so these four fields are enabled only when
	 * SQLite is not selected. openDatabase still copies the server and username for SQLite and
	 * only skips the database name.
	 */
	private void changeTypeSQL() {
		try {
			boolean isEnabled = ! radioSqlite.isChecked();
			editServer.setEnabled(isEnabled);
			editDatabase.setEnabled(isEnabled);
			editUsername.setEnabled(isEnabled);
			editPassword.setEnabled(isEnabled);
		}
		catch (Exception err) {
			Global.addError("653", err);
		}
	}

	/**
	 * Fills every label field from the string resources, then adds one options section whose
	 * checkboxes are captioned and later looked up by those same strings. The same array is passed
	 * for both list arguments.
	 */
	@Override
	public void startPart() {
		try {
			restartButtonMain();

			LinearLayout layoutParts = (LinearLayout) findViewById(R.id.layout_parts);

			accountBalancesID = Global.getLang(R.string.account_balances);
			materialBalancesID = Global.getLang(R.string.material_balances);
			accountsID = Global.getLang(R.string.accounts);
			customersID = Global.getLang(R.string.customers);
			hostsID = Global.getLang(R.string.waiters);
			tablesID = Global.getLang(R.string.tables);
			partsID = Global.getLang(R.string.parts);
			groupsID = Global.getLang(R.string.groups);
			materialsID = Global.getLang(R.string.materials);
			storesID = Global.getLang(R.string.stores);
			notesID = Global.getLang(R.string.notes);
			printersID = Global.getLang(R.string.printers);
			taxesID = Global.getLang(R.string.taxes);
			pricesID = Global.getLang(R.string.quick_price);
			billsPatternsID = Global.getLang(R.string.bills_patterns);
			bondsPatternsID = Global.getLang(R.string.bonds_patterns);
			galleryID = Global.getLang(R.string.gallery);
			employeesID = Global.getLang(R.string.employee);
			manufactureFormID = Global.getLang(R.string.manufacturing_form);

			// The order of this array sets only the display order of the checkboxes; the import
			// order is fixed in recyclingDatabase.
			String[] parts = new String[] {
				accountBalancesID,
				materialBalancesID,
				accountsID,
				customersID,
				hostsID,
				tablesID,
				partsID,
				groupsID,
				materialsID,
				storesID,
				notesID,
				printersID,
				taxesID,
				pricesID,
				billsPatternsID,
				bondsPatternsID,
				galleryID,
				employeesID,
				manufactureFormID
			};

			layoutParts.addView(getPartMain(
					Global.getLang(R.string.options),
					parts,
					parts,
					false));
		}
		catch (Exception err) {
			Global.addError("119", err);
		}
	}

	/**
	 * Each is-helper reads the live state of one checkbox. writeSetting uses them to save, and
	 * recyclingDatabase uses them to decide what to copy.
	 */
	private boolean isMaterialBalances() {
		return getCheckBoxPart(materialBalancesID).isChecked();
	}

	private boolean isAccountBalances() {
		return getCheckBoxPart(accountBalancesID).isChecked();
	}

	private boolean isAccounts() {
		return getCheckBoxPart(accountsID).isChecked();
	}

	private boolean isCustomers() {
		return getCheckBoxPart(customersID).isChecked();
	}

	private boolean isHosts() {
		return getCheckBoxPart(hostsID).isChecked();
	}

	private boolean isTables() {
		return getCheckBoxPart(tablesID).isChecked();
	}

	private boolean isParts() {
		return getCheckBoxPart(partsID).isChecked();
	}

	private boolean isGroups() {
		return getCheckBoxPart(groupsID).isChecked();
	}

	private boolean isMaterials() {
		return getCheckBoxPart(materialsID).isChecked();
	}

	private boolean isStores() {
		return getCheckBoxPart(storesID).isChecked();
	}

	private boolean isNotes() {
		return getCheckBoxPart(notesID).isChecked();
	}

	private boolean isPrinters() {
		return getCheckBoxPart(printersID).isChecked();
	}

	private boolean isTaxes() {
		return getCheckBoxPart(taxesID).isChecked();
	}

	private boolean isPrices() {
		return getCheckBoxPart(pricesID).isChecked();
	}

	private boolean isGallery() {
		return getCheckBoxPart(galleryID).isChecked();
	}

	private boolean isEmployees() {
		return getCheckBoxPart(employeesID).isChecked();
	}

	private boolean isManufactureForm() {
		return getCheckBoxPart(manufactureFormID).isChecked();
	}

	private boolean isBillsPatterns() {
		return getCheckBoxPart(billsPatternsID).isChecked();
	}

	private boolean isBondsPatterns() {
		return getCheckBoxPart(bondsPatternsID).isChecked();
	}

	/**
	 * Every option falls back to checked when no value has been stored. The keys must stay
	 * identical to those in writeSetting, or saved choices will not be read back.
	 */
	private void readSetting() {
		try {
			getCheckBoxPart(accountBalancesID).setChecked(Setting.getBool("isRecyclingAccountBalances", true));
			getCheckBoxPart(materialBalancesID).setChecked(Setting.getBool("isRecyclingMaterialBalances", true));
			getCheckBoxPart(accountsID).setChecked(Setting.getBool("isRecyclingAccounts", true));
			getCheckBoxPart(customersID).setChecked(Setting.getBool("isRecyclingCustomers", true));
			getCheckBoxPart(hostsID).setChecked(Setting.getBool("isRecyclingHosts", true));
			getCheckBoxPart(tablesID).setChecked(Setting.getBool("isRecyclingTables", true));
			getCheckBoxPart(partsID).setChecked(Setting.getBool("isRecyclingParts", true));
			getCheckBoxPart(groupsID).setChecked(Setting.getBool("isRecyclingGroups", true));
			getCheckBoxPart(materialsID).setChecked(Setting.getBool("isRecyclingMaterials", true));
			getCheckBoxPart(storesID).setChecked(Setting.getBool("isRecyclingStores", true));
			getCheckBoxPart(notesID).setChecked(Setting.getBool("isRecyclingNotes", true));
			getCheckBoxPart(printersID).setChecked(Setting.getBool("isRecyclingPrinters", true));
			getCheckBoxPart(taxesID).setChecked(Setting.getBool("isRecyclingTaxes", true));
			getCheckBoxPart(pricesID).setChecked(Setting.getBool("isRecyclingPrices", true));
			getCheckBoxPart(billsPatternsID).setChecked(Setting.getBool("isRecyclingBillsPatterns", true));
			getCheckBoxPart(bondsPatternsID).setChecked(Setting.getBool("isRecyclingBondsPatterns", true));
			getCheckBoxPart(galleryID).setChecked(Setting.getBool("isRecyclingGallery", true));
			getCheckBoxPart(employeesID).setChecked(Setting.getBool("isRecyclingEmployees", true));
			getCheckBoxPart(manufactureFormID).setChecked(Setting.getBool("isRecyclingManufactureForm", true));
		}
		catch (Exception err) {
			Global.addError("334", err);
		}
	}
	/**
	 * Called from finish and at the start of both long-running click handlers, so the stored
	 * choices match what the worker thread is about to read from the same checkboxes.
	 */
	private void writeSetting() {
		try {
			Setting.setBool("isRecyclingAccountBalances", isAccountBalances());
			Setting.setBool("isRecyclingMaterialBalances", isMaterialBalances());
			Setting.setBool("isRecyclingAccounts", isAccounts());
			Setting.setBool("isRecyclingCustomers", isCustomers());
			Setting.setBool("isRecyclingHosts", isHosts());
			Setting.setBool("isRecyclingTables", isTables());
			Setting.setBool("isRecyclingParts", isParts());
			Setting.setBool("isRecyclingGroups", isGroups());
			Setting.setBool("isRecyclingMaterials", isMaterials());
			Setting.setBool("isRecyclingStores", isStores());
			Setting.setBool("isRecyclingNotes", isNotes());
			Setting.setBool("isRecyclingPrinters", isPrinters());
			Setting.setBool("isRecyclingTaxes", isTaxes());
			Setting.setBool("isRecyclingPrices", isPrices());
			Setting.setBool("isRecyclingBillsPatterns", isBillsPatterns());
			Setting.setBool("isRecyclingBondsPatterns", isBondsPatterns());
			Setting.setBool("isRecyclingGallery", isGallery());
			Setting.setBool("isRecyclingEmployees", isEmployees());
			Setting.setBool("isRecyclingManufactureForm", isManufactureForm());
		}
		catch (Exception err) {
			Global.addError("335", err);
		}
	}

	/**
	 * Only request 6 is handled. A successful scan fills the form, a cancelled scan shows a
	 * message, and any other result code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 6: result of the barcode scanner
		if(requestCode == 6) {
			try {
				if(resultCode == RESULT_OK){
					//get extras
					String barcode = intent.getStringExtra("SCAN_RESULT");

					setInfoDatabase(barcode);
				}
				else if (resultCode == RESULT_CANCELED) {
					//handle cancelation
					showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
				}
			}
			catch (Exception err) {
				Global.addError("631", err);
			}
		}
	}

	/**
	 * Parses scanned text made of newline-separated lines, in this order: name, server, database,
	 * username, password, and an engine code. Blank lines are skipped and do not advance the
	 * position, and lines beyond the sixth are ignored. Engine code 1 selects MySQL and 3 selects
	 * Web; any other value selects MSSQL, so no code selects SQLite.
	 */
	public void setInfoDatabase(String bc) {
		try {
			if (bc.equals(""))
				return;

			// Starts below zero because it is incremented before use, so the first non-empty line
			// gets position 0.
			int idx = -1;

			// Only text that ends in a newline is consumed here. The loop stops when the remaining
			// text begins with a newline, because the index must be above zero for it to continue.
			while (bc.indexOf("\n") > 0) {
				String str = "";
				int i = bc.indexOf("\n");
				str = bc.substring(0, i);
				bc = bc.substring(i + "\n".length(), bc.length());

				if (! str.equals("")) {
					idx++;
					if (idx == 0)
						editName.setText(str);
					else if (idx == 1)
						editServer.setText(str);
					else if (idx == 2)
						editDatabase.setText(str);
					else if (idx == 3)
						editUsername.setText(str);
					else if (idx == 4)
						editPassword.setText(str);
					else if (idx == 5) {
						if (ArbConvert.StrToInt(str) == 1) {
							radioSqlite.setChecked(false);
							radioMSSQL.setChecked(false);
							radioMysql.setChecked(true);
							radioWeb.setChecked(false);
						}
						else if (ArbConvert.StrToInt(str) == 3) {
							radioSqlite.setChecked(false);
							radioMSSQL.setChecked(false);
							radioMysql.setChecked(false);
							radioWeb.setChecked(true);
						}
						else {
							radioSqlite.setChecked(false);
							radioMysql.setChecked(false);
							radioMSSQL.setChecked(true);
							radioWeb.setChecked(false);
						}
					}
				}
			}
			// Handles a final line with no trailing newline. It is treated as the engine code only
			// when exactly five lines came before it. For example,
			// "Shop\nhost\nshopdb\nadmin\npw\n1" leaves idx at 4 and the tail "1", so MySQL is
			// chosen. If the same text ends with "\n", the code is handled inside the loop and the
			// tail is empty.
			if (! bc.equals("") && idx + 1 == 5)
				if (ArbConvert.StrToInt(bc) == 1) {
					radioSqlite.setChecked(false);
					radioMSSQL.setChecked(false);
					radioMysql.setChecked(true);
					radioWeb.setChecked(false);
				}
				else if (ArbConvert.StrToInt(bc) == 3) {
					radioSqlite.setChecked(false);
					radioMSSQL.setChecked(false);
					radioMysql.setChecked(false);
					radioWeb.setChecked(true);
				}
				else {
					radioSqlite.setChecked(false);
					radioMysql.setChecked(false);
					radioMSSQL.setChecked(true);
					radioWeb.setChecked(false);
				}
		}
		catch (Exception err) {
			Global.addError("630", err);
		}
	}

	/**
	 * Saves the checkbox choices on every close path, including the menu button and the end of a
	 * recycling or rebuild.
	 */
	@Override
	public void finish() {
		writeSetting();
		super.finish();
	}

	private String getTextDatabase() {
		return (Global.getLang(R.string.database) + " " + Global.getYearNow());
	}
	/**
	 * Starts from the trimmed name field and appends (1), (2) and so on until no row in the local
	 * db table has that Text. Single quotes are doubled for the SQL literal. For example, if
	 * "Sales" and "Sales(1)" both exist, the result is "Sales(2)". The field is updated through
	 * runOnUiThread because this method is also called from worker threads. If anything fails, a
	 * new GUID is returned as the name.
	 */
	private String checkNameDatabase() {
		try {
			final String name1 = editName.getStr().trim();
			String name = name1;
			for (int idx = 1; ; ++idx) {
				if (ArbDbGlobal.conDB.getCount("db", "Text = '" + name.replace("'", "''") + "'") > 0)
					name = name1 + "(" + Integer.toString(idx) + ")";
				else
					break;
			}
			final String finalName = name;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					editName.setText(finalName);
				}
			});
			return name;
		}
		catch (Exception err) {
			Global.addError("629", err);
		}
		return Global.newGuid();
	}
	/**
	 * Registers the new connection as a row in the local db table. Its Number is the current
	 * maximum plus one, so existing numbers 1 to 3 give 4. The password is stored in its encrypted
	 * form, and the engine is stored as 0 for SQLite, 1 for MySQL, 2 for MSSQL and 3 otherwise.
	 * Returns the number used, or 1000 when the insert throws.
	 */
	private int createDatabase(String Name) {
		try {
			String server = editServer.getStr().trim();
			String database = editDatabase.getStr().trim();
			String username = editUsername.getStr().trim();
			String password = editPassword.getStr().trim();

			int num = ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1;
			ArbDbStatement stmt = ArbDbGlobal.conDB.compileStatement(
				" insert into db " +
				" (Number, Text, Server, [Database], Username, Password, Date, Type, IsView, GUID) values " +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			stmt.bindInt(1, num);
			stmt.bindStr(2, Name);
			stmt.bindStr(3, server);
			stmt.bindStr(4, database);
			stmt.bindStr(5, username);
			stmt.bindStr(6, ArbDbGlobal.encrypt(password));
			stmt.bindStr(7, ArbDbGlobal.getDateNow());
			// The final else binds 3 both for the Web button and for the case where no button is
			// checked.
			if (radioSqlite.isChecked())
				stmt.bindInt(8, 0);
			else if (radioMysql.isChecked())
				stmt.bindInt(8, 1);
			else if (radioMSSQL.isChecked())
				stmt.bindInt(8, 2);
			else
				stmt.bindInt(8, 3);
			stmt.bindInt(9, 1);
			stmt.bindStr(10, Global.newGuid());
			stmt.executeInsert();

			return num;
		}
		catch (Exception err) {
			Global.addError("088", err);
		}
		return 1000;
	}

	/**
	 * The connection to the new database, replaced on each call to openConnectionDB. The imports,
	 * the balance writers and the final log step all use it.
	 */
	private ArbDbSQL con;
	/**
	 * The settings that openDatabase builds and openConnectionDB passes on to ArbDbSQL.
	 */
	private ArbSQLClass.TConnection connection;

	/**
	 * Builds a new ArbDbSQL from the connection settings and opens it in transaction mode. It then
	 * runs the table script that matches the engine: the SQLite script for SQLite2 and ClientSQL,
	 * the MySQL script for MySQL and Web, and the MSSQL script for MSSQL. If the open fails, the
	 * driver's message is logged and false is returned. A type that matches no branch still
	 * returns true.
	 */
	private boolean openConnectionDB() {
		try {
			con = new ArbDbSQL(this, connection);
			if (con.open()) {
				con.isTransaction = true;
				Global.showMes(R.string.arb_open_database);
				if (connection.type == ArbSQLClass.TypeSQL.SQLite2 || connection.type == ArbSQLClass.TypeSQL.ClientSQL)
					con.executeFile(R.raw.tables_sqlite);
				else if (connection.type == ArbSQLClass.TypeSQL.MySQL)
					con.executeFile(R.raw.tables_mysql);
				else if (connection.type == ArbSQLClass.TypeSQL.MSSQL)
					con.executeFile(R.raw.tables_mssql);
				else if (connection.type == ArbSQLClass.TypeSQL.Web)
					con.executeFile(R.raw.tables_mysql);
			}
			else {
				Global.addMes("openConnectionDB: Error");
				Global.addMes(con.mesSQL);
				Global.addMes("openConnectionDB: Error------------------------------------------------------");
				return false;
			}
			return true;
		}
		catch (Exception err) {
			Global.addError("628", err);
		}
		return false;
	}
	/**
	 * Turns the form into a TConnection, passing the db row number minus one to its constructor.
	 * The password is encrypted the same way createDatabase stores it, and the database name is
	 * set only for non-SQLite engines. For MSSQL a failed open is followed by one more attempt,
	 * which builds a fresh ArbDbSQL.
	 */
	private boolean openDatabase(String Name, int Number) {
		try {
			String server = editServer.getStr().trim();
			String database = editDatabase.getStr().trim();
			String username = editUsername.getStr().trim();
			String password = editPassword.getStr().trim();

			connection = new ArbSQLClass.TConnection(Number - 1);
			if (radioSqlite.isChecked())
				connection.type = ArbSQLClass.TypeSQL.SQLite2;
			else if (radioMysql.isChecked())
				connection.type = ArbSQLClass.TypeSQL.MySQL;
			else if (radioMSSQL.isChecked())
				connection.type = ArbSQLClass.TypeSQL.MSSQL;
			else if (radioWeb.isChecked())
				connection.type = ArbSQLClass.TypeSQL.Web;
			connection.server = server;
			connection.username = username;
			connection.password = ArbDbGlobal.encrypt(password);
			if (! radioSqlite.isChecked())
				connection.database = database;
			connection.text = Name;
			boolean isOpen = openConnectionDB();
			if (! isOpen && connection.type == ArbSQLClass.TypeSQL.MSSQL)
				isOpen = openConnectionDB();

			return isOpen;
		}
		catch (Exception err) {
			Global.addError("627", err);
		}
		return false;
	}

	/**
	 * Plain copy of one table from the current database into con, without update mode.
	 */
	private boolean importTable(String table) {
		return importTable(table, false);
	}

	/**
	 * Escapes a value for a single-quoted SQL literal in the target database. A null value becomes
	 * empty. For MySQL and Web, backslashes are doubled first, and single quotes are doubled for
	 * every engine. For example, O'Neil\x becomes O''Neil\\x on MySQL and O''Neil\x on MSSQL.
	 */
	private String quoteText(String value) {
		String str = value == null ? "" : value;
		if (con.typeSQL == ArbSQLClass.TypeSQL.MySQL || con.typeSQL == ArbSQLClass.TypeSQL.Web)
			str = str.replace("\\", "\\\\");
		return str.replace("'", "''");
	}
	/**
	 * Delegates the copy into con to ArbDbImportTable. The boolean result is checked only by
	 * exportDatabase.
	 */
	private boolean importTable(String table, boolean isUpdate) {
		return new ArbDbImportTable().importTable(con, table, isUpdate, false, true, "");
	}

	/**
	 * Picks a free name, registers the db row and opens the new connection; nothing is copied if
	 * the open fails. Users, UserOptions and Options are always copied first. Each checked option
	 * then imports its tables, and the opening balances are written last, from sums read in the
	 * current database.
	 */
	private void recyclingDatabase() {
		try {
			String name = checkNameDatabase();
			int num = createDatabase(name);

			if (openDatabase(name, num)) {
				importTable("Users");
				importTable("UserOptions");

				// This update runs on the current database, not the new one. Options is then
				// copied in update mode, so the new database receives the refreshed Date.
				String sql = "update Options set Date = '" + Global.getDateNow() + "'";
				Global.con().execute(sql);
				importTable("Options", true);

				// Writes into the new database only. quoteText turns a null database name into an
				// empty string.
				sql = "update Options set Name = '" + quoteText(connection.database) + "' where KeyName = 'Version'";
				con.execute(sql);

				if (isAccounts())
					importTable("Accounts");
				if (isParts())
					importTable("Parts");
				if (isGroups())
					importTable("Groups");
				if (isMaterials())
					importTable("Materials");
				if (isCustomers())
					importTable("Customers");
				if (isHosts())
					importTable("Hosts");
				if (isTables())
					importTable("Tables");
				if (isStores())
					importTable("Stores");
				if (isNotes())
					importTable("Notes");
				if (isPrinters())
					importTable("Printers");
				if (isTaxes())
					importTable("Taxes");
				if (isPrices())
					importTable("Prices");
				if (isGallery())
					importTable("Gallery");
				// One checkbox covers both Employees and SalarySystem; likewise the
				// manufacturing-form checkbox below imports both the forms and their items.
				if (isEmployees()) {
					importTable("Employees");
					importTable("SalarySystem");
				}
				if (isManufactureForm()) {
					importTable("ManufactureForm");
					importTable("ManufactureFormItems");
				}
				if (isBillsPatterns())
					importTable("PosPatterns");
				if (isBillsPatterns())
					importTable("BillsPatterns");
				if (isBondsPatterns())
					importTable("BondsPatterns");

				// Runs after all table imports, so the accounts and materials those entries
				// reference have already been copied.
				if (isAccountBalances())
					setAccountBalances();

				if (isMaterialBalances())
					setMaterialBalances();
			}
		}
		catch (Exception err) {
			Global.addError("088", err);
		}
	}

	/**
	 * Full copy: registers and opens a new database, then imports every table in
	 * DbTables.tablesAll except Serial, Network, StoresInventory and UserAcc. Options is imported
	 * in update mode. It then compares row counts table by table, sets the Version row, deletes
	 * orphan child rows in the target and reports the result. Returns true whenever the open
	 * succeeded, even if the counts differ.
	 */
	private boolean exportDatabase() {
		try {
			String Name = checkNameDatabase();
			int num = createDatabase(Name);

			if (openDatabase(Name, num)) {
				Global.addMes("Start Export Database");

				String sql = "update Options set Date = '" + Global.getDateNow() + "'";
				Global.con().execute(sql);

				Global.updateCustomerPos();

				// A failure on one table is logged inside the loop, so the remaining tables are
				// still copied.
				for (int i = 0; i < DbTables.tablesAll.length; i++) {
					try {
						if (DbTables.tablesAll[i].equals("Serial")) {
						}
						else if (DbTables.tablesAll[i].equals("Network")) {
						}
						else if (DbTables.tablesAll[i].equals("StoresInventory")) {
						}
						else if (DbTables.tablesAll[i].equals("UserAcc")) {
						}
						else if (DbTables.tablesAll[i].equals("Options"))
							importTable("Options", true);
						else
							if (! importTable(DbTables.tablesAll[i]))
								Global.addMes("---------------------------ERROR: " + DbTables.tablesAll[i]);
					}
					catch (Exception err) {
						Global.addError("623", err);
					}
				}

				// Totals the source and target row counts over the same tables the copy loop used.
				// Each table also logs a line such as Bills_40_40.
				int count1 = 0;
				int count2 = 0;
				for (int i = 0; i < DbTables.tablesAll.length; i++) {
					if (DbTables.tablesAll[i].equals("Serial")) {
					}
					else if (DbTables.tablesAll[i].equals("Network")) {
					}
					else if (DbTables.tablesAll[i].equals("StoresInventory")) {
					}
					else if (DbTables.tablesAll[i].equals("UserAcc")) {
					}
					else {
						String table = DbTables.tablesAll[i];
						int cnt1 = Global.con().getCount(table);
						int cnt2 = con.getCount(table);

						count1 += cnt1;
						count2 += cnt2;
						if (cnt1 == cnt2)
							Global.addMes("OK");
						else
							Global.addMes("---------------------------ERROR");
						Global.addMes(table + "_" + Integer.toString(cnt1) + "_" + Integer.toString(cnt2));
					}
				}

				String db = connection.database;
				// For the server engines the Version row gets the name typed in the form. For
				// SQLite the value of connection.database is kept, which openDatabase does not set
				// for SQLite.
				if (con.typeSQL == ArbSQLClass.TypeSQL.MySQL || con.typeSQL == ArbSQLClass.TypeSQL.MSSQL || con.typeSQL == ArbSQLClass.TypeSQL.Web) {
					db = editDatabase.getStr().trim();
					Global.addMes("db:_____0_____" + db);
				}
				Global.addMes("db:_____1_____" + db);

				sql = "update Options set Name = '" + quoteText(db) + "' where KeyName = 'Version'";
				con.execute(sql);

				// Removes item rows in the target whose parent header is missing. This runs after
				// counting, so these deletions do not change the success check.
				con.execute("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
				con.execute("delete from BillItems where ParentGUID not in (select GUID from Bills)");
				con.execute("delete from PosItems where ParentGUID not in (select GUID from Pos)");

				// No message is shown when the source tables hold no rows. For example, 120 source
				// rows against 118 target rows shows the error message, and 120 against 120 shows
				// the success message.
				if (count1 != 0) {
					final boolean isSuccess = count1 == count2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (isSuccess) {
									new ArbDbMessage(
											Global.act,
											false,
											Global.getLang(R.string.rebuild_database),
											Global.getLang(R.string.meg_export_success));
								}
								else {
									new ArbDbMessage(
											Global.act,
											false,
											Global.getLang(R.string.rebuild_database),
											Global.getLang(R.string.meg_export_error));
								}
							}
							catch (Exception err) {
								Global.addError("351", err);
							}
						}
					});
				}
				return true;
			}
			else
				Global.addMes("Error Export Database");
		}
		catch (Exception err) {
			Global.addError("088", err);
		}
		return false;
	}

	/**
	 * Writes a single opening entry into the new database: a header numbered 0, plus one line per
	 * account whose sum of Debit minus Credit in the current database is not zero. A positive net
	 * goes to Debit and a negative one to Credit as a positive amount. For example, debits of 500
	 * and credits of 800 give -300, which becomes Debit 0 and Credit 300.
	 */
	private void setAccountBalances() {
		ArbDbCursor cur = null;
		try {
			String guid = Global.newGuid();
			ArbDbStatement stmt = con.compileStatement(
					" insert into EntryBonds " +
							" (Number, Date, Notes, GUID, ModifiedDate, UserGUID) values " +
							" (?, ?, ?, ?, ?, ?) ");

			stmt.bindInt(1, 0);
			stmt.bindDate(2, Global.getDateNow());
			stmt.bindStr(3, Global.getLang(R.string.open_entry_bond));
			stmt.bindGuid(4, guid);
			stmt.bindDate(5, Global.getDateTimeNow());
			stmt.bindGuid(6, Global.userGUID);
			stmt.executeInsert();

			// Line numbers run from 1 and count only accounts with a non-zero balance.
			int num = 0;
			stmt = con.compileStatement(
					" insert into EntryBondsItems " +
							" (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, GUID, ModifiedDate, UserGUID) values " +
							" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			// Reads from the current database, while the inserts go to con.
			cur = Global.con().rawQuery(
					" select sum(Debit - Credit) as Balance, AccountGUID from EntryBondsItems  group by AccountGUID ");
			for (cur.moveToFirst(); ! cur.isAfterLast(); cur.moveToNext()) {
				String accGUID = cur.getStr("AccountGUID");
				double balance = cur.getDouble("Balance");
				if (balance != 0) {
					++num;
					stmt.bindInt(1, num);
					stmt.bindGuid(2, accGUID);
					stmt.bindGuid(3, "00000000-0000-0000-0000-000000000000");

					if (balance > 0) {
						stmt.bindDouble(4, balance);
						stmt.bindDouble(5, 0);
					}
					else {
						stmt.bindDouble(4, 0);
						stmt.bindDouble(5, balance * -1);
					}
					stmt.bindStr(6, "");
					stmt.bindGuid(7, guid);
					stmt.bindGuid(8, Global.newGuid());
					stmt.bindDate(9, Global.getDateTimeNow());
					stmt.bindGuid(10, Global.userGUID);
					stmt.executeInsert();
				}
			}
		}
		catch (Exception err) {
			Global.addError("088", err);
		}
		finally {
			if (cur != null)
				try { cur.close(); } catch (Exception err) {}
		}
	}

	/**
	 * Inserts an empty bill header into the new database under the given pattern, with zero
	 * totals, the given cash account and store. Its Number is one above the highest Number already
	 * there for that pattern. Returns the new bill's GUID, and any error propagates to
	 * setMaterialBalances.
	 */
	private String setFirstPeriodInventory(String GUID, String accGUID, String storeGUID) throws Exception {
		String guid = Global.newGuid();
		int num = con.getValueMax("Bills", "Number", "BillsPatternsGUID = '" + GUID + "'") + 1;
		ArbDbStatement stmt = con.compileStatement(
				" insert into Bills " +
						" (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, " +
						"Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsPrinted, IsImport, " +
						"EntryGUID, GUID, ModifiedDate, UserGUID) " +
						" values " +
						" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		stmt.bindInt(1, num);
		stmt.bindDate(2, Global.getDateNow());
		stmt.bindStr(3, "");
		stmt.bindGuid(4, GUID);
		stmt.bindInt(5, 0);
		stmt.bindGuid(6, "00000000-0000-0000-0000-000000000000");
		stmt.bindGuid(7, accGUID);
		stmt.bindGuid(8, storeGUID);
		stmt.bindDouble(9, 0);
		stmt.bindDouble(10, 0);
		stmt.bindDouble(11, 0);
		stmt.bindDouble(12, 0);
		stmt.bindDouble(13, 0);
		stmt.bindDouble(14, 0);
		stmt.bindDouble(15, 0);
		stmt.bindDouble(16, 0);
		stmt.bindInt(17, 0);
		stmt.bindInt(18, 0);
		stmt.bindGuid(19, "00000000-0000-0000-0000-000000000000");
		stmt.bindGuid(20, guid);
		stmt.bindDateTime(21, Global.getDateTimeNow());
		stmt.bindGuid(22, Global.userGUID);
		stmt.executeInsert();

		return guid;
	}
	/**
	 * arr1 holds bill GUIDs and arr2 the store each bill belongs to, as parallel arrays. An
	 * existing bill for the store is returned. Otherwise the first slot whose store entry still
	 * holds its initial fill value is claimed and a new bill is created. For example, rows for
	 * stores A, B, A create bills in slots 0 and 1, and the second A reuses slot 0. Once all slots
	 * are taken, the fill value is returned.
	 */
	private String getFirstPeriodInventory(String[] arr1, String[] arr2, String GUID, String accGUID, String storeGUID) throws Exception {
		for (int i = 0; i < arr1.length; i++)
			if (arr2[i].equals(storeGUID))
				return arr1[i];

		for (int i = 0; i < arr1.length; i++)
			if (arr2[i].equals("00000000-0000-0000-0000-000000000000")) {
				arr1[i] = setFirstPeriodInventory(GUID, accGUID, storeGUID);
				arr2[i] = storeGUID;
				return arr1[i];
			}

		return "00000000-0000-0000-0000-000000000000";
	}

	/**
	 * Builds the opening inventory in the new database from the current one. It computes each
	 * material's net quantity per store and adds one bill line per non-zero quantity, priced with
	 * the chosen policy. Each line goes on a per-store bill from getFirstPeriodInventory.
	 */
	private void setMaterialBalances() {
		String accGUID = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor cur = null;
		try {
			// Slot tables for getFirstPeriodInventory: at most 100 distinct stores each get their
			// own bill.
			String[] guids = new String[100];
			String[] arrGUID = new String[100];
			for (int i = 0; i < guids.length; i++) {
				guids[i] = "00000000-0000-0000-0000-000000000000";
				arrGUID[i] = "00000000-0000-0000-0000-000000000000";
			}

			String GUID = editBillsPatterns.getGUID();
			// This cursor is closed here because the variable is reused for the main query below.
			// The outer finally closes that second cursor.
			try {
				cur = Global.con().rawQuery(
						" select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns " +
								" where GUID = '" + GUID + "'");

				// If the pattern is not found, accGUID keeps its initial value.
				cur.moveToFirst();
				if (! cur.isAfterLast()) {
					accGUID = cur.getGuid("DefCashAccGUID");
				}
			}
			finally {
				if (cur != null)
					cur.close();
			}

			ArbDbStatement stmt = con.compileStatement(
					" insert into BillItems " +
							" (Number, GUID, MaterialGUID, Price, Qty, Unity, VAT, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
							" values " +
							" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			// Grouped by store and material. Each item's quantity is signed, positive when the
			// pattern IsInput is non-zero and negative when it is 0, and is then divided by the
			// factor of the material's default unit (DefUnit 1 to 4 picks Unit2Fact to Unit5Fact,
			// otherwise 1). The matching unit name and factor are returned as Unity and UnitFact.
			String query = " select ";
			query += " Materials.Number";
			query += ", Materials.Guid as MaterialGUID";
			query += ", ";
			query += " sum( ";
			query += "  Case ";
			query += "   BillsPatterns.IsInput ";
			query += "   When 0 then BillItems.Qty * -1 ";
			query += "   else BillItems.Qty ";
			query += "  end ";
			query += " / Case ";
			query += "Materials.DefUnit";
			query += "   When 1 then Materials.Unit2Fact ";
			query += "   When 2 then Materials.Unit3Fact ";
			query += "   When 3 then Materials.Unit4Fact ";
			query += "   When 4 then Materials.Unit5Fact ";
			query += "   else 1 ";
			query += "  end ";
			query += ") as Qty";
			query += ",";
			query += "Case ";
			query += "Materials.DefUnit";
			query += "   When 1 then Materials.Unit2 ";
			query += "   When 2 then Materials.Unit3 ";
			query += "   When 3 then Materials.Unit4 ";
			query += "   When 4 then Materials.Unit5 ";
			query += "   else Materials.Unity ";
			query += "  end as Unity ";
			query += ",";
			query += "Case ";
			query += "Materials.DefUnit";
			query += "   When 1 then Materials.Unit2Fact ";
			query += "   When 2 then Materials.Unit3Fact ";
			query += "   When 3 then Materials.Unit4Fact ";
			query += "   When 4 then Materials.Unit5Fact ";
			query += "   else 1 ";
			query += "  end as UnitFact";
			query += " , Bills.StoreGUID ";
			query += " , Materials.DefUnit as UnityID ";
			query += " from BillItems ";
			query += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
			query += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
			query += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
			query += " group by Bills.StoreGUID, ";
			query += " Materials.Guid, Materials.Number, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";
			query += " order by Materials.Number ";

			cur = Global.con().rawQuery(query);
			int num = 0;
			for (cur.moveToFirst(); ! cur.isAfterLast(); cur.moveToNext()) {
				String billGUID = getFirstPeriodInventory(guids, arrGUID, GUID, accGUID, cur.getGuid("StoreGUID"));

				String materialGUID = cur.getGuid("MaterialGUID");
				double qty = cur.getDouble("Qty");
				double unitFact = cur.getDouble("UnitFact");
				// Multiplying back by the factor undoes the per-row division. For example, with
				// Unit2Fact 12, items of +24 and -6 sum to 2 - 0.5 = 1.5, and 1.5 × 12 gives 18.
				qty = qty * unitFact;

				// The unit ID is read from the UnityID column, which the query fills from the
				// material's default unit.
				int unityID = cur.getInt("UnityID");

				// The price comes from Materials.getCost using the selected price-policy index.
				double price = Materials.getCost(
						materialGUID,
						spinnerPricePolicy.getIndex(),
						false, "");

				if (qty != 0) {
					++num;
					stmt.bindInt(1, num);
					stmt.bindGuid(2, Global.newGuid());
					stmt.bindGuid(3, materialGUID);
					stmt.bindDouble(4, price);
					stmt.bindDouble(5, qty);
					stmt.bindInt(6, unityID);
					stmt.bindDouble(7, 0);
					stmt.bindStr(8, "");
					stmt.bindInt(9, 0);
					stmt.bindDateTime(10, Global.getDateTimeNow());
					stmt.bindGuid(11, Global.userGUID);
					stmt.bindGuid(12, billGUID);
					stmt.executeInsert();
				}
			}
		}
		catch (Exception err) {
			Global.addError("088", err);
		}
		finally {
			if (cur != null)
				try { cur.close(); } catch (Exception err) {}
		}
	}

	@SuppressWarnings("unused")
	private void rebuildBills() {
		ArbDbCursor cur = null;
		try {
			String str = "";
			cur = con.rawQuery(
				" select sum(Debit-Credit) as Balance, ParentGUID from EntryBondsItems  group by ParentGUID");
			for (cur.moveToFirst(); ! cur.isAfterLast(); cur.moveToNext()) {
				double balance = cur.getDouble("Balance");
				if (balance != 0) {
					ArbDbGlobal.addMes("Balance: "
							+ Double.toString(balance));

					String guid = cur.getGuid("ParentGUID");
					String billGUID = con.getValueGuid("Bills", "GUID", "EntryGUID = '" + guid + "'");

					ArbDbEntryBondItems billItem = new ArbDbEntryBondItems(con);
					billItem.execute(billGUID);

					str = str.equals("") ? "'" + guid + "'" : str + ", '" + guid + "'";
				}
			}
		}
		catch (Exception err) {
			Global.addError("626", err);
		}
		finally {
			if (cur != null)
				try { cur.close(); } catch (Exception err) {}
		}
	}

	/**
	 * Saves the choices, shows a wait dialog and runs recyclingDatabase on a new thread. The
	 * closing step on the UI thread runs whether or not recycling copied anything. It logs the
	 * driver messages in developer builds, closes the current database, constructs
	 * ArbDbDatabaseManagement and closes this screen.
	 */
	public void clickRecyclingDatabase(View view) {
		writeSetting();
		final ProgressDialog dialogWait = ProgressDialog
				.show(this, "", Global.getLang(R.string.sync_please_wait), true);
		Thread th = new Thread() {
			public void run() {
				try {
					// The short wait lets the progress dialog appear before the work starts. The
					// work runs on this worker thread, and only the closing steps are posted to the
					// UI thread. The dialog is cancelled in finally, once those steps have been
					// posted.
					sleep(1000);
					recyclingDatabase();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (Global.isDeveloperApp) {
									Global.addMes("RecyclingDatabase: Start------------------------------------------------------");
									Global.addMes(con.mesSQL);
									Global.addMes("RecyclingDatabase: End------------------------------------------------------");
								}
								Global.act.closeDB();
								new ArbDbDatabaseManagement();
								RecyclingDatabase.this.finish();
							}
							catch (Exception err) {
								Global.addError("351", err);
							}
						}
					});
				} catch (Exception err) {
					Global.addError("351", err);
				} finally {
					dialogWait.cancel();
				}
			}
		};
		th.start();
	}
	/**
	 * Like clickRecyclingDatabase, but it calls exportDatabase without the initial wait, and the
	 * closing step runs only when exportDatabase returns true. The driver messages are logged in
	 * every build.
	 */
	public void clickRebuildDatabase(View view) {
		writeSetting();
		final ProgressDialog dialogWait = ProgressDialog
				.show(this, "", Global.getLang(R.string.sync_please_wait), true);
		Thread th = new Thread() {
			public void run() {
				try {
					if (exportDatabase())
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Global.addMes("ExportDatabase: Start------------------------------------------------------");
									Global.addMes(con.mesSQL);
									Global.addMes("ExportDatabase: End------------------------------------------------------");
									Global.act.closeDB();
									new ArbDbDatabaseManagement();
									RecyclingDatabase.this.finish();
								}
								catch (Exception err) {
									Global.addError("351", err);
								}
							}
						});
				} catch (Exception err) {
					Global.addError("351", err);
				} finally {
					dialogWait.cancel();
				}
			}
		};
		th.start();
	}
	/**
	 * Runs ArbDbRepairDatabase on a worker thread behind a wait dialog. It does not save the
	 * checkbox choices and leaves this screen open.
	 */
	public void clickRepairDatabase(View view) {
		final ProgressDialog dialogWait = ProgressDialog
				.show(this, "", Global.getLang(R.string.sync_please_wait), true);
		Thread th = new Thread() {
			public void run() {
				try {
					new ArbDbRepairDatabase(true, true);
				}
				catch (Exception err) {
					Global.addError("624", err);
				}
				finally {
					dialogWait.cancel();
				}
			}
		};
		th.start();
	}
}
