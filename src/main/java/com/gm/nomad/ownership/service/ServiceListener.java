package com.gm.nomad.ownership.service;

/** Told of the outcome of a Service call. */
public interface ServiceListener {

	/** The call succeeded; response is the processed reply. */
	public void onServiceComplete(String response, Object serviceOnObj);

	/** The call failed. */
	public void onServiceError(String errorMessage, Object serviceOnObj);
}
