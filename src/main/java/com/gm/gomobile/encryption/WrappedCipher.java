/*
 * Implements SimpleCipher over two Cipher objects that are already initialised: strings go to
 * UTF-8 bytes, pass through the encrypt cipher and come out as Base64 text, and decrypt runs the
 * same steps in reverse.
 */
package com.gm.gomobile.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

class WrappedCipher implements SimpleCipher {

	private static final String CHARSET_ENCODING = "UTF-8";
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public WrappedCipher(Cipher encrypt, Cipher decrypt) {
		this.encryptCipher = encrypt;
		this.decryptCipher = decrypt;
	}
	
	public String encrypt(String plainTextString) throws EncryptionException {
		try {
			byte[] plainText = plainTextString.getBytes(CHARSET_ENCODING);
			// doFinal handles the whole message in one call and then resets the cipher to its
			// initial key and IV, so the same Cipher object serves the next encrypt call.
			byte[] encryptedBytes = encryptCipher.doFinal(plainText);
			return new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			throw new EncryptionException(e);
		} catch (IllegalBlockSizeException e) {
			throw new EncryptionException(e);
		} catch (BadPaddingException e) {
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String encryptedString) throws EncryptionException {
		try {
			// Input must be the Base64 form that encrypt produced; malformed Base64 raises
			// Base64's own unchecked exception, not EncryptionException.
			byte[] encryptedBytes = Base64.decode(encryptedString, Base64.DEFAULT);
			byte[] plainTextBytes = decryptCipher.doFinal(encryptedBytes);
			return new String(plainTextBytes, CHARSET_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new EncryptionException(e);
		} catch (IllegalBlockSizeException e) {
			throw new EncryptionException(e);
		} catch (BadPaddingException e) {
			throw new EncryptionException(e);
		}
	}

	public Cipher getEncryptCipher() {
		return encryptCipher;
	}
	
	public Cipher getDecryptCipher() {
		return decryptCipher;
	}
}
