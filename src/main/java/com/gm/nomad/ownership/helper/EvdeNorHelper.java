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

	public static void register(Context aContext, EvdeNorListener aListener) {
		new EvdeNorRegisterTask(aContext, aListener, new EvdeNorConfig(aContext), new EvdeNorSharedPrefs(aContext)).execute();
	}

	public static void unregister(Context aContext, EvdeNorListener aListener) {
		new EvdeNorDeleteTask(aContext, aListener, new EvdeNorConfig(aContext), new EvdeNorSharedPrefs(aContext)).execute();
	}
}
