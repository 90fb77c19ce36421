/*
 * An empty subclass of MainApp, so this package's Main behaves exactly like MainApp.
 */
package com.taldavik.pos;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp
{
}
