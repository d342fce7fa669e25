/*
 * Shows the contact screen and, from four click handlers, opens RoadsideAssist with a phone
 * number, a heading, a local number and a URL read from string resources.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ContactUs extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_us);
	}
	
	/**
	 * These public View-taking methods have the signature required for onClick handlers declared
	 * in layout XML. The extra keys "PHNO", "PHNOL", "HName" and "CustURL" are case-sensitive.
	 */
	public void onRoadAssisAllModel(View v) {
		// Explicit intent naming RoadsideAssist, so it is delivered without any intent-filter
		// matching.
		Intent myIntent = new Intent (this, RoadsideAssist.class);
		myIntent.putExtra("PHNO", this.getString(R.string.contact_us_RAAM));
		myIntent.putExtra("HName", this.getString(R.string.contact_us_txt_RAAM));
		// PHNOL and CustURL come from the same two resources in all four handlers; only PHNO and
		// HName differ between them.
		myIntent.putExtra("PHNOL", this.getString(R.string.contact_us_phone_local));
		myIntent.putExtra("CustURL", this.getString(R.string.contact_us_URL));
		startActivity(myIntent);
	}
	
	/**
	 * Same as the handler above, but with the RACC phone and text resources.
	 */
	public void onRoadAssisCamaroCorvette(View v) {
		Intent myIntent = new Intent (this, RoadsideAssist.class);
		myIntent.putExtra("PHNO", this.getString(R.string.contact_us_RACC));
		myIntent.putExtra("HName", this.getString(R.string.contact_us_txt_RACC));
		myIntent.putExtra("PHNOL", this.getString(R.string.contact_us_phone_local));
		myIntent.putExtra("CustURL", this.getString(R.string.contact_us_URL));
		startActivity(myIntent);
	}
	
	/**
	 * Same pattern, using the CAAM phone and text resources.
	 */
	public void onCustomerAssisAllModel(View v) {
		Intent myIntent = new Intent (this, RoadsideAssist.class);
		myIntent.putExtra("PHNO", this.getString(R.string.contact_us_CAAM));
		myIntent.putExtra("HName", this.getString(R.string.contact_us_txt_CAAM));
		myIntent.putExtra("PHNOL", this.getString(R.string.contact_us_phone_local));
		myIntent.putExtra("CustURL", this.getString(R.string.contact_us_URL));
		startActivity(myIntent);
	}
	
	/**
	 * Same pattern, using the CACC phone and text resources.
	 */
	public void onCustomerAssisCamaroCorvette(View v) {
		Intent myIntent = new Intent (this, RoadsideAssist.class);
		myIntent.putExtra("PHNO", this.getString(R.string.contact_us_CACC));
		myIntent.putExtra("HName", this.getString(R.string.contact_us_txt_CACC));
		myIntent.putExtra("PHNOL", this.getString(R.string.contact_us_phone_local));
		myIntent.putExtra("CustURL", this.getString(R.string.contact_us_URL));
		startActivity(myIntent);
	}
	
}
