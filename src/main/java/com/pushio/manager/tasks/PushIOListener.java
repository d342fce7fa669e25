/*
 * Callback for a push request's outcome, called once per task with either an error message or
 * success.
 */
package com.pushio.manager.tasks;

/**
 * Hears the outcome of a push service request.
 */
public interface PushIOListener {
	void onPushIOError(String aMessage);

	void onPushIOSuccess();
}
