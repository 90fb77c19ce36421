/*
 * Reads the device's last known position from the network location provider and returns it as a
 * DbLocation that holds latitude and longitude, or returns null.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class ArbDbLocation {
	
	/**
	 * This is an inner, non-static class, so each instance is tied to an ArbDbLocation. Both
	 * fields default to 0.
	 */
	public class DbLocation{
		public double lat = 0;
		public double lon = 0;
	}
	
	
	// Last known network location, or null when unavailable
	public DbLocation getLocation(Context con){
		try {
			
	   		// A missing coarse-location permission, no network provider or no cached location all
	   		// lead to the settings message and null. An exception returns null without the
	   		// message.
	   		if (con.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, con.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
	   		    
	   			LocationManager locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);	   		    		   
	   		    
	   			List<String> providers = locationManager.getAllProviders();
	   			
	   			if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {

					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(location!=null){
						DbLocation loc = new DbLocation();
						loc.lat = location.getLatitude();
						loc.lon = location.getLongitude();
						return loc;
					}
					
	   			}
	   			
	   		} 
	   		
	   		ArbDbGlobal.showMes(R.string.meg_sure_settings_location);
			return null;
	    	
	        
		} catch (Exception e){
			return null;
		}
	}
	
}
