/*
 * Blocking GET that returns the whole body as UTF-8 text; the stream is closed and the connection
 * disconnected even when reading fails.
 */
package com.gm.nomad.ownership.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/** Plain HTTP helpers. */
public class HttpUtil {

	/** GETs the URI and returns the body as UTF-8 text. Error statuses throw IOException. */
	public static String get(URI argUri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) argUri.toURL().openConnection();
		try {
			conn.setRequestMethod("GET");
			return readStream(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	private static String readStream(InputStream argIs) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies 4 KB chunks until read returns -1 at end of stream, so the whole body is held
			// in memory.
			byte[] buf = new byte[4096];
			int n;
			while ((n = argIs.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			argIs.close();
		}
	}
}
