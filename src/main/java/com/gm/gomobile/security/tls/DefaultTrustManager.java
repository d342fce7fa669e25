/*
 * Builds the platform's default X.509 trust manager on every call, with no caching. The default
 * trust manager factory is created, initialised with the system trust store, and must yield
 * exactly one X509TrustManager. Every failure along the way ends as an IllegalStateException with
 * the message "No TrustManager".
 */
package com.gm.gomobile.security.tls;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provides the default Android trust manager for SSL verification.
 */
public class DefaultTrustManager {

	/**
	 * Returns the default Android trust manager.
	 * 
	 * @return The single X509TrustManager of the default trust manager factory.
	 */
	public static X509TrustManager trustManager() {
		return defaultTrustManager();
	}
	
	private static X509TrustManager defaultTrustManager() {
		try {
			return getX509TrustManager();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("No TrustManager");
		} catch (KeyStoreException e) {
			throw new IllegalStateException("No TrustManager");
		}
	}

	private static X509TrustManager getX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory trustManagerFactory = initializeTrustManagerFactory();
		X509TrustManager x509TrustManager = getX509TrustManager(trustManagerFactory);
		if (x509TrustManager == null) {
			throw new IllegalStateException("No TrustManager");
		}
		return x509TrustManager;
	}

	private static TrustManagerFactory initializeTrustManagerFactory() throws NoSuchAlgorithmException, KeyStoreException {
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		// A null KeyStore makes the factory load the platform's default trusted certificates
		// instead of a caller-supplied store.
		tmf.init((KeyStore) null);
		return tmf;
	}

	private static X509TrustManager getX509TrustManager(TrustManagerFactory tmf) {
		TrustManager[] trustManagers = tmf.getTrustManagers();
		// Anything other than a single X509TrustManager, such as an empty array or two managers,
		// yields null, which the caller turns into an exception.
		return trustManagers != null && trustManagers.length == 1
				&& trustManagers[0] instanceof X509TrustManager? (X509TrustManager) trustManagers[0]: null;
	}
}
