/*
 * Shows one of three HTML pages in a WebView, chosen by the integer extra "param1": 0 for the
 * EULA, 1 for the privacy policy, 2 for About. Each page is read from a raw resource, and a small
 * inline HTML fallback is used if reading fails. onChange opens a disclaimer dialog whose buttons
 * record the user's answer in the "Push" preferences through storeSelection.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gm.nomad.ownership.util.ResourceUtil;

import java.io.IOException;

public class Eula extends Activity {

	/** Constants */
	private	static	final	String TAG = Eula.class.getSimpleName();

	private Context mContext = null;
	private WebView wv = null;
	private Bundle extraBundle = null;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);

		mContext = this;

		wv = (WebView) findViewById(R.id.wvEulaWebView);
		wv.getSettings().setJavaScriptEnabled(true);

		extraBundle = getIntent().getExtras();
		// Any value other than 0, 1 or 2 loads nothing and leaves the header text as laid out.
		int iWhichInfo = extraBundle.getInt("param1");
		TextView tvEulaHeader = (TextView) findViewById(R.id.tvEulaHeader);
		switch(iWhichInfo) {
		case 0:	
			// Show the EULA
			tvEulaHeader.setText(getString(R.string.eula_title));
			String eula;
			try {
				eula = ResourceUtil.loadFile(this, R.raw.eula);
			} catch(IOException e) {
				// On a read failure the page shows only a link instead of the bundled text.
				eula = "<a href=\"https://www.vendor.example/information-act/manual\">https://www.vendor.example/information-act/manual</a>";
				Log.e(TAG, "IOException reading HTML file", e);
			}

			// Load the EULA
			wv.loadDataWithBaseURL("file:///android_asset/", eula, "text/html", "utf-8", null);
			break;
		case 1:
			// Show the Privacy
			tvEulaHeader.setText(getString(R.string.mnu_privacy_txt));
			String privacy;
			try {
				privacy = ResourceUtil.loadFile(this, R.raw.privacy);
			} catch(IOException e) {
				privacy = "<a href=\"https://www.vendor.example/Legal-Privacy.html\">https://www.vendor.example/Legal-Privacy.html</a>";
				Log.e(TAG, "IOException reading HTML file", e);
			}

			// Load the privacy policy
			wv.loadDataWithBaseURL("file:///android_asset/", privacy, "text/html", "utf-8", null);		
			break;
		case 2:
			// Show About
			tvEulaHeader.setText(R.string.mnu_about_txt);
			String versionName, appStr;
			// Stays 0 if the package lookup fails, while versionName then becomes "unknown".
			int versionCode = 0;
			try {
				versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				versionName = "unknown";
			}

			try {
				appStr = ResourceUtil.loadFile(this, R.raw.about);
				// Fills the APPLICATION_NAME and VERSION_CODE placeholders in the about template,
				// for example "1.2 (build 7)".
				appStr = appStr.replace("APPLICATION_NAME", getString(R.string.app_name)).replace("VERSION_CODE", versionName+" (build "+versionCode+")");
			} catch(IOException e) {
				appStr = "<html><body>" + "<center>" + getString(R.string.app_name) + "<br>version " + versionName + " (build "+ versionCode + ")" + "<br>&copy; 2013 Example Corp" + "</body></html>";
				e.printStackTrace();
			}
			// With a null base URL, relative links in the about page do not resolve against the
			// asset folder the way they do for the other two pages.
			wv.loadDataWithBaseURL(null, appStr, "text/html", "utf-8", null);
			break;
		}


	}

	//Button method to show the app disclaimer dialog
	public void onChange(View v){
		// Setup dialog for providing users with app disclaimer notice
		AlertDialog.Builder disc_alt_bld = new AlertDialog.Builder(mContext);
		String	sTitle = (String) getText(R.string.app_disclaimer_title);
		String	sMsg = (String) getText(R.string.app_disclaimer);

		disc_alt_bld.setTitle(sTitle);
		disc_alt_bld.setMessage(sMsg)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.button_accept),
				new DialogInterface.OnClickListener() {
			// Accepting stores true; leaving the dialog with Back fires neither button, so nothing
			// is stored.
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				storeSelection(true);
			}
		})
		.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				storeSelection(false);
				dialog.dismiss();
			}
		});

		AlertDialog alertDisclaimer = disc_alt_bld.create();

		alertDisclaimer.show();

	}


	/**
	 * This method saves the user selection to the shared preference file
	 *
	 * @param sel A user selection boolean value true = "I accept", false = "I decline"
	 */

	protected void storeSelection(boolean sel){
		//Store the user selection value in the shared preference file
		//Initialize the shared preference
		SharedPreferences pushShare = mContext.getSharedPreferences("Push", MODE_PRIVATE);

		// commit() writes synchronously, so the choice is on disk before the dialog handler
		// returns.
		pushShare.edit().putBoolean("selection", sel).commit();
	}
}
