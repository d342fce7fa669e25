/*
 * Reads the push service host and app key from private preferences each time they are asked for,
 * falling back to the fixed defaults when a key was never stored.
 */
package com.pushio.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the push service lives. The host ("host" or "host:port", no scheme) and the app key are
 * settings in the SharedPreferences file "pushio", keys "api_host" and "key".
 */
public class PushIOConfig {
	public static final String PREFS_NAME = "pushio";
	public static final String KEY_API_HOST = "api_host";
	public static final String KEY_APP_KEY = "key";
	public static final String DEFAULT_API_HOST = "localhost:8443";
	public static final String DEFAULT_APP_KEY = "pushio-app";

	private final SharedPreferences mPrefs;

	public PushIOConfig(Context aContext) {
		// The preferences object is fetched once; each getter still reads it anew, so values
		// written later to the same file are seen.
		mPrefs = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getPushIOApiHost() {
		return mPrefs.getString(KEY_API_HOST, DEFAULT_API_HOST);
	}

	public String getPushIOKey() {
		return mPrefs.getString(KEY_APP_KEY, DEFAULT_APP_KEY);
	}
}
