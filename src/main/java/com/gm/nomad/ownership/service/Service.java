/*
 * Template for one HTTP call. executeService asks the subclass for the request, sends it with a
 * fresh DefaultHttpClient, reads the body as text and hands it to processResponse. It then reports
 * the result, with the caller's context object, to the optional listener.
 */
package com.gm.nomad.ownership.service;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * A web service call: the subclass builds the request and processes the reply text. The call is
 * synchronous, so callers run it off the UI thread.
 */
public abstract class Service {

	private final ServiceListener listener;

	public Service(ServiceListener argListener) {
		listener = argListener;
	}

	protected abstract HttpUriRequest buildRequest();

	protected abstract String processResponse(String argResponse);

	/**
	 * Sends the request, returns the processed reply and tells the listener. On a failure the
	 * listener is told and the exception is thrown on.
	 */
	public String executeService(Object argServiceOnObj) throws IOException {
		try {
			// Each call makes a new client, so calls share no connection state.
			HttpResponse response = new DefaultHttpClient().execute(buildRequest());
			String result = processResponse(EntityUtils.toString(response.getEntity()));
			if (listener != null) {
				listener.onServiceComplete(result, argServiceOnObj);
			}
			return result;
		} catch (IOException e) {
			if (listener != null) {
				listener.onServiceError(e.toString(), argServiceOnObj);
			}
			throw e;
		}
	}
}
