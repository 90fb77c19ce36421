/*
 * Creates an entry bond for the logged-in user with the given date, notes and currency. It then
 * passes items and count to ArbDbEntryBondItems.execute for that entry and returns the new entry's
 * GUID.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;

public class AppEntryBonds {
    public String createBonds(String date, String notes, String currencyGUID, double currencyVal, ArbDbClass.BondItems[] items, int count) throws Exception {
        String entryGUID = ArbDbEntryBonds.addEntryBonds(date, notes, Global.userGUID, currencyGUID, currencyVal);

        ArbDbEntryBondItems bondItems = new ArbDbEntryBondItems(Global.con());
        bondItems.execute(entryGUID, items, count);

        return entryGUID;
    }
}
