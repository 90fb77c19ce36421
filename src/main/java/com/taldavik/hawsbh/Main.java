/*
 * Empty subclass of MainApp, so every method is the inherited one.
 */
package com.taldavik.hawsbh;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp {
}
