/*
 * Lazily creates one cipher per process from the Context's package name and keeps it in a public
 * field. createCipher derives both the salt and the IV by hashing the UTF-8 password, so its
 * output depends on the password alone; CipherHelperSingleton reuses it with its own password.
 * Checked failures from hashing, encoding or cipher setup are rethrown as IllegalStateException.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;

import com.gm.gomobile.encryption.Encryption;
import com.gm.gomobile.encryption.SimpleCipher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the AES cipher that encrypts the stored profiles (vehicles, personal data, dealers).
 * The password is the application's package name. Salt and IV are derived from it, so the same
 * installation always gets the same key and can read back what it stored.
 */
public class EncryptionSingleton {

	private static EncryptionSingleton instance = null;

	/** Cipher for the stored profiles. */
	public SimpleCipher aesCiph = null;

	private EncryptionSingleton(Context argContext) {
		aesCiph = createCipher(argContext.getPackageName());
	}

	/**
	 * Only the first Context is used; later calls return the same instance whatever Context they
	 * pass.
	 */
	public static synchronized EncryptionSingleton getInstance(Context argContext) {
		if (instance == null) {
			instance = new EncryptionSingleton(argContext);
		}
		return instance;
	}

	/**
	 * Builds an AES cipher from the password. The salt is the SHA-256 of the password (32 bytes)
	 * and the IV the MD5 of the password (16 bytes, one AES block).
	 */
	static SimpleCipher createCipher(String argPassword) {
		try {
			byte[] pwd = argPassword.getBytes("UTF-8");
			byte[] salt = MessageDigest.getInstance("SHA-256").digest(pwd);
			byte[] iv = MessageDigest.getInstance("MD5").digest(pwd);
			return Encryption.newInstance().createCipher(argPassword, salt, iv);
		} catch (Encryption.CipherInitializationException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
