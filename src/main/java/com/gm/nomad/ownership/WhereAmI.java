/*
 * Shows dealer search results on a map. onCreate reads the search type, the coordinates and the
 * input from the intent extras, shows a progress dialog and, when the network is up, starts a
 * thread whose run method calls callService through LocateDealerService. That thread fills the
 * shared vo list from the hmParams map and then posts to handler. On the UI thread, handler either
 * shows a no-results alert or adds one MyItemizedOverlay, centres the map on the first dealer and
 * starts the pin animation, which collapseListener advances one pin at a time. Picking a radius in
 * the spinner rewrites hmParams, saves the radius and runs the search again.
 */
package com.gm.nomad.ownership;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.db.DataBaseHelper;
import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.util.ConnectUtils;
import com.gm.nomad.ownership.util.LocateDealerService;
import com.gm.nomad.ownership.vo.DealerRadiusVO;
import com.gm.nomad.ownership.vo.DealerVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so that the activity itself is the body of every search thread; several
 * fields below are written on that thread and read on the UI thread.
 */
public class WhereAmI extends MapActivity implements Runnable {

	private Bundle extraBundle = null;
	private ProgressDialog myDialog = null;
	/**
	 * Request parameters for LocateDealerService. onCreate, the radius listener and callService
	 * all write into this one map, so a value such as proximity or searchType2 stays for later
	 * searches until it is overwritten.
	 */
	private HashMap<String, String> hmParams = new HashMap<String, String>();
	/**
	 * Dealers from the latest search: callService assigns it on the worker thread, and handler and
	 * createPinLocations read it on the UI thread.
	 */
	private ArrayList<DealerVO> vo = new ArrayList<DealerVO>();
	private Intent mapIntent = null;
	private AlertDialog alert;
	/**
	 * Device position in microdegrees (degrees times one million), the unit GeoPoint takes;
	 * handler centres the map on it when a search finds nothing.
	 */
	private int currentLat = 0;
	private int currentLon = 0;
	private MapController mapController;
	private boolean bSrchByName = false;
	private MapView myMapView = null;
	private RelativeLayout rl = null;
	private ArrayList<GeoPoint> alGeoPoints = new ArrayList<GeoPoint>();
	private Point screenPts = null;
	/**
	 * Both counts stay -1 until createPinLocations sets the total and resets the current index to
	 * 0.
	 */
	private int pinTotalCount = -1;
	/**
	 * Index of the next pin for collapseListener to reveal, and of the next entry in
	 * arrTranslateAnimation to start.
	 */
	private int pinCurrentCount = -1;
	private Drawable mapMarkerViewable = null;
	private MediaPlayer mp = null;
	private TextView tvRadiusBtn = null;
	private Spinner spLocDealerByRadius = null;
	/**
	 * Radius picked in the spinner; the listener stores it as a string under selectedDealerRadius.
	 */
	private Integer intDealerRadius = 25;
	private SharedPreferences sharedPrefForDealerRadius = null;
	private ArrayList<DealerRadiusVO> alDealerRadiusVO = null;
	private ArrayList<String> alStrDealerRadius = null;
	private ImageView ivLocDlrResultHdrWLogo = null;
	private Context context;
	private DataBaseHelper dbh;
	/**
	 * Copied into mapIntent so the details screen receives the same fromScreen value.
	 */
	private String fromScreen = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_dealer_result);
		this.context = this;
		hmParams.put("maxCount", getString(R.string.maxCount_10));
		try {
			extraBundle = getIntent().getExtras();

			// If extras or searchType are missing, the exception thrown here or below goes to the
			// catch at the end of this block, which shows the connection-problem alert.
			fromScreen = extraBundle.getString("fromScreen");
			System.out.println(" fromScreen where ami=========================" + fromScreen);

			// Converts degrees to microdegrees, for example 42.33 becomes 42330000.0; intValue
			// drops any fraction.
			Double lat4Zoom = extraBundle.getDouble("latitude") * 1E6;
			currentLat = lat4Zoom.intValue();
			Double lng4Zoom = extraBundle.getDouble("longitude") * 1E6;
			currentLon = lng4Zoom.intValue();
			hmParams.put("proximity", getString(R.string.proximity));

			tvRadiusBtn = (TextView) findViewById(R.id.tvAPRFirstDealerRadius);
			tvRadiusBtn.setBackgroundDrawable(getResources().getDrawable(Constants.BTN_SUBMIT));
			tvRadiusBtn.setText(getString(R.string.lbl_radius));
			tvRadiusBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tvRadiusBtn.setTextColor(Integer.parseInt(getString(R.string.lbl_type_color)));
			tvRadiusBtn.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
			tvRadiusBtn.setGravity(Gravity.CENTER);
			
			// Opens the spinner for clicks that do not come through the touch listener below.
			tvRadiusBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					spLocDealerByRadius.performClick();

				}
			});
			// The selection listener is attached only on the first release, after setSelection(1)
			// further down, so the initial selection starts no second search. Returning true on
			// ACTION_UP keeps the view's own touch handling from seeing the release, so each tap
			// opens the spinner once.
			tvRadiusBtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						spLocDealerByRadius.setOnItemSelectedListener(dealerRadiusSelectedListener);
						spLocDealerByRadius.performClick();
						result = true;
					}
					return result;
				}
			});

			// For a zip search, searchType2 gets a blank value so that callService's comparison
			// with searchType2ForAPR has a value to test.
			String seacrchType = (String) extraBundle.get("searchType");
			if (seacrchType.equalsIgnoreCase(getResources().getString(R.string.locate_dlr_srchByZip))) {
				hmParams.put("searchType2", " ");
				hmParams.put("proximity", getString(R.string.proximity));
			}

			// The dialog cannot be cancelled by the user; run dismisses it after a search, or the
			// offline branch dismisses it at once.
			myDialog = ProgressDialog.show(this, "", getString(R.string.locate_dealer_lbl), true, false);
			myDialog.setInverseBackgroundForced(true);
			myDialog.setIndeterminate(true);

			// Handed to the overlay for opening dealer details; it carries fromScreen and a price
			// or sched marker when the extras hold one.
			mapIntent = new Intent(this, LocateDealerDetails.class);
			mapIntent.putExtra("fromScreen", fromScreen);

			if (extraBundle.containsKey("price"))
				mapIntent.putExtra("price", "price");
			else if (extraBundle.containsKey("sched"))
				mapIntent.putExtra("sched", "sched");

			// When offline no search runs, and the alert's OK button finishes the activity.
			if (ConnectUtils.isNetworkConnected(context)) {
				Thread thread = new Thread(this);
				thread.start();
			} else {
				myDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(this.getString(R.string.conn_problem));
				builder.setMessage(this.getString(R.string.verify_conn_retry)).setCancelable(false).setNegativeButton(
						this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								WhereAmI.this.alert.cancel();
								finish();
							}
						});
				alert = builder.create();
				alert.show();
			}

			// collapseListener plays this sound for each revealed pin, and onDestroy releases it.
			mp = MediaPlayer.create(getBaseContext(), R.raw.bubble5);

		} catch (Exception e1) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(this.getString(R.string.conn_problem));
			builder.setMessage(this.getString(R.string.verify_conn_retry)).setCancelable(false).setNegativeButton(
					this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							WhereAmI.this.alert.cancel();
							finish();
						}
					});
			alert = builder.create();
			alert.show();
		}

		// Runs whatever the outcome of the try block, so the spinner and map are set up even when
		// the connection alert is showing.
		dbh = new DataBaseHelper(this.context);

		// Dealer radius spinner is filled from the database

		alDealerRadiusVO = new ArrayList<DealerRadiusVO>();
		// Radius labels are always loaded for the en_US locale; each entry's getRadiusInKms text
		// becomes one spinner row.
		alDealerRadiusVO = dbh.getDealerRadius("en_US");

		alStrDealerRadius = new ArrayList<String>();

		for (DealerRadiusVO dealerRadiusVO : alDealerRadiusVO) {

			String dealerRadius = dealerRadiusVO.getRadiusInKms();

			alStrDealerRadius.add(dealerRadius);
		}
		spLocDealerByRadius = (Spinner) findViewById(R.id.spLocDealerByRadius01);

		ArrayAdapter<String> dealerRadiusArrayAdapter = new ArrayAdapter<String>(this.context,
				android.R.layout.simple_spinner_dropdown_item, alStrDealerRadius);

		dealerRadiusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLocDealerByRadius.setAdapter(dealerRadiusArrayAdapter);

		// Preselects the second row; in the listener, position 1 stands for a radius of 50.
		spLocDealerByRadius.setSelection(1);

		ivLocDlrResultHdrWLogo = (ImageView) findViewById(R.id.ivLocDlrResultHdrWLogo);
		ivLocDlrResultHdrWLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(v.getContext(), OwnershipMain.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an OwnershipMain already in the task and
				// closes the screens above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("reverseIntent", true);
				startActivity(intent);

			}

		});

		myMapView = (MapView) findViewById(R.id.myMapView1);
		myMapView.displayZoomControls(false);
		mapController = myMapView.getController();

	}

	/**
	 * Maps positions 0 to 3 to radii 25, 50, 75 and 100, each with its own maxCount resource and
	 * proximity string; for example, position 2 sets intDealerRadius to 75 and proximity to "75"
	 * and stores "75". A position above 3 keeps the previous radius but still saves it and
	 * searches again. Setting searchType2 makes a zip search empty the old vo list before it calls
	 * the service.
	 */
	AdapterView.OnItemSelectedListener dealerRadiusSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

			if (position == 0) {
				intDealerRadius = 25;
				hmParams.put("maxCount", getString(R.string.maxCount_15));
				hmParams.put("proximity", "25");
			} else if (1 == position) {
				intDealerRadius = 50;
				hmParams.put("maxCount", getString(R.string.maxCount));
				hmParams.put("proximity", "50");
			} else if (2 == position) {
				intDealerRadius = 75;
				hmParams.put("maxCount", getString(R.string.maxCount_20));
				hmParams.put("proximity", "75");
			} else if (3 == position) {
				intDealerRadius = 100;
				hmParams.put("maxCount", getString(R.string.maxCount_30));
				hmParams.put("proximity", "100");
			}

			sharedPrefForDealerRadius = getSharedPreferences(getString(R.string.get_delaer_radius_4_proximity), MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = sharedPrefForDealerRadius.edit();
			prefsEditor.putString("selectedDealerRadius", String.valueOf(intDealerRadius));
			// commit writes the preference synchronously before the new search starts.
			prefsEditor.commit();
			hmParams.put("searchType2", "searchType2ForAPR");
			progressAndRun();

		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}

	};

	/**
	 * Shows the progress dialog and starts the same worker as onCreate. When offline no thread is
	 * started and the dialog is dismissed at once.
	 */
	private void progressAndRun() {
		myDialog = ProgressDialog.show(this, "", getString(R.string.locate_dealer_lbl), true, false);
		myDialog.setInverseBackgroundForced(true);
		myDialog.setIndeterminate(true);
		if (ConnectUtils.isNetworkConnected(context)) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			myDialog.dismiss();
		}

	}

	/**
	 * Runs on the worker thread. It copies makeCode, searchType and price or sched from the extras
	 * into hmParams, then picks one of four branches (location, zip, name, city) by comparing
	 * searchType with string resources. Each branch sets maxCount, adds its own input (latitude
	 * and longitude, zip, dealerName or city from inputValue) and calls LocateDealerService. A
	 * searchType that matches no branch leaves vo as it was.
	 */
	private ArrayList<DealerVO> callService() throws RestfulServiceException {
		hmParams.put("makeCode", getString(R.string.makeCode));
		hmParams.put("searchType", (String) extraBundle.get("searchType"));

		if (extraBundle.containsKey("price")) {
			hmParams.put("price", extraBundle.getString("price"));
		} else if (extraBundle.containsKey("sched")) {
			hmParams.put("sched", extraBundle.getString("sched"));
		}

		try {
			if (hmParams.get("searchType").equals(getString(R.string.locate_dlr_srchByLoc))) {

				hmParams.put("searchType", getString(R.string.locate_dlr_srchByLoc));
				hmParams.put("maxCount", getString(R.string.maxCount));
				// These coordinates are sent in plain degrees, unlike the microdegree values used
				// for the map.
				hmParams.put("latitude", Double.toString(extraBundle.getDouble("latitude")));
				hmParams.put("longitude", Double.toString(extraBundle.getDouble("longitude")));

				LocateDealerService srv = new LocateDealerService(this, hmParams);
				Bundle extraSettings = new Bundle();
				vo = (ArrayList<DealerVO>) srv.callService(extraBundle, extraSettings);
			} else if (hmParams.get("searchType").equals(getString(R.string.locate_dlr_srchByZip))) {
				hmParams.put("maxCount", getString(R.string.maxCount));
				hmParams.put("searchType", getString(R.string.locate_dlr_srchByZip));
				hmParams.put("zip", extraBundle.getString("inputValue"));

				LocateDealerService ldr = new LocateDealerService(this, hmParams);
				System.out.println("searchType2 ========================searchType2ForAPR=======");

				// searchType2 comes from onCreate (blank) or from the radius listener; both paths
				// call the service the same way, and the radius path first empties the previous
				// list.
				if (hmParams.get("searchType2").equalsIgnoreCase("searchType2ForAPR")) {
					if (vo != null) {
						vo.clear();
					}
					Bundle extraSettings = new Bundle();
					vo = (ArrayList<DealerVO>) ldr.callService(extraBundle, extraSettings);

				} else {
					Bundle extraSettings = new Bundle();
					vo = (ArrayList<DealerVO>) ldr.callService(extraBundle, extraSettings);
				}
			} else if (hmParams.get("searchType").equals(getString(R.string.locate_dlr_srchByName))) {
				hmParams.put("maxCount", getString(R.string.maxCount));
				hmParams.put("searchType", getString(R.string.locate_dlr_srchByName));
				hmParams.put("dealerName", extraBundle.getString("inputValue"));

				LocateDealerService srv = new LocateDealerService(this, hmParams);
				Bundle extraSettings = new Bundle();
				vo = (ArrayList<DealerVO>) srv.callService(extraBundle, extraSettings);
				bSrchByName = true;

			} else if (hmParams.get("searchType").equals(getString(R.string.locate_dlr_srchByCity))) {
				hmParams.put("maxCount", getString(R.string.maxCount));
				hmParams.put("searchType", getString(R.string.locate_dlr_srchByCity));
				hmParams.put("city", extraBundle.getString("inputValue"));

				LocateDealerService srv = new LocateDealerService(this, hmParams);
				Bundle extraSettings = new Bundle();
				vo = (ArrayList<DealerVO>) srv.callService(extraBundle, extraSettings);
				bSrchByName = true;

			}

			// Only a null result becomes an error with code 1; an empty list passes and handler
			// reports it as no results.
			if (vo == null) {
				throw new RestfulServiceException("1", "No Data Found", "Error");
			}

		} catch (RestfulServiceException rse) {

			throw rse;
		}
		return vo;
	}

	private Map retrieveCredentials() {
		HashMap<String, String> hm = new HashMap<String, String>();
		TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		tManager.getDeviceId();
		return hm;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread after
	 * run posts to it and may touch the map. With no dealers it shows an alert and centres on the
	 * device position; otherwise it replaces all overlays, centres on the first dealer and starts
	 * the animation.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Overlay> overlays = myMapView.getOverlays();
			if (vo == null || vo.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.no_results_found));
				builder.setMessage(getString(R.string.change_srch_terms)).setCancelable(false).setPositiveButton(
						getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

				mapController.setCenter(new GeoPoint(currentLat, currentLon));
				return;
			}
			Drawable marker = getResources().getDrawable(Constants.MAP_MARKER_EMPTY);
			// Gives the empty marker its intrinsic size as bounds, which the overlay uses when it
			// draws the marker.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			// Clearing first keeps overlays from earlier radius searches from piling up on the
			// map.
			overlays.clear();
			MyItemizedOverlay dealerOverlay = new MyItemizedOverlay(marker, context, vo, mapIntent);
			overlays.add(dealerOverlay);
			Double lat4Zoom;
			Double lng4Zoom;

			lat4Zoom = Double.valueOf(vo.get(0).getLatitude()) * 1E6;
			lng4Zoom = Double.valueOf(vo.get(0).getLongitude()) * 1E6;
			mapController.setCenter(new GeoPoint(lat4Zoom.intValue(), lng4Zoom.intValue()));

			createPinLocations();
			if (pinTotalCount > 0) {
				arrTranslateAnimation = new TranslateAnimation[alGeoPoints.size()];
				animateMapPins();
			}

		}
	};

	/**
	 * The search, the post to handler and the dismiss run in that order. A RestfulServiceException
	 * is only printed, so handler still runs and reads whatever vo holds at that point.
	 */
	public void run() {
		backgroundThreadProcessing();
		handler.sendEmptyMessage(0);
		myDialog.dismiss();
	}

	private void backgroundThreadProcessing() {
		try {

			callService();

		} catch (RestfulServiceException rse) {
			rse.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myMapView != null && mapController != null) {
			myMapView.setPadding(0, 0, 0, 0);
			myMapView.invalidate();
			myMapView.postInvalidate();
			myMapView.refreshDrawableState();
			myMapView.requestLayout();
			myMapView.forceLayout();
			// The zoom level is a string resource and must parse as an integer.
			mapController.setZoom(Integer.valueOf(this.getString(R.string.locate_dlr_map_zoom)));
		}
		// Closes this screen whenever ScheduleAService.dealerChosen is set at resume time.
		if (ScheduleAService.dealerChosen) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pin sound player, created in onCreate, serves every search of this screen.
		if (mp != null) {
			mp.release();
		}
	}

	/**
	 * Switches the header logo to the drawable of the new orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ImageView iv = (ImageView) findViewById(Constants.IV_LOC_DLR_RESULT_HDR_W_LOGO);
		iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
	}

	/**
	 * Builds one zero-distance bounce translation per pin and starts the first one on rl. When an
	 * animation ends, collapseListener reveals its pin and starts the next one, up to the fifth
	 * pin. The resource duration must parse as an integer; otherwise the exception is printed and
	 * no animation runs.
	 */
	private void animateMapPins() {

		try {
			AnimationSet set = new AnimationSet(true);
			new LayoutAnimationController(set, 0.25f);
			rl = (RelativeLayout) findViewById(R.id.rlMapViewAnimate);
			rl.setBackgroundDrawable(getResources().getDrawable(Constants.MAP_MARKER));
			Drawable dr = getResources().getDrawable(Constants.MAP_MARKER);
			arrTranslateAnimation = new TranslateAnimation[alGeoPoints.size()];

			int i = 0;
			for (GeoPoint geo : alGeoPoints) {
				screenPts = new Point();
				// Projects the dealer point to screen pixels under the map's current centre and
				// zoom.
				myMapView.getProjection().toPixels(geo, screenPts);
				System.out.println(screenPts.x);
				System.out.println(screenPts.y);

				new TranslateAnimation(android.view.animation.Animation.ABSOLUTE, 0f,
						android.view.animation.Animation.ABSOLUTE, screenPts.x - (dr.getIntrinsicWidth())
								+ (dr.getIntrinsicWidth() / 2),
						android.view.animation.Animation.ABSOLUTE, 0f, android.view.animation.Animation.ABSOLUTE,
						screenPts.y - (dr.getIntrinsicHeight()));

				Animation motionSet = new TranslateAnimation(android.view.animation.Animation.ABSOLUTE, 0f,
						android.view.animation.Animation.ABSOLUTE, 0f, android.view.animation.Animation.ABSOLUTE, 0f,
						android.view.animation.Animation.ABSOLUTE, 0f);

				// Every pin uses the same duration, read from a string resource.
				int duration = Integer.valueOf(this.getString(R.string.map_pin_animation_duration));
				motionSet.setAnimationListener(collapseListener);
				motionSet.setDuration(duration);
				motionSet.setInterpolator(new BounceInterpolator());
				set.addAnimation(motionSet);
				arrTranslateAnimation[i] = (TranslateAnimation) motionSet;
				i++;
			}

			// Makes collapseListener start its count at the first pin.
			pinCurrentCount = 0;

			// alGeoPoints is not empty here, because handler calls this method only when
			// pinTotalCount is above zero.
			rl.startAnimation(arrTranslateAnimation[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one microdegree GeoPoint per dealer in vo order, so pin i matches overlay item i and
	 * animation i.
	 */
	private void createPinLocations() {
		alGeoPoints = new ArrayList<GeoPoint>();
		Double lat4Zoom;
		Double lng4Zoom;

		for (DealerVO bo : vo) {
			lat4Zoom = Double.valueOf(bo.getLatitude());
			lat4Zoom = Double.valueOf(lat4Zoom * 1E6);
			lng4Zoom = Double.valueOf(bo.getLongitude());
			lng4Zoom = Double.valueOf(lng4Zoom * 1E6);
			GeoPoint gp = new GeoPoint(lat4Zoom.intValue(), lng4Zoom.intValue());
			alGeoPoints.add(gp);
		}

		pinTotalCount = alGeoPoints.size();
		pinCurrentCount = 0;

	}

	/**
	 * One animation per pin, indexed like alGeoPoints; collapseListener starts the entry at
	 * pinCurrentCount next.
	 */
	private TranslateAnimation[] arrTranslateAnimation;

	/**
	 * Every pin animation shares this listener, so each end event moves the same pinCurrentCount
	 * forward.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation anim) {
		}

		public void onAnimationRepeat(Animation anim) {
		}

		// pinCurrentCount selects which overlay item gets the full marker; its branches 0 to 4
		// are alike. Higher counts change no marker but still hide rl. An index past the
		// overlay's item count throws, and the exception is caught and printed.
		public void onAnimationEnd(Animation anim) {
			try {
				MyItemizedOverlay miv = null;
				OverlayItem item = null;

				if (pinCurrentCount == 0) {
					// Only the first overlay whose simple class name is MyItemizedOverlay is
					// changed; the break stops at it.
					for (Overlay ov : myMapView.getOverlays()) {
						if (!ov.getClass().getSimpleName().equals("MyItemizedOverlay")) {
							continue;
						}
						miv = (MyItemizedOverlay) ov;
						item = miv.getItem(pinCurrentCount);
						// A fresh full-alpha drawable with intrinsic bounds replaces the empty
						// marker, and that is what makes this pin show.
						mapMarkerViewable = getResources().getDrawable(Constants.MAP_MARKER);
						mapMarkerViewable.setBounds(0, 0, mapMarkerViewable.getIntrinsicWidth(), mapMarkerViewable
								.getIntrinsicHeight());
						mapMarkerViewable.setAlpha(255);
						item.setMarker(mapMarkerViewable);
						// Focus toggles: it moves to this item when nothing is focused and is
						// cleared otherwise.
						if (miv.getFocus() == null) {
							miv.setFocus(miv.getItem(pinCurrentCount));
						} else
							miv.setFocus(null);
						break;
					}
					myMapView.invalidate();
					// Plays the sound created in onCreate once for each revealed pin.
					mp.start();
					pinCurrentCount++;
				} else if (pinCurrentCount == 1) {

					for (Overlay ov : myMapView.getOverlays()) {
						if (!ov.getClass().getSimpleName().equals("MyItemizedOverlay")) {
							continue;
						}
						miv = (MyItemizedOverlay) ov;
						item = miv.getItem(pinCurrentCount);
						mapMarkerViewable = getResources().getDrawable(Constants.MAP_MARKER);
						mapMarkerViewable.setBounds(0, 0, mapMarkerViewable.getIntrinsicWidth(), mapMarkerViewable
								.getIntrinsicHeight());
						mapMarkerViewable.setAlpha(255);
						item.setMarker(mapMarkerViewable);
						if (miv.getFocus() == null) {
							miv.setFocus(miv.getItem(pinCurrentCount));
						} else
							miv.setFocus(null);

						break;
					}
					myMapView.invalidate();
					mp.start();
					pinCurrentCount++;

				} else if (pinCurrentCount == 2) {

					for (Overlay ov : myMapView.getOverlays()) {
						if (!ov.getClass().getSimpleName().equals("MyItemizedOverlay")) {
							continue;
						}
						miv = (MyItemizedOverlay) ov;
						item = miv.getItem(pinCurrentCount);
						mapMarkerViewable = getResources().getDrawable(Constants.MAP_MARKER);
						mapMarkerViewable.setBounds(0, 0, mapMarkerViewable.getIntrinsicWidth(), mapMarkerViewable
								.getIntrinsicHeight());
						mapMarkerViewable.setAlpha(255);
						item.setMarker(mapMarkerViewable);
						if (miv.getFocus() == null) {
							miv.setFocus(miv.getItem(pinCurrentCount));
						} else
							miv.setFocus(null);

						break;
					}
					myMapView.invalidate();
					mp.start();
					pinCurrentCount++;

				} else if (pinCurrentCount == 3) {
					for (Overlay ov : myMapView.getOverlays()) {
						if (!ov.getClass().getSimpleName().equals("MyItemizedOverlay")) {
							continue;
						}
						miv = (MyItemizedOverlay) ov;
						item = miv.getItem(pinCurrentCount);
						mapMarkerViewable = getResources().getDrawable(Constants.MAP_MARKER);
						mapMarkerViewable.setBounds(0, 0, mapMarkerViewable.getIntrinsicWidth(), mapMarkerViewable
								.getIntrinsicHeight());
						mapMarkerViewable.setAlpha(255);
						item.setMarker(mapMarkerViewable);
						if (miv.getFocus() == null) {
							miv.setFocus(miv.getItem(pinCurrentCount));
						} else
							miv.setFocus(null);

						break;
					}
					myMapView.invalidate();
					mp.start();
					pinCurrentCount++;

				} else if (pinCurrentCount == 4) {
					for (Overlay ov : myMapView.getOverlays()) {
						if (!ov.getClass().getSimpleName().equals("MyItemizedOverlay")) {
							continue;
						}
						miv = (MyItemizedOverlay) ov;
						item = miv.getItem(pinCurrentCount);
						mapMarkerViewable = getResources().getDrawable(Constants.MAP_MARKER);
						mapMarkerViewable.setBounds(0, 0, mapMarkerViewable.getIntrinsicWidth(), mapMarkerViewable
								.getIntrinsicHeight());
						mapMarkerViewable.setAlpha(255);
						item.setMarker(mapMarkerViewable);
						if (miv.getFocus() == null) {
							miv.setFocus(miv.getItem(pinCurrentCount));
						} else
							miv.setFocus(null);

						break;
					}
					myMapView.invalidate();
					mp.start();
					pinCurrentCount++;

				}

				// The next pin's animation follows, up to the fifth pin; the animation layout is
				// hidden after the last one.
				if (pinCurrentCount < Math.min(pinTotalCount, 5)) {
					// With 3 dealers, min(3, 5) is 3, so after pins 0, 1 and 2 the count reaches 3
					// and rl is hidden; with 8 dealers the chain stops after the fifth pin.
					rl.startAnimation(arrTranslateAnimation[pinCurrentCount]);
				} else {
					rl.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
