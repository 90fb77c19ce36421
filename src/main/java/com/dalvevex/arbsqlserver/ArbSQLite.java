/*
 * Wraps an Android SQLiteDatabase, opened by name through the activity, with single-value queries,
 * row counts, statement execution, batch scripts read from raw resources, and file copies for
 * backup, restore and a bundled starter database. open() must run first, because every query goes
 * through con, which stays null until then. Many methods catch exceptions, log them through
 * ArbSQLGlobal.addError with a fixed code, and return a fallback such as false, 0 or the caller's
 * default. execSQL, getValueSqlException, rawQuery and compileStatement let exceptions reach the
 * caller instead. getValue, getCount, getValueMax and checkTableExists build SQL text, and the
 * value-reading ones pass it to getValueSQL, which reads one column of the first row.
 */
package com.dalvevex.arbsqlserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbSQLite
{
  /**
   * Fixed codes passed to ArbSQLGlobal.addError so a logged failure points to the method it came
   * from. Error004 is shared by checkTableExists and getValueSQL, and Error016 by restoreFile and
   * exampleDB.
   */
  private final String Error001 = "ErrorSQLite 001";
  private final String Error002 = "ErrorSQLite 002";
  private final String Error003 = "ErrorSQLite 003";
  private final String Error004 = "ErrorSQLite 004";
  private final String Error006 = "ErrorSQLite 006";
  private final String Error011 = "ErrorSQLite 011";
  private final String Error012 = "ErrorSQLite 012";
  private final String Error014 = "ErrorSQLite 014";
  private final String Error015 = "ErrorSQLite 015";
  private final String Error016 = "ErrorSQLite 016";
  /**
   * Database name, used both to open the connection and to locate the database file for the backup
   * and restore copies.
   */
  private String DataBase = "";
  private AppCompatActivity activity = null;
  /**
   * Null until open() succeeds, and every query and statement method calls through it directly.
   */
  public SQLiteDatabase con = null;
  /**
   * Set true by a successful open() and false by a successful close(); a failed call leaves it
   * unchanged.
   */
  public boolean isContact = false;
  
  public ArbSQLite(AppCompatActivity activity, String DataBase)
  {
    super();
    this.activity = activity;
    this.DataBase = DataBase;
  }

    public boolean open() {
      boolean Result;

      try {
          // Uses mode 0 and no cursor factory, and creates the database file when it does not
          // exist yet.
          con = activity.openOrCreateDatabase(DataBase, 0, null);
          isContact = true;
          Result = true;

      } catch (Exception EE) {
          ArbSQLGlobal.addError(Error001, EE);
          Result = false;
      }
      return Result;
  }

  public boolean close() {
      boolean Result;

      try {

          // Calling close before open throws here on the null con; the error is logged as Error002
          // and the method returns false.
          con.close();
          isContact = false;
          Result = true;

      } catch (Exception EE) {
          ArbSQLGlobal.addError(Error002, EE);
          Result = false;
      }
      return Result;
  }
  
  /**
   * Example: getCount("Items", "Qty>0") runs " select Count(*) as Num from Items where Qty>0". An
   * empty Where drops the clause, and any failure, including a null Where, returns 0.
   */
  public int getCount(String Table, String Where)
  {
	  int Result=0;
	  Cursor Cu = null;
	  try{
	   	String SQL =" select Count(*) as Num from "+Table;
	   	if (!Where.equals("")) SQL +=" where " +Where;
	    
	    // The inner finally closes the cursor even when parsing throws, before the outer catch
	    // logs the error.
	    try{
	      Cu = con.rawQuery(SQL, null);
	      Cu.moveToFirst();
	      if (!Cu.isAfterLast())
	         Result= Integer.parseInt(Cu.getString(Cu.getColumnIndex("Num")));
	    }finally{
	      if (Cu != null) Cu.close();
	    }

	   }catch(Exception EE){
		   ArbSQLGlobal.addError(Error003, EE);
		   Result=0;
	   }
	  
	  return Result;
  }

  public boolean checkOptionsExists()
  {
      return checkTableExists("Options", "options");
  }

    /**
     * Matches either name, so callers can pass two spellings such as "Options" and "options".
     * Returns false without querying when no connection is open.
     */
    public boolean checkTableExists(String tableName, String tableName1) {
        boolean Result;
        String SQL;
        try {
            if (con == null) return false;
            SQL = "SELECT name FROM sqlite_master WHERE type='table' and (name='" + tableName + "' or name='" + tableName1 + "')";

            // getValueSQL returns "" when no row matches, so an empty result means neither table
            // exists.
            SQL = getValueSQL(SQL, "name", "");
            if (!SQL.equals("")) {
                Result = true;
                ArbGlobal.addMes(SQL + ":Found");
            } else {
                Result = false;
                ArbGlobal.addMes(tableName + ":Not Found");
            }

        } catch (Exception EE) {
            ArbSQLGlobal.addError(Error004, EE);
            Result = false;
        }
        return Result;
    }

    /**
     * Reads ColumnName from the first row only. No rows, a NULL cell or any exception yield
     * Default, and on an exception the SQL text is logged after the error. The cursor is closed in
     * every case.
     */
    public String getValueSQL(String SQL, String ColumnName, String Default) {
        String Result = Default;
        Cursor Cu = null;
        try
        {
            Cu = con.rawQuery(SQL, null);
            Cu.moveToFirst();
            if (!Cu.isAfterLast()) {
                Result = Cu.getString(Cu.getColumnIndex(ColumnName));
                if (Result == null)
                    Result = Default;
            }
        } catch (Exception EE) {
            ArbSQLGlobal.addError(Error004, EE);
            Result = Default;
            ArbSQLGlobal.addMes(SQL);
        } finally {

            if (Cu != null) Cu.close();
        }
        return Result;
    }
    
    /**
     * Unlike getValueSQL, exceptions reach the caller and a NULL cell comes back as null rather
     * than Default; Default applies only when no row is returned.
     */
    public String getValueSqlException(String SQL, String ColumnName, String Default) throws Exception
    {
    	Cursor Cu = null;
        String Result = Default;
        try{
        	
            Cu = con.rawQuery(SQL, null);
            Cu.moveToFirst();
            if (!Cu.isAfterLast())
               Result = Cu.getString(Cu.getColumnIndex(ColumnName));
       }finally{
          if (Cu != null) Cu.close();
       }
        return Result;
    }
  
  public String getValue(String Table, String ColumnName, String Where, String Default)
  {
	  String Result;
	  try{
	   	// Bracketing the column keeps ColumnName as the result column's name, which getValueSQL
	   	// then looks up.
	   	String SQL=" select ["+ColumnName+"] from "+Table;
	   	if (!Where.equals("")) SQL +=" where " +Where;
	   	Result=getValueSQL(SQL, ColumnName, Default);
	   	
	   }catch(Exception EE){
	   	 ArbSQLGlobal.addError(Error006, EE);
	   	 Result = Default;
	   }
	   return Result;
  }
  
  public String getValueStr(String Table, String ColumnName, String Where, String Default)
  {
    return getValue(Table,ColumnName, Where, Default);
  }
   
  public String getValueGuid(String Table,String ColumnName, String Where)
  {
    return getValue(Table,ColumnName, Where, "00000000-0000-0000-0000-000000000000");
  }
      
  /**
   * On an empty table Max yields NULL, so getValueSQL falls back to "0" and the method returns 0.
   */
  public int getValueMax(String Table,String ColumnName, String Where)
  {
      String SQL =" select Max([" + ColumnName + "]) as Num from " + Table;
      if (!Where.equals(""))
          SQL += " where " + Where;

      SQL=getValueSQL(SQL, "Num", "0");
      return ArbConvert.StrToInt(SQL);
  }
  
  /**
   * Throws to the caller, whereas execute() logs the error, the SQL and a separator line, then
   * returns false.
   */
  public void execSQL(String SQL) throws Exception{
	  con.execSQL(SQL);
  }
  
    public boolean execute(String SQL) {
        boolean Result;
        try {

            con.execSQL(SQL);
            Result = true;
        } catch (Exception EE) {
            ArbSQLGlobal.addError(Error011, EE);
            ArbSQLGlobal.addMes(SQL);
            ArbSQLGlobal.addMes("-------------------------------------");
            Result = false;
        }
        return Result;
    }
  
  /**
   * Lines are appended with no separator until a line equal to "GO", which runs the buffered text
   * through execute() and clears it. A failing batch is logged but later batches still run, and
   * text after the last "GO" is not run. Returns false only on a read error.
   */
  public boolean executeFile(int res)
  {
    try{
    	 String SQL = "";
    	  
         InputStream is =activity.getResources().openRawResource(res);
         BufferedReader reader = new BufferedReader(new InputStreamReader(is));
             String P;
             while ((P = reader.readLine()) != null) {
                 if (P.equals("GO")) {
                     execute(SQL);
                     SQL = "";
                 } else {
                     SQL = SQL + P;}
             }

             is.close();
             reader.close();

      return true; 
   }catch(IOException EE){
	     ArbSQLGlobal.addError(Error012, EE);
	     EE.printStackTrace();
      return false;
    }
  }
  
  /**
   * Copies the database file to fileNew only when external storage reports it is writable;
   * otherwise it returns false with no message. Mes is shown only after a successful copy and only
   * when it is non-empty.
   */
  public boolean backupDB(File fileNew,String Mes)
   {
     boolean Result=false;
     try{
        String APP = activity.getPackageName();
        File sd = Environment.getExternalStorageDirectory();
        if (sd.canWrite())
        {
          File data = Environment.getDataDirectory();
          String DBPath = "//data//" + APP+"//databases//" + DataBase;
          File oldDB = activity.getDatabasePath(DataBase);
          Result=ArbFile.copyFile(oldDB, fileNew,activity);
          if (Result && !Mes.equals("")) ArbGlobal.showMes(activity, Mes);}
       }catch(Exception EE)
        {
    	    ArbGlobal.showMes(activity, "Error occurred in copy");
    	    ArbSQLGlobal.addError(Error015, EE);} 
         return Result;
    }
  
  /**
   * Makes the same checks as backupDB with the copy reversed, so fileNew overwrites the database
   * file.
   */
  public boolean restoreFile(File fileNew,String Mes)
  {
	     boolean Result=false;
	     try{
	        
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();
	        if (sd.canWrite())
	        {
	          String APP = activity.getPackageName();
	          String DBPath = "//data//" + APP+"//databases//" + DataBase;
	          File oldDB=activity.getDatabasePath(DataBase);
              Result=ArbFile.copyFile(fileNew,oldDB,activity);
	          if (Result && !Mes.equals("")) ArbGlobal.showMes(activity, Mes);}
	       }catch(Exception EE)
	        {
	    	    ArbGlobal.showMes(activity, "restoration process successfully error");
	    	    ArbSQLGlobal.addError(Error016, EE);}
	         return Result;
  }
  
  /**
   * Copies raw resource res over the database file, replacing its contents with the bundled data,
   * and shows a message after success.
   */
  public boolean exampleDB(int res)
  {
	     boolean Result=false;
	     try{
	        
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();
	        
	        if (sd.canWrite())
	        {
	          String APP = activity.getPackageName();
	          String DBPath = "//data//" + APP+"//databases//" + DataBase;
	          File oldDB=activity.getDatabasePath(DataBase);
              Result=ArbFile.copyFileStream(activity.getResources().openRawResource(res),oldDB);
	          if (Result)
              {
                  ArbGlobal.showMesC(activity, "The process has been successfully created the database");
              }
	       }}catch(Exception EE)
	        {
	    	    ArbGlobal.showMesC(activity, "Error process database successfully created");
	    	    ArbSQLGlobal.addError(Error016, EE);}
	         return Result;
  }
  
  /**
   * Both pass straight to con, so they need a prior open() and leave closing the cursor or
   * statement to the caller.
   */
  public Cursor rawQuery(String SQL){
	  return con.rawQuery(SQL, null);
  }
  
    public SQLiteStatement compileStatement(String SQL){
         return con.compileStatement(SQL);
  }
  
  
}
