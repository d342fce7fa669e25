package com.gm.gomobile.security.tls;

import android.os.Build;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Utilities for enabling TLS on old Android devices (from around Ice Cream
 * Sandwich to Kit Kat) for OkHTTP 3 based networking systems.
 */
public class TlsOkHttp3 {

    /**
     * True only on API 16 to 19. Elsewhere both enableTls methods do nothing, and the builder
     * keeps its own settings.
     */
    private static final boolean IS_CAPABLE_OF_UPGRADE =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

    /**
     * Enables TLS on the given OkHTTP client builder.
     * NOTE: If this method is called on devices running versions newer than Kit Kat, it will have no effect.
     * @param builder The client builder to be enabled for TLS.
     */
    public static void enableTls(OkHttpClient.Builder builder) {
        try {
            if (IS_CAPABLE_OF_UPGRADE) {
                // The factory and trust manager are built only when the version check passes, so
                // no SslException is thrown outside API 16 to 19.
                enableTls(builder, SocketFactoryFactory.sslSocketFactory(), DefaultTrustManager.trustManager());
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SslException("Failed to enable TLS", e);
        }
    }

    /**
     * Enable TLS on an OKHttp client builder, so that a customer-configured SSLSocketFactory is not ignored.
     * NOTE: If this method is called on devices running versions newer than Kit Kat, it will have no effect.
     */
    @Deprecated
    public static void enableTls(OkHttpClient.Builder builder, SSLSocketFactory socketFactory, X509TrustManager trustManager) {
        if (IS_CAPABLE_OF_UPGRADE) {
            // Overwrites any socket factory and trust manager already set on the builder.
            builder.sslSocketFactory(socketFactory, trustManager);
        }
    }

}
