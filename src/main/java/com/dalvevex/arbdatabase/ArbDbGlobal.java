/*
 * Central static state and helpers for the app's database layer. It holds the shared connection
 * description and open connections, the main activity and the loaded languages, and chooses
 * between the online and the sync connection from the offline flag. openConnection builds or
 * upgrades the schema for the configured engine, and openConnectionDB1 prepares a separate local
 * database list. The code, name and barcode helpers all query through con(). The activity and
 * conHold must be assigned before openConnection runs, and most helpers need activity to be
 * non-null.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbabout.ArcAbout;
import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbactivity.ArbLangActivity;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbbarcode.ArbBarcodeActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calls to addMes, addError, newGuid and restoreCurrectSQL are unqualified and not declared here,
 * so they are static methods inherited through ArbSQLGlobal.
 */
public class ArbDbGlobal extends ArbSQLGlobal  {

	// const
	public static final String dataNameDef = "data";
    /**
     * openConnection resets this flag to false, but conSync() and setMaterialQty read
     * ArbDbSetting.isSyncStartup() instead of this field.
     */
    public static boolean isSyncStartup = false;

	/**
	 * Shared GUID strings that start as the all-zero GUID text until other code assigns them.
	 */
	public static String userGUID = "00000000-0000-0000-0000-000000000000";
	public static String userBillGUID = "00000000-0000-0000-0000-000000000000";
    public static String posPatternsGUID = "00000000-0000-0000-0000-000000000000";
    public static int countHistoryBill;
	
	/**
	 * When true, both con() and conSync() return conSync. It is set to true by the OK button of
	 * the offline prompt in checkMesOffline.
	 */
	public static boolean isConOffline = false;
	/**
	 * Describes the target connection. openConnection reads its type to pick schema and update
	 * scripts, and its database name to decide whether the schema already exists and to build
	 * defPath.
	 */
	public static ArbSQLClass.TConnection conHold = new ArbSQLClass.TConnection(0);
	public static ArbDbMainActivity activity;
	/**
	 * conApp is replaced on every openConnection call. conSync is set to null after a successful
	 * online open. conDB is a separate connection named "Database" that openConnectionDB1 opens.
	 */
	public static ArbDbSQL conApp;
    public static ArbDbSQL conSync;
    public static ArbDbSQL conDB;

    /**
     * Returns conSync when the sync-startup setting or the offline flag is set, otherwise conApp.
     * After an online openConnection, conSync is null until a sync connection is opened again.
     */
    public static ArbDbSQL conSync() {
        if(ArbDbSetting.isSyncStartup() || isConOffline) {
            return conSync;
        } else {
            return conApp;
        }
    }

    /**
     * The offline flag alone decides the connection here, unlike conSync(), which also honours the
     * sync-startup setting.
     */
    public static ArbDbSQL con() {
        if(isConOffline) {
            return conSync;
        } else {
            return conApp;
        }
    }

	/**
	 * Encrypts with ArbAES using the key held in this method. decrypt holds the same key, so
	 * values round-trip. Any exception is swallowed and an empty string is returned.
	 */
	public static String encrypt(String pass) {
		try {
			ArbAES st = new ArbAES();
			String key = "AES_KEY_PLACEHOLDER";
			return st.encrypt(pass, key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Mirror of encrypt with the same key. A failure to decrypt returns an empty string and does
	 * not throw.
	 */
	public static String decrypt(String Pass) {
		try {
			ArbAES st = new ArbAES();
			String key = "AES_KEY_PLACEHOLDER";
			return st.decrypt(Pass, key);
		} catch (Exception e) {
			return "";
		}
	}

    /**
     * Opens the main connection and makes sure its schema exists and is current. It returns true
     * on success. It returns false when the engine is not allowed for the app mode, when open()
     * fails, or when an exception is logged as 0059. In Distribution mode while offline, it opens
     * the sync connection instead and leaves conApp untouched.
     */
    public static boolean openConnection(ArbDbStyleActivity activity) {
        try {
            isSyncStartup = false;
            // An SQLite2 connection is refused for every mode listed in isAppSync.
            if (conHold.type == ArbSQLClass.TypeSQL.SQLite2 && isAppSync())
                return false;

            // In Distribution mode, an online SQLite2 connection is refused, and the offline case
            // skips conApp entirely.
            if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                if (conHold.type == ArbSQLClass.TypeSQL.SQLite2 && !isConOffline) {
                    return false;
                } else if (isConOffline) {
                    new ArbDbSyncOffline().openConSync1(ArbDbGlobal.activity);
                    return true;
                }
            }

            addMes("---------------------openConnection");

            // Runs before conApp is replaced, so any settings cleared here are read again through
            // the new connection.
            ArbDbSetting.clearMemorySetting();
            conApp = new ArbDbSQL(activity, conHold);
            if (conApp.open()) {

                // defPath
                if (isApplication1()) {
                    // Modes in isApplication1 get a subfolder per database. For example, database
                    // "shop" gives defPathDef + "shop//". Other modes share defPathDef.
                    // getPathBackup builds on this value.
                    ArbDbConst.defPath = ArbDbConst.defPathDef + conHold.database + "//";
                } else {
                    ArbDbConst.defPath = ArbDbConst.defPathDef;
                }

                // Every operation lookup made by conApp is forwarded to the main activity's
                // setGetOperationClient.
                conApp.setOnGetOperation(new ArbDbSQL.OnGetOperation() {
                    public String onGetOperation(String guid, String operation) {
                        return ArbDbGlobal.activity.setGetOperationClient(guid, operation);
                    }
                });
                ArbDbGlobal.showMes(R.string.arb_open_database);


                // Client SQL connections skip both the version check and schema creation.
                if (!conHold.isClientSQL()) {
                    // Version
                    String[] strVer = ArbDbSetting.getVersion(conApp);
                    addMes("Version: " + strVer[0]);
                    addMes("VersionCode: " + strVer[1]);
                    String ver = strVer[0];
                    int verCode = ArbConvert.StrToInt(strVer[1]);

                    // Create
                    if (ver.equals(conHold.database) || ver.equals(dataNameDef)) {
                        addMes("---------------setUpdateFile");
                        setUpdateFile(activity, verCode);
                    } else {
                        addMes("---------------------create Table: " + conHold.database);
                        if (conHold.type == ArbSQLClass.TypeSQL.SQLite2) {
                            conApp.executeFile(R.raw.tables_sqlite);
                        } else if (conHold.type == ArbSQLClass.TypeSQL.MySQL) {
                            conApp.executeFile(R.raw.tables_mysql);
                        } else if (conHold.type == ArbSQLClass.TypeSQL.MSSQL) {
                            conApp.executeFile(R.raw.tables_mssql);
                        } else if (conHold.type == ArbSQLClass.TypeSQL.Web) {
                            conApp.executeFile(R.raw.tables_mysql);
                        }
                        conApp.executeFile(R.raw.start_setting);
                        ArbDbSetting.setVersion(dataNameDef);
                        ArbDbSetting.setVersionCode(ArbGlobal.getVersionCode(activity));
                    }
                }
                // Drops any earlier sync connection once the online connection is open.
                conSync = null;
                return true;
            } else {
                ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
                return false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0059", e);
            return false;
        }
    }

    /**
     * Opens the local "Database" connection. If the Options table's Version row is missing or
     * differs from dataNameDef, it runs tables_db and rewrites that row. It then seeds the db
     * table. It returns false when open() fails or an exception is logged as 0190.
     */
    public static boolean openConnectionDB1(ArbDbStyleActivity activity) {
        try {
            conDB = new ArbDbSQL(activity, "Database");
            if (conDB.open()) {
                String ver = "";
                if (conDB.checkOptionsExists()) {
                    ver = conDB.getValueStr("Options", "Name", "key = 'Version'", "");
                }

                // Create
                if (!ver.equals(dataNameDef)) {
                    conDB.executeFile(R.raw.tables_db);

                    // Version
                    conDB.execute(" delete from Options where key = 'Version' ");
                    conDB.execute(" insert into Options ( key, Name) values ('Version', '" + dataNameDef + "')");
                }
                loadDatabase();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            addError("0190", e);
            return false;
        }
    }

    /**
     * Seeds the db table from the ';'-separated ArbDbSetting.database1, and only when the table is
     * empty. Each segment becomes one row, with Text and Database set to the segment, Number 1,
     * Type 0, empty server credentials, today's date and a new GUID. Exceptions are logged as
     * 0191.
     */
    public static void loadDatabase() {
        try {
            ArbDbStatement stat = null;

            if (conDB.getCount("db", "") != 0)
                return;

            String s = ArbDbSetting.database1.trim();
            // The loop continues only while a ';' appears after position 0, so text after the last
            // ';' is not inserted. For "a;-;b", rows "a" and "-" are inserted and "b" is left. A
            // segment that starts with ';' also ends the loop.
            while (s.indexOf(";") > 0) {
                int p = s.indexOf(";");
                String n = s.substring(0, p);
                s = s.substring(p + 1, s.length());

                String sql = " insert into db  (Number, Text, Server, [Database], Username, Password, Date, Type, IsView, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                // A fresh statement is compiled for every segment.
                stat = conDB.compileStatement(sql);
                stat.bindInt(1, 1); // Number
                stat.bindStr(2, n); // Text
                stat.bindStr(3, ""); // Server
                stat.bindStr(4, n); // Database
                stat.bindStr(5, ""); // Username
                stat.bindStr(6, ""); // Password
                stat.bindStr(7, getDateNow()); // Date
                stat.bindInt(8, 0); // Type
                // A "-" segment is stored with IsView 0; every other segment gets 1.
                if (n.equals("-")) {
                    stat.bindInt(9, 0);
                } else {
                    stat.bindInt(9, 1); // IsView
                }
                stat.bindStr(10, newGuid());

                // execute
                stat.executeInsert();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0191", e);
        }
    }

    /**
     * Runs upgrades only when the stored version code is lower than the installed app's code. It
     * passes the stored code to updateFile with the engine's script (ClientSQL uses the SQLite
     * script, Web the MySQL one). It then saves the new code before running the code-level steps
     * in setUpdateSql. Exceptions are logged as 0192.
     */
    public static void setUpdateFile(ArbDbStyleActivity activity, int oldVer) {
        try {
            int newVer = ArbGlobal.getVersionCode(activity);
            if (oldVer < newVer) {
                // update
                if (conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2 || conApp.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                    conApp.updateFile(R.raw.update_sqlite, oldVer);
                } else if (conApp.typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                    conApp.updateFile(R.raw.update_mysql, oldVer);
                } else if (conApp.typeSQL == ArbSQLClass.TypeSQL.Web) {
                    conApp.updateFile(R.raw.update_mysql, oldVer);
                } else if (conApp.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    conApp.updateFile(R.raw.update_mssql, oldVer);
                }
                ArbDbSetting.setVersionCode(newVer);

                // setUpdateSql
                setUpdateSql(oldVer, newVer);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0192", e);
        }
    }

    public static void setUpdateSql(int oldVer, int newVer) {
        try {
            // Visits every version code after oldVer up to newVer, so each step runs once per
            // upgrade. For example, 12050 to 12060 reaches 12054 once. Starting from 12054 skips
            // it.
            for (int i = oldVer + 1; i <= newVer; i++) {
                if (i == 12054){
                    addMes("setUpdateSql: "+ Integer.toString(i));
                    // Constructing ArbDbRepairDatabase with these flags is the whole step for
                    // version 12054.
                    new ArbDbRepairDatabase(false, true);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0193", e);
        }
    }

    /**
     * Returns the larger of the Pos and EntryBonds row counts. For example, 10 and 25 give 25.
     */
    public static int getCountBill() {
        int count = con().getCount("Pos", "");
        int count2 = con().getCount("EntryBonds", "");
        if(count < count2) {
            count = count2;
        }
        return count;
    }

	public static int getMaxNumber(String tableName) throws Exception {
		return getMaxNumber(tableName, "");
	}

    /**
     * Returns the maximum Number in the table through con(), optionally filtered by where.
     * Exceptions reach the caller.
     */
    public static int getMaxNumber(String tableName, String where) throws Exception {
        return con().getValueMax(tableName, "Number", where);
    }

	/**
	 * True when no row has this Code under the optional extra filter, which is joined with "and".
	 * An exception is logged as 0079 and returns false, so a failure reads the same as a
	 * duplicate.
	 */
	public static boolean checkCode(String tableName, String code, String where) {
		try {
			String s = " Code = '" + restoreCurrectSQL(code) + "' ";
			if (!where.equals("")) {
				s = s + " and " + where;
			}
			int c = con().getCount(tableName, s);
			return c == 0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0079", e);
			return false;
		}
	}

	/**
	 * Same as the three-argument checkCode, but the row with the given GUID is excluded, so a
	 * record being edited does not clash with its own code.
	 */
	public static boolean checkCode(String tableName, String code, String guid, String where) {
		try {
			String s = " GUID <> '" + restoreCurrectSQL(guid) + "' and Code = '" + restoreCurrectSQL(code) + "' ";
			if (!where.equals("")) {
				s = s + " and " + where;
			}
			int c = con().getCount(tableName, s);
			return c == 0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0079", e);
			return false;
		}
	}

	/**
	 * True when no row has this Name under the optional filter. An exception returns false.
	 */
	public static boolean checkName(String tableName, String name, String where) {
		try {
			String s = " Name = '" + restoreCurrectSQL(name) + "' ";
			if (!where.equals("")) {
				s = s + " and " + where;
			}
			int c = con().getCount(tableName, s);
			return c == 0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0079", e);
			return false;
		}
	}

	/**
	 * Name check that excludes the row with the given GUID.
	 */
	public static boolean checkName(String tableName, String name, String guid, String where) {
		try {
			String s = " GUID <> '" + restoreCurrectSQL(guid) + "' and Name = '" + restoreCurrectSQL(name) + "' ";
			if (!where.equals("")) {
				s = s + " and " + where;
			}
			int c = con().getCount(tableName, s);
			return c == 0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0079", e);
			return false;
		}
	}

	/**
	 * Returns true only when the barcode matches none of the five barcode columns.
	 */
	public static boolean checkBarcode(String tableName, String barcode) {
		try {
			// The escaped barcode is built once and reused in all five column comparisons. An
			// exception returns false.
			String b = restoreCurrectSQL(barcode);
			String s = " (Barcode = '" + b + "' or Barcode2 = '" + b + "' or Barcode3 = '" + b + "' or Barcode4 = '" + b + "' or Barcode5 = '" + b + "') ";
			int c = con().getCount(tableName, s);
			return c == 0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0079", e);
			return false;
		}
	}

	/**
	 * Barcode check that ignores the row with the given GUID, for editing an existing item.
	 */
	public static boolean checkBarcode(String tableName, String barcode, String guid) {
		try {
			String b = restoreCurrectSQL(barcode);
			String s = " (GUID <> '" + restoreCurrectSQL(guid) + "') and (Barcode = '" + b + "' or Barcode2 = '" + b + "' or Barcode3 = '" + b + "' or Barcode4 = '" + b + "' or Barcode5 = '" + b + "') ";
			int c = con().getCount(tableName, s);
			return c == 0;
		} catch (Exception e) {
			ArbDbGlobal.addError("0079", e);
			return false;
		}
	}

    /**
     * While null, getLang(String) returns its input unchanged and getLang(int) reads the
     * activity's own string resources. reloadLang assigns it.
     */
    public static ArbLang lang;
    /**
     * The view found by mainLayout is cast to LinearLayout. A missing view or a cast failure is
     * logged as 0068.
     */
    public static void setLayoutLang(ArbLangActivity activity, int mainLayout) {
        try {
            LinearLayout mainLay = (LinearLayout) activity.findViewById(mainLayout);
            activity.setLayoutLang(lang, mainLay);
        } catch (Exception e) {
            addError("0068", e);
        }
    }
	public static String getLang(String s) {
		if(lang == null) {
			return s;
		} else {
			return lang.getLang(s);
		}
	}

    public static String getLang(int r) {
        if(lang == null) {
            return activity.getString(r);
        } else {
            return lang.getLang(r);
        }
    }

    /**
     * Loaded on first use by getLangPrinter from ArbDbSetting.indexLangPrinter. If loading leaves
     * it null, strings fall back to the activity's resources.
     */
    public static ArbLang langPrinter;
    public static String getLangPrinter(int r) {
        if(langPrinter == null) {
            reloadLangPrinter(activity, ArbDbSetting.indexLangPrinter);
        }
        if(langPrinter == null) {
            return activity.getString(r);
        } else {
            return langPrinter.getLang(r);
        }
    }

	/**
	 * The dialog is passed as null, so sizing and colouring act on the activity.
	 */
	public static void setColorLayout(ArbStyleActivity activity, int layoutID) {
		setColorLayout(activity, null, layoutID, true);
	}

    public static void setColorLayout(ArbStyleActivity activity, int layoutID, boolean defColor) {
        setColorLayout(activity, null, layoutID, defColor);
    }

    public static void gravityTextView(Dialog dialog, int textID) {
        activity.gravityTextView(dialog, textID);
    }

	/**
	 * First scales sizes for the activity, or for the dialog when the activity is null. Then it
	 * recolours by mapping each resource from the previous style (styleIndexOld) to the current
	 * one (styleIndex): 0 is the plain set, 1 the _blue set and 2 the _green set. Slot 0 maps
	 * button drawables. Slots 1 to 5 map title, border, background, main-title and part colours.
	 * Exceptions are logged as 0158.
	 */
	public static void setColorLayout(ArbStyleActivity activity, Dialog dialog, int layoutID, boolean defColor) {
		try {
            if(activity != null) {
                ArbDbGlobal.activity.setSizeLayout(activity, layoutID, ArbDbSetting.typeSize);
            } else {
                ArbDbGlobal.activity.setSizeLayout(dialog, layoutID, ArbDbSetting.typeSize);
            }
			// For style 0, defColor is ignored, and nothing is remapped when the old style is also
			// 0.
			if (ArbDbSetting.styleIndex == 0) {
				if (ArbDbSetting.styleIndexOld == 1) {
					// Slot 0 is created with empty colours and then given drawable IDs, because
					// button backgrounds are drawables, not colours.
					ArbStyleActivity.ColorLayout[] cls = new ArbStyleActivity.ColorLayout[6];
	                cls[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
	                cls[0].colorSource = R.drawable.arb_db_button_blue;
	                cls[0].colorTarget = R.drawable.arb_db_button;
					cls[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title);
					cls[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_blue, R.color.arb_db_border);
					cls[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_blue, R.color.arb_db_background);
					cls[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main);
					cls[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part);
                    if(activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutID, cls);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutID, cls);
                    }
				} else if (ArbDbSetting.styleIndexOld == 2) {
					ArbStyleActivity.ColorLayout[] cls = new ArbStyleActivity.ColorLayout[6];
                    cls[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    cls[0].colorSource = R.drawable.arb_db_button_green;
                    cls[0].colorTarget = R.drawable.arb_db_button;
					cls[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title);
					cls[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_green, R.color.arb_db_border);
					cls[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_green, R.color.arb_db_background);
					cls[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main);
					cls[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part);
                    if(activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutID, cls);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutID, cls);
                    }
				}
			} else if (ArbDbSetting.styleIndex == 1) {
				// defColor forces a plain-to-blue remap even when the old style is not 0. For
				// example, style 1 with old 2 and defColor true takes this branch, not the
				// green-to-blue one. Old 1 with defColor false changes nothing.
				if (ArbDbSetting.styleIndexOld == 0 || defColor) {
					ArbStyleActivity.ColorLayout[] cls = new ArbStyleActivity.ColorLayout[6];
                    cls[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    cls[0].colorSource = R.drawable.arb_db_button;
                    cls[0].colorTarget = R.drawable.arb_db_button_blue;
					cls[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title, R.color.arb_db_back_title_blue);
					cls[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border, R.color.arb_db_border_blue);
					cls[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background, R.color.arb_db_background_blue);
					cls[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_blue);
					cls[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part, R.color.arb_db_back_part_blue);
                    if(activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutID, cls);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutID, cls);
                    }
				} else if (ArbDbSetting.styleIndexOld == 2) {
					ArbStyleActivity.ColorLayout[] cls = new ArbStyleActivity.ColorLayout[6];
                    cls[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    cls[0].colorSource = R.drawable.arb_db_button_green;
                    cls[0].colorTarget = R.drawable.arb_db_button_blue;
					cls[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title_blue);
					cls[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_green, R.color.arb_db_border_blue);
					cls[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_green, R.color.arb_db_background_blue);
					cls[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main_blue);
					cls[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part_blue);
                    if(activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutID, cls);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutID, cls);
                    }
				}
			} else if (ArbDbSetting.styleIndex == 2) {
				// Same rule for green: defColor or an old style of 0 maps from the plain set.
				// Otherwise only an old style of 1 maps from blue.
				if (ArbDbSetting.styleIndexOld == 0 || defColor) {
					ArbStyleActivity.ColorLayout[] cls = new ArbStyleActivity.ColorLayout[6];
                    cls[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    cls[0].colorSource = R.drawable.arb_db_button;
					cls[0].colorTarget = R.drawable.arb_db_button_green;
					cls[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title, R.color.arb_db_back_title_green);
					cls[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border, R.color.arb_db_border_green);
					cls[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background, R.color.arb_db_background_green);
					cls[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_green);
					cls[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part, R.color.arb_db_back_part_green);
                    if(activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutID, cls);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutID, cls);
                    }
				} else if (ArbDbSetting.styleIndexOld == 1) {
					ArbStyleActivity.ColorLayout[] cls = new ArbStyleActivity.ColorLayout[6];
                    cls[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    cls[0].colorSource = R.drawable.arb_db_button_blue;
                    cls[0].colorTarget = R.drawable.arb_db_button_green;
					cls[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title_green);
					cls[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_blue, R.color.arb_db_border_green);
					cls[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_blue, R.color.arb_db_background_green);
					cls[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main_green);
					cls[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part_green);
                    if(activity != null) {
                        ArbDbGlobal.activity.setColorLayout(activity, layoutID, cls);
                    } else {
                        ArbDbGlobal.activity.setColorLayout(dialog, layoutID, cls);
                    }
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0158", e);
		}
	}

	/**
	 * Resets the current language on the main layout before a new ArbLang replaces it. It then
	 * loads the English, Arabic and index-specific raw files. Index 0 uses no conversion, 1 uses
	 * EngToArb, and 2 or more use EngToLat. The new language is not applied to the layout here.
	 */
	public static void reloadLang(Context context, int index) {
		try {
            if(lang != null) {
                lang.setDefault();
                setLayoutLang(activity, R.id.layout_main);
            }
            lang = new ArbLang(context);

            int idEn = ArbFile.getRawID(context, "lang_en");
            int idAr = ArbFile.getRawID(context, "lang_ar");
            int id = ArbConst.getFileLang(context, index);
			if (index >= 2) {
				lang.load(idEn, idAr, id, ArbLang.TConvertType.EngToLat);
			} else if (index == 1) {
				lang.load(idEn, idAr, id, ArbLang.TConvertType.EngToArb);
			} else {
				lang.load(idEn, idAr, id, ArbLang.TConvertType.None);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0067", e);
		}
	}
    /**
     * Same loading rules as reloadLang, but for printer text only, with no layout reset.
     */
    public static void reloadLangPrinter(Context context, int index) {
        try {
            langPrinter = new ArbLang(context);

            int idEn = ArbFile.getRawID(context, "lang_en");
            int idAr = ArbFile.getRawID(context, "lang_ar");
            int id = ArbConst.getFileLang(context, index);
            if (index >= 2) {
                langPrinter.load(idEn, idAr, id, ArbLang.TConvertType.EngToLat);
            } else if (index == 1) {
                langPrinter.load(idEn, idAr, id, ArbLang.TConvertType.EngToArb);
            } else {
                langPrinter.load(idEn, idAr, id, ArbLang.TConvertType.None);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0067", e);
        }
    }

	/**
	 * Modes that keep a separate data folder per database. openConnection uses this to build
	 * defPath.
	 */
	public static boolean isApplication1() {
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket;
	}

	public static boolean isShowPos() {
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution;
	}

	/**
	 * Modes that openConnection refuses to run on an SQLite2 connection.
	 */
	public static boolean isAppSync() {
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1
		;
	}

    /**
     * Only Distribution mode can switch to offline work. checkMesOffline shows its prompt only in
     * that mode.
     */
    public static boolean isAppOffline() {
        return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution;
    }

    /**
     * Dialog variant of setLayoutLang. The current lang is applied through the main activity, and
     * failures are logged as 0129.
     */
    public static void setLayoutLang(Dialog dialog, int mainLayout) {
        try {
            LinearLayout mainLay = (LinearLayout) dialog.findViewById(mainLayout);
            activity.setLayoutLang(lang, mainLay);
        } catch (Exception e) {
            addError("0129", e);
        }
    }

    public static String getYearNow() {
        try {
            Date d = new Date();
            // Locale.US keeps the digits and format fixed whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
            return sdf.format(d);
        } catch (Exception e) {
            addError("0128", e);
            return "";
        }
    }

    public static String getDateNow() {
        try {
            Date d = new Date();
            // The time part is the literal text 00:00:00, so the result marks the start of the
            // current day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
            return sdf.format(d);
        } catch (Exception e) {
            addError("0128", e);
            return "";
        }
    }

    /**
     * Expects "yyyy-MM-dd" at fixed positions. The month is reduced by 1 because Calendar months
     * start at 0. The day name uses the device's default locale, since no Locale is passed. Input
     * shorter than ten characters throws, is logged as 0128, and returns "".
     */
    public static String getDayName(String Date1) {
        try {
            int an = ArbConvert.StrToInt(Date1.substring(0, 4).trim());
            int mo = ArbConvert.StrToInt(Date1.substring(5, 7).trim());
            int da = ArbConvert.StrToInt(Date1.substring(8, 10).trim());

            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(an, mo - 1, da);
            Date d = mCalendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            return sdf.format(d);
        } catch (Exception e) {
            addError("0128", e);
            return "";
        }
    }

    public static String getDateTimeNow() {
        try {
            Date d = new Date();
            // Same layout as the dates stored by setMaterialQty in ModifiedDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdf.format(d);
        } catch (Exception e) {
            addError("0130", e);
            return "";
        }
    }

    public static String getTimeNow() {
        try {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            return sdf.format(d);
        } catch (Exception e) {
            addError("0131", e);
            return "";
        }
    }

    public static String getDateNowText() {
        try {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return sdf.format(d);
        } catch (Exception e) {
            addError("0131", e);
            return "";
        }
    }

    public static String getTimeNowShort() {
        try {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            return sdf.format(d);
        } catch (Exception e) {
            addError("0131", e);
            return "";
        }
    }

    public static void showMesSupportedDemo() {
        showMes(R.string.meg_service_not_supported_demo);
    }

    public static void showMesLargerDemo() {
        showMes(R.string.meg_number_larger_demo);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from background work. The text is
     * translated through getLang only when a language is loaded.
     */
    public static void showMes(final String mes) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (lang == null) {
                            Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, getLang(mes), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("0132", e);
                    }
                }
            });
        } catch (Exception e) {
            addError("0132", e);
        }
    }

	/**
	 * With no language loaded, Toast resolves the resource ID itself. Otherwise the translated
	 * string is shown.
	 */
	public static void showMes(final int mes) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (lang == null) {
							Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, getLang(mes), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						ArbGlobal.addError("0133", e);
					}
				}
			});
		} catch (Exception e) {
			addError("0133", e);
		}
	}

    /**
     * When ArbDbSetting.isUseLatinName is set, LatinName is the primary display column and Name
     * the secondary one. getFieldLatinName returns the other column.
     */
    public static String getFieldName() {
        if (ArbDbSetting.isUseLatinName) {
            return "LatinName";
        } else {
            return "Name";
        }
    }

    public static String getFieldLatinName() {
        if (ArbDbSetting.isUseLatinName) {
            return "Name";
        } else {
            return "LatinName";
        }
    }

    public static void setSizeTextView(TextView textView) {
        setSizeTextView(activity, textView);
    }

    /**
     * Applies ArbDbSetting.typeSize to one TextView through the given activity. The one-argument
     * overload uses the main activity.
     */
    public static void setSizeTextView(ArbDbStyleActivity  activity, TextView textView) {
        try {
            activity.setSizeTextView(textView, ArbDbSetting.typeSize);
        } catch (Exception e) {
            addError("0133", e);
        }
    }

    /**
     * Picks the grid row colour for style index 2, 1 or otherwise the plain set. It returns 0 if
     * the lookup fails.
     */
    public static int getRowDefaultColor() {
        try {
            if (ArbDbSetting.styleIndex == 2) {
                return activity.getResources().getColor(R.color.arb_db_back_grid_green);
            } else if (ArbDbSetting.styleIndex == 1) {
                return activity.getResources().getColor(R.color.arb_db_back_grid_blue);
            } else {
                return activity.getResources().getColor(R.color.arb_db_back_grid);
            }
        } catch (Exception e) {
            addError("0133", e);
            return 0;
        }
    }

    public static int getRowSelectColor() {
        return activity.getResources().getColor(R.color.arb_db_select_row);
    }

	// Returns the last run of digits in the string as a number
	private static int strToIntLast(String s) {
		try {
			int sFind = -1;
			int eFind = -1;
			String r = "";
			// Scans from the right. sFind marks the rightmost digit, and digits are prepended
			// until the first non-digit to its left sets eFind. For example, "INV-0012" gives
			// "0012", which is 12, and "A12B3" gives 3. No digits give 0, and an exception gives
			// 1.
			for(int i = s.length() - 1; i >= 0; i--) {
				String sR = s.substring(i, i + 1);
				if(sR.equals("0") || sR.equals("1") || sR.equals("2") || sR.equals("3") || sR.equals("4") || sR.equals("5") || sR.equals("6") || sR.equals("7") || sR.equals("8") || sR.equals("9")) {
					if(sFind == -1) sFind = i;
					if(sFind >= 0 && eFind == -1) r = sR + r;

				} else if(sFind > i && eFind == -1) {
					eFind = i;
				}
			}
			int res = 0;
			if(!r.equals("")) res = ArbConvert.StrToInt(r, 0);
			return res;
		} catch (Exception e) {
			ArbGlobal.addError("0017", e);
			return 1;
		}
	}

	/**
	 * Blank input gives "1". Otherwise the last digit run plus one is returned, and any text
	 * around it is dropped. For example, "INV-0012" gives "13", and "ABC" gives "1".
	 */
	private static String getCodeNext(String s) {
		try {
			String r = s.trim();
			if(r.equals("")) {
				r = "1";
			} else if(!s.equals("")) {
				int iRes = strToIntLast(r) + 1;
				r = Integer.toString(iRes);
			}
			return r;
		} catch (Exception e) {
			ArbGlobal.addError("0015", e);
			return "1";
		}
	}

	public static String getCode(String tableName) {
		return getCode(tableName, "Code", "");
	}

	/**
	 * Returns code2 when no row matching the optional filter order2 uses it. Otherwise it converts
	 * code2 to a number and probes upward by one, with a count query per value, until it finds a
	 * free one. For example, "13" with 13 and 14 taken gives "15". An exception returns code2
	 * unchanged.
	 */
	public static String checkCodeRepeter(String tableName, String fieldCode, String code2, String order2) {
		try {
			String sSQL = (order2.equals("")) ? "" : order2 + " and ";
			sSQL = sSQL + fieldCode + " = '" + restoreCurrectSQL(code2) + "'";
			int iCount = con().getCount(tableName, sSQL);
			if (iCount == 0) {
				return code2;
			}

			int i = ArbConvert.StrToInt(code2) + 1;

			sSQL = (order2.equals("")) ? "" : order2 + " and ";
			sSQL = sSQL + fieldCode + " = '" + Integer.toString(i) + "'";
			while (con().getCount(tableName, sSQL) > 0) {
				i++;
				sSQL = (order2.equals("")) ? "" : order2 + " and ";
				sSQL = sSQL + fieldCode + " = '" + Integer.toString(i) + "'";
			}
			return Integer.toString(i);
		} catch (Exception e) {
			ArbGlobal.addError("0016", e);
			return code2;
		}
	}

	/**
	 * Finds the code whose numeric value is the highest, casting by engine (MSSQL CONVERT INTEGER,
	 * MySQL and Web UNSIGNED, others CAST bigint), with the filter applied both in the subquery
	 * and outside it. It then increments that code and makes sure the result is unused. For
	 * example, codes "1", "2" and "10" give "11". An empty table gives "1". An exception gives "".
	 */
	public static String getCode(String tableName, String fieldCode, String order) {
		try {
			String code = "";
			String sSQL = " select " + fieldCode + " as Code from " + tableName + " where ";
			if (con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sSQL = sSQL + " (CONVERT(INTEGER, " + fieldCode + ") = (SELECT Max(COALESCE(CONVERT(INTEGER, " + fieldCode + "), 0)) ";
			} else if (con().typeSQL == ArbSQLClass.TypeSQL.MySQL || con().typeSQL == ArbSQLClass.TypeSQL.Web) {
				sSQL = sSQL + " (CONVERT(" + fieldCode + ", UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(" + fieldCode + ", UNSIGNED INTEGER), 0)) ";
			} else {
				sSQL = sSQL + " (CAST([" + fieldCode + "] as bigint) = (SELECT Max(COALESCE(CAST([" + fieldCode + "] as bigint), 0)) ";
			}
			sSQL = sSQL + " from " + tableName + " ";
			// The filter goes inside the subquery so the maximum is taken only over the filtered
			// rows.
			sSQL = (order.equals("")) ? sSQL : sSQL + " where " + order;
			sSQL = sSQL + " )) ";
			sSQL = (order.equals("")) ? sSQL : sSQL + " and " + order;

			code = con().getValueSQL(sSQL, "Code", "");

			code = getCodeNext(code);

			return checkCodeRepeter(tableName, fieldCode, code, order);

		} catch (Exception e) {
			ArbGlobal.addError("0016", e);
			return "";
		}
	}

    /**
     * Adds qty (negative to subtract) to the material's Qty and stamps ModifiedDate, but only when
     * ArbDbSetting.isMatWarehouseAuto is on. It writes through the sync connection when sync
     * startup or offline is set, otherwise through con(). Exceptions reach the caller.
     */
    public static void setMaterialQty(String materialGUID, double qty) throws Exception {
        if (!ArbDbSetting.isMatWarehouseAuto) {
            return;
        }
        String sSQL = " update Materials set    Qty = Qty + " + Double.toString(qty) + ", ModifiedDate = '" + getDateTimeNow() + "'  where GUID = '" + restoreCurrectSQL(materialGUID) + "'";
        if(ArbDbSetting.isSyncStartup() || isConOffline) {
            conSync().execSQL(sSQL);
        } else {
            con().execSQL(sSQL);
        }
    }

    /**
     * Applies every detail line of the given table whose ParentGUID is invGuid to material stock
     * through setMaterialQty. When sign is true, each quantity is negated, so a line with Qty 3
     * subtracts 3. Lines are read through con(), while writes follow setMaterialQty's connection
     * choice. The cursor is closed even when an exception escapes.
     */
    public static void deleteMaterialQty(String tableName, String invGuid, boolean sign) throws Exception {
        if (!ArbDbSetting.isMatWarehouseAuto) {
            return;
        }
        ArbDbCursor cur = null;
        try {
            String sSQL = " select MaterialGUID, Qty from " + tableName + " where ParentGUID = '" + restoreCurrectSQL(invGuid) + "' ";
            cur = con().rawQuery(sSQL);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String matGuid = cur.getGuid("MaterialGUID");
                double q = cur.getDouble("Qty");
                if (sign) q = q * -1;

                setMaterialQty(matGuid, q);

                cur.moveToNext();
            }
        } finally {
            if (cur != null) cur.close();
        }
    }

    /**
     * A null bitmap or one already recycled is left alone, so calling this twice is harmless.
     */
    public static void freeBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            addError("0016", e);
        }
    }

    public static String getDateBackup() {
        Date d = new Date();
        // Underscores keep these stamps usable in file and folder names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        return sdf.format(d);
    }

    public static String getTimeBackup() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
        return sdf.format(d);
    }

    public static String getMonthBackup() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM", Locale.US);
        return sdf.format(d);
    }

    /**
     * Creates each level in turn, from defPath to Backup to the current yyyy_MM folder, and
     * returns a path ending in "//". It depends on defPath having been set by openConnection.
     */
    public static String getPathBackup() {
        String dirTemp = ArbDbConst.defPath;
        ArbDirctory.createDir(dirTemp);
        dirTemp = dirTemp + "Backup//";
        ArbDirctory.createDir(dirTemp);
        dirTemp = dirTemp + getMonthBackup() + "//";
        ArbDirctory.createDir(dirTemp);
        return dirTemp;
    }

    public static void openBarcode(ArbDbStyleActivity activity) {
        // The result arrives in onActivityResult with request code 6 unless another code is given.
        openBarcode(activity, 6);
    }

    public static void openBarcode(ArbDbStyleActivity activity, int resultBarcode) {
        try {
            Intent intent = new Intent(activity, ArbBarcodeActivity.class);
            activity.startActivityForResult(intent, resultBarcode);
        } catch (Exception e) {
            addError("0016", e);
        }
    }
    public static void openFileManger(ArbDbStyleActivity activity) {
        // Picks images by default, with request code 5.
        openFileManger(activity, "image/*", 5);
    }
    public static void openFileManger(ArbDbStyleActivity activity, int resultpath) {
        openFileManger(activity, "image/*", resultpath);
    }
    /**
     * When ArbDbSetting.isFileMangerOut is set, it uses the system chooser with ACTION_GET_CONTENT
     * for the given MIME type. Otherwise it starts a custom action handled by a separate file
     * manager app. If that launch throws, a dialog offers to open the app's package. Exceptions
     * are logged as 0016.
     */
    public static void openFileManger(ArbDbStyleActivity activity, String type, int resultpath) {
        try {
            if (ArbDbSetting.isFileMangerOut) {
                Intent intent = new Intent();
                //sets the mime type of selectable files
                intent.setType(type);
                //allows to select data and return it
                intent.setAction(Intent.ACTION_GET_CONTENT);
                //starts new activity to select file and return data
                activity.startActivityForResult(Intent.createChooser(intent, "Select File"), resultpath);
            } else {

                try {
                    Intent intent = new Intent("com.goldensoft.filemanager.get");     // external file manager app
                    intent.putExtra("type", type);
                    activity.startActivityForResult(intent, resultpath);
                } catch (Exception e) {

                    openAppDialogFile(activity, "com.goldensoft.filemanager");
                    ArbDbGlobal.addError("0016", e);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0016", e);
        }
    }

    /**
     * OK opens the given package through ArbInternet.openApp. Cancel sets isFileMangerOut and
     * saves it, so later file picks go straight to the system chooser.
     */
    public static void openAppDialogFile(final Context context, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getLang(R.string.mes_best_installation_file_manager));
        builder.setNeutralButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArbInternet.openApp(context, packageName);
            }
        });
        builder.setNegativeButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArbDbSetting.isFileMangerOut = true;
                    ArbDbSetting.setBool("isFileMangerOut", ArbDbSetting.isFileMangerOut);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0016", e);
                }
            }
        });
        builder.show();
    }

    /**
     * If the returned Uri's path is an existing file, it is decoded directly. Otherwise the Uri is
     * handed to ArbDbLoadImage. The result is null when an exception occurs.
     */
    public static Bitmap setImageSD(ArbDbStyleActivity activity, Intent data) {
        Bitmap bm = null;
        try {

            String path = data.getData().getPath();
            File file = new File(path);
            if (file.exists()) {
                addMes("setImageSD: " + path);
                bm = ArbImage.decodeFile(path);
            } else {
                bm = new ArbDbLoadImage().execute(data.getData(), activity);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0016", e);
        }

        return bm;
    }

    /**
     * Turns a stored RGB value into an opaque ARGB colour. The hex is padded to six digits and
     * then prefixed with F up to eight. For example, 0x1234 becomes "FF001234", and 0xFF0000
     * becomes 0xFFFF0000, which is -65536 as an int. Negative input already carries an alpha byte
     * and is returned unchanged.
     */
    public static int getColorHex(int c) {
        int res = c;
        if (res < 0) return res;
        try {
            String s = Integer.toHexString(res);
            while (s.length() < 6) {
                s = "0" + s;
            }
            while (s.length() < 8) {
                s = "F" + s;
            }
            long l = Long.parseLong(s, 16);
            res = (int) l;
        } catch (Exception e) {
            ArbDbGlobal.addError("0016", e);
        }
        return res;
    }

    /**
     * Inverse of getColorHex. A negative ARGB int always has eight hex digits, and the first two
     * (alpha) are dropped. For example, -65536 gives "ff0000", which is 16711680. Positive values
     * and 0 come back unchanged.
     */
    public static int getColorDB(int c) {
        int res = c;
        if (res > 0) return res;
        try {
            String s = Integer.toHexString(res);
            if (s.length() == 8) {
                String s1 = s.substring(2, 8);
                long l = Long.parseLong(s1, 16);
                res = (int) l;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0016", e);
        }
        return res;
    }

    public static void addMesCon(String sSQL) {
        try {
            con().addMesSQL(sSQL);
        } catch (Exception e) {
            ArbDbGlobal.addError("0016", e);
        }
    }

    /**
     * Sets ArcAbout.isAgentsSa before constructing the about screen, and adds agent details only
     * when ArbDbTypeApp.isHawsbh1 is set.
     */
    public static void showAbout() {
        ArcAbout.isAgentsSa = true;
        ArcAbout ab = new ArcAbout(activity);
        if (ArbDbTypeApp.isHawsbh1) {
            ab.setAgent("Saudi Arabia", "Sample Agent", "0000000000", "info@agent.example");
        }
    }
    public static String getStartDateMigrate(String sDate) {
        // Keeps the first 11 characters of a "yyyy-MM-dd HH:mm:ss" value (the date plus the
        // following space) and appends mergeTime and seconds. For example, a mergeTime of "06:30"
        // ends the result with "06:30:00". Input shorter than 11 characters throws.
        return sDate.substring(0, 11) + ArbDbSetting.mergeTime + ":00";
    }

    /**
     * Shown only in Distribution mode, and it cannot be dismissed by tapping outside. OK sets
     * isConOffline before opening the sync connection, so con() switches at once. Cancel leaves
     * everything as it was.
     */
    private static void checkMesOffline(ArbDbStyleActivity activity) {
        if(!isAppOffline()) {
            return;
        }
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setMessage(getLang(R.string.meg_want_work_offline));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isConOffline = true;
                            try {
                                new ArbDbSyncOffline().openConSync1(ArbDbGlobal.activity);
                            } catch (Exception e) {
                                addError("0161", e);
                            }
                        }
                    }
            );
            builder.setNeutralButton(
                    getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
            builder.create().show();

        } catch (Exception e) {
            addError("0161", e);
        }
    }

    /**
     * Counts consecutive failed connection checks in isCheckConnect.
     */
    private static int indexConnectOffline;
    /**
     * Checks con() and counts consecutive failures. A success resets the count to 0. The third
     * failure in a row posts the offline prompt to the UI thread and resets the count. For
     * example, fail, fail gives no prompt, and a third fail shows it, so the prompt repeats every
     * three failures.
     */
    public static boolean isCheckConnect(final ArbDbStyleActivity activity) {
        boolean res = con().checkConnect();
        if(res) {
            indexConnectOffline = 0;
        } else {
            indexConnectOffline++;
        }
        if(indexConnectOffline > 2) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    checkMesOffline(activity);
                }
            });
            indexConnectOffline = 0;
        }
        return res;
    }

    /**
     * valTax1 is a percentage, and a rate of 0 returns 0. Formula 0 treats val as tax-inclusive
     * and returns the tax part negated. For example, 115 at 15 gives 115 minus 100, negated to
     * -15. Any other formula treats val as tax-exclusive, so 100 at 15 gives 15.
     */
    public static double getTax1(double val, double valTax1, int formulaTax1) {
        if(valTax1 == 0) return 0;
        if(formulaTax1 == 0) {
            return (val - val / (1 + (valTax1/100))) * -1;
         } else {
            return val * valTax1 / 100;
        }
    }

}
