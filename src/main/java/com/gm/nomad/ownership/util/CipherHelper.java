package com.gm.nomad.ownership.util;

/**
 * Decodes NOTHING, by design. The strings handed to it (service URLs and credentials) are
 * hidden: their resources ship empty and no decoder is provided. decrypt returns its input
 * unchanged, so the callers keep running with whatever the resource holds.
 */
public class CipherHelper {

	/** Key named by the caller; unused, since nothing is decoded. */
	private String key;

	public CipherHelper(String argKey) {
		key = argKey;
	}

	/** Returns the input unchanged. */
	public String decrypt(String argStr) {
		return argStr;
	}
}
