/*
 * Program-wide settings kept in static fields and two stores. reloadRegister and saveRegister move
 * the language, number, angle, font and version fields to and from SharedPreferences named after
 * the app_name string. getStr, setStr and deleteValue read and write a key/value options table
 * through ArbLangGlobal.con, which must already be open. The options table also holds the database
 * version that openConnection compares.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevex.arbstandard.R;

/***********************************************
 * هذا الكلاس يحتوي على اعدادات البرنامج العامة
 * *********************************************
 */
public class ArbLangSetting extends ArbLangActivity{

    public final static int addSizeFont=10;
    /*********************************
     * سجل البيانات الخاص ببرامج النظام
     * *******************************
     */
    public static int    indexLang;
    public static int    numberType;
    public static int    angleType;
    public static int    sizeFont= 6;
    public static String version= "";

    public static void reloadRegister(Context context){
        String          strName = context.getString(R.string.app_name);
        SharedPreferences prefer= context.getSharedPreferences(strName, 0);

        // The current field values serve as defaults, so keys absent from preferences leave the
        // in-memory values unchanged; with no stored value sizeFont stays 6.
        indexLang   = prefer.getInt    ("indexLang",   indexLang);
        numberType  = prefer.getInt    ("numberType",  numberType);
        angleType   = prefer.getInt    ("angleType",   angleType);
        sizeFont    = prefer.getInt    ("sizeFont",    sizeFont);

        version     = prefer.getString ("version",     version);
    }
    public static void saveRegister(Context context) {
        String           strName= context.getString(R.string.app_name);
        SharedPreferences preferens= context.getSharedPreferences(strName,0);

        SharedPreferences.Editor editor= preferens.edit();

        editor.putInt    ("indexLang",   indexLang);
        editor.putInt    ("numberType",  numberType);
        editor.putInt    ("angleType",   angleType);
        editor.putInt    ("sizeFont",    sizeFont);

        editor.putString ("version",     version);

        // commit writes synchronously before returning.
        editor.commit();
    }
    // doubles single quotes so the text stays inside its SQL string literal
    private static String quote(String text){
        // A null key or value stays null and is later concatenated as the word null inside the
        // quotes.
        return text == null ? null : text.replace("'", "''");
    }
    public static String getStr(String key, String def){
        return ArbLangGlobal.con.getValueStr("options","Name","key = '" + quote(key) + "'",def);
    }
    public static void   deleteValue(String key ){
        String  sql=    " delete from options where key = '"+ quote(key)+ "'" ;
        ArbLangGlobal.con.execute(sql);
    }
    public static void   setValue( String key ,String value){
        String  sql=    " insert into options"+
                        " ( key, Name)"+
                        " values ('"+ quote(key) +"' , '"+ quote(value)+"')";
        ArbLangGlobal.con.execute(sql);
    }

    public static void setStr(String key, String value, boolean isDelete)
    {
        // Deleting first leaves one row per key; with isDelete false a second row for the same key
        // is inserted.
        if(isDelete)   deleteValue(key);
               setValue( key , value);
    }
    public static void setStr(String key, String value){
        setStr(key ,value , true);
    }

    public static String getVersion() {
        // When the options table is missing the empty string is returned, which differs from any
        // non-empty database name, so openConnection runs its setup.
        if(ArbLangGlobal.con.checkOptionsExists())
            return getStr ("Version","");
        else
            return "";
    }
    public static void   setVersion(String value) {setStr("Version",value);}
}
