/*
 * Shows a roadside-assistance screen with three contact buttons and a map of the device's current
 * position. onCreate wires two buttons to place phone calls to numbers passed as intent extras and
 * a third to open a passed URL. If GPS works, it then starts a three-part location lookup: a quick
 * read of last known fixes, a 20-second background wait, and live updates from the network or GPS
 * provider. The shared location field is written by the quick read and by onLocationChanged. When
 * the wait ends, displMap centres the map, turns the fix into address text and adds a marker.
 */
package com.gm.nomad.ownership;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.GpsUtil;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RoadsideAssist extends MapActivity implements LocationListener,
		View.OnKeyListener {

	private static final String TAG = RoadsideAssist.class.getSimpleName();
	private ProgressDialog myDialog = null;
	private GeoPoint currentPoint = null;
	private MapController mapController;
	/**
	 * Latest known fix, shared by the quick read, onLocationChanged and the timed wait's result;
	 * null until some provider reports one.
	 */
	private Location location = null;
	private String contextLocationService = Context.LOCATION_SERVICE;
	/**
	 * Provider used for live updates only when the network provider is disabled.
	 */
	private String provider = LocationManager.GPS_PROVIDER;
	private LocationManager locationManagerQuick;
	
	private ImageView ivRoadsideAssistHdrWLogo = null;
	private TextView tvRoadsideAssistCurLocHdr = null;
	/**
	 * Accumulates the reverse-geocoded address text that is shown under the current-location
	 * label.
	 */
	private StringBuffer currLocDtl = new StringBuffer();
	private Context mContext;
	/**
	 * Background wait whose completion triggers map drawing; kept so the progress dialog's cancel
	 * listener and onDestroy can stop it.
	 */
	private AsyncTask<Void, Void, Void> locationWait;
	private String strPhoneNumber;
	private String strLocalPhoneNumber;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//To get the time taking by onCreate 
		long start = System.currentTimeMillis();
		System.out.println("start : " + start);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.roadside_assist);
		mContext = this;
		Bundle b = getIntent().getExtras();
		// Phone numbers, header text and customer care URL all come from the launching intent's
		// extras, so the caller must put them; with no extras at all, getExtras returns null and
		// this line throws.
		strPhoneNumber = b.getString("PHNO");
		strLocalPhoneNumber = b.getString("PHNOL");
		String headerName= b.getString("HName");
		final String CustcareURL = b.getString("CustURL");
		
		TextView tvRoadsideAssistHeader = (TextView) findViewById(R.id.tvRoadsideAssistHeader);
		tvRoadsideAssistHeader.setText(headerName);

		TextView tvBtnDialRoadsideAssistLocal = (TextView) findViewById(R.id.tvBtnRoadsideAssistLocal);
		tvBtnDialRoadsideAssistLocal
				.setBackgroundDrawable(getResources().getDrawable(
						(Constants.BTN_ROADSIDE_ASSIST)));

		tvBtnDialRoadsideAssistLocal.setText(getString(R.string.contact_us_local_call));
		tvBtnDialRoadsideAssistLocal.setTypeface(Typeface.SANS_SERIF,
				Typeface.BOLD);
		// Colour and size are kept as string resources and parsed to int, so they must hold plain
		// decimal integers or parseInt throws.
		tvBtnDialRoadsideAssistLocal.setTextColor(Integer.parseInt(getString(R.string.lbl_type_color)));
		tvBtnDialRoadsideAssistLocal.setTextSize(Integer.parseInt(getString(R.string.lbl_roadside_assist_type_size)));
		tvBtnDialRoadsideAssistLocal.setGravity(Gravity.CENTER);

		TextView tvBtnDialRoadsideAssist = (TextView) findViewById(R.id.tvBtnRoadsideAssist);
		tvBtnDialRoadsideAssist
				.setBackgroundDrawable(getResources().getDrawable(
						(Constants.BTN_ROADSIDE_ASSIST)));

		tvBtnDialRoadsideAssist.setText(getString(R.string.contact_us_call));
		tvBtnDialRoadsideAssist.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tvBtnDialRoadsideAssist.setTextColor(Integer.parseInt(getString(R.string.lbl_type_color)));
		tvBtnDialRoadsideAssist.setTextSize(Integer.parseInt(getString(R.string.lbl_roadside_assist_type_size)));
		tvBtnDialRoadsideAssist.setGravity(Gravity.CENTER);
		
		TextView tvBtnDialRoadsideAssistCust = (TextView) findViewById(R.id.tvBtnRoadsideAssistCustCare);
		tvBtnDialRoadsideAssistCust
				.setBackgroundDrawable(getResources().getDrawable(
						(Constants.BTN_ROADSIDE_ASSIST)));
		tvBtnDialRoadsideAssistCust.setText(getString(R.string.contact_us_cust_care));
		tvBtnDialRoadsideAssistCust.setTypeface(Typeface.SANS_SERIF,
				Typeface.BOLD);
		tvBtnDialRoadsideAssistCust.setTextColor(Integer.parseInt(getString(R.string.lbl_type_color)));
		tvBtnDialRoadsideAssistCust.setTextSize(Integer.parseInt(getString(R.string.lbl_roadside_assist_type_size)));
		tvBtnDialRoadsideAssistCust.setGravity(Gravity.CENTER);

		tvBtnDialRoadsideAssistCust.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW hands the URL to whatever app handles its scheme, such as a browser
				// for an http address.
				dialIntent.setData(Uri.parse(CustcareURL));
				startActivity(dialIntent);
			}
		});

		tvBtnDialRoadsideAssist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call straight away instead of opening the dialer, which
				// needs the call-phone permission.
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ strPhoneNumber));
				startActivity(dialIntent);
			}
		});
		
		tvBtnDialRoadsideAssistLocal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ strLocalPhoneNumber));
				startActivity(dialIntent);
			}
		});
		
		tvRoadsideAssistCurLocHdr = (TextView) findViewById(R.id.tvRoadsideAssistCurLocHdr);
		

		// Without working GPS, no lookup runs and locationWait is never created, so displMap is never
		// called and the map stays undrawn.
		if (!GpsUtil.isGpsFunctioning(RoadsideAssist.this)) {

			String sTitle = getString(R.string.unable_to_determine_loc);
			String sMsg = getString(R.string.park_remind_gps_prob_text);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(sTitle);
			builder.setMessage(sMsg).setCancelable(false).setPositiveButton(getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// Indeterminate, cancelable progress dialog shown while the fix is awaited; cancelling
			// it stops the wait, so onPostExecute never runs and the map is not drawn.
			myDialog = ProgressDialog.show(RoadsideAssist.this,
					getString(R.string.progress_msg_working), getString(R.string.aquiring_location), true, true);
			myDialog.setInverseBackgroundForced(true);
			myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					// Cancel the pending location wait created thru
					// AsyncTask.
					if (locationWait != null) {
						AsyncTask.Status ss = locationWait.getStatus();
						if (ss == AsyncTask.Status.RUNNING) {
							// cancel(true) interrupts the sleeping thread; the resulting exception
							// is caught inside doInBackground.
							locationWait.cancel(true);
						}
					}
				}
			});

			// Order matters: the quick read seeds location from cached fixes, the wait then
			// starts, and live updates may overwrite location before the 20 seconds end.
			getDeviceLocQuick();
			showCurrentLocation();
			getDeviceLoc();

		}

		ivRoadsideAssistHdrWLogo = (ImageView) findViewById(R.id.ivRoadsideAssistHdrWLogo);

		// Handling of back button
		ivRoadsideAssistHdrWLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Elapsed onCreate time is printed to standard output, matching the start print above.
		long end = System.currentTimeMillis();
		long diff = end - start;
		System.out.println("end : " + end + "\n diff : " + diff);
	}

	/**
	 * Runs on the UI thread when the wait ends. It sets up a plain road map at the configured
	 * zoom, centres it on the current fix, fills the address header and adds a marker. Any
	 * exception is printed and stops the remaining steps.
	 */
	private void displMap(){

		try {
			MapView myMapView = (MapView) findViewById(R.id.myMapView2);
			
			// mapController must be assigned before updateWithNewLocation, which animates the map
			// through it.
			mapController = myMapView.getController();
			myMapView.setSatellite(false);
			myMapView.setStreetView(false);
			myMapView.displayZoomControls(false);
			int intMapZoom = Integer.valueOf(getString(R.string.roadside_assist_map_zoom)).intValue();
			mapController.setZoom(intMapZoom);
			
			updateWithNewLocation(location);
			   reverseGeoCoding();
			
			   // Degrees become the integer microdegrees GeoPoint takes: 42.331427 gives 42331427
			   // and -83.045754 gives -83045754; intValue drops anything past six decimal places.
			   Double geoLat = location.getLatitude() * 1E6;
			   Double geoLng = location.getLongitude() * 1E6;
			   currentPoint = new GeoPoint(geoLat.intValue(), 
				       geoLng.intValue());
			
			   // Display the current location with marker at the center of the map.
			   List<Overlay> mapOverlays = myMapView.getOverlays();
			   Drawable drawable = this.getResources().getDrawable(Constants.MAP_GPS);
			   RoadsideAssistItemizedOverlay itemizedoverlay = new RoadsideAssistItemizedOverlay(drawable, this);
			   OverlayItem overlayitem = new OverlayItem(currentPoint, "", "");

			   itemizedoverlay.addOverlay(overlayitem);
			   // Adding the single-item overlay to the map's overlay list is what makes the marker
			   // draw at currentPoint.
			   mapOverlays.add(itemizedoverlay);
			
		} catch (Exception e) {
			e.printStackTrace();
				
           }
	
	}

	/**
	 * Seeds location from the last GPS fix, or from the last network fix when GPS has none;
	 * location stays null when neither provider has a cached fix, and no listener is registered
	 * here.
	 */
	protected void getDeviceLocQuick() {
		// Use the LocationManager class to obtain GPS locations
		String contextQuick = Context.LOCATION_SERVICE;
		locationManagerQuick = (LocationManager) getSystemService(contextQuick);
		String providerQuick = LocationManager.GPS_PROVIDER;
		location = locationManagerQuick.getLastKnownLocation(providerQuick);
		updateWithNewLocationQuick(location);
		location = locationManagerQuick.getLastKnownLocation(providerQuick);

		if (location == null) {
			providerQuick = LocationManager.NETWORK_PROVIDER;
			location = locationManagerQuick.getLastKnownLocation(providerQuick);
			updateWithNewLocationQuick(location);
		}

		locationManagerQuick.removeUpdates(this);

	}

	private void updateWithNewLocationQuick(Location argLocation) {
		location = argLocation;

	}

	private LocationManager mLocationManager;

	/**
	 * Registers this activity for live fixes from the network provider when it is enabled,
	 * otherwise from GPS; 5000 and 1 are the minimum time in milliseconds and distance in metres
	 * between updates.
	 */
	protected void getDeviceLoc() {

		// Acquire a reference to the system Location Manager
		contextLocationService = Context.LOCATION_SERVICE;
		mLocationManager = (LocationManager) getSystemService(contextLocationService);

		if (mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 5000, 1, this);
		else
			mLocationManager.requestLocationUpdates(provider, 5000, 1, this);

	}

	/**
	 * For a non-null fix, converts it to a GeoPoint, animates the map there and records it as
	 * currentPoint; exceptions are logged rather than thrown.
	 */
	public void updateWithNewLocation(Location location) {

		double lat = 0;
		double lng = 0;

		try {

			if (location != null) {
				location.getLatitude();
				location.getLongitude();
				Double geoLat = location.getLatitude() * 1E6;
				Double geoLng = location.getLongitude() * 1E6;
				GeoPoint point = new GeoPoint(geoLat.intValue(),
						geoLng.intValue());
				mapController.animateTo(point);
				currentPoint = point;
			} else {

				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				try {
					List<Address> addresses = geocoder.getFromLocation(lat,
							lng, 1);
					StringBuilder sb = new StringBuilder();
					if (addresses.size() > 0) {
						Address address = addresses.get(0);
						for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i)).append("\n");
							sb.append(address.getPostalCode()).append("\n");
							sb.append(address.getCountryName());
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.toString(), ex);
		}
	}

	/**
	 * Stores each reported fix in the shared field; the first non-null one unregisters the
	 * listener, so later movement is not tracked.
	 */
	public void onLocationChanged(Location loc) {
		try {

			location = loc;
			
			if (location != null) {
				mLocationManager.removeUpdates(this);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString(), ex);
		}
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:
			Intent intent = new Intent(this, OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);
			startActivity(intent);
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed by this listener.
		return false;
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Times the base onPostCreate and prints the result to standard output.
		long start = System.currentTimeMillis();
		System.out.println("start : " + start);

		super.onPostCreate(savedInstanceState);

		long end = System.currentTimeMillis();
		long diff = end - start;
		System.out.println("end : " + end + "\n diff : " + diff);
	}
	
	// To get current location address details
	private void reverseGeoCoding() {
		// Requests up to five addresses but uses only the first, returning quietly on no fix, no
		// result or an I/O failure. The present parts are joined: feature 100, street Main St,
		// locality Springfield, area IL, postcode 62701 and country US give "100 Main St," then
		// "Springfield," then "IL 62701, US" on three lines.
		Geocoder geoCoder = new Geocoder(mContext);
		try {
			if (location == null)
				return;
			List<Address> addressList = geoCoder.getFromLocation(location
					.getLatitude(), location.getLongitude(), 5);
			if (addressList == null || addressList.isEmpty())
				return;
			Address add = addressList.get(0);
			if (add == null)
				return;
			if (add.getFeatureName() != null) {
				currLocDtl.append(add.getFeatureName());
				currLocDtl.append(" ");
			}
			if (add.getThoroughfare() != null) {
				currLocDtl.append(add.getThoroughfare());
			}
			if (add.getLocality() != null) {
				currLocDtl.append(",\n");
				currLocDtl.append(add.getLocality());
			}
			if (add.getAdminArea() != null) {
				currLocDtl.append(",\n");
				currLocDtl.append(add.getAdminArea());
			}

			if (add.getPostalCode() != null) {
				currLocDtl.append(" ");
				currLocDtl.append(add.getPostalCode());
			}

			if (add.getCountryName() != null) {
				currLocDtl.append(", ");
				currLocDtl.append(add.getCountryName());
			}
			
			// The header is reset, then given the label as bold, big, black superscript text
			// through fromHtml, with the address appended on the next line.
			tvRoadsideAssistCurLocHdr.setText(null);
			 
			String curLocLabel="<sup><big><b><font color='#000000'>" + getString(R.string.con_us_curr_loc) + "</font></b></big></sup>";
			tvRoadsideAssistCurLocHdr.setText(Html.fromHtml(curLocLabel));
			
			tvRoadsideAssistCurLocHdr.append("\n" + currLocDtl);

			System.out.println(currLocDtl);

		} catch (IOException e) {
			System.out.println("Exception : " + e.getMessage());
		}
	}
	private void showCurrentLocation() {

		// Keeps the soft keyboard hidden while the map screen is shown.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The task only sleeps for 20 seconds, giving the providers time to report a fix before
		// the map is drawn.
		locationWait = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Give the location providers time to report a fix
				try {
					Thread.sleep(20000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				if (location == null) {
					displMap();
					if (myDialog != null)
						myDialog.dismiss();
					if (mLocationManager != null)
						mLocationManager.removeUpdates(RoadsideAssist.this);
					AlertDialog.Builder b = new AlertDialog.Builder(
							RoadsideAssist.this);
					DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
						}
					};
					b.setPositiveButton(getString(R.string.button_ok), ocl);
					b.setTitle(getString(R.string.error));
					b.setMessage(getString(R.string.unable_to_determine_loc));
					b.create().show();
				} else {
					displMap();
					if (mLocationManager != null)
						mLocationManager.removeUpdates(RoadsideAssist.this);
					if (myDialog != null)
						myDialog.dismiss();
				}
			}
		};

		locationWait.execute();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops live updates when the screen leaves the foreground; nothing in this class
		// registers them again on resume.
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);
	}

	@Override
	protected void onDestroy() {
		// A wait still running when the screen goes must not touch its map and dialogs.
		if (locationWait != null)
			locationWait.cancel(true);
		super.onDestroy();
	}


}
