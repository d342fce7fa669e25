/*
 * Adapts a javax SSLSocketFactory to Apache HttpClient's LayeredSocketFactory. Every socket it
 * hands out first passes through SocketUtil.enableProtocols. Sockets bound to a host, whether
 * layered over an existing socket or newly connected, are then checked against that host name, and
 * a failed check becomes an unchecked SslException. createSocket() returns an unconnected socket
 * that connectSocket can later bind, connect and check.
 */
package com.gm.gomobile.security.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class ApacheLayeredSocketFactory implements LayeredSocketFactory {
	private final SSLSocketFactory socketFactory;
	private final X509HostnameVerifier verifier;
	private final SocketUtil socketUtil;

	public ApacheLayeredSocketFactory(SSLSocketFactory socketFactory, SocketUtil socketUtil, X509HostnameVerifier verifier) {
		this.socketFactory = socketFactory;
		this.verifier = verifier;
		this.socketUtil = socketUtil;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket createdSocket = socketUtil.enableProtocols(socketFactory.createSocket(socket, host, port, autoClose));
		verifyHostname(host, createdSocket);
		return createdSocket;
	}
	
	private void verifyHostname(String host, Socket socket) {
		try {
			verifier.verify(host, (SSLSocket) socket);
		} catch (IOException e) {
			throw new SslException("Invalid hostname", e);
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		Socket socket = socketFactory.createSocket();
		return socketUtil.enableProtocols(socket);
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		if (sock == null) {
			sock = createSocket();
		}
		// Binds locally only when a local address or a positive port is requested; otherwise
		// connect chooses both.
		if ((localAddress != null) || (localPort > 0)) {
			InetSocketAddress isa = new InetSocketAddress(localAddress, getLocalPort(localPort));
			sock.bind(isa);
		}
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		sock.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
		sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// Protocols are set before verifyHostname because the hostname check needs the TLS
		// session, and protocols changed after the handshake would not apply to it.
		Socket connectedSocket = socketUtil.enableProtocols(sock);
		verifyHostname(host, connectedSocket);
		return connectedSocket;
	}

	/**
	 * Negative ports map to 0, meaning any free port; for example, a local address with localPort
	 * -1 binds to that address on an ephemeral port.
	 */
	private int getLocalPort(int localPort) {
		return localPort < 0 ? 0 : localPort;
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return (socket instanceof SSLSocket) && (!socket.isClosed());
	}
}
