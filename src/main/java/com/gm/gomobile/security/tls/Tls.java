package com.gm.gomobile.security.tls;

import android.os.Build;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

/**
 * Utilities for enabling TLS on old Android devices (from around Ice Cream
 * Sandwich to Kit Kat) for Java networking systems.
 */
public class Tls {

    /**
     * True only on API 16 to 19 (Jelly Bean to KitKat). On older and newer releases, every variant
     * that checks this flag leaves the connection or client as it is.
     */
    private static final boolean IS_CAPABLE_OF_UPGRADE =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

    /**
     * Enable TLS on an &lt;? extends HttpURLConnection&gt;
     * @param httpUrlConnection A URL connection object, not necessarily an HTTPS connection.
     */
    public static void enableTls(HttpURLConnection httpUrlConnection) {
        // Plain HTTP connections pass through untouched, because only HttpsURLConnection takes a
        // socket factory.
        if (httpUrlConnection instanceof HttpsURLConnection) {
            enableTls((HttpsURLConnection) httpUrlConnection);
        }
    }

    /**
     * Enable TLS on an HttpsURLConnection
     */
    public static void enableTls(HttpsURLConnection httpsUrlConnection) {
        try {
            enableTls(httpsUrlConnection, SocketFactoryFactory.sslSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            // The checked NoSuchAlgorithmException is rethrown wrapped in SslException, so callers
            // don't declare it.
            throw new SslException("Failed to enable TLS", e);
        }
    }

    /**
     * Enable TLS on an Apache HttpClient.
     */
    public static void enableTls(HttpClient httpClient) {
        try {
            enableTls(httpClient, SocketFactoryFactory.layeredSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            throw new SslException("Failed to enable TLS", e);
        }
    }

    /**
     * Enable TLS globally on HttpsURLConnection, via the
     * default SSLSocketFactory.
     */
    public static void enableTlsForHttpsURLConnection() {
        try {
            // Changes the default for every HttpsURLConnection created afterwards in the process.
            // Unlike the per-connection variants, it has no API-level check, so it also applies
            // outside API 16 to 19.
            HttpsURLConnection.setDefaultSSLSocketFactory(SocketFactoryFactory.sslSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            throw new SslException("Failed to enable TLS", e);
        }
    }

    /**
     * Enable TLS on an HttpsURLConnection, so that a customer-configured SSLSocketFactory is not ignored.
     */
    @Deprecated
    public static void enableTls(HttpsURLConnection httpsUrlConnection, SSLSocketFactory socketFactory) {
        if (IS_CAPABLE_OF_UPGRADE) {
            httpsUrlConnection.setSSLSocketFactory(socketFactory);
        }
    }

    /**
     * Non-HTTPS connections are ignored, as in the single-argument overload.
     */
    @Deprecated
    public static void enableTls(HttpURLConnection httpUrlConnection, SSLSocketFactory socketFactory) {
        if (httpUrlConnection instanceof HttpsURLConnection) {
            enableTls((HttpsURLConnection) httpUrlConnection, socketFactory);
        }
    }

    /**
     * Enable TLS on an Apache HTTP client.
     */
    @Deprecated
    public static void enableTls(HttpClient httpClient, LayeredSocketFactory socketFactory) {
        if (IS_CAPABLE_OF_UPGRADE) {
            ClientConnectionManager connectionManager = httpClient.getConnectionManager();
            SchemeRegistry schemeRegistry = connectionManager.getSchemeRegistry();
            // Registering replaces any scheme of the same name, so this client's http and https
            // schemes both change.
            schemeRegistry.register(ApacheHttpClientFactory.defaultHttpScheme());
            schemeRegistry.register(httpsScheme(socketFactory));
        }
    }

    private static Scheme httpsScheme(LayeredSocketFactory socketFactory) {
        return ApacheHttpClientFactory.httpsScheme(socketFactory);
    }

}
