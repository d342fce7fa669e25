/*
 * WebViewClient that passes shouldInterceptRequest to the wrapped client and returns its response
 * unchanged.
 */
package com.gm.gomobile.security.tls;

import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the WebView's resource requests on to the wrapped client, so a subclass can intercept
 * some of them and leave the rest to that client.
 */
public class WebViewClientWrapper extends WebViewClient {
	private final WebViewClient client;

	public WebViewClientWrapper(WebViewClient client) {
		this.client = client;
	}

	/**
	 * The URL-string overload exists from API 11, hence the annotation; all other callbacks keep
	 * WebViewClient's own defaults.
	 */
	@TargetApi(11)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return client.shouldInterceptRequest(view, url);
	}
}
