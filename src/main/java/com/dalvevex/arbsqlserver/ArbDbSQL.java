/*
 * Keeps one open connection for the chosen engine and sends every query, statement and transaction
 * call to whichever of lite, jdbc or client open set, tested in that order. Public calls bump the
 * indexProcessor counters and then go through query or exec, which pass any failure through error
 * so its text lands in mesSQL. Transactions nest on every engine: JDBC nesting is counted in
 * depthTransaction, SQLite nests by itself, and the client forwards each level to the server.
 * Raw-resource scripts are split into statements tagged with their version section, for full
 * installs and upgrades alike. The value helpers build small select statements quoted for the
 * engine.
 */
package com.dalvevex.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * One database connection of the app, whatever its engine: SQLite2 opens a local file through
 * ArbSQLite, MySQL and MSSQL use JDBC, Web and ClientSQL send each request through ArbSQLClient.
 * Queries and statements throw android.database.SQLException on failure (the message also goes to
 * mesSQL); execute and the getValue family log the failure and return false or the default.
 */
public class ArbDbSQL {

	/**
	 * Answers an operation that a client device asks of this database's app (for example
	 * "image" with a GUID: that image as Base64).
	 */
	public interface OnGetOperation {
		String onGetOperation(String guid, String operation);
	}

	public ArbSQLClass.TConnection connection;
	/**
	 * Copied from the connection at construction; every engine switch reads this field, not
	 * connection.type.
	 */
	public ArbSQLClass.TypeSQL typeSQL;
	/**
	 * Holds the newest message first, limited to 20000 characters by addMesSQL.
	 */
	public String mesSQL = "";
	/**
	 * Set while a bulk load runs on this connection: executeFile then runs its script in one
	 * transaction.
	 */
	public boolean isTransaction = false;
	/**
	 * The public run methods bump these counters, and getTotalProcessor returns the total.
	 */
	public int indexProcessorTotal = 0, indexProcessorExecute = 0, indexProcessorQuery = 0,
			indexProcessorSelect = 0, indexProcessorStatement = 0;
	public int indexTransactionBegin = 0, indexTransactionSuccessful = 0, indexTransactionRollback = 0;

	private final AppCompatActivity activity;
	/**
	 * At most one of these is set after open, chosen by typeSQL; the run methods test them in this
	 * order.
	 */
	private ArbSQLite lite = null;
	private Connection jdbc = null;
	private ArbSQLClient client = null;
	/**
	 * Nesting depth of JDBC transactions; auto-commit is off while it is above 0.
	 */
	private int depthTransaction = 0;
	private OnGetOperation onGetOperation = null;
	/**
	 * Statements gathered by addHistorySql; executeHistorySql does not clear them, so
	 * clearHistorySql must start each batch.
	 */
	private final ArrayList<String> historySql = new ArrayList<String>();

	public ArbDbSQL(AppCompatActivity activity, ArbSQLClass.TConnection connection) {
		this.activity = activity;
		this.connection = connection;
		this.typeSQL = connection.type;
	}

	/**
	 * A local SQLite database of the app under this name.
	 */
	public ArbDbSQL(AppCompatActivity activity, String database) {
		// Index 0 gives type SQLite2, and the name set next replaces the default "Data".
		this(activity, new ArbSQLClass.TConnection(0));
		connection.database = database;
	}

	public void setOnGetOperation(OnGetOperation onGetOperation) {
		this.onGetOperation = onGetOperation;
	}

	/******************************* Connection *******************************/

	public boolean open() {
		try {
			// A new connection has no open JDBC transaction, so depth left from an earlier
			// connection must not carry over.
			depthTransaction = 0;
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				lite = new ArbSQLite(activity, connection.database);
				return lite.open();
			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL || typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				jdbc = openJdbc();
			} else {
				client = new ArbSQLClient(connection, getPassword());
				// The ping makes an unreachable server fail here, so open returns false rather
				// than the first query failing.
				client.send("P", "", null);
			}
			return true;
		} catch (Exception e) {
			addMesSQL("open: " + e.getMessage());
			ArbSQLGlobal.addError("ArbDbSQL open", e);
			return false;
		}
	}

	/**
	 * A database that does not exist yet on the server (MariaDB error 1049, SQL Server 4060) is
	 * created, so that a new company can be made there.
	 */
	private Connection openJdbc() throws Exception {
		try {
			return connectJdbc(connection.database);
		} catch (SQLException e) {
			// Other errors, and names that are not one word of letters, digits and underscores,
			// are rethrown, so only a plain name ever goes into the create statement.
			if ((e.getErrorCode() != 1049 && e.getErrorCode() != 4060) || !connection.database.matches("\\w+"))
				throw e;
			// An empty database name connects to the server itself, where the database can be
			// created.
			Connection c = connectJdbc("");
			try {
				c.createStatement().execute("create database " + field(connection.database));
			} finally {
				c.close();
			}
			return connectJdbc(connection.database);
		}
	}

	private Connection connectJdbc(String database) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", connection.username);
		info.setProperty("password", getPassword());
		Driver driver;
		String url;
		if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			driver = new org.mariadb.jdbc.Driver();
			url = "jdbc:mariadb://" + connection.server + "/" + database + "?connectTimeout=15000";
		} else {
			driver = new com.microsoft.sqlserver.jdbc.SQLServerDriver();
			// SQL Server tools write the port after a comma, JDBC after a colon.
			url = "jdbc:sqlserver://" + connection.server.replace(',', ':') + ";encrypt=false;loginTimeout=15";
			// Left out when empty, because openJdbc must reach the server without a database.
			if (!database.equals("")) url += ";databaseName=" + database;
		}
		return driver.connect(url, info);
	}

	/**
	 * The connection keeps the password encrypted, as the db table stores it.
	 */
	private String getPassword() {
		// An empty password stays empty instead of passing through decrypt.
		return connection.password.equals("") ? "" : ArbDbGlobal.decrypt(connection.password);
	}

	public boolean close() {
		try {
			// An exception from any of these closes is logged and gives false.
			if (lite != null) lite.close();
			if (jdbc != null) jdbc.close();
			if (client != null) client.close();
			return true;
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL close", e);
			return false;
		}
	}

	/**
	 * True while the connection answers; a lost server connection is opened again once.
	 */
	public boolean checkConnect() {
		try {
			// A local database is never reopened here; only its open state is reported.
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) return lite != null && lite.con.isOpen();
			// Waits up to 5 seconds for the server to answer.
			if (jdbc != null && jdbc.isValid(5)) return true;
			if (client != null) {
				client.send("P", "", null);
				return true;
			}
		} catch (Exception e) {
			addMesSQL("checkConnect: " + e.getMessage());
		}
		// Reached after a failed check or when no connection object exists; the result of the new
		// open is the answer.
		close();
		return open();
	}

	public void addMesSQL(String mes) {
		// New text goes first, so the cut at 20000 characters drops the oldest messages.
		mesSQL = mes + "\n" + mesSQL;
		if (mesSQL.length() > 20000) mesSQL = mesSQL.substring(0, 20000);
	}

	public int getTotalProcessor() {
		return indexProcessorTotal;
	}

	/******************************* Run *******************************/

	static String text(Object p) {
		// Timestamp text carries fractions of a second; the first 19 characters keep "yyyy-MM-dd
		// HH:mm:ss".
		if (p instanceof java.sql.Timestamp) return p.toString().substring(0, 19);
		return String.valueOf(p);
	}

	private RuntimeException error(String sql, Exception e) {
		addMesSQL(e.getMessage() + "\n" + sql);
		// Runtime exceptions keep their type, so an android.database.SQLException from SQLite or
		// the client passes through unchanged.
		if (e instanceof RuntimeException) return (RuntimeException) e;
		return new android.database.SQLException(e.getMessage(), e);
	}

	private Statement jdbcStatement(String sql, Object[] params) throws SQLException {
		// Without parameters a plain statement is returned and the SQL goes in at execute time,
		// which is why query and exec cast only when params is non-null.
		if (params == null) return jdbc.createStatement();
		PreparedStatement ps = jdbc.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	ArbDbCursor query(String sql, Object[] params) {
		try {
			if (lite != null) {
				String[] args = null;
				if (params != null) {
					args = new String[params.length];
					for (int i = 0; i < params.length; i++)
						args[i] = text(params[i]);
				}
				return new ArbDbCursor(lite.con.rawQuery(sql, args));
			} else if (jdbc != null) {
				Statement st = jdbcStatement(sql, params);
				try {
					// The ArbDbCursor constructor reads every row before the finally closes the
					// statement and with it the result set.
					return new ArbDbCursor((params == null) ? st.executeQuery(sql) : ((PreparedStatement) st).executeQuery());
				} finally {
					st.close();
				}
			}
			// Neither local nor JDBC means a Web or ClientSQL connection, whose answer text
			// ArbCursor parses.
			return new ArbDbCursor(new ArbCursor(client.send("Q", sql, params)));
		} catch (Exception e) {
			throw error(sql, e);
		}
	}

	private void exec(String sql, Object[] params) {
		try {
			if (lite != null) {
				if (params == null) {
					lite.con.execSQL(sql);
					return;
				}
				SQLiteStatement st = lite.con.compileStatement(sql);
				try {
					for (int i = 0; i < params.length; i++) {
						Object p = params[i];
						// Longs and Doubles keep their numeric type, so values from bindInt and
						// bindDouble are stored as numbers, not text.
						if (p == null) st.bindNull(i + 1);
						else if (p instanceof Long) st.bindLong(i + 1, (Long) p);
						else if (p instanceof Double) st.bindDouble(i + 1, (Double) p);
						else st.bindString(i + 1, text(p));
					}
					st.execute();
				} finally {
					st.close();
				}
			} else if (jdbc != null) {
				Statement st = jdbcStatement(sql, params);
				try {
					if (params == null) st.execute(sql);
					else ((PreparedStatement) st).execute();
				} finally {
					st.close();
				}
			} else {
				// The server runs the statement, and a failure comes back as an SQLException from
				// send.
				client.send("E", sql, params);
			}
		} catch (Exception e) {
			throw error(sql, e);
		}
	}

	void executeStatement(String sql, Object[] params) {
		// The counters rise before the call, so failed statements are counted too.
		indexProcessorStatement++;
		indexProcessorTotal++;
		exec(sql, params);
	}

	public ArbDbCursor rawQuery(String sql) {
		indexProcessorQuery++;
		indexProcessorTotal++;
		return query(sql, null);
	}

	public void execSQL(String sql) {
		indexProcessorExecute++;
		indexProcessorTotal++;
		exec(sql, null);
	}

	public boolean execute(String sql) {
		try {
			execSQL(sql);
			return true;
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL execute", e);
			ArbSQLGlobal.addMes(sql);
			return false;
		}
	}

	public ArbDbStatement compileStatement(String sql) {
		return new ArbDbStatement(this, sql);
	}

	public void clearHistorySql() {
		historySql.clear();
	}

	public void addHistorySql(String sql) {
		historySql.add(sql);
	}

	/**
	 * Runs the collected statements in one transaction: all of them or none.
	 */
	public boolean executeHistorySql() {
		try {
			// execSQL throws on failure, which jumps to the rollback, so one bad statement undoes
			// all the earlier ones.
			transactionBegin();
			for (String sql : historySql)
				execSQL(sql);
			transactionSuccess();
			return true;
		} catch (Exception e) {
			// The rollback ends every nested level, including any transaction the caller had open.
			transactionRollback();
			ArbSQLGlobal.addError("ArbDbSQL executeHistorySql", e);
			return false;
		}
	}

	/******************************* Transactions *******************************/

	/**
	 * Transactions nest; SQLite keeps one per thread, so each thread (or each client an
	 * ArbSQLServer serves) has its own.
	 */
	public void transactionBegin() {
		indexTransactionBegin++;
		try {
			if (lite != null) {
				// SQLite nests transactions itself; an inner level that ends without success makes
				// the whole transaction roll back.
				lite.con.beginTransaction();
			} else if (jdbc != null) {
				// Only the outermost begin turns auto-commit off; inner levels only raise the
				// depth.
				if (depthTransaction++ == 0) jdbc.setAutoCommit(false);
			} else {
				client.send("B", "", null);
			}
		} catch (Exception e) {
			// Errors are logged, not thrown, so the caller carries on as if the transaction had
			// begun.
			ArbSQLGlobal.addError("ArbDbSQL transactionBegin", e);
		}
	}

	public void transactionSuccess() {
		indexTransactionSuccessful++;
		try {
			if (lite != null) {
				// Without an open transaction this does nothing.
				if (lite.con.inTransaction()) {
					lite.con.setTransactionSuccessful();
					lite.con.endTransaction();
				}
			} else if (jdbc != null) {
				// With two begins, the first success lowers depth to 1 without committing, and the
				// second reaches 0 and commits.
				if (depthTransaction > 0 && --depthTransaction == 0) {
					jdbc.commit();
					jdbc.setAutoCommit(true);
				}
			} else {
				client.send("C", "", null);
			}
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL transactionSuccess", e);
		}
	}

	/**
	 * Undoes the whole transaction, nested levels included; without one it does nothing.
	 */
	public void transactionRollback() {
		indexTransactionRollback++;
		try {
			if (lite != null) {
				// endTransaction without setTransactionSuccessful marks the level failed; the loop
				// ends every level.
				while (lite.con.inTransaction())
					lite.con.endTransaction();
			} else if (jdbc != null) {
				if (depthTransaction > 0) {
					// Depth goes straight to 0, so later success calls from outer levels find
					// nothing to commit.
					depthTransaction = 0;
					jdbc.rollback();
					jdbc.setAutoCommit(true);
				}
			} else {
				client.send("R", "", null);
			}
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL transactionRollback", e);
		}
	}

	/******************************* Scripts *******************************/

	private String readRaw(int res) throws Exception {
		InputStream is = activity.getResources().openRawResource(res);
		try {
			// Scripts are read as UTF-8 text.
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			is.close();
		}
	}

	/**
	 * The statements of a script, each with the number of the "-- version N" section it stands
	 * in (0 before the first). Other lines starting with "--" are comments; a statement ends with
	 * ';' at the end of a line and may span lines.
	 */
	private static ArrayList<String[]> splitScript(String script) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		String version = "0";
		StringBuilder sql = new StringBuilder();
		// The byte order mark is removed so that a first line starting with "--" is still seen as
		// a comment.
		for (String line : script.replace("\uFEFF", "").split("\r?\n")) {
			String t = line.trim();
			if (t.startsWith("--")) {
				String[] w = t.substring(2).trim().split("\\s+");
				// "-- version 3" sets the tag to "3"; any other comment, or one with more words,
				// leaves the tag as it is.
				if (w.length == 2 && w[0].equalsIgnoreCase("version")) version = w[1];
				continue;
			}
			sql.append(line).append('\n');
			// A semicolon inside a line does not end the statement: "create table t (a int," then
			// "b int);" give one statement "create table t (a int,\nb int)".
			if (t.endsWith(";")) {
				t = sql.toString().trim();
				list.add(new String[] {version, t.substring(0, t.length() - 1)});
				sql.setLength(0);
			}
		}
		// Text after the last semicolon still runs as a final statement.
		if (!sql.toString().trim().equals("")) list.add(new String[] {version, sql.toString().trim()});
		return list;
	}

	public boolean executeFile(int res) {
		try {
			return executeFile(readRaw(res));
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL executeFile", e);
			return false;
		}
	}

	/**
	 * Runs every statement of the script; a failing one is logged and the rest still run. True
	 * when all of them ran.
	 */
	public boolean executeFile(String script) {
		boolean result = true;
		// execute catches every failure, so inside the transaction a failing statement is skipped
		// and transactionSuccess still commits the others.
		if (isTransaction) transactionBegin();
		for (String[] st : splitScript(script))
			if (!execute(st[1])) result = false;
		if (isTransaction) transactionSuccess();
		return result;
	}

	/**
	 * Runs the statements of every "-- version N" section with N above oldVersion, in order. A
	 * statement that fails (a column that is there already) is skipped; its error goes to mesSQL.
	 */
	public boolean updateFile(int res, int oldVersion) {
		try {
			for (String[] st : splitScript(readRaw(res))) {
				// Tags are compared as numbers: with oldVersion 2, sections 3 and above run, and a
				// tag that is not a number counts as 0.
				if (toNumber(st[0], 0) <= oldVersion) continue;
				try {
					// This runs outside a transaction, so each statement takes effect on its own.
					execSQL(st[1]);
				} catch (Exception e) {
					// skipped: error() has put it in mesSQL
				}
			}
			// Returns true even when statements failed; only a failure to read the resource gives
			// false.
			return true;
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL updateFile", e);
			return false;
		}
	}

	/******************************* Values *******************************/

	private boolean isMySQL() {
		// Web counts as MySQL because its endpoint runs MySQL, so quoting and functions follow
		// MySQL.
		return typeSQL == ArbSQLClass.TypeSQL.MySQL || typeSQL == ArbSQLClass.TypeSQL.Web;
	}

	/**
	 * A quoted column name. SQLite2 and ClientSQL (whose server runs SQLite) share SQLite's SQL;
	 * Web runs on MySQL.
	 */
	private String field(String name) {
		// "Name" becomes `Name` on MySQL and Web, and [Name] on the other engines.
		return isMySQL() ? "`" + name + "`" : "[" + name + "]";
	}

	private static String where(String where) {
		// A null or blank condition adds nothing, so the query covers the whole table.
		return (where == null || where.trim().equals("")) ? "" : " where " + where;
	}

	private static double toNumber(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			// Catching Exception also turns null text into def.
			return def;
		}
	}

	/**
	 * The column's value in the first row; no row, NULL or an error give def.
	 */
	public String getValueSQL(String sql, String columnName, String def) {
		indexProcessorSelect++;
		indexProcessorTotal++;
		ArbDbCursor cur = null;
		try {
			cur = query(sql, null);
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				// getValue returns null for NULL, so NULL falls through to def; a missing column
				// throws and is logged.
				String s = cur.getValue(columnName);
				if (s != null) return s;
			}
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL getValueSQL", e);
			ArbSQLGlobal.addMes(sql);
		} finally {
			// The cursor is closed on every path, the early return included.
			if (cur != null) cur.close();
		}
		return def;
	}

	public int getIntSQL(String sql, String columnName, int def) {
		// With "" as the inner default, no row or NULL fails parsing and gives def; "12.9" gives
		// 12, since the cast truncates.
		return (int) toNumber(getValueSQL(sql, columnName, ""), def);
	}

	public double getDoubleSQL(String sql, String columnName, double def) {
		return toNumber(getValueSQL(sql, columnName, ""), def);
	}

	public String getValueStr(String table, String columnName, String where, String def) {
		return getValueSQL(" select " + field(columnName) + " as Val from " + table + where(where), "Val", def);
	}

	public String getValueGuid(String table, String columnName, String where) {
		String s = getValueStr(table, columnName, where, "").trim();
		return s.equals("") ? ArbDbCursor.guidZero : s;
	}

	public int getValueInt(String table, String columnName, String where, int def) {
		return (int) toNumber(getValueStr(table, columnName, where, ""), def);
	}

	public double getValueDouble(String table, String columnName, String where, double def) {
		return toNumber(getValueStr(table, columnName, where, ""), def);
	}

	public boolean getValueBool(String table, String columnName, String where, boolean def) {
		String s = getValueStr(table, columnName, where, "").trim();
		if (s.equals("")) return def;
		// Any non-zero number counts as true, while "yes" gives false rather than def.
		return s.equalsIgnoreCase("true") || toNumber(s, 0) != 0;
	}

	/**
	 * The largest value of the column, 0 when no row matches.
	 */
	public int getValueMax(String table, String columnName, String where) {
		// Max over no rows is NULL, which getIntSQL turns into 0.
		return getIntSQL(" select Max(" + field(columnName) + ") as Num from " + table + where(where), "Num", 0);
	}

	public int getCount(String table) {
		return getCount(table, "");
	}

	public int getCount(String table, String where) {
		return getIntSQL(" select Count(*) as Num from " + table + where(where), "Num", 0);
	}

	/**
	 * The engine's expression joining the given SQL expressions as text.
	 */
	public String sumFieldString(String... fields) {
		// For fields a and b this gives concat(a, b) on MySQL and Web, a + b on MSSQL and a || b
		// on SQLite.
		String sep = isMySQL() ? ", " : (typeSQL == ArbSQLClass.TypeSQL.MSSQL) ? " + " : " || ";
		String s = String.join(sep, fields);
		return isMySQL() ? "concat(" + s + ")" : s;
	}

	public String convertToStr(String expression) {
		// Casts to char on MySQL and Web, nvarchar(50) on MSSQL and text on SQLite.
		String type = isMySQL() ? "char" : (typeSQL == ArbSQLClass.TypeSQL.MSSQL) ? "nvarchar(50)" : "text";
		return "cast(" + expression + " as " + type + ")";
	}

	/******************************* Tables *******************************/

	public boolean checkOptionsExists() {
		String sql;
		if (isMySQL())
			sql = "select table_name from information_schema.tables where table_schema = database() and lower(table_name) = ?";
		else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			sql = "select table_name from information_schema.tables where lower(table_name) = ?";
		else
			sql = "select name from sqlite_master where type = 'table' and lower(name) = ?";
		ArbDbCursor cur = null;
		try {
			// The table name is compared lower-cased, so a table called Options also counts.
			cur = query(sql, new Object[] {"options"});
			return cur.getCountRow() > 0;
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL checkOptionsExists", e);
			return false;
		} finally {
			if (cur != null) cur.close();
		}
	}

	/**
	 * One row per column of the table, in table order, read with getColumnsFieldNameTable and
	 * getColumnsFieldTypeTable.
	 */
	public ArbDbCursor getColumnsNameTable(String table) {
		String sql;
		if (isMySQL())
			sql = "select column_name as name, data_type as type from information_schema.columns where table_schema = database() and table_name = ? order by ordinal_position";
		else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			sql = "select column_name as name, data_type as type from information_schema.columns where table_name = ? order by ordinal_position";
		else
			sql = "select name, type from pragma_table_info(?)";
		return query(sql, new Object[] {table});
	}

	public String getColumnsFieldNameTable() {
		return "name";
	}

	public String getColumnsFieldTypeTable() {
		return "type";
	}

	/******************************* Operations and files *******************************/

	/**
	 * Asks the app behind the database: the server's app for a client connection, else this
	 * app's own listener.
	 */
	public String getOperation(String guid, String operation) {
		try {
			// A client sends O with the GUID in the SQL field and the operation as its one
			// parameter.
			if (client != null) return client.send("O", guid, new Object[] {operation});
			if (onGetOperation != null) return onGetOperation.onGetOperation(guid, operation);
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbDbSQL getOperation", e);
		}
		// Also returned when no listener is set or the request fails.
		return "";
	}

	/**
	 * The image stored under this GUID as Base64, "" when there is none ("err@r" is the app's
	 * answer to an operation it does not know).
	 */
	public String getImage(String guid) {
		String s = getOperation(guid, "image");
		return s.equals("err@r") ? "" : s;
	}

	public boolean backupDB(File file, String mes) {
		// Only a local database can be backed up; every other engine gives false.
		return lite != null && lite.backupDB(file, mes);
	}

	/**
	 * Replaces the local database file with the given one and opens it again.
	 */
	public boolean restoreDB(File file, String mes) {
		if (lite == null) return false;
		// The file is closed before it is replaced and opened again even when the restore fails.
		lite.close();
		boolean result = lite.restoreFile(file, mes);
		lite.open();
		return result;
	}

	public boolean exampleDB(int res) {
		if (lite == null) return false;
		// Uses the same close, replace and reopen order as restoreDB, with the file taken from the
		// raw resource.
		lite.close();
		boolean result = lite.exampleDB(res);
		lite.open();
		return result;
	}
}
