/*
 * Declares DbTables as a subclass of ArbDbTables that adds nothing of its own.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbTables;

public class DbTables extends ArbDbTables {
}
