/*
 * Wraps an SSLSocketFactory. Each createSocket overload calls the wrapped factory with the same
 * arguments, passes the new socket through SocketUtil.enableProtocols and returns what that
 * returns. Cipher suite queries go to the wrapped factory unchanged. The only state is the two
 * final references set in the constructor.
 */
package com.gm.gomobile.security.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory that does the connecting. Every socket it creates passes through
 * the SocketUtil, which sets its protocols.
 */
class JavaxSocketFactory extends SSLSocketFactory {
	private final SSLSocketFactory socketFactory;
	private final SocketUtil socketUtil;

	public JavaxSocketFactory(SSLSocketFactory socketFactory, SocketUtil socketUtil) {
		this.socketFactory = socketFactory;
		this.socketUtil = socketUtil;
	}

	/**
	 * Suites come straight from the wrapped factory; only the protocols of created sockets are
	 * changed.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return socketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return socketFactory.getSupportedCipherSuites();
	}

	/**
	 * The socket is not connected yet, so the protocols are already set when it later connects and
	 * shakes hands.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return socketUtil.enableProtocols(socketFactory.createSocket());
	}

	/**
	 * Layers TLS over a socket that is already connected; autoClose is passed on, so when it is
	 * true, closing the TLS socket also closes the underlying one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return socketUtil.enableProtocols(socketFactory.createSocket(socket, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return socketUtil.enableProtocols(socketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return socketUtil.enableProtocols(socketFactory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return socketUtil.enableProtocols(socketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return socketUtil.enableProtocols(socketFactory.createSocket(address, port, localAddress, localPort));
	}
}
