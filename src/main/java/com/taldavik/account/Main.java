/*
 * Entry activity whose onCreate only forwards to MainApp and adds nothing.
 */
package com.taldavik.account;

import android.os.Bundle;

import com.taldavik.accapp.MainApp;

public class Main extends MainApp {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
