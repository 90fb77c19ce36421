/*
 * Adds many materials at once from multi-line text fields on a quick-input tab, where line i of
 * every field describes material i. clickOK reads the fields and starts a background thread, which
 * fills parallel arrays with defaults, splits each field into them with loadArray and then runs
 * addSmartMaterial. That method first creates any named group or part not yet in the database. It
 * then fills and saves the inherited material card on the UI thread once per non-empty name,
 * waiting for each save before starting the next. Names whose save is refused are gathered and
 * shown in one message at the end.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import com.dalvevex.arbdatabase.ArbDBEditNull;
import com.dalvevex.arbdatabase.ArbDbMessage;

public class SmartMaterials extends CardMaterials {

	private String[] nameHold;
	private String[] latinNameHold;
	private String[] price2Hold;
	private String[] price3Hold;
	private String[] groupHold;
	private String[] partHold;
	private String[] unity00Hold;
	private String[] unity02Hold;
	private String[] unit02FactHold;
	/**
	 * Capacity of every hold array; lines past this index are not loaded.
	 */
	private final int maxRow = 10000;
	/**
	 * Handshake flag between the worker thread and the UI runnable in addMaterialIndex.
	 */
	private boolean isRunCard = false;
	/**
	 * Newline-separated names of materials whose save was refused.
	 */
	private String noteAddCard = "";
	/**
	 * Previous name passed to checkGroup; only an immediate repeat skips the database check.
	 */
	private String lastCheckGroup = "";
	private String lastCheckPart = "";
	
	public SmartMaterials(){
		
	}
	
	@Override
	public void startSetting() {
		super.startSetting();
		// Hides the single-entry fields of the inherited card, since names and codes come from the
		// quick tab's lists.
		findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
		findViewById(R.id.layoutCode).setVisibility(View.GONE);
		findViewById(R.id.layoutName).setVisibility(View.GONE);
		findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
	}

	public void clickOK(View v){
		try {
			final ArbDBEditNull editName2 = (ArbDBEditNull)findViewById(R.id.editName2);			
			final ArbDBEditNull editLatinName2 = (ArbDBEditNull)findViewById(R.id.editLatinName2);
			final ArbDBEditNull editPrice2 = (ArbDBEditNull)findViewById(R.id.editPrice2);
			final ArbDBEditNull editPrice3 = (ArbDBEditNull)findViewById(R.id.editPrice3);
			
			final ArbDBEditNull editGroup2 = (ArbDBEditNull)findViewById(R.id.editGroup2);
			final ArbDBEditNull editPart2 = (ArbDBEditNull)findViewById(R.id.editPart2);
			final ArbDBEditNull editUnity00 = (ArbDBEditNull)findViewById(R.id.editUnity00);
			final ArbDBEditNull editUnity02 = (ArbDBEditNull)findViewById(R.id.editUnity02);
			final ArbDBEditNull editUnit02Fact = (ArbDBEditNull)findViewById(R.id.editUnit02Fact);

			// Cancelled in the worker's finally block, so it closes even when loading or saving
			// throws.
			final ProgressDialog progDailog = ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
			new Thread() {
				public void run() {
					try {
						nameHold = new String[maxRow] ;
						latinNameHold = new String[maxRow];
						price2Hold = new String[maxRow];
						price3Hold = new String[maxRow];
						groupHold = new String[maxRow] ;
						partHold  = new String[maxRow];
						unity00Hold  = new String[maxRow];
						unity02Hold  = new String[maxRow];
						unit02FactHold  = new String[maxRow];
						// Defaults cover lines a field does not supply: prices "0", group and part
						// the localized "general" name, and every other field empty.
						for (int i=0; i<nameHold.length; i++){
							nameHold[i] = "";
							latinNameHold[i] = "";
							price2Hold[i] = "0";
							price3Hold[i] = "0";
							groupHold[i] = Global.getLang(R.string.general);
							partHold[i] = Global.getLang(R.string.general);
							
							unity00Hold[i] = "";
							unity02Hold[i] = "";
							unit02FactHold[i] = "";
						}
						
						loadArray(editName2.getStr(), nameHold);
						loadArray(editLatinName2.getStr(), latinNameHold);
						loadArray(editPrice2.getStr(), price2Hold);
						loadArray(editPrice3.getStr(), price3Hold);
						loadArray(editGroup2.getStr(), groupHold);
						loadArray(editPart2.getStr(), partHold);
						loadArray(editUnity00.getStr(), unity00Hold);
						loadArray(editUnity02.getStr(), unity02Hold);
						loadArray(editUnit02Fact.getStr(), unit02FactHold);
						
						addSmartMaterial();	
					} catch (Exception es) {
						Global.addError("351", es);
					} finally {
						progDailog.cancel();
					}
				}
			}.start();
	    }catch (Exception e) {
	       	Global.addError("541", e);
	    }
	}
	
	/**
	 * Returns the index of the last line stored, or -1 for empty text; for example "a\n b \nc"
	 * stores "a", "b", "c" at 0, 1, 2 and returns 2. A blank middle line stores "" at its index,
	 * overriding the default there. Past maxRow lines the array store throws, the error is logged
	 * and the remaining lines are dropped.
	 */
	private int loadArray(String name, String[] array){
		int count = -1;
		try {
			if (name.equals("")) return count;
			// Trimming first removes leading and trailing newlines.
			name = name.trim();
			while (name.indexOf("\n")>=0){
				int d = name.indexOf("\n");
				// Each line is trimmed, which also strips a trailing \r from Windows-style line
				// ends.
				String value = name.substring(0, d);
				name = name.substring(d+"\n".length(), name.length());
				count ++;
				array[count] =  value.trim();
			}
			if (!name.equals("")){
				count ++;
				array[count] = name.trim();
			}
		} catch (Exception e) {
			Global.addError("351", e);
		}
		return count;
	}
	
	private void checkGroup(final String group){
		try {
			if (lastCheckGroup.equals(group)){
				return;
			}
			// Recorded before the database work, so a failed insert is not retried for a directly
			// repeated name.
			lastCheckGroup = group;
			String name = group.replace("'", "''");
			// Matching is by exact Name, so an existing group with that name is reused rather than
			// duplicated.
			int count = Global.con().getCount("Groups", "Name='"+name+"'"); 
			if (count > 0){
				return;
			}
			int maxNumber = Global.getMaxNumber("Groups") + 1;		
			String code = Global.getCode("Groups", "Code", "");
			String GUID = Global.newGuid();
			String query = " Insert into Groups "+
					" (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) ";
			// The new group gets the next Number, a generated code and GUID, and the same text as
			// both Name and LatinName.
			query += " values ("+Integer.toString(maxNumber) + ", '"+code+
					"', '"+name+"', '"+name+"', '', 0, -1, 1, 1, 1, 0, '00000000-0000-0000-0000-000000000000', "+
					"'"+Global.getDateTimeNow()+"', '"+Global.userGUID+"', "+
					"'"+GUID+"') ";
			Global.con().execute(query);
		} catch (Exception e) {
			Global.addError("351", e);
		}
	}
	
	private void checkPart(final String part){
		try {
			if (lastCheckPart.equals(part)){
				return;
			}
			lastCheckPart = part;
			String name = part.replace("'", "''");
			// Same existence check as checkGroup, run against the Parts table.
			int count = Global.con().getCount("Parts", "Name='"+name+"'"); 
			if (count > 0){
				return;
			}
			int maxNumber = Global.getMaxNumber("Parts") + 1;		
			String code = Global.getCode("Parts", "Code", "");
			String GUID = Global.newGuid();
			String query = " Insert into Parts "+
					" (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) ";
			query += " values ("+Integer.toString(maxNumber) + ", '"+code+
					"', '"+name+"', '"+name+"', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000',"+
					" '"+Global.getDateTimeNow()+"', '"+Global.userGUID+"',"+
					" '"+GUID+"') ";
			Global.con().execute(query);
		} catch (Exception e) {
			Global.addError("351", e);
		}
	}

	private void addMaterialIndex(final int index){
		// Set before posting so the wait loop below cannot see false before the runnable has run;
		// the runnable's finally resets it.
		isRunCard = true;
		runOnUiThread(new Runnable() {
            public void run() {
	           	try {
	        		newRow();
	        		editName.setText(nameHold[index]);
	        		editLatinName.setText(latinNameHold[index]);
	        		editConsumer.setText(price2Hold[index]);
	        		editWholesale.setText(price3Hold[index]);
	        		editUnity.setText(unity00Hold[index]);
	        		editUnit2.setText(unity02Hold[index]);
	        		editUnit2Fact.setText(unit02FactHold[index]);
	        		
	        		// Group and part are resolved by name, relying on addSmartMaterial having
	        		// created them first.
	        		String groupGuid = Global.con().getValueGuid("Groups", "GUID", "Name='"+groupHold[index].replace("'", "''")+"'");
	        		editGroups.setGUID(groupGuid);
	        		
	        		String partGuid = Global.con().getValueGuid("Parts", "GUID", "Name='"+partHold[index].replace("'", "''")+"'");
	        		editParts.setGUID(partGuid);
	        		
	        		// A refused save adds the name to noteAddCard and to Global.addMes instead of
	        		// stopping the batch.
	        		boolean add = addRow(true, true);
	        		if (!add){
	        			noteAddCard = noteAddCard + "\n" + nameHold[index];
	        			Global.addMes(nameHold[index]);
	        		}
		        } catch (Exception e) {
					Global.addError("351", e);
				} finally{
					isRunCard = false;
				}
            }
        });
		
		// wait until the card has been added on the UI thread
		while (isRunCard){
			// Polls in 10 ms steps, so materials are saved strictly one after another in line
			// order.
			Global.sleepThread(10);
		}
	}
	
	private void addSmartMaterial(){
		noteAddCard = "";
		try {
			// Default entries are non-empty, so unsupplied slots also reach checkGroup;
			// consecutive equal names hit its cache, so the trailing run of defaults costs one
			// query.
			for (int i=0; i<groupHold.length; i++){
				if (!groupHold[i].equals("")){
					checkGroup(groupHold[i]);
				}
			}
			for (int i=0; i<partHold.length; i++){
				if (!partHold[i].equals("")){
					checkPart(partHold[i]);
				}
			}
			// A line with an empty name is skipped together with every other field at that index.
			for (int i=0; i<nameHold.length; i++){
				if (!nameHold[i].equals("")){
					addMaterialIndex(i);
				}
			}
		} catch (Exception e) {
			Global.addError("351", e);
		}
		
		// Shown once after the whole batch, listing every refused name.
		if (!noteAddCard.equals("")){
			new ArbDbMessage(this, true, Global.getLang(R.string.meg_check_name), noteAddCard);
		}
	}
	
	@Override
	public void setTab() {
		try {
			final TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
			tabHost.setup();
			   
			//General
			TabHost.TabSpec tabSpecGeneral = tabHost.newTabSpec("tabGeneral");
			tabSpecGeneral.setIndicator(Global.lang.getLang(R.string.general));
			tabSpecGeneral.setContent(R.id.tabGeneral);
			
			//Unity
			TabHost.TabSpec tabSpecUnity = tabHost.newTabSpec("tabUnity");
			tabSpecUnity.setIndicator(Global.lang.getLang(R.string.units));
			tabSpecUnity.setContent(R.id.tabUnity);
			
			//Price
			TabHost.TabSpec tabSpecPrice = tabHost.newTabSpec("tabPrice");
			tabSpecPrice.setIndicator(Global.lang.getLang(R.string.price));
			tabSpecPrice.setContent(R.id.tabPrice);
			
			//Quick
			TabHost.TabSpec tabSpecQuick = tabHost.newTabSpec("tabQuick");
			tabSpecQuick.setIndicator(Global.lang.getLang(R.string.smart_input));
			tabSpecQuick.setContent(R.id.tabQuick);
			
			// The quick-input tab is the one added here, so setCurrentTab(0) opens it.
			tabHost.addTab(tabSpecQuick);
			tabHost.setCurrentTab(0);
		}catch (Exception e) {
	       	Global.addError("196", e);
	    }
	}
	
}
