package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

public class LightsAndIndicatorsCommon extends Activity implements
		View.OnKeyListener {

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The screen only displays a page, so the soft keyboard is kept hidden whenever this
		// window gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.lights_and_indicators_view);

		WebView wv;
		wv = (WebView) findViewById(R.id.test);

		// getExtras() is used without a null check, so the launching intent must carry extras. A
		// missing "position" key reads as 0 and loads the first page.
		int position = getIntent().getExtras().getInt("position");

		// to invoke specific html file for selected light/indicator
		switch (position) {
		// A value outside 0 to 40 matches no case, and the WebView is left blank; for example,
		// position 41 or -1 loads nothing.
		case 0:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975366.html");
			break;
		case 1:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975366.html");
			break;
		case 2:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975367.html");
			break;
		case 3:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975369.html");
			break;
		case 4:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975371.html");
			break;
		case 5:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975371.html");
			break;
		case 6:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975372.html");
			break;
		case 7:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975373.html");
			break;
		case 8:
			wv.loadUrl("file:///android_asset/2015-chevrolet-tahoe-suburban_en_us-3731641.html");
			break;
		case 9:
			wv.loadUrl("file:///android_asset/2015-chevrolet-tahoe-suburban_en_us-3731641.html");
			break;
		case 10:
			wv.loadUrl("file:///android_asset/2015-chevrolet-tahoe-suburban_en_us-3731641.html");
			break;
		case 11:
			wv.loadUrl("file:///android_asset/2015-chevrolet-tahoe-suburban_en_us-3731641.html");
			break;
		case 12:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975370.html");
			break;
		case 13:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975374.html");
			break;
		case 14:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975375.html");
			break;
		case 15:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975376.html");
			break;
		case 16:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975378.html");
			break;
		case 17:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975380.html");
			break;
		case 18:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975381.html");
			break;
		case 19:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975384.html");
			break;
		case 20:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975386.html");
			break;
		case 21:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975389.html");
			break;
		case 22:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975390.html");
			break;
		case 23:
			wv.loadUrl("file:///android_asset/2015-chevrolet-cruze_en_us-3975391.html");
			break;
		case 24:
			wv.loadUrl("file:///android_asset/2015-4WD.html");
			break;
		case 25:
			wv.loadUrl("file:///android_asset/2015-DoorOpen.html");
			break;
		case 26:
			wv.loadUrl("file:///android_asset/2015-TurnSignal.html");
			break;
		case 27:
			wv.loadUrl("file:///android_asset/2015-TurnSignal.html");
			break;
		case 28:
			wv.loadUrl("file:///android_asset/2015-EngineOverheat.html");
			break;
		case 29:
			wv.loadUrl("file:///android_asset/2015-GlowPlug.html");
			break;
		case 30:
			wv.loadUrl("file:///android_asset/2015-LowFuel.html");
			break;
		case 31:
			wv.loadUrl("file:///android_asset/2015-Check4wd.html");
			break;
		case 32:
			wv.loadUrl("file:///android_asset/2015-CheckTransmission.html");
			break;
		case 33:
			wv.loadUrl("file:///android_asset/2015-DifferentialLock.html");
			break;
		case 34:
			wv.loadUrl("file:///android_asset/2015-AutoTransmissionFluid.html");
			break;
		case 35:
			wv.loadUrl("file:///android_asset/2015-4WDLow.html");
			break;
		case 36:
			wv.loadUrl("file:///android_asset/2015-FuelFilter.html");
			break;
		case 37:
			wv.loadUrl("file:///android_asset/2015-IcyRoad.html");
			break;
		case 38:
			wv.loadUrl("file:///android_asset/2015-CruiseControlSet.html");
			break;
		case 39:
			wv.loadUrl("file:///android_asset/2015-ServiceVehicleSoon.html");
			break;
		case 40:
			wv.loadUrl("file:///android_asset/2015-WaterSeparator.html");
			break;
		}
	}

	/**
	 * For the Menu key, OwnershipMain is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing
	 * instance in the task comes forward and the activities above it, this one included, are
	 * finished. "reverseIntent" is sent as true, and returning true consumes the key. Other keys
	 * go to super, so Back still closes this screen normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rVal = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);
			this.startActivity(intent);
		} else {
			rVal = super.onKeyDown(keyCode, event);
		}
		return rVal;
	}

	/**
	 * Always returns false, so no key is consumed here; the Menu handling lives in onKeyDown.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

}
