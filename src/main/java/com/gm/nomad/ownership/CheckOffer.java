/*
 * Shows a ZIP-code entry screen whose submit label upper-cases the typed text in place, sends the
 * menu key back to OwnershipMain, and swaps the header image between landscape and portrait
 * artwork on configuration changes. The only state is the two views looked up in onCreate, which
 * must run before the click handler can use them.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;

public class CheckOffer extends Activity implements View.OnKeyListener {
	private EditText etChkOffersZipInput = null;
	private TextView tvSubmit = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.check_offers);



		etChkOffersZipInput = (EditText)findViewById(R.id.etChkOffersZipInput);
		// Sets only the input type reported to the keyboard, so a numeric keypad is requested but
		// no digit-only key listener is installed.
		etChkOffersZipInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		tvSubmit = (TextView)findViewById(R.id.tvCheckOffersSubmit);
		tvSubmit.setText(getString(R.string.lbl_submit));
		tvSubmit.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// Colour and size come from string resources parsed as decimal integers, so a non-numeric
		// string throws NumberFormatException here and onCreate fails.
		tvSubmit.setTextColor(Integer.parseInt(getString(R.string.lbl_type_color)));
		tvSubmit.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvSubmit.setGravity(Gravity.CENTER);
		tvSubmit.setVisibility(View.INVISIBLE);
		tvSubmit.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {

				String strTempNameResult = etChkOffersZipInput.getText().toString();
				// Replaces the field's text with its upper-cased form in Constants.LOCALE, and
				// digits come out unchanged.
				etChkOffersZipInput.setText(strTempNameResult.toUpperCase(Constants.LOCALE));
				etChkOffersZipInput.invalidate();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){

		boolean bReturnResult = true;
		Intent myIntent = null;
		// The menu key returns to an existing OwnershipMain, clears the activities above it in the
		// task and consumes the event. Every other key goes to the default handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			myIntent = new Intent(this, OwnershipMain.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.putExtra("reverseIntent",true);
			this.startActivity(myIntent) ;
			break;
		default:
			bReturnResult = super.onKeyDown( keyCode, event );
			break;
		}
		return bReturnResult;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sets the header for the new orientation on every configuration change delivered here.
		ImageView iv = (ImageView)findViewById(Constants.IV_CHECK_OFFERS_HDR_W_LOGO);
		iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
	}

}
