package com.gm.nomad.ownership.helper;

import android.content.Context;

import com.evdenor.manager.EvdeNorConfig;
import com.evdenor.manager.EvdeNorSharedPrefs;
import com.evdenor.manager.tasks.EvdeNorDeleteTask;
import com.evdenor.manager.tasks.EvdeNorListener;
import com.evdenor.manager.tasks.EvdeNorRegisterTask;

/**
 * Registers or unregisters this device with the push service in the background. The listener may
 * be null when the caller does not need the outcome.
 */
public class EvdeNorHelper {

	/** Stands in for a null listener: the outcome is only logged by the tasks. */
	private static final EvdeNorListener NO_LISTENER = new EvdeNorListener() {
		public void onEvdeNorError(String aError) {
		}

		public void onEvdeNorSuccess() {
		}
	};

	public static void register(Context aContext, EvdeNorListener aListener) {
		if (aListener == null) {
			aListener = NO_LISTENER;
		}
		new EvdeNorRegisterTask(aContext, aListener, new EvdeNorConfig(aContext), new EvdeNorSharedPrefs(aContext)).execute();
	}

	public static void unregister(Context aContext, EvdeNorListener aListener) {
		if (aListener == null) {
			aListener = NO_LISTENER;
		}
		new EvdeNorDeleteTask(aContext, aListener, new EvdeNorConfig(aContext), new EvdeNorSharedPrefs(aContext)).execute();
	}
}
