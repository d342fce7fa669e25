/*
 * Contract for turning strings into ciphertext strings and back with a paired encrypt and decrypt
 * Cipher; each failure is reported as EncryptionException wrapping its cause.
 */
package com.gm.gomobile.encryption;

import javax.crypto.Cipher;

public interface SimpleCipher {
	public String encrypt(String plainTextString) throws EncryptionException;
	public String decrypt(String encryptedString) throws EncryptionException;
	public Cipher getEncryptCipher();
	public Cipher getDecryptCipher();
	
	public static final class EncryptionException extends Exception {
		private static final long serialVersionUID = 102369104216430950L;

		public EncryptionException(Throwable throwable) {
			super(throwable);
		}
	}
}
