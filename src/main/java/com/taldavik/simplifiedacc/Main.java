/*
 * Declares Main as a plain MainApp subclass with no overrides or fields of its own.
 */
package com.taldavik.simplifiedacc;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp
{
}
