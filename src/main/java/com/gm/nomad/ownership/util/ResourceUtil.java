/*
 * Opens a raw resource stream and turns it into a string through StringUtil.convertStreamToString.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;

import java.io.IOException;

/** Resource helpers. */
public class ResourceUtil {

	/** Reads the raw resource as text. */
	public static String loadFile(Context argContext, int argRawId) throws IOException {
		// An unknown id throws Resources.NotFoundException.
		return StringUtil.convertStreamToString(argContext.getResources().openRawResource(argRawId));
	}
}
