package com.gm.gomobile.security.tls;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLSocketFactory;

/**
 * This implementation of a WebView loads HTTPS content itself with TLS enabled on
 * devices older than Kit Kat. On those devices the client passed to
 * setWebViewClient(WebViewClient) is wrapped in a proxy that intercepts HTTPS requests.
 *
 * This class also exposes an API call - setSslSocketFactory(SSLSocketFactory) - that allows
 * the enclosing application to pass in a custom socket factory, which is then used
 * for those requests instead of the default one.
 */
public class TlsWebView extends WebView {

    /**
     * Optional. While null, intercepted HTTPS requests use the default factory from
     * SocketFactoryFactory.
     */
    private SSLSocketFactory socketFactory;

    public TlsWebView(Context context) {
        super(context);
    }

    public TlsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TlsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TlsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(11)
    public TlsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Applies to requests intercepted after this call. Passing null goes back to the default
     * factory.
     */
    public void setSslSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    /**
     * Loads HTTPS URLs through HttpURLConnection with the upgraded factory, and hands every other
     * URL to the wrapped client.
     */
    private class CustomUrlLoadingClient extends WebViewClientWrapper {

        public CustomUrlLoadingClient(WebViewClient client) {
            super(client);
        }

        @TargetApi(11)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Case-sensitive: only URLs beginning with lowercase "https" are loaded here.
            if (url.startsWith("https")) {
                return getWebResourceResponse(url);
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Requests are intercepted only below API 19, and Tls sets a factory only from API 16. The
        // socket factory therefore changes only on API 16 to 18. On API 11 to 15, HTTPS is still
        // loaded here, but with the platform default factory.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            super.setWebViewClient(new CustomUrlLoadingClient(client));
        } else {
            super.setWebViewClient(client);
        }
    }

    private WebResourceResponse getWebResourceResponse(String url) {
        try {
            URL requestedUrl = new URL(url);
            URLConnection urlConnection = requestedUrl.openConnection();
            // The cast holds for http and https URLs, and only https URLs reach this method.
            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
            enableTls(httpUrlConnection);
            return readBody(httpUrlConnection);
        } catch (IOException e) {
            // A failure to open the connection is rethrown unchecked. Read failures in readBody
            // yield null instead.
            throw new RuntimeException("Exception while loading content", e);
        }
    }

    private void enableTls(HttpURLConnection httpUrlConnection) {
        if (socketFactory == null) {
            Tls.enableTls(httpUrlConnection);
        } else {
            Tls.enableTls(httpUrlConnection, socketFactory);
        }
    }

    private WebResourceResponse readBody(HttpURLConnection httpUrlConnection) {

        WebResourceResponse webResourceResponse = null;

        try {

            // getInputStream throws for HTTP error statuses. Such responses return null, and the
            // WebView then loads the URL itself.
            InputStream inputStream = httpUrlConnection.getInputStream();
            String contentType = getContentType(httpUrlConnection);
            String encoding = getCharset(httpUrlConnection);
            webResourceResponse = new WebResourceResponse(contentType, encoding, inputStream);

        } catch (IOException ex) {
            // The response stays null when the body can't be read.
        }

        return webResourceResponse;
    }

    private String getContentType(HttpURLConnection httpUrlConnection) {
        String contentType = httpUrlConnection.getHeaderField("Content-Type");
        if(contentType != null) {
            // Drops parameters: "text/html; charset=utf-8" becomes "text/html". A missing header
            // stays null.
            String[] fields = contentType.split(";");
            return fields[0];
        }
        return contentType;
    }

    private String getCharset(HttpURLConnection httpUrlConnection) {
        String contentType = httpUrlConnection.getHeaderField("Content-Type");
        if(contentType != null) {
            // "text/html; charset=utf-8" gives "utf-8". Without a charset parameter this stays
            // null and the WebView uses its default.
            for (String field : contentType.split(";")) {
                String[] param = field.trim().split("=", 2);
                if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
                    return param[1].trim().replace("\"", "");
                }
            }
        }
        return null;
    }
}
