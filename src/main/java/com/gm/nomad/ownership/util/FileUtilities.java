/*
 * Resolves cache folders and searches file text. getCacheDir prefers external storage when it is
 * mounted and otherwise falls back to the app's internal cache, creating the folder when needed.
 * fileContainsString scans the whole file as UTF-8 for a literal match.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.regex.Pattern;

/** File helpers for the owner manual cache. */
public class FileUtilities {

	/**
	 * Returns the folder argSubPath under the external storage (e.g. /sdcard/nomad/...), or under
	 * the application's cache folder when no external storage is mounted. The folder is created
	 * when missing.
	 */
	public static File getCacheDir(Context argContext, String argSubPath) {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = argContext.getCacheDir();
		}
		File dir = new File(root, argSubPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** True when the file's text contains argStr. */
	public static boolean fileContainsString(File argFile, String argStr) throws FileNotFoundException {
		Scanner scanner = new Scanner(argFile, "UTF-8");
		try {
			// Pattern.quote makes regex characters match literally, e.g. "a.b" does not match
			// "axb"; a horizon of 0 means no limit, so the whole file is searched.
			return scanner.findWithinHorizon(Pattern.quote(argStr), 0) != null;
		} finally {
			scanner.close();
		}
	}
}
