/*
 * Presents four buttons. The first three open CompleteCareText with a feature number 1, 2 or 3
 * that selects which content it shows. The fourth asks for confirmation in a dialog before it
 * hands a link from string resources to whatever app handles ACTION_VIEW. The buttons are wired
 * once in onCreate, and showAlertOpenBrowser only builds and shows the dialog, so the intent runs
 * only if the user picks OK.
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

public class CompleteCare extends Activity {

	Button button1 = null;
	Button button2 = null;
	Button button3 = null;
	Button button4 = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps the soft keyboard hidden whenever this window takes focus.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    setContentView(R.layout.complete_care);

		button1 = (Button)findViewById(R.id.completecaretext);
		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(CompleteCare.this, CompleteCareText.class);
				// The feature value must match one of the cases CompleteCareText switches on. Any
				// other number leaves its views at their layout defaults.
				myIntent.putExtra("feature", 1);
				CompleteCare.this.startActivity(myIntent);
			}});

		button2 = (Button)findViewById(R.id.completecaretext2);
		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(CompleteCare.this, CompleteCareText.class);
				myIntent.putExtra("feature", 2);
				CompleteCare.this.startActivity(myIntent);
			}});

		button3 = (Button)findViewById(R.id.completecaretext3);
		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(CompleteCare.this, CompleteCareText.class);
				myIntent.putExtra("feature", 3);
				CompleteCare.this.startActivity(myIntent);
			}});



		button4 = (Button)findViewById(R.id.completecaretext4);
		button4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The URI is read from resources when the button is clicked, not when the listener
				// is set up.
				Uri completeCareLink = Uri.parse(getResources().getString(R.string.complete_care_subtitle_link));
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, completeCareLink);
				showAlertOpenBrowser(launchBrowser);
			}});
	}

	private void showAlertOpenBrowser(final Intent intent){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.connect_chevrolet_open_browser));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Throws ActivityNotFoundException if no installed app can view the URI.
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
