/*
 * Loads three parallel phrase lists and builds one lookup from any phrase, in any of the
 * languages, to its line number; conversion then reads the same line from the target column. load
 * must run before conversion, since until then the index is empty and every text comes back
 * unchanged. The target column is shared state set by load and setDefault and used by langToLang
 * and getLang; the overload taking a TConvertType ignores it.
 */
package com.dalvevex.arbactivity;

import android.content.Context;

import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Translates interface texts through three raw resources that hold one phrase a line, line n of
 * each being the same phrase: English, Arabic and one Latin-script language (French, Turkish...).
 * A text found in any of the three is given in the target language; any other text is left as
 * it is.
 */
public class ArbLang {

    public enum TConvertType {None, EngToArb, EngToLat}

    private static final int colEn = 0, colAr = 1, colLat = 2;

    private final Context context;
    /**
     * Indexed by colEn, colAr and colLat; each inner array holds one file's trimmed lines.
     */
    private String[][] lines = new String[3][0];
    /**
     * Maps a phrase from any column to its line number, so phrases in different languages on the
     * same line share a number.
     */
    private final HashMap<String, Integer> index = new HashMap<>();
    // The column texts are converted to; -1 leaves them as they are.
    private int target = -1;

    public ArbLang(Context context) {
        this.context = context;
    }

    public void load(int idEn, int idAr, int idLat, TConvertType convert) {
        lines[colEn] = readLines(idEn);
        lines[colAr] = readLines(idAr);
        lines[colLat] = readLines(idLat);
        index.clear();
        for (String[] col : lines)
            for (int i = 0; i < col.length; i++)
                if (!col[i].isEmpty() && !index.containsKey(col[i])) index.put(col[i], i);
        // None gives -1, so after a load with None texts pass through unconverted.
        target = getColumn(convert);
    }

    /**
     * From now on texts go back to English, the language of the layouts, so that they can be
     * given another language afterwards.
     */
    public void setDefault() {
        target = colEn;
    }

    private static int getColumn(TConvertType convert) {
        if (convert == TConvertType.EngToArb) return colAr;
        if (convert == TConvertType.EngToLat) return colLat;
        return -1;
    }

    // A missing resource (id 0) gives no lines.
    private String[] readLines(int id) {
        if (id == 0) return new String[0];
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), "UTF-8"));
            try {
                ArrayList<String> list = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A UTF-8 byte order mark at the start of the file would otherwise be part of
                    // the first phrase and stop it from matching.
                    if (list.isEmpty() && line.startsWith("\uFEFF")) line = line.substring(1);
                    // Lines are trimmed here and again on lookup, so surrounding spaces never
                    // break a match.
                    list.add(line.trim());
                }
                return list.toArray(new String[0]);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 020", e);
            return new String[0];
        }
    }

    private String convert(int column, String source) {
        if (column < 0 || source == null) return source;
        Integer i = index.get(source.trim());
        // A shorter target file or an empty target line falls back to the untouched source, not
        // its trimmed form.
        if (i == null || i >= lines[column].length || lines[column][i].isEmpty()) return source;
        return lines[column][i];
    }

    public String langToLang(String source) {
        return convert(target, source);
    }

    public String langToLang(int id) {
        return langToLang(context.getString(id));
    }

    public String langToLang(TConvertType convert, String source) {
        return convert(getColumn(convert), source);
    }

    public String getLang(String source) {
        return langToLang(source);
    }

    public String getLang(int id) {
        return langToLang(id);
    }
}
