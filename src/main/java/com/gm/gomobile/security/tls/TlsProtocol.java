/*
 * Maps each TLS version constant to its JSSE protocol name, e.g. TLSv1_2 gives "TLSv1.2" from
 * getProtocolId.
 */
package com.gm.gomobile.security.tls;

/**
 * TLS versions the builder can add or restrict to. The protocol id is the JSSE name handed to
 * SSLSocket.setEnabledProtocols.
 */
public enum TlsProtocol {
	TLSv1_1("TLSv1.1"),
	TLSv1_2("TLSv1.2");

	private final String protocolId;

	TlsProtocol(String protocolId) {
		this.protocolId = protocolId;
	}

	public String getProtocolId() {
		return protocolId;
	}
}
