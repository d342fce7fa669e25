/*
 * Keeps the device's push identity and subscription state in a private preferences file. getUUID
 * and getRegistrationKey make a random UUID on first use and write it at once, so later calls
 * return the same value; the clear methods only queue removals on a shared editor, which commit
 * writes.
 */
package com.pushio.manager;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's push registration state, kept in the SharedPreferences file "pushio_state". The
 * device id and registration key are made once and then kept; there is no push platform here to
 * issue the key, so a random one stands in for the platform token. Changes other than those two
 * are written by commit().
 */
public class PushIOSharedPrefs {
	private static final String PREFS_NAME = "pushio_state";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_REGISTRATION = "registration_key";
	private static final String KEY_CATEGORIES = "categories";
	private static final String KEY_PUBLISHERS = "publishers";

	private final SharedPreferences mPrefs;
	private final SharedPreferences.Editor mEditor;

	public PushIOSharedPrefs(Context aContext) {
		mPrefs = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	public String getUUID() {
		return getOrCreate(KEY_UUID);
	}

	public String getRegistrationKey() {
		return getOrCreate(KEY_REGISTRATION);
	}

	/**
	 * Synchronized so two threads asking at once cannot each generate and store a different value;
	 * commit writes synchronously, so the value is stored before it is returned.
	 */
	private synchronized String getOrCreate(String aKey) {
		String lValue = mPrefs.getString(aKey, null);
		if (lValue == null) {
			lValue = UUID.randomUUID().toString();
			// This write uses a fresh editor, so removals queued on mEditor are not written by it.
			mPrefs.edit().putString(aKey, lValue).commit();
		}
		return lValue;
	}

	public void clearCategories() {
		mEditor.remove(KEY_CATEGORIES);
	}

	public void clearPublishers() {
		mEditor.remove(KEY_PUBLISHERS);
	}

	public void commit() {
		mEditor.commit();
	}
}
