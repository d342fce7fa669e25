/*
 * Lazily built single holder of a cipher made by EncryptionSingleton.createCipher from a fixed
 * password. getInstance is synchronized, so concurrent first calls still create only one instance,
 * and the cipher is built once in the private constructor.
 */
package com.gm.nomad.ownership.util;

import com.gm.gomobile.encryption.SimpleCipher;

/**
 * Holds the older AES cipher of the stored profiles, which PreferenceUtils.updatetoLatestEncrypton
 * reads before re-encrypting with EncryptionSingleton. It is built like EncryptionSingleton's
 * cipher, with the package name of this code as password, since no Context is at hand.
 */
public class CipherHelperSingleton {

	private static final String PASSWORD = "com.gm.nomad.ownership";

	private static CipherHelperSingleton instance = null;

	/** Cipher of the older stored profiles. */
	public SimpleCipher aesCiph = null;

	private CipherHelperSingleton() {
		// Failures come out of createCipher as IllegalStateException and are thrown on from
		// getInstance.
		aesCiph = EncryptionSingleton.createCipher(PASSWORD);
	}

	public static synchronized CipherHelperSingleton getInstance() {
		if (instance == null) {
			instance = new CipherHelperSingleton();
		}
		return instance;
	}
}
