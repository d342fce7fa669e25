package com.gm.gomobile.security.tls;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the WebView's callbacks on to the wrapped client, so a subclass can override one of them
 * and still leave the rest to that client.
 */
public class WebViewClientWrapper extends WebViewClient {
	private final WebViewClient client;

	public WebViewClientWrapper(WebViewClient client) {
		this.client = client;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return client.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		client.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		client.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		client.onReceivedError(view, errorCode, description, failingUrl);
	}

	@TargetApi(11)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return client.shouldInterceptRequest(view, url);
	}
}
