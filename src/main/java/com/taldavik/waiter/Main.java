/*
 * This package's Main extends MainApp without overriding anything, so it inherits all its
 * behaviour.
 */
package com.taldavik.waiter;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp
{
}
