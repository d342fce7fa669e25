package com.evdenor.manager.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the push service's requests: each runs its HTTPS call in doInBackground and reports in
 * onPostExecute.
 */
public abstract class EvdeNorTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
	protected Context mContext;

	public EvdeNorTask(Context aContext) {
		this.mContext = aContext;
	}
}
