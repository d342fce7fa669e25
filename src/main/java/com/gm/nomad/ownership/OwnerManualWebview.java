/*
 * Opens a page in a WebView that keeps an app cache in a "webview" cache directory. The "OwnerUrl"
 * extra, when present, is loaded in place of "url", and an optional "lnd" extra sets the title
 * text. The menu key returns to OwnershipMain and clears the activities above it.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gm.nomad.ownership.util.FileUtilities;

import java.io.File;

public class OwnerManualWebview extends Activity implements View.OnKeyListener {
	
    private static final String CACHE_DIR = "webview";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_manual_webview);
        
        Bundle extraBundle = getIntent().getExtras();
        // Read even when "OwnerUrl" later overrides it.
        String url = (String) extraBundle.get("url");
        
        if (extraBundle.containsKey("lnd")) {
            ((TextView)findViewById(R.id.tvOwnManWebView)).setText(extraBundle.getString("lnd"));
        }
        
		WebView webView = (WebView) findViewById(R.id.wvOwnManWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
		   
        // The following code sets up the webviews cacheing features.
        webView.getSettings().setAppCacheEnabled(true);
        // FileUtilities supplies the cache directory named by CACHE_DIR.
        File cacheDir = FileUtilities.getCacheDir(this, CACHE_DIR);
        webView.getSettings().setAppCachePath(cacheDir.getAbsolutePath());
        // LOAD_DEFAULT lets the WebView use cached content as the HTTP cache headers allow.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			
		if (extraBundle.containsKey("OwnerUrl")) {
		     webView.loadUrl(extraBundle.getString("OwnerUrl"));
		} else {
			webView.loadUrl(url);          
		}
	}

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Never consumes a key event.
        return false;
    }	
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRetVal = true;
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing OwnershipMain to the front and finishes
		// activities above it; the key is reported consumed, while other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent ownerIntent = new Intent(this, OwnershipMain.class);
			ownerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ownerIntent.putExtra("reverseIntent", true);
			startActivity(ownerIntent);
		} else{
			bRetVal = super.onKeyDown(keyCode, event);
		}
		return bRetVal;
	}
}
