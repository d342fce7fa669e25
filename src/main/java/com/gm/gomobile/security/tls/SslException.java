/*
 * Unchecked exception for TLS setup failures, with an optional cause that carries the underlying
 * checked exception.
 */
package com.gm.gomobile.security.tls;

/**
 * Unchecked failure while setting up TLS, so the socket factories and Tls helpers need not
 * declare it.
 */
public class SslException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SslException(String message) {
		super(message);
	}

	public SslException(String message, Throwable cause) {
		super(message, cause);
	}
}
