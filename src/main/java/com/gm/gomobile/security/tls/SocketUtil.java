/*
 * Applies one factory's TLS protocol policy and optional handshake listener to each socket that
 * factory produces. The factories pass every created or connected socket through enableProtocols.
 * The protocol arrays, listener and log options are fixed at construction and shared by all those
 * sockets.
 */
package com.gm.gomobile.security.tls;

import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

class SocketUtil {
	private final TlsProtocol[] onlyAllowedProtocols;
	private final TlsProtocol[] additionalProtocols;
	private final HandshakeCompletedListener handshakeCompletedListener;
	private final LogOptions logOptions; 

	public SocketUtil(TlsProtocol[] onlyAllowedProtocols, TlsProtocol[] additionalProtocols, LogOptions logOptions, HandshakeCompletedListener handshakeCompletedListener) {
		this.onlyAllowedProtocols = onlyAllowedProtocols;
		this.additionalProtocols = additionalProtocols;
		this.handshakeCompletedListener = handshakeCompletedListener;
		this.logOptions = logOptions == null ? LogOptions.EMPTY_OPTIONS : logOptions;
	}

	/**
	 * Non-SSL sockets are returned untouched; SSL sockets get a fresh auto-removing listener
	 * wrapper and a replaced list of enabled protocols.
	 */
	Socket enableProtocols(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			if(handshakeCompletedListener != null) {
				sslSocket.addHandshakeCompletedListener(new AutoRemoveHandshakeCompletedListener(sslSocket));
			}
			String[] enabledProtocols = getEnabledProtocols(sslSocket, onlyAllowedProtocols, additionalProtocols);
			sslSocket.setEnabledProtocols(enabledProtocols);
			log("enabled protocols " + Arrays.toString(enabledProtocols), logOptions);
		}
		return socket;
	}
	
	/**
	 * Prints to standard output with the label as prefix, only when the options report enabled;
	 * for example, label tls gives "tls: enabled protocols [...]".
	 */
	private static void log(String msg, LogOptions logOptions) {
		if (logOptions.isEnabled()) {
			System.out.println(logOptions.getLabel() + ": " + msg);
		}
	}

	/**
	 * onlyAllowedProtocols wins whenever it is set. Otherwise additional protocols are appended to
	 * the socket's current ones; for example, one default plus two additional gives three entries,
	 * default first, with duplicates kept. With neither set, the socket's own list is reapplied
	 * unchanged.
	 */
	private static String[] getEnabledProtocols(SSLSocket sslSocket, TlsProtocol[] onlyAllowedProtocols, TlsProtocol[] additionalProtocols) {
		String[] protocols;
		if (onlyAllowedProtocols != null) {
			protocols = toStringArray(onlyAllowedProtocols);
		} else if (additionalProtocols != null) {
			String[] defaultProtocols = sslSocket.getEnabledProtocols();
			protocols = concat(defaultProtocols, toStringArray(additionalProtocols));
		} else {
			protocols = sslSocket.getEnabledProtocols();
		}
		return protocols;
	}
	
	private static String[] toStringArray(TlsProtocol[] protocols) {
		String[] enabledProtocols = new String[protocols.length];
		for (int i = 0; i < protocols.length; i++) {
			enabledProtocols[i] = protocols[i].getProtocolId();
		}
		return enabledProtocols;
	}

	private static String[] concat(String[] first, String[] second) {
		String[] allProtocols = new String[first.length + second.length];
		System.arraycopy(first, 0, allProtocols, 0, first.length);
		System.arraycopy(second, 0, allProtocols, first.length, second.length);
		return allProtocols;
	}

	private class AutoRemoveHandshakeCompletedListener implements HandshakeCompletedListener {
		private final SSLSocket sslSocket;

		public AutoRemoveHandshakeCompletedListener(SSLSocket sslSocket) {
			this.sslSocket = sslSocket;
		}

		@Override
		public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
			// Removing itself first means the shared listener hears only the first completed
			// handshake of each socket, even if a later one occurs.
			sslSocket.removeHandshakeCompletedListener(this);
			handshakeCompletedListener.handshakeCompleted(handshakeCompletedEvent);
		}
	}
}
