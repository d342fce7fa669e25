/*
 * Converts between strings and Base64 using UTF-8 bytes and the NO_WRAP flag, e.g. "ab" encodes to
 * "YWI=".
 */
package com.gm.nomad.ownership.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text, on one line (no line breaks), as needed for HTTP Basic credentials and
 * the cached files.
 */
public class Base64Utils {

	private static final String CHARSET = "UTF-8";

	public static String encodeString(String argStr) {
		try {
			return Base64.encodeToString(argStr.getBytes(CHARSET), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch exists only to handle the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	public static String decodeString(String argStr) {
		try {
			return new String(Base64.decode(argStr, Base64.NO_WRAP), CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
