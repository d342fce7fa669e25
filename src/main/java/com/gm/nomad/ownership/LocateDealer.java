/*
 * Lets the user find a dealer by current location, postal code, city name or dealer name, or open
 * a saved preferred dealer. On the current-location path, a progress dialog appears and a
 * background task waits 15 seconds. Meanwhile last-known fixes and live updates fill the shared
 * location field. When the wait ends, the task shows an error or passes the coordinates to
 * WhereAmI through displMap. The search buttons open LocateDealerInput, forwarding "fromScreen"
 * and any "price" or "sched" extra. The preferred dealer is encrypted JSON in private
 * SharedPreferences, which is decrypted and parsed with Gson into a DealerVO.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.GpsUtil;
import com.gm.nomad.ownership.vo.DealerVO;
import com.google.gson.Gson;

public class LocateDealer extends Activity implements LocationListener,
		View.OnKeyListener {
	private static final String CLASS_NAME = "LocateDealer";

	private static final String TAG = LocateDealer.class.getSimpleName();

	/**
	 * This field is static, so every instance shares it; readPrefDealer sets it only to prefix its
	 * log message.
	 */
	private static String METHOD_NAME = "";

	/**
	 * Holds the launch extras and may be null. It is read for "price" and "sched" so they can be
	 * forwarded.
	 */
	private Bundle prB;

	/**
	 * Set by getDeviceLoc and stays null until the first current-location search. For that reason
	 * onLocationChanged and onPause check it before calling removeUpdates.
	 */
	private LocationManager mLocationManager;

	private LocationManager locationManagerQuick;

	/**
	 * The progress dialog of the current-location search. It is dismissed either by the wait
	 * task's error path or by displMap.
	 */
	private ProgressDialog myDialog = null;

	/**
	 * Assigned only when decryption succeeds. If the preference is later absent or fails to
	 * decrypt, readPrefDealer returns the earlier value, or null if it has never succeeded.
	 */
	private DealerVO preferredDealerVO = null;
	/**
	 * The 15-second wait. Its onPostExecute decides whether the map or an error is shown.
	 */
	private AsyncTask<Void, Void, Void> timeout;

	private Gson gson = new Gson();

	private Context mContext = null;

	/**
	 * Latest fix, written by getDeviceLocQuick, getDeviceLoc and onLocationChanged. A null value
	 * means no position has been found yet.
	 */
	private Location location = null;

	private ImageView ivLocDlrHdrWLogo = null;

	/**
	 * Caller name from the "fromScreen" extra, forwarded to every next screen. The value
	 * "ScheduleService" hides the preferred-dealer button.
	 */
	private String fromScreen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locate_dealer);
		try {
			fromScreen = getIntent().getStringExtra("fromScreen");
			System.out
					.println(" fromScreen ======================" + fromScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContext = this;

		prB = getIntent().getExtras();

		// Current Loation
		TextView tvCurLoc = button(R.id.locDlrBtnCurLoc,
				Constants.BTN_LOC_DLR_CUR_LOC, R.string.lbl_use_current_location);
		tvCurLoc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// In the no-GPS dialog, OK finishes this whole activity, not just the dialog.
				if (!GpsUtil.isGpsFunctioning(mContext)) {
					// Display a user dialog indicating there is no GPS
					String sTitle = getString(R.string.park_remind_gps_prob_title);
					String sMsg = getString(R.string.park_remind_gps_prob_text);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle(sTitle);
					builder.setMessage(sMsg)
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// The final false makes the dialog non-cancelable by the user, so it stays up
					// until the wait task or displMap dismisses it.
					myDialog = ProgressDialog.show(LocateDealer.this,
							getString(R.string.progress_msg_working),
							getString(R.string.aquiring_location), true, false);
					myDialog.setInverseBackgroundForced(true); 

					// If the dialog is ever cancelled, the running wait is cancelled too. A
					// cancelled AsyncTask skips onPostExecute, so neither the error dialog nor the
					// map opens.
					myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							AsyncTask.Status ss = timeout.getStatus();

							if (ss == AsyncTask.Status.RUNNING) {
								timeout.cancel(true);
							}
						}

					});

					// The sleep runs off the UI thread, so fixes can still arrive through the
					// listener callbacks on the main thread during the 15000 ms.
					timeout = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							try {
								Thread.sleep(15000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						protected void onPostExecute(Void result) {
							// Stops the updates requested by getDeviceLoc before location is read,
							// so the outcome rests on whatever fix exists at this moment.
							mLocationManager.removeUpdates(LocateDealer.this);
							// Still null after 15 seconds means no provider gave a fix. The error
							// dialog's OK only closes it, leaving the user on this screen.
							if (location == null) {
								myDialog.dismiss();
								AlertDialog.Builder b = new AlertDialog.Builder(LocateDealer.this);
								DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								};
								b.setPositiveButton(getString(R.string.button_ok), ocl);
								b.setTitle(getString(R.string.error));
								b.setMessage(getString(R.string.unable_to_determine_loc));
								b.create().show();
							} else {
								 displMap();
							}

						}
					};
					// The wait starts before both lookups, so the 15 seconds count from this tap,
					// not from when the lookups finish.
					timeout.execute();

					getDeviceLocQuick();
					// Runs after getDeviceLocQuick; its last-known lookup replaces the quick
					// result only when it has a fix. A later onLocationChanged can still fill it
					// in before the wait ends.
					getDeviceLoc();

				}
			}

		});

		// Postal Code
		TextView tvByZip = button(R.id.locDlrBtnByZipCode,
				Constants.BTN_LOC_DLR_CUR_LOC, R.string.lbl_search_by_postal_code);
		// Forwards only one of "price" or "sched" (price wins if both exist). The city and
		// dealer-name searches copy the whole extras bundle instead.
		tvByZip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(LocateDealer.this, LocateDealerInput.class);
				myIntent.putExtra("searchType",
						getString(R.string.locate_dlr_srchByZip));
				myIntent.putExtra("fromScreen", fromScreen);
				if (prB != null){
					if (prB.containsKey("price")){
						myIntent.putExtra("price", prB.getString("price"));
					}else if (prB.containsKey("sched")){
						myIntent.putExtra("sched", prB.getString("sched"));
					}
				}
				startActivity(myIntent);
			}

		});

		// My Preferred Dealer
		TextView tvMyPrefDealer = button(R.id.locDlrBtnMyPrefDlr,
				Constants.BTN_LOC_MY_PREF_DLR, R.string.lbl_my_preferred_dealer);
		// The comparison ignores case, so "scheduleservice" also hides the button.
		if (fromScreen != null && fromScreen.equalsIgnoreCase("ScheduleService")) {
			tvMyPrefDealer.setVisibility(View.GONE);
		}
		tvMyPrefDealer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Read the default dealer from shared pref, if not exists
				// Alert the user that default dealer is not available
				// If available, Displays the info on the preferred Dealer
				if (readPrefDealer() == null) {
					displayAlertDialog();
				} else if (prB != null && (prB.containsKey("price") || prB.containsKey("sched"))) {
					// With "price" or "sched" in the extras, choosing the preferred dealer clears
					// "selectedDealer" and returns to the caller. Otherwise the details screen
					// opens.
					String app_pref_name = (String) getText(R.string.profile_dealer_name);
					// commit() writes synchronously before finish(), so the caller already sees
					// "selectedDealer" removed when it resumes.
					SharedPreferences myPrefs = getSharedPreferences(app_pref_name, MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.remove("selectedDealer");
					prefsEditor.commit();
					finish();
				} else {
					// preferredDealerVO is non-null here because the readPrefDealer call in the
					// first condition has just returned it.
					Intent myIntent = new Intent(LocateDealer.this,LocateDealerDetails.class);
					myIntent.putExtra("objDealer",preferredDealerVO);
					startActivity(myIntent);
				}
			}

		});

		// Select by city name
		TextView tvByCityName = button(R.id.locDlrBtnsearchCity,
				Constants.BTN_LOC_DLR_CUR_LOC,
				R.string.lbl_search_by_city_name);
		tvByCityName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String tag = (String) tvByCityName.getTag();
				Log.i(TAG, "button touched: " + tag);
				Intent myIntent = new Intent(LocateDealer.this, LocateDealerInput.class);
				// All launch extras are copied first. "fromScreen" and "searchType" are put
				// afterwards, so they override any same-named keys from prB.
				if (prB != null) myIntent.putExtras(prB);
				myIntent.putExtra("fromScreen",fromScreen);
				myIntent.putExtra("searchType", getString(R.string.locate_dlr_srchByCity));
				startActivity(myIntent);
			}

		});

		// Select by dealership name
		TextView tvByDealerName = button(R.id.locDlrBtnSearchName,
				Constants.BTN_LOC_DLR_CUR_LOC, R.string.lbl_search_by_dealer_name);
		tvByDealerName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String tag = (String) tvByDealerName.getTag();
				Log.i(TAG, "button touched: " + tag);
				Intent myIntent = new Intent(LocateDealer.this, LocateDealerInput.class);
				if (prB != null) myIntent.putExtras(prB);
				myIntent.putExtra("fromScreen",fromScreen);
				myIntent.putExtra("searchType", getString(R.string.locate_dlr_srchByName));
				startActivity(myIntent);

			}

		});
		// Tapping the header logo closes this screen.
		ivLocDlrHdrWLogo = (ImageView) findViewById(R.id.ivLocDlrHdrWLogo);
		ivLocDlrHdrWLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});
	}

	/**
	 * Finds a TextView and styles it as a button: a background drawable, text, a sans-serif face
	 * in the Constants.FONT_WEIGHT_BTN style, a color parsed from a string resource, and an
	 * integer size parsed from another string. parseColor or parseInt throws if those resources
	 * are malformed.
	 */
	private TextView button(int textViewId, int drawableId, int textId) {
		TextView textView = (TextView) findViewById(textViewId);
		textView.setBackgroundResource(drawableId);
		textView.setText(textId);
		textView.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT_BTN);
		textView.setTextColor(Color.parseColor(getString(R.string.btn_text_color)));
		textView.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Requires a non-null location and myDialog, which holds because the wait task's non-null
	 * branch is its only caller. Longitude and latitude are sent as doubles, alongside whichever
	 * of "price" or "sched" is present.
	 */
	private void displMap() {
		Intent myIntent = new Intent(this, WhereAmI.class);
		myIntent.putExtra("searchType", getString(R.string.locate_dlr_srchByLoc));
		myIntent.putExtra("longitude", location.getLongitude());
		myIntent.putExtra("latitude", location.getLatitude());
		myIntent.putExtra("fromScreen", fromScreen);
		if (prB != null) {
			if (prB.containsKey("price")) {
				myIntent.putExtra("price", prB.getString("price"));
			} else if (prB.containsKey("sched")) {
				myIntent.putExtra("sched", prB.getString("sched"));
			}
		}
		myDialog.dismiss();
		startActivity(myIntent);

	}

	/**
	 * The dialog cannot be dismissed by touching outside it. Its OK button only cancels the
	 * dialog, so the user stays on this screen.
	 */
	private void displayAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.default_dlr_not_specified))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reads "defaultDealer" and decrypts it with the cipher held by EncryptionSingleton, then
	 * parses the JSON with Gson into a DealerVO. An EncryptionException is logged, and the
	 * previous cached value is returned.
	 */
	private DealerVO readPrefDealer(){
		METHOD_NAME = "readPrefDealer";
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		SharedPreferences myPrefs = getSharedPreferences(app_pref_name, MODE_PRIVATE);
		myPrefs.getString("firstName",getString(R.string.not_set));
		String jsonFromPref = myPrefs.getString("defaultDealer", null);
		if (jsonFromPref != null) {
			try {
				preferredDealerVO = gson.fromJson(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonFromPref),DealerVO.class);		
			} catch (SimpleCipher.EncryptionException e) {
				Log.e(CLASS_NAME,METHOD_NAME + e.getMessage());
			}
		}
		return preferredDealerVO;
		
	}

	/**
	 * Reads GPS's last-known fix and registers for GPS updates, then reads the fix again. Only if
	 * GPS has no cached fix does it fall back to the network provider's last-known fix. The
	 * listener is removed before returning, so the result is only cached fixes and may be null.
	 */
	protected void getDeviceLocQuick() {

		String contextQuick = Context.LOCATION_SERVICE;
		locationManagerQuick = (LocationManager) getSystemService(contextQuick);
		String providerQuick = LocationManager.GPS_PROVIDER;
		location = locationManagerQuick.getLastKnownLocation(providerQuick);
		updateWithNewLocationQuick(location);

		locationManagerQuick.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, this);
		location = locationManagerQuick.getLastKnownLocation(providerQuick);
		if (location == null) {
			providerQuick = LocationManager.NETWORK_PROVIDER;
			location = locationManagerQuick
					.getLastKnownLocation(providerQuick);
			updateWithNewLocationQuick(location);
		}

		locationManagerQuick.removeUpdates(this);
	}

	private void updateWithNewLocationQuick(Location argLocation) {

		this.location = argLocation;

	}

	/**
	 * Picks the best enabled provider for fine accuracy at low power with cost allowed. Its
	 * last-known fix replaces location only when non-null. Live updates then come from the network
	 * provider if it is enabled, or GPS otherwise, at most every 10000 ms or 10 metres. Any
	 * exception is logged and leaves location as already set.
	 */
	protected void getDeviceLoc() {
	
		try {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			String provider = mLocationManager.getBestProvider(criteria, true);
			Location lastKnown = mLocationManager.getLastKnownLocation(provider);
			if (lastKnown != null) {
				location = lastKnown;
			}

			if (mLocationManager.isProviderEnabled((LocationManager.NETWORK_PROVIDER))) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L,
						10.0F, LocateDealer.this);
			} else {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L,
						10.0F, LocateDealer.this);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

	}

	/**
	 * The first update overwrites location and stops further updates, so a single fix is kept. The
	 * wait task still runs its full 15 seconds before acting on it.
	 */
	public void onLocationChanged(Location loc) {
		location = loc;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(LocateDealer.this);
		}
	}

	/**
	 * Provider availability and status changes are ignored; only the timeout decides the outcome.
	 */
	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Same Menu handling as elsewhere: OwnershipMain is brought forward with
	 * FLAG_ACTIVITY_CLEAR_TOP and "reverseIntent" true, and any other key goes to super.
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

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Applies the header drawable of the new orientation on every configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ImageView iv = (ImageView) findViewById(Constants.IV_LOC_DLR_HDR_W_LOGO);
		// Landscape gets the LAND drawable; every other orientation value, including undefined,
		// gets the PORT one.
		iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the static ScheduleAService.dealerChosen flag is set, resuming this screen closes
		// it immediately, so a finished choice unwinds past the search screen.
		if(ScheduleAService.dealerChosen){
			finish();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops live updates when leaving the screen. The 15-second wait task is not cancelled
		// here.
		if (mLocationManager != null){
			mLocationManager.removeUpdates(LocateDealer.this);
		}
	}
}
