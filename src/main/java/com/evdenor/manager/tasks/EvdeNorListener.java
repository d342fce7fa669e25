package com.evdenor.manager.tasks;

/**
 * Hears the outcome of a push service request.
 */
public interface EvdeNorListener {
	void onEvdeNorError(String aMessage);

	void onEvdeNorSuccess();
}
