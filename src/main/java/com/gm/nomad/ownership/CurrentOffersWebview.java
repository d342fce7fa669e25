/*
 * Loads the service-offers mobile URL in a WebView with JavaScript and cookies enabled. Link
 * navigation stays inside that view, tel: links go to the dialer, and a refresh image reloads the
 * page.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class CurrentOffersWebview extends Activity {

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_offers_webview);
		mWebView = (WebView) findViewById(R.id.wvCurOffWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Without a WebViewClient, link taps would be handed to another app instead of reaching
		// shouldOverrideUrlLoading.
		mWebView.setWebViewClient(new HelloWebViewClient());

		String sUrl = getString(R.string.service_offers_mobile_url);

		// Cookie acceptance is switched on before the first loadUrl so that the first response can
		// set cookies.
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		mWebView.loadUrl(sUrl);

		ImageView ivCurOffWebViewRefresh = (ImageView) findViewById(R.id.ivCurOffWebViewRefresh);
		ivCurOffWebViewRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Matches "tel:" anywhere in the URL, not only as a prefix, and opens the dialer with
			// the number filled in but not called.
			if (url.indexOf("tel:") > -1) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else {
				mWebView.loadUrl(url);
			}
			// Returning true tells the WebView the client has handled the URL, so only the loadUrl
			// call above loads it.
			return true;
		}
	}

	// Back key navigates the web view history before leaving the activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			retVal = true;
		} else {
			// Other keys, and Back once history is empty, get default handling, which for Back
			// finishes the activity.
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
	
}
