/*
 * Delegates to NetworkHelper.hasNetworkConnection, so both helpers always give the same answer for
 * a Context.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;

/** Connection state helper; the same check as NetworkHelper. */
public class ConnectUtils {

	/** True when the device has a connected active network. */
	public static boolean isNetworkConnected(Context argContext) {
		return NetworkHelper.hasNetworkConnection(argContext);
	}
}
