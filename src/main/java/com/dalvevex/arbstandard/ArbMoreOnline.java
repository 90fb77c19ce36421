/*
 * Keeps a local table of promoted apps in an ArbDbSQL database and shows it in a full-screen list
 * dialog. The constructor opens the database, running the table script when the stored Version
 * differs, then calls syncText. If a server URL and the current year and month are already stored,
 * syncText shows the list at once. Otherwise a background thread picks a reachable server and
 * compares its version text with the stored one. When the version has changed, it replaces the ads
 * rows from that server's feed, then shows the dialog. The options table serves as a key/value
 * store for Version, versionCode, connectionURL, YEAR and MONTH. If the ads table is empty when
 * showing, it is filled from a bundled raw list.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dalvevex.arbsqlserver.ArbDbSQL;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class ArbMoreOnline {
	/**
	 * generalID equals the default the constructor uses when adsFile is empty, and the chosen feed
	 * name is posted as "ty=" plus adsFile.
	 */
	public final static String generalID = "general";
    public final static String rwabeeID = "rwabee";
    public final static String samerID = "sponsor";
    public final static String ideasID = "ideas";
    public final static String chmID = "chm";
    public final static String gamesID = "games";
    public final static String goldenID = "golden";
    
    /**
     * checkURL tries this server first and urlAds2 second, each with a 2500 ms connect timeout.
     */
    public static String urlAds1 = "http://promo-main.example/index.php";
    
	private final String urlAds2 = "http://promo-backup.example/feed/index.php";
	/**
	 * getURL ends every response line with this separator, and executeSyncText splits on it.
	 */
	private final String codeLine = "\n";
	/**
	 * This is both the database name and the value stored under Version; any other stored value
	 * reruns the table script.
	 */
	private final String dataName = "ads";
	private Activity act;
	private String adsFile="";

	private ArbDbSQL con;
	private String versionCode = "";
	
	public String connectionURL = "";

	public ArbMoreOnline(AppCompatActivity act, String adsFile) {
		try {
			this.connectionURL = "";
			this.act = act;
			this.adsFile = adsFile;
			// A null adsFile would throw here, and the exception is logged with no sync started.
			if (this.adsFile.equals(""))
				this.adsFile = "general";
			
			if (!openConnection(act))
				return;
			
			
			syncText();
			

		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}
	}


	/****************************** Options *********************************/
	private void deleteValue(String key) {
		// setValue always deletes before inserting, so each key keeps at most one row; the value
		// has single quotes doubled so text like it's stays inside the SQL literal.
		String sql = " delete from options where key = '" + key
				+ "'";
		con.execute(sql);
	}

	private void setValue(String key, String value) {
		this.deleteValue(key);
		String sql = " insert into options ( key, Name) values ('"
				+ key + "' , '" + value.replace("'", "''") + "')";
		con.execute(sql);
	}

	private void setValueInt(String key, int value) {
		setValue(key, Integer.toString(value));
	}

	/**
	 * Reads the Name column of the row for key, returning d when no such row exists.
	 */
	public String getStr(String key, String d) {
		String sql = "key = '" + key + "'";
		return con.getValueStr("Options", "Name", sql, d);
	}

	private int getInt(String key, int d) {
		String sql = "key = '" + key + "'";
		return con.getValueInt("Options", "Name", sql, d);
	}

	/****************************** Connection *********************************/

	private boolean openConnection(AppCompatActivity act) {
		try {
			con = new ArbDbSQL(act, dataName);
			if (con.open()) {
				
				// On a new database the options table may not exist yet, so version stays empty
				// and the table script runs.
				boolean chkOptions = con.checkOptionsExists();
				
				String version = "";
				if (chkOptions) version = this.getStr("Version", "");

				if (!version.equals(dataName)) {
					con.executeFile(R.raw.arb_tables_ads);
					setValue("Version", dataName);
				}
				return true;
			}

		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}
		return false;
	}
	
	
	public void addMoreOnline()
	{
        // Each bundled line is read as Name;Package; and lines containing this app's own package
        // name are skipped. Example: "Chess;com.a.chess;" stores Name "Chess", Package
        // "com.a.chess" and Images "chess", the text after the second dot. A line without ';'
        // throws, which ends the whole import through the catch.
        final InputStream file = act.getResources().openRawResource(R.raw.arb_more_games);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(file));

		try {
			String packageName = this.act.getPackageName(); 
			String line = "";
			int i = -1, loop = 0;

			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (!line.equals("") && line.indexOf(packageName) < 0) {
					i++;
					if (i == 0) {
						line = line.substring(0, line.length());
					}

					int pos1 = line.indexOf(";");
					String appName = line.substring(0, pos1);
					line = line.substring(pos1 + 1, line.length());

					int pos2 = line.indexOf(";");
					String appID = line.substring(0, pos2);
					String guid = appID;
					pos1 = appID.indexOf(".");
					pos1 = appID.indexOf(".", pos1 + 1);
					guid = appID.substring(pos1 + 1, appID.length());

					String sql = " insert into ads " + " (Package, Name, Images) " + " values " + " ('"
							+ appID + "', '" + appName + "', '" + guid + "') ";
					con.execute(sql);
				}

				// At most 10001 lines are read before returning.
				loop++;
				if (loop > 10000)
					return;
			}

		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}		
	}

	
	public void showAds() {
		
		ArbGlobal.addMes(this.connectionURL);
		
		// An empty table is refilled from the bundled list; if it is still empty, no dialog is
		// shown.
		if (con.getCount("ads", "") == 0)
			this.addMoreOnline();
		
		if (con.getCount("ads", "") == 0)
			return;
		
		
		try {
			// showAds is also reached from the sync thread, so the dialog is always built on the
			// UI thread.
			act.runOnUiThread(new Runnable() {
			    public void run() {
					final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
					dialog.setContentView(R.layout.arb_dialog_more);
					dialog.setTitle("More App");
		
					Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
					buttonClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.setCanceledOnTouchOutside(true);
					ListView lstCard = (ListView) dialog.findViewById(R.id.listView);
				
					ArbAdapterOnline adapter = new ArbAdapterOnline(lstCard, con,
							act, connectionURL);
					lstCard.setAdapter(adapter);
					
					// Show dialog.
					dialog.show();		    	
			    }
			});
			
		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}		
	}


	private String getURL(String url, String postData) {
		return getURL(url, postData, 0);
	}

	/**
	 * Sends a form-encoded POST and returns the body with each line trimmed and followed by "\n",
	 * so "a" then " b" gives "a\nb\n". timeOut 0 keeps the default connect timeout. Reading stops
	 * after 10001 lines, and on an exception it returns whatever was read so far, often "".
	 */
	private String getURL(String url, String postData, int timeOut) {
		String s = "";
		try {
			URL url_ = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
			if (timeOut > 0)
				conn.setConnectTimeout(timeOut);

			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestMethod("POST");

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			if (!postData.equals(""))
				wr.write(postData);

			wr.flush();
			wr.close();

			InputStreamReader input = new InputStreamReader(
					conn.getInputStream());
			BufferedReader reader = new BufferedReader(input);

			int count = 0;
			String line = "";
			while ((line = reader.readLine()) != null) {
				s = s + line.trim() + codeLine;

				count++;
				if (count > 10000)
					return s;
			}

			input.close();
			reader.close();
		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}

		return s;
	}

	private void syncText() {
		try {
			Calendar c = Calendar.getInstance();
			int get_year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, and lastDate stores it the same way, so the comparison
			// stays consistent. A match reuses the stored URL for the rest of the calendar month
			// with no network call.
			int get_month = c.get(Calendar.MONTH);

			if (this.getInt("YEAR", 0) == get_year
					&& this.getInt("MONTH", 0) == get_month
					&& !this.getStr("connectionURL", "").equals("")) {
				connectionURL = this.getStr("connectionURL", "");
				showAds();
				return;
			}

		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}

		// The network work runs off the UI thread, which is why showAds posts its dialog to the UI
		// thread.
		new Thread() {
			public void run() {
				try {
					executeSyncText();
					showAds();

				} catch (Exception e) {
					ArbGlobal.addError("MoreOnline", e);
				}
			}
		}.start();
	}
	
	/**
	 * A server counts as reachable when its reply contains "versionCode". The whole reply is kept
	 * in versionCode for the version comparison, and "ERROR" marks that neither server answered.
	 */
	protected void checkURL(){
		ArbGlobal.addMes("Check Server 1");
		versionCode = getURL(urlAds1, "ty=version_code", 2500);
		if (versionCode.indexOf("versionCode") >= 0){
			connectionURL = urlAds1;
			return;
		}
		ArbGlobal.addMes("Check Server 2");
		versionCode = getURL(urlAds2, "ty=version_code", 2500);
		if (versionCode.indexOf("versionCode") >= 0){
			connectionURL = urlAds2;
			return;
		}
		ArbGlobal.addMes("Server communication error");
		connectionURL = "ERROR";
	}
	
	private boolean checkConnection(){
		if (this.connectionURL.equals("")) return false;
		if (this.connectionURL.equals("ERROR")) return false;
		return true;
	}

	private void executeSyncText() {
		ArbGlobal.addMes("executeSyncText00");
		if (this.connectionURL.equals(""))
			checkURL();
		ArbGlobal.addMes("executeSyncText01");
		if (!checkConnection()) return;
		ArbGlobal.addMes("executeSyncText02");	
		
		// The same version text means the stored rows are current, so only the URL and date are
		// recorded.
		if (this.getStr("versionCode", "").equals(this.versionCode))
		{
			lastDate();
			return;
		}
		
		this.setValue("versionCode", this.versionCode);
		ArbGlobal.addMes("executeSyncText03");
		try {

			String s = getURL(connectionURL, "ty=" + this.adsFile);
			
			ArbGlobal.addMes("code: "+s);
			
			
			// An empty reply leaves the existing rows untouched, because the delete below has not
			// run yet.
			if (s.trim().equals(""))
				return;

			con.execute("delete from ads");
			
			// The rows are already deleted here, so a "NONE" reply leaves the list empty and
			// records the date.
			if (s.trim().equals("NONE")){
				lastDate();
				return;
			}
			
			boolean execute = false;
			int loop = 0;
			while (s.indexOf(codeLine) >= 0) {
				int pos = s.indexOf(codeLine);
				String line = s.substring(0, pos);
				s = s.substring(pos + codeLine.length(), s.length());

				if (!line.equals("")) {
					int position = 0, point = 0;
					String appID = "", appName = "";
					// A field is read only when a ';' follows it: field 1 is Name, field 2 is
					// Package, and later fields are ignored. So "Chess;com.a.chess" sets only
					// Name, and appID stays empty.
					while (line.indexOf(";") >= 0) {
						pos = line.indexOf(";");
						String field = line.substring(0, pos);
						line = line.substring(pos + 1, line.length());
						point++;

						switch (point) {
						case 1: { // Name
							appName = field;
							break;
						}

						case 2: {// Package
							appID = field;
							break;
						}

						}
						
						position++;
						if (position > 10000) return;
					}

					if (!appID.equals("")) {
						String guid = appID;
						// Images is the text after the second dot, as in addMoreOnline; with fewer
						// than two dots the indexOf of -1 makes the substring the whole package.
						pos = appID.indexOf(".");
						pos = appID.indexOf(".", pos + 1);
						guid = appID.substring(pos + 1, appID.length());

						String sql = " insert into ads "
								+ " (Package, Name, Images) " + " values " + " ('"
								+ appID.replace("'", "''") + "', '" + appName.replace("'", "''") + "', '"
								+ guid.replace("'", "''") + "') ";
						con.execute(sql);
						execute = true;
					}
				}
				loop++;
				if (loop > 10000)
					return;
			}

			// The date is recorded only when at least one row was inserted, so an all-empty feed
			// leaves syncText free to try again on the next start.
			if (execute)
				lastDate();
		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}
	}

	/**
	 * Saves the working server URL and the current year and month, which syncText checks before
	 * going to the network.
	 */
	private void lastDate() {
		try {
			ArbGlobal.addMes("lastDate");
			Calendar c = Calendar.getInstance();
			int get_year = c.get(Calendar.YEAR);
			int get_month = c.get(Calendar.MONTH);

			this.setValue("connectionURL", connectionURL);
			this.setValueInt("YEAR", get_year);
			this.setValueInt("MONTH", get_month);
		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}
	}
	
	/**
	 * Examples: 0 gives false, 5 gives true, 20 and 40 give true, 10 gives false; any nonzero
	 * multiple of 20, including a negative one, gives true.
	 */
	public static boolean isShowAds(int indexMoreApp){
		try{
			ArbGlobal.addMes("indexMoreApp: "+Integer.toString(indexMoreApp));
			if (indexMoreApp == 0) return false;
				if (indexMoreApp == 5) return true;
				if (indexMoreApp % 20 == 0) return true;
		} catch (Exception e) {
			ArbGlobal.addError("MoreOnline", e);
		}
		return false;
	}

}
