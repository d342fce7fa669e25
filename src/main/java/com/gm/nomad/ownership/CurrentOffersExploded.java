package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the "model" and "zip" extras in two text views.
 */
public class CurrentOffersExploded extends Activity implements View.OnKeyListener {

	protected Context mContext;
	private Bundle extraBundle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras. getExtras() returns null otherwise, and the next
		// line would throw.
		extraBundle = getIntent().getExtras();
		String sOffer = extraBundle.getString("model");
		String sOfferDtl = extraBundle.getString("zip");

		// The layout must be set before findViewById, or the lookups return null.
		setContentView(R.layout.current_offers_exploded);

		

		TextView tv1 = (TextView) findViewById(R.id.tvCurOffExpl01);
		TextView tv2 = (TextView) findViewById(R.id.tvCurOffExpl02);

		tv1.setText(sOffer);
		tv2.setText(sOfferDtl);

		mContext = this;
	}

	// The next two cases combine to provide the effect of intercepting the
	// Menu key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for Menu consumes the key, so the default options menu is not shown.
		boolean retval = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, OwnershipMain.class);
			// Clears the task history stack so that the user cannot back-key
			// back through a lot of activities to return to the application!
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Flag to indicate comming from the Menu key
			intent.putExtra("reverseIntent", true);

			startActivity(intent);

		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	// This helps us intercept the HardwareKey
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Return false because otherwise Default Behavior will not occur and we
		// cannot back from modal view.
		return false;
	}

}
