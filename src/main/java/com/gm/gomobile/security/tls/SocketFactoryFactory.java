package com.gm.gomobile.security.tls;

import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class SocketFactoryFactory {
	/**
	 * Protocols appended to each socket's default list by the two factory methods below.
	 */
	private static final TlsProtocol[] TLS_PROTOCOLS = new TlsProtocol[] { TlsProtocol.TLSv1_1, TlsProtocol.TLSv1_2 };

	/**
	 * Provides a SSLSocketFactory with TLS 1.1 and TLS 1.2 enabled. To add protocols to this or the default SocketFactory,
	 * use the {@link Builder} class and add any missing protocols.
	 * 
	 * @return factory to create SSL sockets
	 */
	public static SSLSocketFactory sslSocketFactory() throws NoSuchAlgorithmException {
		return new Builder()
			.add(TLS_PROTOCOLS)
			.build(getDefaultSslSocketFactory());
	}

	/**
	 * Provides a LayeredSocketFactory with TLS 1.1 and TLS 1.2 enabled. To add protocols to this or the default SocketFactory,
	 * use the {@link Builder} class and add any missing protocols.
	 * 
	 * @return factory to create SSL sockets
	 */
	public static LayeredSocketFactory layeredSocketFactory() throws NoSuchAlgorithmException {
		// Wraps the factory from sslSocketFactory(), so each socket passes through protocol setup
		// in both layers.
		return new Builder()
			.add(TLS_PROTOCOLS)
			.buildApache(sslSocketFactory());
	}

	private static SSLSocketFactory getDefaultSslSocketFactory() {
		SocketFactory socketFactory = SSLSocketFactory.getDefault();
		// getDefault is typed as SocketFactory, so the type is checked before the cast. A mismatch
		// throws the unchecked SslException.
		if(!(socketFactory instanceof SSLSocketFactory)) {
			throw new SslException("Default socket is not an instance of javax.net.ssl.SSLSocketFactory");
		}
		return (SSLSocketFactory) socketFactory;
	}

	public static class Builder {
		private TlsProtocol[] onlyAllowedProtocols;
		private TlsProtocol[] additionalProtocols;
		private LogOptions logOptions;
		private HandshakeCompletedListener handshakeCompletedListener;

		/**
		 * Appends the specified protocols to the socket's enabled protocols.
		 * 
		 * @param protocol protocols to add
		 */
		public Builder add(TlsProtocol... protocol) {
			// Replaces the protocols from any earlier add call rather than adding to them. It is
			// ignored when onlyAllow is set.
			this.additionalProtocols = protocol;
			return this;
		}

		/**
		 * Only allow the specified protocol versions.
		 * 
		 * @param protocol protocols to set
		 */
		public Builder onlyAllow(TlsProtocol... protocol) {
			// Takes precedence over add: the socket's own list is replaced, not extended.
			this.onlyAllowedProtocols = protocol;
			return this;
		}
		
		/**
		 * Set a class to log the protocols enabled on each created SSLSocket.
		 * 
		 * @param logOptions log options to use
		 */
		public Builder setLogger(LogOptions logOptions) {
			this.logOptions = logOptions;
			return this;
		}

		/**
		 * Which build overload runs depends on the argument's static type.
		 */
		public LayeredSocketFactory build(LayeredSocketFactory layeredSocketFactory) {
			return new ApacheSocketFactory(layeredSocketFactory, createSocketUtil(), new BrowserCompatHostnameVerifier());
		}
		
		public SSLSocketFactory build(SSLSocketFactory socketFactory) {
			return new JavaxSocketFactory(socketFactory, createSocketUtil());
		}
		
		/**
		 * Builds a LayeredSocketFactory that wraps the given SSLSocketFactory.
		 * 
		 * @param socketFactory socketFactory to wrap; a base SSLSocketFactory will do
		 * @return the built LayeredSocketFactory
		 */
		public LayeredSocketFactory buildApache(SSLSocketFactory socketFactory) {
			return new ApacheLayeredSocketFactory(socketFactory, createSocketUtil(), new BrowserCompatHostnameVerifier());
		}
		
		/**
		 * Each build gets a new SocketUtil holding the settings as they are now. Setter calls made
		 * afterward do not change factories already built.
		 */
		private SocketUtil createSocketUtil() {
			return new SocketUtil(onlyAllowedProtocols, additionalProtocols, logOptions, handshakeCompletedListener);
		}

		/**
		 * 
		 * @param handshakeCompletedListener called when a socket's handshake completes; auto-removes upon completion of the handshake
		 * @return The builder.
		 */
		public Builder addHandshakeListener(HandshakeCompletedListener handshakeCompletedListener) {
			this.handshakeCompletedListener = handshakeCompletedListener;
			return this;
		}
	}
}
