/*
 * Registers the device on a background thread: doInBackground builds a form body from the stored
 * key and UUID, posts it to /r/<app key> and returns the status code, or null when anything
 * throws. onPostExecute turns that into a single listener call, success or an error message that
 * carries the code and response message.
 */
package com.pushio.manager.tasks;

import android.content.Context;
import android.util.Log;

import com.pushio.manager.PushIOConfig;
import com.pushio.manager.PushIOSharedPrefs;

import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Counterpart of PushIODeleteTask: posts the stored registration key and UUID to /r/<key>. Any
 * 2xx code is a success.
 */
public class PushIORegisterTask extends PushIOTask<Void, Void, Integer> {
	private final String TAG = PushIORegisterTask.class.getSimpleName();
	PushIOConfig mPushIOConfig;
	PushIOListener mListener;
	String mResponse;
	PushIOSharedPrefs mSharedPrefs;

	public PushIORegisterTask(Context aContext, PushIOListener aListener, PushIOConfig aPushIOConfig, PushIOSharedPrefs aPushIOSharedPref) {
		super(aContext);
		this.mPushIOConfig = aPushIOConfig;
		this.mListener = aListener;
		this.mSharedPrefs = aPushIOSharedPref;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer lResponseCode = null;
		try {
			URL lUrl = new URL("https://" + mPushIOConfig.getPushIOApiHost() + "/r/" + mPushIOConfig.getPushIOKey());
			HttpsURLConnection lConnection = (HttpsURLConnection)lUrl.openConnection();

			lConnection.setDoInput(true);
			lConnection.setDoOutput(true);
			lConnection.setRequestMethod("POST");

			// Both values are UUID strings from getOrCreate, so they need no encoding, and asking
			// for them here creates and stores them on the first registration.
			String lRequestString = String.format("dt=%s&di=%s", mSharedPrefs.getRegistrationKey(), mSharedPrefs.getUUID());
			Log.d("pushio", "Register: Request String: " + lRequestString);

			OutputStreamWriter lOutputStreamWriter = new OutputStreamWriter(lConnection.getOutputStream());
			lOutputStreamWriter.write(lRequestString);
			lOutputStreamWriter.close();

			lResponseCode = Integer.valueOf(lConnection.getResponseCode());
			mResponse = lConnection.getResponseMessage();
		} catch(Exception e) {
			Log.e(TAG, "Register failed", e);
			mResponse = e.getMessage();
			lResponseCode = null;
		}

		return lResponseCode;
	}

	protected void onPostExecute(Integer aResponseCode) {
		String lError = null;
		if (aResponseCode == null) {
			lError = "Network error: " + mResponse;
		} else if (aResponseCode.intValue() / 100 == 2) {
			Log.d("pushio", "Registered device");
		} else {
			lError = "registration error. code=" + aResponseCode + " " + mResponse;
			Log.e("pushio", lError);
		}
		// Settling the message first keeps exactly one listener call per result.
		if (lError == null) {
			mListener.onPushIOSuccess();
		} else {
			mListener.onPushIOError(lError);
		}
	}
}
