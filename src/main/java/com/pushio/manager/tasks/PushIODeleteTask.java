/*
 * Unregisters the device from the push service on a background thread and reports to a listener on
 * the UI thread. doInBackground posts the registration key and UUID as a form body to /d/<app key>
 * on the configured host and returns the status code, or null on any failure; onPostExecute maps
 * that code to success or one of several error messages. Only a 202 also clears the stored
 * categories and publishers.
 */
package com.pushio.manager.tasks;

import android.content.Context;
import android.util.Log;

import com.pushio.manager.PushIOConfig;
import com.pushio.manager.PushIOSharedPrefs;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts the stored registration key and UUID; the status code decides the outcome in
 * onPostExecute.
 */
public class PushIODeleteTask extends PushIOTask<Void, Void, Integer> {
	private final String TAG = PushIODeleteTask.class.getSimpleName();
	PushIOConfig mPushIOConfig;
	PushIOListener mListener;
	String mResponse;
	PushIOSharedPrefs mSharedPrefs;

	public PushIODeleteTask(Context aContext, PushIOListener aListener, PushIOConfig aPushIOConfig, PushIOSharedPrefs aPushIOSharedPref) {
    	super(aContext);
    	this.mPushIOConfig = aPushIOConfig;
    	this.mListener = aListener;
    	this.mSharedPrefs = aPushIOSharedPref;
    }

	@Override
    protected Integer doInBackground(Void... params) {
		 // Null means no status code came back, reported later as a network error.
		 Integer lResponseCode = null;
		 HttpsURLConnection lConnection = null;
        try {
        	String lBaseUrl = "https://" + mPushIOConfig.getPushIOApiHost();
        	
			URL lUrl = new URL(lBaseUrl + "/d/" + mPushIOConfig.getPushIOKey());
			// The cast holds because the URL always starts with https.
			lConnection = (HttpsURLConnection)lUrl.openConnection();
			
			lConnection.setDoInput(true);
			// Output must be enabled before getOutputStream, or the body cannot be sent.
			lConnection.setDoOutput(true);
			lConnection.setRequestMethod("POST");
		
			OutputStreamWriter lOutputStreamWriter = new OutputStreamWriter(lConnection.getOutputStream());
			StringBuffer lRequest = new StringBuffer();

			// Both values come from getOrCreate as UUID strings, so they need no URL encoding; the
			// body reads dt=<key>&di=<uuid>.
			lRequest.append(String.format("dt=%s&", mSharedPrefs.getRegistrationKey()));
			lRequest.append(String.format("di=%s", mSharedPrefs.getUUID()));
			
			String lRequestString = lRequest.toString();
			Log.d("pushio", "Delete: Request String: " + lRequestString);

			lOutputStreamWriter.write(lRequestString);

			// Closing flushes the body, which must happen before the response code is read.
			lOutputStreamWriter.close();

			// getResponseCode sends the request if it has not gone yet and blocks until the status
			// line arrives.
			lResponseCode = Integer.valueOf(lConnection.getResponseCode());
			mResponse = lConnection.getResponseMessage();
        } catch(Exception e) {
            Log.e(TAG, "Delete failed", e);
            // The exception text is kept so onPostExecute can put it in the network error message.
            mResponse = e.getMessage();
            lResponseCode = null;
        } finally {
            if (lConnection != null) {
                // Runs after success and failure alike, so the connection is released either way.
                lConnection.disconnect();
            }
        }
        
        return lResponseCode;
    }
    
    /**
     * Only 202 counts as success; every other code, or null, reaches the listener as an error.
     */
    protected void onPostExecute(Integer aResponseCode) {
    	if (aResponseCode == null) {
    		mListener.onPushIOError("Network error: " + mResponse);
    	} else if (aResponseCode.intValue() == HttpURLConnection.HTTP_ACCEPTED) {
    		Log.d("pushio", "Unregistred device from push.io");
    		//Clear the SharedPreferences
    		mSharedPrefs.clearCategories();
    		mSharedPrefs.clearPublishers();
    		// Stored values are committed before the listener hears of success.
    		mSharedPrefs.commit();
    		mListener.onPushIOSuccess();
    	} else if (aResponseCode.intValue() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
    		Log.e("pushio", "push.io registration error. Invalid Request. Error=" + mResponse);
    		mListener.onPushIOError("push.io registration error. Invalid Request. Error=" + mResponse);
    	} else if (aResponseCode.intValue() == HttpURLConnection.HTTP_BAD_GATEWAY) {
    		Log.e("pushio", "push.io registration error. Error persisting the request in the temporary store.");
    		mListener.onPushIOError("push.io registration error. Error persisting the request in the temporary store.");
    	} else {
    		mListener.onPushIOError("unknown response. code=" + aResponseCode);
    	}
    }
}
