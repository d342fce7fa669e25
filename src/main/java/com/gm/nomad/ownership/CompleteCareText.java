/*
 * Fills a subtitle, a description and a link button with one of three content sets chosen by the
 * integer extra named feature. The button then asks for confirmation before it opens that set's
 * link in a browser. Each case reads title, text and link strings from resources, and the click
 * handler reads the link again when pressed, so the button label and the opened URI come from the
 * same string resource. Nothing is refreshed after onCreate.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CompleteCareText extends Activity {

	TextView tvSubTitle = null;
	TextView tvDescription = null;

	Button buttonLink = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		setContentView(R.layout.complete_care_text);

		tvSubTitle = (TextView)findViewById(R.id.subtitle);
		tvDescription = (TextView)findViewById(R.id.description);
		buttonLink = (Button)findViewById(R.id.link);

	    // getExtras returns null when the launching intent carries no extras, and the next line
	    // then throws. A bundle without the key gives 0.
	    Bundle extras = getIntent().getExtras();
	    int feature = extras.getInt("feature");

	    // For example, CompleteCare passes 2, so the warranty strings are shown. A value of 0, or
	    // any value other than 1 to 3, matches no case: the views keep their layout text and the
	    // button gets no click listener.
	    switch (feature) {
	        case 1:
	        	tvSubTitle.setText(getResources().getString(R.string.complete_care_roadside_title));
	        	tvDescription.setText(getResources().getString(R.string.complete_care_roadside_text));
	        	buttonLink.setText(getResources().getString(R.string.complete_care_roadside_link));
	    		buttonLink.setOnClickListener(new View.OnClickListener() {

	    			public void onClick(View v) {

	    				Uri completeCareLink = Uri.parse(getResources().getString(R.string.complete_care_roadside_link));
	    				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, completeCareLink);
	    				showAlertOpenBrowser(launchBrowser);
	    			}});
	            break;
	        case 2:
	        	tvSubTitle.setText(getResources().getString(R.string.complete_care_warranty_title));
	        	tvDescription.setText(getResources().getString(R.string.complete_care_warranty_text));
	        	buttonLink.setText(getResources().getString(R.string.complete_care_warranty_link));
	    		buttonLink.setOnClickListener(new View.OnClickListener() {

	    			public void onClick(View v) {

	    				Uri completeCareLink = Uri.parse(getResources().getString(R.string.complete_care_warranty_link));
	    				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, completeCareLink);
	    				showAlertOpenBrowser(launchBrowser);
	    			}});
	        	break;
	        case 3:
	        	tvSubTitle.setText(getResources().getString(R.string.complete_care_service_title));
	        	tvDescription.setText(getResources().getString(R.string.complete_care_service_text));
	        	buttonLink.setText(getResources().getString(R.string.complete_care_service_link));

	    		buttonLink.setOnClickListener(new View.OnClickListener() {

	    			public void onClick(View v) {

	    				Uri completeCareLink = Uri.parse(getResources().getString(R.string.complete_care_service_link));
	    				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, completeCareLink);
	    				showAlertOpenBrowser(launchBrowser);
	    			}});
	            break;
	    }
	}

	/**
	 * Same confirmation flow as in CompleteCare. OK dismisses the dialog and then starts the view
	 * intent, and Cancel only dismisses. Pressing back or touching outside also closes the dialog
	 * without opening anything.
	 */
	private void showAlertOpenBrowser(final Intent intent){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.connect_chevrolet_open_browser));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				startActivity(intent);

			}
		});


		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
