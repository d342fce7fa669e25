/*
 * Pass-through decoder: decrypt hands back the same string it received, and the constructor
 * ignores its key.
 */
package com.gm.nomad.ownership.util;

/**
 * Decodes NOTHING, by design. The strings handed to it (service URLs and credentials) are
 * hidden: their resources ship empty and no decoder is provided. decrypt returns its input
 * unchanged, so the callers keep running with whatever the resource holds.
 */
public class CipherHelper {

	/** The key named by the caller is not used, since nothing is decoded. */
	public CipherHelper(String argKey) {
	}

	/** Returns the input unchanged. */
	public String decrypt(String argStr) {
		return argStr;
	}
}
