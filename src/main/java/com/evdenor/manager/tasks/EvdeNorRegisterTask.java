package com.evdenor.manager.tasks;

import android.content.Context;
import android.util.Log;

import com.evdenor.manager.EvdeNorConfig;
import com.evdenor.manager.EvdeNorSharedPrefs;

import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Counterpart of EvdeNorDeleteTask: posts the stored registration key and UUID to /r/<key>. Any
 * 2xx code is a success.
 */
public class EvdeNorRegisterTask extends EvdeNorTask<Void, Void, Integer> {
	private final String TAG = EvdeNorRegisterTask.class.getSimpleName();
	EvdeNorConfig mEvdeNorConfig;
	EvdeNorListener mListener;
	String mResponse;
	EvdeNorSharedPrefs mSharedPrefs;

	public EvdeNorRegisterTask(Context aContext, EvdeNorListener aListener, EvdeNorConfig aEvdeNorConfig, EvdeNorSharedPrefs aEvdeNorSharedPref) {
		super(aContext);
		this.mEvdeNorConfig = aEvdeNorConfig;
		this.mListener = aListener;
		this.mSharedPrefs = aEvdeNorSharedPref;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer lResponseCode = null;
		try {
			URL lUrl = new URL("https://" + mEvdeNorConfig.getEvdeNorApiHost() + "/r/" + mEvdeNorConfig.getEvdeNorKey());
			HttpsURLConnection lConnection = (HttpsURLConnection)lUrl.openConnection();

			lConnection.setDoInput(true);
			lConnection.setDoOutput(true);
			lConnection.setRequestMethod("POST");

			String lRequestString = String.format("dt=%s&di=%s", mSharedPrefs.getRegistrationKey(), mSharedPrefs.getUUID());
			Log.d("evdenor", "Register: Request String: " + lRequestString);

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
			Log.d("evdenor", "Registered device");
		} else {
			lError = "registration error. code=" + aResponseCode + " " + mResponse;
			Log.e("evdenor", lError);
		}
		if (lError == null) {
			mListener.onEvdeNorSuccess();
		} else {
			mListener.onEvdeNorError(lError);
		}
	}
}
