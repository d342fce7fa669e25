/*
 * Asks ConnectivityManager for the active network; when there is none, getActiveNetworkInfo
 * returns null, which gives false.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state helper. */
public class NetworkHelper {

	/** True when the device has a connected active network. */
	public static boolean hasNetworkConnection(Context argContext) {
		ConnectivityManager cm = (ConnectivityManager) argContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
