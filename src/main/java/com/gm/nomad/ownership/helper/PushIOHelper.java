/*
 * Starts the push library's background register and delete tasks. Both methods swap a null
 * listener for a shared no-op one, build a fresh config and shared-preferences wrapper from the
 * Context, and execute the task. They return at once without waiting for the outcome.
 */
package com.gm.nomad.ownership.helper;

import android.content.Context;

import com.pushio.manager.PushIOConfig;
import com.pushio.manager.PushIOSharedPrefs;
import com.pushio.manager.tasks.PushIODeleteTask;
import com.pushio.manager.tasks.PushIOListener;
import com.pushio.manager.tasks.PushIORegisterTask;

/**
 * Registers or unregisters this device with the push service in the background. The listener may
 * be null when the caller does not need the outcome.
 */
public class PushIOHelper {

	/** Stands in for a null listener: the outcome is only logged by the tasks. */
	private static final PushIOListener NO_LISTENER = new PushIOListener() {
		// Both callbacks ignore their input, so this one instance can serve every caller.
		public void onPushIOError(String aError) {
		}

		public void onPushIOSuccess() {
		}
	};

	public static void register(Context aContext, PushIOListener aListener) {
		if (aListener == null) {
			aListener = NO_LISTENER;
		}
		new PushIORegisterTask(aContext, aListener, new PushIOConfig(aContext), new PushIOSharedPrefs(aContext)).execute();
	}

	public static void unregister(Context aContext, PushIOListener aListener) {
		if (aListener == null) {
			aListener = NO_LISTENER;
		}
		new PushIODeleteTask(aContext, aListener, new PushIOConfig(aContext), new PushIOSharedPrefs(aContext)).execute();
	}
}
