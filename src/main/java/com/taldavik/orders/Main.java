/*
 * Declares this package's Main as an empty subclass of MainApp, inheriting all behaviour.
 */
package com.taldavik.orders;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp
{
}
