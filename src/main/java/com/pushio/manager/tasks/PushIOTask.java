/*
 * AsyncTask base that keeps the context given at construction for its subclasses; the three type
 * parameters pass straight through to AsyncTask.
 */
package com.pushio.manager.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the push service's requests: each runs its HTTPS call in doInBackground and reports in
 * onPostExecute.
 */
public abstract class PushIOTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
	protected Context mContext;

	public PushIOTask(Context aContext) {
		this.mContext = aContext;
	}
}
