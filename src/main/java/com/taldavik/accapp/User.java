/*
 * Keeps the current user's permissions in static state, replaced as a whole by reload and read by
 * the isView/isAdd/isModified/isDelete checks. reload reads every UserOptions row of the user into
 * a map keyed by the trimmed, upper-cased key name, holding a four-flag array in the order view,
 * add, modified, delete. isAllow applies the rules in a fixed order: administrator or null key,
 * then a failed load, then a missing key, then the stored flag. Because the map and flags are
 * swapped in only at the end of reload, a check never sees a partly filled map.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;

import java.util.HashMap;

/**
 * Permissions of the logged-in user. CardUsers stores them in UserOptions, one row per key
 * (a screen key such as "card_users", or the GUID of a bill, voucher or POS pattern) with the
 * user's GUID in ParentGUID. A key with no stored row is allowed, as CardUsers shows it, and an
 * administrator (or no user loaded yet) may do everything.
 */
public class User {

    /**
     * Index into each stored boolean[]; the order matches the columns selected in reload.
     */
    private static final int viewID = 0;
    private static final int addID = 1;
    private static final int modifiedID = 2;
    private static final int deleteID = 3;

    private static boolean isAdmin = true;
    private static HashMap<String, boolean[]> options = new HashMap<String, boolean[]>();
    /**
     * Set when the last reload failed; non-admin checks then deny every non-null key instead of
     * treating missing keys as allowed.
     */
    private static boolean loadFailed = false;

    /**
     * Loads the options of userGUID; isAdmin is the IsAdmin flag the login passes on.
     */
    public static void reload(boolean isAdmin, String userGUID) {
        HashMap<String, boolean[]> res = new HashMap<String, boolean[]>();
        boolean failed = false;
        try {
            // Administrators skip the query, so their map stays empty and every check passes on
            // isAdmin alone.
            if (!isAdmin) {
                ArbDbCursor cur = null;
                try {
                    cur = Global.con().rawQuery(" select KeyName, IsView, IsAdd, IsModified, IsDelete from UserOptions "
                            + " where ParentGUID = '" + Global.restoreCurrectSQL(userGUID) + "' ");
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        String key = cur.getStr("KeyName").trim().toUpperCase();
                        // The first stored row of a key wins, as in the user card.
                        if (!res.containsKey(key)) {
                            res.put(key, new boolean[]{cur.getBool("IsView"), cur.getBool("IsAdd"),
                                    cur.getBool("IsModified"), cur.getBool("IsDelete")});
                        }
                        cur.moveToNext();
                    }
                } finally {
                    if (cur != null) cur.close();
                }
            }
        } catch (Exception e) {
            Global.addError("0720", e);
            failed = true;
        }
        // Assigned even after a failure, so options from an earlier user never outlive a new
        // reload.
        options = res;
        loadFailed = failed;
        User.isAdmin = isAdmin;
    }

    private static boolean isAllow(String key, int index) {
        if (isAdmin || key == null) return true;
        if (loadFailed) return false;
        // Normalised the same way as in reload, so "card_users" and " CARD_USERS" find the same
        // entry.
        boolean[] option = options.get(key.trim().toUpperCase());
        return option == null || option[index];
    }

    public static boolean isView(String key) {
        return isAllow(key, viewID);
    }

    public static boolean isAdd(String key) {
        return isAllow(key, addID);
    }

    public static boolean isModified(String key) {
        return isAllow(key, modifiedID);
    }

    public static boolean isDelete(String key) {
        return isAllow(key, deleteID);
    }

    /**
     * The general option "allow price change" (Const.allowPriceChangeID).
     */
    public static boolean isAllowPriceChangeID() {
        // Uses the view flag of that key as the on/off switch for the option.
        return isView(Const.allowPriceChangeID);
    }
}
