package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the push service lives. The host ("host" or "host:port", no scheme) and the app key are
 * settings in the SharedPreferences file "evdenor", keys "api_host" and "key".
 */
public class EvdeNorConfig {
	public static final String PREFS_NAME = "evdenor";
	public static final String KEY_API_HOST = "api_host";
	public static final String KEY_APP_KEY = "key";
	public static final String DEFAULT_API_HOST = "localhost:8443";
	public static final String DEFAULT_APP_KEY = "evdenor-app";

	private final SharedPreferences mPrefs;

	public EvdeNorConfig(Context aContext) {
		mPrefs = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getEvdeNorApiHost() {
		return mPrefs.getString(KEY_API_HOST, DEFAULT_API_HOST);
	}

	public String getEvdeNorKey() {
		return mPrefs.getString(KEY_APP_KEY, DEFAULT_APP_KEY);
	}
}
