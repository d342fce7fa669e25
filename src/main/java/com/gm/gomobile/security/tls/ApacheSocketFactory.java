/*
 * Decorates another Apache LayeredSocketFactory: the delegate creates and connects sockets, and
 * this class adds SocketUtil's protocol settings. For host-bound sockets it also adds a hostname
 * check, whose IOException becomes an unchecked SslException. isSecure is answered by the delegate
 * unchanged.
 */
package com.gm.gomobile.security.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;

class ApacheSocketFactory implements LayeredSocketFactory {
	
	private final LayeredSocketFactory socketFactory;
	private final SocketUtil socketUtil;
	private X509HostnameVerifier verifier;

	ApacheSocketFactory(LayeredSocketFactory sslSocketFactory, SocketUtil socketUtil,
			X509HostnameVerifier verifier) {
		this.socketFactory = sslSocketFactory;
		this.socketUtil = socketUtil;
		this.verifier = verifier;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Unconnected sockets get protocols but no hostname check, because no host is known yet;
		// connectSocket checks them later.
		final Socket socket = socketFactory.createSocket();
		return socketUtil.enableProtocols(socket);
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		// The delegate performs the bind and connect, using its own handling of params; protocols
		// are then applied to the socket it returns, before the hostname check.
		final Socket socket = socketUtil.enableProtocols(socketFactory.connectSocket(sock, host, port, localAddress, localPort, params));
		verifyHostname(host, socket);
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return socketFactory.isSecure(sock);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		final Socket s = socketUtil.enableProtocols(socketFactory.createSocket(socket, host, port, autoClose));
		verifyHostname(host, s);
		return s;
	}
	
	private void verifyHostname(String host, Socket socket) {
		try {
			verifier.verify(host, (SSLSocket) socket);
		} catch (IOException e) {
			// SslException is thrown from a method without a throws clause, so it is unchecked and
			// passes through callers' IOException handling.
			throw new SslException("Invalid hostname", e);
		}
	}

	/**
	 * All instances of this class are equal and share one hash code, so a
	 * scheme registry sees them as the same factory.
	 */
	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass().equals(ApacheSocketFactory.class);
	}

	@Override
	public int hashCode() {
		return ApacheSocketFactory.class.hashCode();
	}
}
