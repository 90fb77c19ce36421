/*
 * Help screen that declares three hand markers in startHelp and places each one at the two numbers
 * given, labelled with the localized texts for the menu, active and style items.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbHelpActivity;

//******************************************************************************************
public class HelpActivity extends  ArbHelpActivity
{
	public HelpActivity() 
	{
		super();
	}
//-------------------------------------------------------------------------------------------------------------------		
	@Override
	public void startHelp()
	{
		setCountHand(3);
		
		addHand(2,2,Global.getLang(R.string.acc_menu));
		addHand(50,2,Global.getLang(R.string.active));
		addHand(90,2,Global.getLang(R.string.style));
	} 
//---------------------------------------------------------------------------------------------------------------
}
