/*
 * Builds the two Apache HttpClient schemes: http on port 80 with the library's plain socket
 * factory, and https on port 443 with a socket factory the caller supplies.
 */
package com.gm.gomobile.security.tls;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;

/**
 * Schemes that Tls registers on an Apache HttpClient: plain http on port 80, and https on port
 * 443 over the given socket factory.
 */
class ApacheHttpClientFactory {

	static Scheme defaultHttpScheme() {
		return new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
	}

	static Scheme httpsScheme(LayeredSocketFactory socketFactory) {
		return new Scheme("https", socketFactory, 443);
	}
}
