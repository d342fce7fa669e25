/*
 * Static location helpers: one reports whether the GPS or network location provider is enabled,
 * one checks for an installed maps app and opens its market page when it is absent, and one
 * returns the last known coordinates as strings. Each method works from the Context the caller
 * passes in and keeps no state between calls.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.gm.nomad.ownership.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GpsUtil {
	
	private static final String TAG = GpsUtil.class.getSimpleName();

	public static boolean isGpsFunctioning(Context mContext) {
		
		boolean bRetVal;
		
		try {
			
			LocationManager manager = 
					(LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			
			//test gps first.  if gps not functioning then check network.  
			//if neither provider is enabled, return false.
			bRetVal = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if (!bRetVal) {
				bRetVal = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			
		} catch (Exception e) {
			// Any failure, such as a missing location service, is reported as no working provider
			// instead of being thrown.
			bRetVal = false;
		}
		
		return bRetVal;
	}
	
	public static boolean isMapsInstalled(Context mContext) {
		
		boolean bAppOkToLaunch = false;
		String marketUri = mContext.getString(R.string.maps_market_uri);
		String mapsPackageName = mContext.getString(R.string.maps_package_name);
		
		PackageManager pm = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Lists the activities that appear in the launcher; the maps app counts as installed only
		// if one of them belongs to the configured package name.
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
		for (int i = 0; i < appList.size(); i++) {
			if (appList.get(i).activityInfo.packageName.equals(mapsPackageName)) {
				bAppOkToLaunch = true;
				break;
			}
		}
		
		//if false then attempt to start a market intent to install the maps app from the marketplace
		if (!bAppOkToLaunch) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(marketUri));
        	// Opening the market page is a side effect of this check, so every call that finds no
        	// maps app opens the store page again.
        	mContext.startActivity(intent);
		}
		
		return bAppOkToLaunch;
	}
	
	public static Map<String,String> getDeviceLocQuick(Context mContext) {
		Map<String,String> hmReturn = new HashMap<String,String>();
		
		LocationManager locationManagerQuick = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		String providerQuick = LocationManager.GPS_PROVIDER;
		// Only cached fixes are read and no new update is requested, so the position may be old.
		Location location = locationManagerQuick.getLastKnownLocation(providerQuick);
		
		if (location == null) {
			providerQuick = LocationManager.NETWORK_PROVIDER;
			location = locationManagerQuick.getLastKnownLocation(providerQuick);
			// This logs whenever GPS had no cached fix, even if the network provider then supplies
			// one.
			Log.i(TAG, "location is null");
		}
		
		// If neither provider has a cached fix the map comes back empty, so callers must check for
		// the keys; a latitude of 48.5 is stored as "48.5".
		if (location != null) {
			double dlat = location.getLatitude();
			double dlon = location.getLongitude();
			hmReturn.put("current_latitude", Double.toString(dlat));
			hmReturn.put("current_longitude", Double.toString(dlon));					
		}
		
		return hmReturn;
	}
}
