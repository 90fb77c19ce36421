/*
 * Holds shared constants: numeric language indices, a message cap and a package name. It also
 * provides helpers that map a language index to a raw language resource id. Others compare the
 * app's configured language, read from the arb_lang_index string resource, against each index.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class ArbConst {

    public static final String appFileManager = "com.goldensoft.filemanager";
    /**
     * Language indices from 0 to 14, which getFileLang and the isAuto methods compare against.
     */
    public static final int langEnglish=0;
    public static final int langArabic=1;
    public static final int langFrench=2;
    public static final int langTurkish=3;
    public static final int langRussian=4;
    public static final int langGerman=5;
    public static final int langSpanish=6;
    public static final int langItalian=7;
    public static final int langChinese=8;
    public static final int langPortuguese=9;
    public static final int langIndonesian=10;
    public static final int langJapanese=11;
    public static final int langDutch=12;
    public static final int langHindi=13;
    public static final int langKurdish=14;

    public static int maxMessage=100000;



    /**
     * Starts from the lang_tr resource id and overrides it for each language that has its own
     * branch. English, Arabic, Turkish and any unknown index therefore return the lang_tr id.
     * Example: lang 5 returns the lang_de id.
     */
    public static int getFileLang(Context act,int lang){
        int lines=ArbFile.getRawID(act, "lang_tr");
        if (lang==ArbConst.langFrench) lines=ArbFile.getRawID(act, "lang_fr");
        if (lang==ArbConst.langRussian) lines=ArbFile.getRawID(act, "lang_ru");
        if (lang==ArbConst.langGerman) lines=ArbFile.getRawID(act, "lang_de");
        if (lang==ArbConst.langSpanish) lines=ArbFile.getRawID(act, "lang_es");
        if (lang==ArbConst.langItalian) lines=ArbFile.getRawID(act, "lang_it");
        if (lang==ArbConst.langChinese) lines=ArbFile.getRawID(act, "lang_ch");
        if (lang==ArbConst.langPortuguese) lines=ArbFile.getRawID(act, "lang_br");
        if (lang==ArbConst.langIndonesian) lines=ArbFile.getRawID(act, "lang_id");
        if (lang==ArbConst.langJapanese) lines=ArbFile.getRawID(act, "lang_ja");
        if (lang==ArbConst.langDutch) lines=ArbFile.getRawID(act, "lang_nl");
        if (lang==ArbConst.langHindi) lines=ArbFile.getRawID(act, "lang_hi");
        if (lang==ArbConst.langKurdish) lines=ArbFile.getRawID(act, "lang_ku");
        return lines;
    }

    /**
     * Parses the arb_lang_index string resource through ArbConvert.StrToInt, so the configured
     * language comes from that resource.
     */
    public static int getIndexLang(AppCompatActivity activity){
        return ArbConvert.StrToInt(activity.getString(R.string.arb_lang_index));
    }

    /**
     * Each isAuto method reads the resource again and tests it for equality with one constant; for
     * example, an index of 1 makes only isAutoArabic true.
     */
    public static boolean isAutoEnglish(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langEnglish==lang);
    }

    public static boolean isAutoArabic(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langArabic==lang);
    }

    public static boolean isAutoFrench(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langFrench==lang);
    }

    public static boolean isAutoTurkish(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langTurkish==lang);
    }

    public static boolean isAutoRussian(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langRussian==lang);
    }

    public static boolean isAutoGerman(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langGerman==lang);
    }

    public static boolean isAutoSpanish(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langSpanish==lang);
    }

    public static boolean isAutoItalian(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langItalian==lang);
    }

    public static boolean isAutoChinese(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langChinese==lang);
    }

    public static boolean isAutoPortuguese(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langPortuguese==lang);
    }

    public static boolean isAutoIndonesian(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langIndonesian==lang);
    }

    public static boolean isAutoJapanese(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langJapanese==lang);
    }

    public static boolean isAutoDutch(AppCompatActivity activity) {
        int lang=getIndexLang(activity);
        return (ArbConst.langDutch==lang);
    }

}
