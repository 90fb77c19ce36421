/*
 * Main here adds nothing to MainApp; every behaviour comes from the parent class.
 */
package com.taldavik.pocketmoney;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp
{
}
