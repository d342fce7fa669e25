package com.gm.gomobile.security.tls;

import android.os.Build;

import com.squareup.okhttp.OkHttpClient;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Utilities for enabling TLS on old Android devices (from around Ice Cream
 * Sandwich to Kit Kat) for OkHTTP based networking systems.
 */
public class TlsOkHttp {

    /**
     * True only on API 16 to 19. Elsewhere both enableTls methods do nothing, and the client keeps
     * its own socket factory.
     */
    private static final boolean IS_CAPABLE_OF_UPGRADE =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

    /**
     * Enables TLS on the given OkHTTP client.
     * NOTE: If this method is called on devices running versions newer than Kit Kat, it will have no effect.
     * @param okHttpClient The client to be enabled for TLS.
     */
    public static void enableTls(OkHttpClient okHttpClient) {
        try {
            // The version check comes before the factory is built, so on other releases no factory
            // is created and no SslException can arise.
            if (IS_CAPABLE_OF_UPGRADE) {
                enableTls(okHttpClient, SocketFactoryFactory.sslSocketFactory());
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SslException("Failed to enable TLS", e);
        }
    }

    /**
     * Enable TLS on an OKHttp client, so that a customer-configured SSLSocketFactory is not ignored.
     * NOTE: If this method is called on devices running versions newer than Kit Kat, it will have no effect.
     */
    @Deprecated
    public static void enableTls(OkHttpClient okHttpClient, SSLSocketFactory socketFactory) {
        if (IS_CAPABLE_OF_UPGRADE) {
            // Replaces whatever socket factory the client already had.
            okHttpClient.setSslSocketFactory(socketFactory);
        }
    }

}
