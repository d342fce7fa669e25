package com.gm.gomobile.encryption;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A util for generating a salt, initialization vector, and cipher.<br>
 * After generating the salt and initialization vector, create the cipher with <code>createCipher(String password, byte[] salt, byte[] initializationVector)</code>.
 */
public class Encryption {

	/**
	 * AES/CBC needs an IV as long as the cipher block, which is 16 bytes for AES;
	 * generateInitializationVector sizes it from the cipher, not from this constant.
	 */
	private static final String DEFAULT_CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String DEFAULT_KEY_SPEC_ALGORITHM = "AES";
	private static final String DEFAULT_SECRET_KEY_FACTORY_ALGORITHM = "PBKDF2WithHmacSHA1";
	/**
	 * PBEKeySpec takes the key length in bits, so the default 256 bits gives a 32-byte AES key.
	 * The salt length is in bytes, so 32 random bytes.
	 */
	private static final int DEFAULT_ITERATION_COUNT = 1000;
	private static final int DEFAULT_KEY_LENGTH = 256;
	private static final int DEFAULT_SALT_LENGTH = 32;

	/**
	 * These defaults hold only when no config is given.
	 */
	private String mCipherTransformation = DEFAULT_CIPHER_TRANSFORMATION;
	private String mSecretKeyFactoryAlgorithm = DEFAULT_SECRET_KEY_FACTORY_ALGORITHM;
	private String mSecretKeySpecAlgorithm = DEFAULT_KEY_SPEC_ALGORITHM;
	private int mIterationCount = DEFAULT_ITERATION_COUNT;
	private int mKeyLength = DEFAULT_KEY_LENGTH;
	private int mSaltLength = DEFAULT_SALT_LENGTH;

	private final SecureRandom mSecureRandom;
	private final Cipher mEncryptCipher;
	private final Cipher mDecryptCipher;
	
	/**
	 * Holder for the six settings. The constructor reads every field, so a config must set all of
	 * them.
	 */
	public static final class EncryptionConfig {
		int iterationCount;
		int keyLength;
		int saltLength;
		String cipherTransformation;
		String secretKeyFactoryAlgorithm;
		String secretKeySpecAlgorithm;
		
		public EncryptionConfig(int iterationCount, int keyLength, int saltLength,
								String cipherTransformation, String secretKeyFactoryAlgorithm,
								String secretKeySpecAlgorithm) {
			this.iterationCount = iterationCount;
			this.keyLength = keyLength;
			this.saltLength = saltLength;
			this.cipherTransformation = cipherTransformation;
			this.secretKeyFactoryAlgorithm = secretKeyFactoryAlgorithm;
			this.secretKeySpecAlgorithm = secretKeySpecAlgorithm;
		}
	}

	public static final class CipherInitializationException extends Exception {
		private static final long serialVersionUID = 8305468532296650922L;

		public CipherInitializationException(Throwable e) {
			super(e);
		}
	}

	public static Encryption newInstance() throws CipherInitializationException {
		return new Encryption(null);
	}
	
	public static Encryption newInstance(EncryptionConfig config) throws CipherInitializationException {
		return new Encryption(config);
	}

	private Encryption(EncryptionConfig config) throws CipherInitializationException {
		// A null config keeps every default. Otherwise each value comes from the config, zeros and
		// nulls included.
		if (config != null) {
			mIterationCount = config.iterationCount;
			mKeyLength = config.keyLength;
			mSaltLength = config.saltLength;
			mCipherTransformation = config.cipherTransformation;
			mSecretKeyFactoryAlgorithm = config.secretKeyFactoryAlgorithm;
			mSecretKeySpecAlgorithm = config.secretKeySpecAlgorithm;
		}
		mSecureRandom = new SecureRandom();
		try {
			// These two Cipher objects check the transformation early; createCipher gets a new
			// pair for each SimpleCipher it returns.
			mEncryptCipher = Cipher.getInstance(mCipherTransformation);
			mDecryptCipher = Cipher.getInstance(mCipherTransformation);
		} catch (NoSuchAlgorithmException e) {
			throw new CipherInitializationException(e);
		} catch (NoSuchPaddingException e) {
			throw new CipherInitializationException(e);
		}
	}

	/**
	 * Generates a salt.
	 * 
	 * @return A salt that is <code>mSaltLength</code> bytes long.
	 */
	public byte[] generateSalt() {
		return generateSalt(mSecureRandom);
	}

	private byte[] generateSalt(SecureRandom random) {
		final byte[] salt = new byte[mSaltLength];
		random.nextBytes(salt);
		return salt;
	}

	/**
	 * Generates an initialization vector.
	 * 
	 * @return An initialization vector that is as long as the encrypt
	 *         cipher's block size.
	 */
	public byte[] generateInitializationVector() {
		// The IV length follows the transformation's block size, e.g. 16 bytes for AES.
		return generateInitializationVector(mSecureRandom, mEncryptCipher.getBlockSize());
	}

	private byte[] generateInitializationVector(SecureRandom random, int cipherBlockSize) {
		final byte[] initializationVector = new byte[cipherBlockSize];
		random.nextBytes(initializationVector);
		return initializationVector;
	}

	/**
	 * Creates an object holding an ENCRYPT and DECRYPT cipher.
	 * 
	 * @param password
	 *            The String used for the secret key.
	 * @param salt
	 *            Use the generated <code>SALT</code>.
	 * @param initializationVector
	 *            Use a generated initialization vector from this object.
	 * @return A SimpleCipher with encrypt and decrypt ciphers.
	 */
	public SimpleCipher createCipher(
			String password,
			byte[] salt,
			byte[] initializationVector) throws CipherInitializationException {

		try {
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(mSecretKeyFactoryAlgorithm);
			final SecretKey key = createKey(password, salt, keyFactory);

			final IvParameterSpec ivParams = new IvParameterSpec(
					initializationVector);
			// Both ciphers get the same key and IV. Decryption needs the same password, salt and
			// IV that were used to encrypt.
			final Cipher encryptCipher = Cipher.getInstance(mCipherTransformation);
			final Cipher decryptCipher = Cipher.getInstance(mCipherTransformation);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);

			// The result wraps two Cipher objects of its own, so a later createCipher call leaves
			// every SimpleCipher already returned unchanged.
			return new WrappedCipher(encryptCipher, decryptCipher);
		} catch (NoSuchAlgorithmException e) {
			throw new CipherInitializationException(e);
		} catch (NoSuchPaddingException e) {
			throw new CipherInitializationException(e);
		} catch (InvalidKeySpecException e) {
			throw new CipherInitializationException(e);
		} catch (InvalidKeyException e) {
			throw new CipherInitializationException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new CipherInitializationException(e);
		}
	}

	private SecretKey createKey(String password, byte[] salt,
			SecretKeyFactory keyFactory) throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		// With the defaults, 1000 iterations derive 256 bits, i.e. 32 key bytes. A null password
		// throws NullPointerException here.
		final KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt,
				mIterationCount, mKeyLength);
		final byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
		// Re-wraps the derived bytes so the key is tagged with the cipher's algorithm rather than
		// the derivation algorithm.
		return new SecretKeySpec(keyBytes, mSecretKeySpecAlgorithm);
	}
}
