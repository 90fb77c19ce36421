/*
 * Sets Global.isDeveloperApp before super.onCreate, so the flag is already in place when MainApp's
 * start-up runs.
 */
package com.taldavik.accapp;

import android.os.Bundle;

/**
 * Start of the developer's build: the main screen with the developer switches on (extra logs,
 * the developer parts of settings, sync and year rotation), in the mode that TypeApp keeps for a
 * package it does not name.
 */
public class ManagerActivity extends MainApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Global.isDeveloperApp = true;
        super.onCreate(savedInstanceState);
    }
}
