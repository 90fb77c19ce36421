/*
 * Builds and shows an information dialog about the app's local servers: the device's local IP
 * address, the enabled ports and, through ServerAdapter, the clients of the SQL and hosts servers
 * passed in. All the work happens in the constructor, and failures are logged rather than thrown.
 * OK only closes the dialog, while Refresh asks Global.act to refresh the servers before closing
 * it.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;

public class InfoServer
{
	public InfoServer(ArbSQLServer sql, ArbSQLServer hosts)
	{
		try
		{
    		// Dialog
    		final Dialog dialog = new Dialog(Global.act);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(R.layout.server_info);
    		
			// All Layout Get Struct
    		Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main, true);
			
			// Title
    		TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
    		textTitle.setText(Global.getLang(R.string.information));
    		
    		TextView textIP = (TextView) dialog.findViewById(R.id.textServer);
    		textIP.setText(ArbDbInternet.getLocalIpAddress(Global.act));

    		TextView textPort = (TextView) dialog.findViewById(R.id.textPort);
    		
    		// Lists only enabled servers. SQL alone gives its port, hosts alone gives its port,
    		// and both are joined by a slash (5000 and 6000 give 5000/6000); with neither enabled
    		// the field stays empty.
    		String portCombin = "";
    		
			if (com.taldavik.accapp.Setting.isServerSQL)
				portCombin = Integer.toString(Setting.portSQL);
			
			if (com.taldavik.accapp.Setting.isServerHosts)
			{
				if (portCombin.equals(""))
					portCombin = Integer.toString(Setting.portHosts);
				else
					portCombin += "/" + Integer.toString(Setting.portHosts);
			}
    		
			textPort.setText(portCombin);
    		
			// These stay null when the matching server argument is null, and ServerAdapter
			// receives them that way.
			ArbSQLClass.ClientSQL[] clientS = null;
			ArbSQLClass.ClientSQL[] clientH = null;
					
			if (sql != null)
				clientS = sql.client;
			
			if (hosts != null)
				clientH = hosts.client;
			
    		// Server Adapter
    		ServerAdapter adapter = new ServerAdapter(clientS, clientH);
    		
    		ListView list = (ListView) dialog.findViewById(R.id.listClient);
    		list.setAdapter(adapter);

    		// Button OK
			Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);	
			
			buttonOK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{	
					dialog.dismiss();
				}
			});

			// Button Refresh
			Button buttonRefresh = (Button) dialog.findViewById(R.id.buttonRefresh);	
			
			buttonRefresh.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{	
					Global.act.refreshServer();
					
					dialog.dismiss();
				}
			});
			
			// A touch outside the dialog closes it, just like OK.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		catch(Exception e)
		{
			Global.addError("321", e);
		}
	}
}
