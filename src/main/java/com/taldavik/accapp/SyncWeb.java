/*
 * Edits the web-sync options: two messages, a URL, a stop-orders switch and six category
 * checkboxes. The chosen categories go to ExportWeb to export, delete or send options. startPart
 * creates the checkboxes, and they are looked up by their localized labels. saveOptions stores the
 * messages and URL through Setting.saveOptionWeb before each ExportWeb call. writeSetting stores
 * the checkbox states under isSync* keys on each action and on finish.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;

public class SyncWeb extends ArbDbPartActivity
{
	private ArbDBEditText editMessage, editLatinMessage, editUrl;
	private CheckBox checkStopOrders;
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_web);
		try
		{
			Global.setLayoutLang(this, R.id.layout_main); 
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.sync_web)); 

			editMessage = (ArbDBEditText) findViewById(R.id.editMessage);
			editLatinMessage = (ArbDBEditText) findViewById(R.id.editLatinMessage);
			editUrl = (ArbDBEditText) findViewById(R.id.editUrl);
			checkStopOrders = (CheckBox)findViewById(R.id.checkStopOrders);
			
			// Each message is kept in two Setting parts; they are joined here for editing and
			// saveOptions splits them again.
			editMessage.setText(Setting.webMessage0 + Setting.webMessage1);
			editLatinMessage.setText(Setting.webLatinMessage0 + Setting.webLatinMessage1);
			editUrl.setText(Setting.webUrl);
			
			// The checkbox is the inverse of Setting.isWebReceive: checked means orders are not
			// received.
			checkStopOrders.setChecked(!Setting.isWebReceive);
			
			
			((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());


			// startPart creates the checkboxes that readSetting then sets, so this order is
			// required.
			startPart();
			readSetting();

			Global.setColorLayout(this, R.id.layout_main,true);
		}
		catch(Exception e)
		{
			Global.addError("337", e);
		}
	}
	/**
	 * Set during construction, before onCreate runs. The same price column goes to every ExportWeb
	 * and to the Offer update in clickDefaultOffer.
	 */
	private String priceField = Global.getPriceField(6);


	@Override
	public void startPart()
	{
		try
		{ 
			restartButtonMain();

			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_parts);

			// These labels are also the keys that getCheckBoxPart uses to find each checkbox, so
			// they must be set before readSetting or any is* call.
			customersID = Global.getLang(R.string.customers);
			groupsID	 = Global.getLang(R.string.groups);
			materialsID	  = Global.getLang(R.string.materials);
			galleryID	 = Global.getLang(R.string.gallery);
			optionsID	= Global.getLang(R.string.acc_setting);
			imagesID	 = Global.getLang(R.string.images);
			String[] listMain = new String[] {customersID,groupsID,materialsID,galleryID,optionsID,imagesID};

			layout.addView(getPartMain(Global.getLang(R.string.options),listMain,listMain,false));

		}
		catch(Exception e)
		{
			Global.addError("138", e);
		}

	}


	/**
	 * Empty until startPart fills them. Their initializers run at construction, so they do not
	 * overwrite the values startPart assigns.
	 */
	private	String customersID = "";
	private String groupsID = "";
	private String materialsID = "";
	private String galleryID = "";
	private String optionsID = "";
	private String imagesID = "";
	
	private boolean isCustomers()
	{
		return getCheckBoxPart(customersID).isChecked();
	}
	private boolean isGroups()
	{
		return getCheckBoxPart(groupsID).isChecked();
	}
	private boolean isMaterials()
	{
		return getCheckBoxPart(materialsID).isChecked();
	}
	private boolean isGallery()
	{
		return getCheckBoxPart(galleryID).isChecked();
	}
	private boolean isOptions()
	{
		return getCheckBoxPart(optionsID).isChecked();
	}
	private boolean isImages()
	{
		return getCheckBoxPart(imagesID).isChecked();
	}
	private void readSetting()
	{
		try
		{
			// Each category defaults to checked when its key has never been saved.
			getCheckBoxPart(customersID).setChecked(Setting.getBool("isSyncCustomers", true));

			getCheckBoxPart(groupsID).setChecked(Setting.getBool("isSyncGroups", true));

			getCheckBoxPart(materialsID).setChecked(Setting.getBool("isSyncMaterials", true));
			
			getCheckBoxPart(galleryID).setChecked(Setting.getBool("isSyncGallery", true));
			getCheckBoxPart(optionsID).setChecked(Setting.getBool("isSyncOptions", true));
			
			getCheckBoxPart(imagesID).setChecked(Setting.getBool("isSyncImages", true));

		}
		catch(Exception e)
		{
			Global.addError("338", e);
		}
	}

	private void writeSetting()
	{
		try
		{
			Setting.setBool("isSyncCustomers", isCustomers());
			Setting.setBool("isSyncGroups", isGroups());
			Setting.setBool("isSyncMaterials", isMaterials());
			Setting.setBool("isSyncGallery", isGallery());
			
			Setting.setBool("isSyncOptions", isOptions());
			Setting.setBool("isSyncImages", isImages());

		}
		catch(Exception e)
		{
			Global.addError("148", e);
		}
	}

	/**
	 * Saves the checkbox states and the text options before starting, so the stored settings match
	 * the screen when the export runs.
	 */
	private void clickExport(boolean isAll)
	{
		writeSetting();
		try
		{
			saveOptions();

			ExportWeb exportWeb = new ExportWeb(this,priceField);
			exportWeb.isCustomers = isCustomers();
			exportWeb.isGroups = isGroups();
			exportWeb.isMaterials = isMaterials();
			exportWeb.isGallery = isGallery();
			exportWeb.isImages = isImages();
			exportWeb.isOptions = isOptions();			
			// isAll is true only when called from clickExportAll.
			exportWeb.isAll = isAll;
			exportWeb.execute();
		}
		catch(Exception e)
		{
			Global.addError("137", e);
		}
	}
	private void clickDelete(boolean isAll)
	{
		writeSetting();
		try
		{
			saveOptions();

			ExportWeb exportWeb = new ExportWeb(this,priceField);
			exportWeb.isGallery = isGallery();
			exportWeb.isCustomers = isCustomers();
			exportWeb.isGroups = isGroups();
			exportWeb.isMaterials = isMaterials();
			exportWeb.isImages = isImages();
			exportWeb.isOptions = isOptions();		
			exportWeb.isAll = isAll;
			// Calls delete() instead of execute(). clickDelete is reached only through the
			// confirmation in clickDeleteAll, always with isAll true.
			exportWeb.delete();
		}
		catch(Exception e)
		{
			Global.addError("137", e);
		}
	}
	private void clickSetting()
	{
		writeSetting();
		try
		{
			saveOptions();
			
			ExportWeb exportWeb = new ExportWeb(this,priceField);

			// Ignores the checkboxes and sends only the options.
			exportWeb.isGallery = false;
			exportWeb.isCustomers = false;
			exportWeb.isGroups = false;
			exportWeb.isMaterials = false;
			exportWeb.isImages = false;
			exportWeb.isOptions = true;		
			exportWeb.isAll = false;
			exportWeb.execute();
		}
		catch(Exception e)
		{
			Global.addError("137", e);
		}
	}
	private void saveOptions()
	{
		try
		{
			String webMessage = editMessage.getText().toString().trim();
			String webMessage1 = "";
			// Splits text longer than 255 characters. A 300-character message keeps 255 characters
			// in webMessage0 and the other 45 in webMessage1; shorter text leaves the second part
			// empty.
			if(webMessage.length()>255)
			{ 
				webMessage1 = webMessage.substring(255,webMessage.length());
				webMessage = webMessage.substring(0,255);
			}
			Setting.webMessage0 =  webMessage;
			Setting.webMessage1 = webMessage1;

			// Same 255-character split for the Latin message.
			String webLatinMessage = editLatinMessage.getText().toString().trim();
			String webLatinMessage1 = "";
			if(webLatinMessage.length()>255)
			{   
				webLatinMessage1 = webLatinMessage.substring(255,webLatinMessage.length());
				webLatinMessage = webLatinMessage.substring(0,255);
			}
			Setting.webLatinMessage0 =  webLatinMessage;
			Setting.webLatinMessage1 = webLatinMessage1;
			
			Setting.webUrl = editUrl.getText().toString().trim();
			// Stored inverted, matching how onCreate reads it.
			Setting.isWebReceive = !checkStopOrders.isChecked();
			
			Setting.saveOptionWeb();			
		}
		catch(Exception e)
		{
			Global.addError("137", e);
		}		
	}
	/**
	 * Saves the checkbox states on every close, including through the menu icon, which calls
	 * finish().
	 */
	@Override
	public void finish()
	{
		writeSetting();
		super.finish();
	}


	/**
	 * The public methods that take a View act as click handlers. Each forwards to the private
	 * action with its flags.
	 */
	public void clickExport(View view)
	{
		clickExport(false);
	}
	public void clickExportAll(View view)
	{
		clickExport(true);
	}
	public void clickExportOptions(View view)
	{
		clickSetting();
	}
	
	public void clickDeleteAll(View view)
	{
		try
		{

			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(this); //Alert 


			dialogAlert.setMessage(ArbDbGlobal.getLang(R.string.meg_delete_record));
			// The dialog cannot be cancelled, so it closes only through OK or No, and No does
			// nothing.
			dialogAlert.setCancelable(false);

			dialogAlert.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					clickDelete(true);
				}
			});
			dialogAlert.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{ 
				}
			}); 
			AlertDialog diag = dialogAlert.create(); 
			diag.show();
			
			
			
			
		}
		catch(Exception e)
		{
			Global.addError("137", e);
		}  
	}
	public void clickDefaultOffer(View view)
	{
		try
		{

			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(this); //Alert 


			dialogAlert.setMessage(ArbDbGlobal.getLang(R.string.mes_presentations_materials));
			dialogAlert.setCancelable(false);

			dialogAlert.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					try
					{
						// Sets every Materials row's Offer to the price plus one fifth of it; for
						// example, a price of 100 gives an Offer of 120.
						String sql = "update Materials set Offer = " + priceField + "+" + priceField + "/5 ";
						Global.con().execute(sql);
						
					}
					catch(Exception e)
					{
						Global.addError("338", e);
					}
					
				}
			});
			dialogAlert.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{ 
				}
			}); 
			AlertDialog diag = dialogAlert.create(); 
			diag.show();
			
			
			
			
		}
		catch(Exception e)
		{
			Global.addError("137", e);
		}  
	}
	

	private class menu_click implements View.OnClickListener
	{
		public void onClick(View v)
		{
			finish();
		}
	}

}
