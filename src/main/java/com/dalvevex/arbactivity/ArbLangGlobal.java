/*
 * Static holders shared by the activities: the database name, the open connection and the current
 * translator. loadFileLang builds the translator from the three raw language files, picking the
 * conversion from ArbLangSetting.indexLang, and setLayoutLang applies it to one layout.
 * openConnection opens the database and, when the version stored in it differs from the database
 * name, runs the table script and an optional seed script before recording the name as the new
 * version.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

/********************************************************************
 *
 * *      هذا الكلاس يحتوي على التوابع العامة
 * ******************************************************************
 */
public class ArbLangGlobal extends ArbGlobal {

    /**
     * Also serves as the schema version marker: changing this value makes the next openConnection
     * rerun the setup scripts.
     */
    static public String    dataBase = "Data.01";
    static public ArbDbSQL   con;
    static public ArbLang   lang;

    /********************************
     * تحميل ملف اللغات من الملفات
     * ******************************
     * @param context اكتفيتة البرمجية
     */
    public static void loadFileLang(Context context){
        lang = new ArbLang(context);
        int langEn= ArbFile.getRawID(context,"lang_en");
        int langAr= ArbFile.getRawID(context,"lang_ar");
        int langFr= ArbFile.getRawID(context,"lang_fr");

        // indexLang 0 or below gives None, 1 gives EngToArb, and 2 or more gives EngToLat.
        if(ArbLangSetting.indexLang>=2)
            lang.load(langEn,langAr,langFr,ArbLang.TConvertType.EngToLat);
        else if(ArbLangSetting.indexLang==1)
            lang.load(langEn,langAr,langFr,ArbLang.TConvertType.EngToArb);
        else
            lang.load(langEn,langAr,langFr,ArbLang.TConvertType.None);
    }

    public static void  setLayoutLang(ArbLangActivity langActivity, int id) {
        // The id must name a LinearLayout, and lang is whatever loadFileLang last built, null if
        // it was never called.
        LinearLayout layout = (LinearLayout) langActivity.findViewById(id);
        langActivity.setLayoutLang(lang, layout);
    }



    /********************************
     * تحميل ملفات قواعد البيانات
     * ****************************
     */
    public static boolean openConnection(final AppCompatActivity activity)
    {
        try {
            con = new ArbDbSQL(activity, dataBase);
            if (con.open()) {
                if (!ArbLangSetting.getVersion().equals(dataBase)) {

                    showMesC(activity , R.string.arb_start_setting);

                    con.executeFile(R.raw.arb_tables);
                    int                   sqlRAW= ArbFile.getRawID(activity,"db");
                    // A raw id of zero is treated as no seed file being packaged.
                    if(sqlRAW!=0) con.exampleDB(sqlRAW);

                    // Written only after the scripts succeed; if one throws, the catch returns
                    // false with the old version kept, so the next call tries the setup again.
                    ArbLangSetting.setVersion(dataBase);
                }
            }
            else
                return false;
        }
        catch (Exception e) {ArbGlobal.addError("ArbActivity 001",e);return false;}
        return true;
    }




}
