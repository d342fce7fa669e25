/*
 * Records where a car is parked, along with a meter duration, a reminder choice, a note and up to
 * two photos, and later shows that saved reminder with a live countdown. On creation the screen
 * checks GPS, shows a progress dialog, takes a last-known fix, starts a ten-second timeout task
 * and asks for live updates; the first fix from onLocationChanged closes the dialog and centres
 * the map. Saving writes a string map to a private SharedPreferences file and may register a
 * broadcast alarm; onStart reads that file back and, if a save_time is present, ticks a Timer once
 * a second on the UI thread. Photos are fixed files park1.jpg and park2.jpg at the external
 * storage root, and the static setAlarm and clearAlarm share one ringtone player and vibrator.
 */
package com.gm.nomad.ownership;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.GpsUtil;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A MapActivity so the layout can host a MapView; as a LocationListener it receives the live fixes
 * requested in getDeviceLoc.
 */
public class ParkingRemind extends MapActivity implements LocationListener, OnKeyListener {

	private final static String TAG = ParkingRemind.class.getSimpleName();
	
	private MapController mapController;
	/**
	 * Request code used by addPhoto1, addPhoto2 and both meter-field click handlers.
	 */
	private static final int SHOW_SUBACTIVITY = 1;
	
	/**
	 * Set only by startCamera, to the MediaStore row the camera is asked to write into.
	 */
	private Uri imageUri;
	/**
	 * Request code passed by startCamera.
	 */
	private static final int IMAGE_CAPTURE = 0;
	/**
	 * Photo slot being captured: 0 before any capture, then 1 or 2 as set by addPhoto1 or
	 * addPhoto2; onActivityResult reads it to pick which file and view to refresh.
	 */
	private int photo1or2 = 0;
	
	private TextView tvAlarmTime = null;
	private TextView tvRemindTime = null;
	private EditText etNote = null;
	private TextView tvTimer = null;
	
	/**
	 * Milliseconds left on the meter, set by startTimer from calcTimeLeft and reduced by 1000 on
	 * each Timer_Tick.
	 */
	private long lTics = 0;
	/**
	 * Meter expiry as epoch milliseconds, computed in saveParkingReminder as now plus the entered
	 * hours and minutes.
	 */
	private long lExpireTime = 0;
	
	private ProgressDialog myDialog = null;
    private LocationManager mLocationManager;
	
	/**
	 * Saved car position as text read from preferences; the empty string means no saved car, and
	 * both are reset to empty when a reminder is cleared.
	 */
	private String parkedLongitude = "";
	private String parkedLatitude = "";
	
	/**
	 * Latest device fix as Double.toString text, filled by getDeviceLocQuick or onLocationChanged;
	 * saveParkingReminder stores these as the car position.
	 */
	private String car_latitude = "";
	private String car_longitude = "";
	
	/**
	 * Most recent fix, or null until one arrives; the timeout task tests it to decide between an
	 * error dialog and centring the map.
	 */
	private Location location = null;
	/**
	 * Note from the saved reminder, shown as the note field's hint rather than its text.
	 */
	private String sNotes = "";
	
	private MapView myMapView = null;
	private TextView tvDoneClear = null;
	private AlertDialog alertMissingVals = null;
	
	private TextView tvParkRemindPhoto1 = null;
	private TextView tvParkRemindPhoto2 = null;
	
	private ImageView ivAddPhoto1 = null;
	private ImageView ivAddPhoto2 = null;
	private ImageView ivParkRemindHdrWLogo = null;
	
	private TextView tvParkingRemindGetDirection = null;
	/**
	 * Turns a millisecond count into HH:mm:ss; onCreate sets its zone to GMT+0 so a duration such
	 * as 5,025,000 ms prints as 01:23:45 with no local offset added.
	 */
	private DateFormat timerParkingMeterFormat = new SimpleDateFormat("HH':'mm':'ss");	

	/**
	 * Request code for the alarm broadcast; setMeterAlarm uses the same value 0, so the cancel
	 * calls build an equal PendingIntent and remove that alarm.
	 */
	private static final int SIMPLE_NOTFICATION_ID=0;
	/**
	 * Static so clearAlarm can stop the sound and vibration started by setAlarm from whatever
	 * context called it.
	 */
	private static MediaPlayer sMediaPlayer;
	private static Vibrator sVibrator;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
        // Start time for the elapsed-time printout at the end of onCreate.
        long start = System.currentTimeMillis();
        System.out.println("start : " + start);
        
		super.onCreate(savedInstanceState);

		timerParkingMeterFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        
        Drawable marker = getResources().getDrawable(Constants.MAP_MARKER);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());		

        setContentView(R.layout.parking_reminder);
        
		// The Done button; startTimer relabels it Clear and tags it "Clear" when a reminder is
		// already saved.
		tvDoneClear = (TextView)this.findViewById(R.id.tvParkingRemindDone); 
		tvDoneClear.setBackgroundDrawable (getResources().getDrawable(Constants.BTN_DONE));  		
		tvDoneClear.setText(getString(R.string.lbl_done));
		tvDoneClear.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tvDoneClear.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color)));
		tvDoneClear.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvDoneClear.setGravity(Gravity.CENTER);		

		tvParkRemindPhoto1  = (TextView)this.findViewById(R.id.tvParkRemindPhoto1);
		tvParkRemindPhoto2  = (TextView)this.findViewById(R.id.tvParkRemindPhoto2);
		
		// Placeholder for photo slot 1; photos are written to external storage, so capture is
		// refused with a toast unless it is mounted.
		tvParkRemindPhoto1.setOnClickListener (new OnClickListener() 
		{// There is no existing image
			public void onClick(View v) 
			{
				if (!isSdCardReady()) { Toast.makeText(v.getContext(), getString(R.string.sd_card_unavailable), Toast.LENGTH_LONG).show(); } 
				else 
				{
					addPhoto1();
				}
			}        	
		}); 
		
		tvParkRemindPhoto2.setOnClickListener (new OnClickListener() 
		{// There is no existing image
			public void onClick(View v) 
			{
				if (!isSdCardReady()) { Toast.makeText(v.getContext(), getString(R.string.sd_card_unavailable), Toast.LENGTH_LONG).show(); } 
				else 
				{
					addPhoto2();
				}
			}        	
		});
		etNote = (EditText)this.findViewById(R.id.etParkRemindNoteInput);
		tvTimer = (TextView)this.findViewById(R.id.etParkRemindMeterTimeInput);
		// Read once here; the direction button's listener captures this map, so its check reflects
		// the preferences as they were at creation.
		HashMap<String, String> hmCheckSavedPref = readSavedPref();
        /*
         * Check whether the gps is ON
         * */
		if(!GpsUtil.isGpsFunctioning(ParkingRemind.this)) { 
			String sTitle = getString(R.string.unable_to_determine_loc); 
			String sMsg = getString (R.string.park_remind_gps_prob_text);			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(sTitle);
			builder.setMessage(sMsg)
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   ParkingRemind.this.finish();
			           }
			       });
				AlertDialog alert = builder.create();
				alert.show();
		}else{
			// Arguments mark the progress dialog as indeterminate and not cancelable; if it does
			// get cancelled, the listener stops the timeout task while it is running.
			myDialog = ProgressDialog.show(ParkingRemind.this, getString(R.string.progress_msg_working), getString (R.string.aquiring_location), true, false);
			myDialog.setInverseBackgroundForced(true);
			myDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					AsyncTask.Status status = timeout.getStatus();
					if (status == AsyncTask.Status.RUNNING) {
						timeout.cancel(true);
					}
				}
			});
			
			// Order matters: the last-known fix seeds location first, then the ten-second timeout
			// starts, then live updates are requested; the timeout's onPostExecute, which runs
			// later on the UI thread, uses mLocationManager, which getDeviceLoc sets.
			getDeviceLocQuick();
			setDealay();
			getDeviceLoc();
	        
	        tvDoneClear.setOnClickListener (new OnClickListener() { 
				public void onClick(View v) { 
					// Tag "Clear" is set by startTimer only when a reminder was already saved; in
					// that state the button wipes it, otherwise it saves a new one.
					if (((String)tvDoneClear.getTag()).equals("Clear")) { 
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(v.getContext()); 
						
						String sTitle = (String)ParkingRemind.this.getText(R.string.park_remind_clear_alert_title);
						String sMsg = (String)ParkingRemind.this.getText(R.string.park_remind_clear_alert_text);		
						
						alt_bld.setTitle(sTitle);
						alt_bld.setMessage(sMsg)
						       .setCancelable(true)
						       .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {						        
						        	 // Clearing removes the preference file contents, both photo
						        	 // files and the in-memory car position, then cancels the
						        	 // meter alarm by rebuilding the same explicit Intent and
						        	 // request code so PendingIntent matching finds the one
						        	 // setMeterAlarm registered.
						        	 deletePref();
						        	 deleteThumbnailImages();
				                     parkedLongitude = "";
				                     parkedLatitude = "";
				                     Intent intent = new Intent();
						        	 intent.setClassName (Constants.PARKING_METER_BCAST_PKG, Constants.PARKING_METER_BCAST_CLASS);						        	 
           					         PendingIntent pendingIntent = PendingIntent.getBroadcast (ParkingRemind.this, SIMPLE_NOTFICATION_ID, intent, 0);         
           						     AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
           						 	 alarmManager.cancel(pendingIntent);						        	 
						        	 ParkingRemind.this.finish(); 
						        	 
						           }
						       })
						       .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = alt_bld.create();
						alert.show();  
					}
					else{ 
						tvAlarmTime = (TextView)findViewById(R.id.etParkRemindAlarmInput);
						saveParkingReminder();
					}	
				}
			});          
			        
			// Opens the ParkingRemindMeter picker with the current countdown text and reminder
			// choice; it launches only when the timer text starts with "-", the "-HH:MM:SS" form
			// that saveParkingReminder parses.
			TextView etParkRemindMeterTimeInput=(TextView)findViewById(R.id.etParkRemindMeterTimeInput);
			etParkRemindMeterTimeInput.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			          Context otherContext = v.getContext();
			          Intent meterInputIntent = new Intent(otherContext, ParkingRemindMeter.class);
			          String currentTimer= (String) tvTimer.getText();
			          if(!currentTimer.startsWith("-"))
			          {
			        	  String s = "-" +currentTimer;
			          }
			          else
			          {
			        	  meterInputIntent.putExtra("time", currentTimer);
			          
			        	  tvAlarmTime = (TextView)findViewById(R.id.etParkRemindAlarmInput);
			        	  String s = tvAlarmTime.getText().toString();
			          
			        	  meterInputIntent.putExtra("remind", s);
			        	  // "whatclicked" tells the picker which field opened it, "time" here and
			        	  // "alarm" in the reminder field handler; its answer returns to
			        	  // onActivityResult with resultCode 2.
			        	  meterInputIntent.putExtra("whatclicked", "time");
			          
			        	  startActivityForResult(meterInputIntent, SHOW_SUBACTIVITY);
			          }
			     }
			});
			
			TextView etParkRemindAlarmInput=(TextView)findViewById(R.id.etParkRemindAlarmInput);
			etParkRemindAlarmInput.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			          Context otherContext = v.getContext();
			          Intent meterInputIntent = new Intent(otherContext, ParkingRemindMeter.class);
			          String currentTimer= (String) tvTimer.getText();
			          if(!currentTimer.startsWith("-"))
			          {
			        	  String s = "-" +currentTimer;
			          }
			          else
			          {
			        	  meterInputIntent.putExtra("time", currentTimer);
			          
			        	  String mTime = etParkRemindMeterTimeInput.getText().toString();
			          
			        	  tvAlarmTime = (TextView)findViewById(R.id.etParkRemindAlarmInput);
			        	  String s = tvAlarmTime.getText().toString();
			          
			        	  meterInputIntent.putExtra("remind", s);
			        	  meterInputIntent.putExtra("whatclicked", "alarm");
			          
			        	  startActivityForResult(meterInputIntent, SHOW_SUBACTIVITY);
			          }
			     }
			});
			
			// Image views replace the placeholders once a photo exists; a tap goes to addPhoto1 or
			// addPhoto2, which opens the viewer when the file decodes.
			ivAddPhoto1  = (ImageView)this.findViewById(R.id.ivAddPhoto1);
			ivAddPhoto1.setOnClickListener (new OnClickListener() {
				public void onClick(View v) {
					addPhoto1();
				}
			});
			
			ivAddPhoto2  = (ImageView)this.findViewById(R.id.ivAddPhoto2);
			ivAddPhoto2.setOnClickListener (new OnClickListener() {
				public void onClick(View v) {
					addPhoto2();
				}
			});
			
			// A long press deletes park1.jpg and then reruns retrieveFullImage so slot 1 falls
			// back to its placeholder; a failed delete is only logged.
			ivAddPhoto1.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) { 
					String fileName = Environment.getExternalStorageDirectory() + "/park1.jpg";
		            File file = new File(fileName);
		            boolean deleted_1 = file.delete();
		            if (!deleted_1) {
		                Log.w(TAG, fileName+ " not deleted");
		            }
	
					retrieveFullImage(); 
					return true; 
				}
			});				
			
			
			ivAddPhoto2.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) { 
					String fileName = Environment.getExternalStorageDirectory() + "/park2.jpg";
		            File file = new File(fileName);
		            boolean deleted_1 = file.delete();
		            if (!deleted_1) {
		                Log.w(TAG, fileName+" not deleted");
		            }
					
					retrieveFullImage(); 
					return true; 
				}
			});
			
			// Shows any photos already on storage; an exception here is swallowed so creation
			// carries on.
			try
			{ 
				retrieveFullImage(); 
			}catch(Exception e){}
			
			myMapView = (MapView)this.findViewById(R.id.myParkRemindMapView);
			
			mapController = this.myMapView.getController();
			myMapView.setSatellite(false);
			myMapView.setStreetView(false);
			myMapView.displayZoomControls(false);
			
			// The zoom level comes from a string resource, so it must hold an integer or parsing
			// throws.
			int intMapZoom = Integer.valueOf(getString(R.string.park_remind_map_zoom));
			mapController.setZoom(intMapZoom);
			
			List<Overlay> mapOverlays = myMapView.getOverlays();
			Drawable drawable = getResources().getDrawable(Constants.MAP_GPS);
			ParkingRemindItemizedOverlay itemizedoverlay = new ParkingRemindItemizedOverlay(drawable, this);
			
			// Pins are added only when a last-known fix existed at this moment; otherwise the map
			// is centred later by onLocationChanged or the timeout task.
			if (location != null) { 
				
				//get lat long from current location and create map point
				 
				Double latitude = location.getLatitude()* 1E6;
				Double longitude = location.getLongitude()* 1E6;
				
				GeoPoint point = new GeoPoint(latitude.intValue(), longitude.intValue());
				OverlayItem overlayitem = new OverlayItem(point, "Car parked here.", "Car");
				itemizedoverlay.addOverlay(overlayitem);
				
				//if car was parked here, get the lat long of the car
				if (hmCheckSavedPref.get("save_time") != null)
				{
					parkedLongitude = hmCheckSavedPref.get("car_longitude");
					parkedLatitude = hmCheckSavedPref.get("car_latitude");
				}
				if (!"".equals(parkedLongitude))
				{		
					Double latcar =(Double.valueOf(Double.valueOf(parkedLatitude).doubleValue() )*  1E6);
					Double longcar = (Double.valueOf(Double.valueOf(parkedLongitude).doubleValue() )*  1E6);					
					
					// The saved text is parsed and scaled to microdegrees for the second pin at
					// the car's position.
					double dblLat = Double.valueOf(parkedLatitude);
					double dblLng = Double.valueOf(parkedLongitude);
					
					latcar = dblLat* 1E6;
					longcar = dblLng* 1E6;
					overlayitem = new OverlayItem(new GeoPoint(latcar.intValue(), longcar.intValue()), "Car parked here.", "Car");
					itemizedoverlay.addOverlay(overlayitem);
				}
				
				//create map item add to overlay 
				mapOverlays.add(itemizedoverlay);
			
				Criteria criteria = new Criteria();

				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
		        // Centres the map on the fix that was just pinned.
		        updateWithNewLocation(location);
			}
		}
		tvParkingRemindGetDirection = (TextView)ParkingRemind.this.findViewById(R.id.tvParkingRemindGetDirection);
		tvParkingRemindGetDirection.setBackgroundDrawable (getResources().getDrawable(Constants.BTN_DONE)); 		
		tvParkingRemindGetDirection.setText(getString(R.string.get_direction));
		tvParkingRemindGetDirection.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tvParkingRemindGetDirection.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color)));
		tvParkingRemindGetDirection.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvParkingRemindGetDirection.setGravity(Gravity.CENTER);
		

		// With a saved reminder the button is shown. Without one it is hidden but still takes
		// space. The click handler acts only when a reminder is saved.
		if(hmCheckSavedPref.get("save_time")!=null){
			tvParkingRemindGetDirection.setVisibility(View.VISIBLE);
		}
		else{
			tvParkingRemindGetDirection.setVisibility(View.INVISIBLE);
		}
		
		
        tvParkingRemindGetDirection.setOnClickListener(new OnClickListener() {			
			public void onClick(View v)
			{
				// Checks the map read at creation, so a reminder saved after this screen opened
				// does not enable directions here.
				if(hmCheckSavedPref.get("save_time")!=null){
					final AlertDialog directionDialog = new AlertDialog.Builder(ParkingRemind.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.direction_msg)
					.setNegativeButton(R.string.button_cancel, cancelClick)
					.setPositiveButton(R.string.button_continue, contClick)
					.create();
					directionDialog.show();
				}
			}
		});
        
		// The header logo works as a back button by finishing the screen.
		ivParkRemindHdrWLogo = (ImageView)this.findViewById(R.id.ivParkRemindHdrWLogo);
		ivParkRemindHdrWLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		long end = System.currentTimeMillis();
		long diff = end - start;
		System.out.println("end : " + end + " diff : " + diff);
	}

	@SuppressWarnings("unchecked")
	private void startTimer()
	{
		// Runs from onStart each time the screen becomes visible, so a saved reminder is reloaded
		// after returning from the picker, camera or viewer.
		HashMap<String, String> hmSavedPref = readSavedPref();
		
		if(hmSavedPref.get("save_time")!=null)
		{
			TextView tvHeader = (TextView) findViewById(R.id.tvParkRemindHeader);
			
			tvHeader.setText(getString(R.string.find_my_car));
			tvDoneClear = (TextView)this.findViewById(R.id.tvParkingRemindDone); 
			tvDoneClear.setText(getString(R.string.lbl_clear));
			// This tag is the value the Done/Clear click handler compares against.
			tvDoneClear.setTag("Clear");
			
			tvRemindTime = (TextView)findViewById(R.id.etParkRemindAlarmInput);
			tvRemindTime.setText(hmSavedPref.get("meter_remind_time"));
			
			// Remaining time is expire_time minus now, floored at 0 by calcTimeLeft.
			lTics = calcTimeLeft(hmSavedPref.get("save_time"), hmSavedPref.get("expire_time"));
			sNotes = hmSavedPref.get("note");
			etNote.setHint(sNotes);
			
			parkedLongitude = hmSavedPref.get("car_longitude");
			parkedLatitude = hmSavedPref.get("car_latitude");
			
			// A fresh Timer is needed each time because onStop cancels the old one and a cancelled
			// Timer cannot be rescheduled; the task fires at once and then every 1000 ms.
			myTimer = new Timer();
			timerTask = new TimerTask() { public void run() { TimerMethod(); } };
			myTimer.schedule(timerTask, 0, 1000);
		}
	}	
	
	@Override
	protected void onStop()
	{
		// Stops the countdown while the screen is hidden; startTimer rebuilds it in onStart.
		if(myTimer!=null){
			myTimer.cancel();
		}
		super.onStop();
	}
	
	@Override
	protected void onStart() 
	{
	  super.onStart();
	  // Reloads the saved reminder and restarts the countdown each time the screen becomes
	  // visible.
	  startTimer();
	}

	private Timer myTimer;
	private TimerTask timerTask;	
	
	/**
	 * Subtracts before testing, so a start of 2500 ms shows 00:00:01, then 00:00:00, and on the
	 * third tick (-500) stops both timer objects and raises the expiry dialog; a start of 0
	 * reaches that dialog on the first tick.
	 */
	@SuppressWarnings("unchecked")
	private Runnable Timer_Tick = new Runnable() 
	{
		public void run() 
		{ 
			lTics -= 1000; 
			
			if (lTics < 0) 
			{
			    timerTask.cancel();
			    myTimer.cancel();
			    tvTimer.setText ("00:00:00");
				
				showAlertOnExpireAlarm();
				
			} 
			else 
			{ 
				tvTimer.setText(calcDisplDate(lTics));
			} 
		}  
    };
    
	/**
	 * On OK it clears the reminder exactly as the Clear button does and closes the screen; Cancel
	 * leaves the reminder saved with the countdown stopped at 00:00:00.
	 */
	public void showAlertOnExpireAlarm() 
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this); 
		
		String sTitle = (String)getText(R.string.park_remind_clear_alert_title);
		String sMsg = (String)getText(R.string.park_remind_clear_alert_text);		
		
		alt_bld.setTitle(sTitle);
		alt_bld.setMessage(sMsg)
		       .setCancelable(true)
		       .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   deletePref();
		        	   deleteThumbnailImages();
                       parkedLongitude = "";
                       parkedLatitude = "";
	        		   Intent intent = new Intent();
	        		   intent.setClassName (Constants.PARKING_METER_BCAST_PKG, Constants.PARKING_METER_BCAST_CLASS);						        	 
  					   PendingIntent pendingIntent = PendingIntent.getBroadcast (ParkingRemind.this, SIMPLE_NOTFICATION_ID, intent, 0);         
  					   AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
  						 alarmManager.cancel(pendingIntent);						        	 
		              
	        		   ParkingRemind.this.finish();
		           }
		       })
		       .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = alt_bld.create();
		alert.show();  
	}
	
	/**
	 * TimerTask runs on the Timer's own thread, where views must not be touched, so the tick is
	 * posted to the UI thread.
	 */
	private void TimerMethod() { 
		
		this.runOnUiThread(Timer_Tick); 
	}

	/**
	 * Prefers the network provider when enabled, else GPS; minTime and minDistance of 0 ask for
	 * updates as often as possible, and onLocationChanged unregisters after the first non-null
	 * fix.
	 */
	protected void getDeviceLoc() {
		
		try {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}else{
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		} catch (Exception e) {
			// Any failure is only printed, leaving the timeout task to report that no location was
			// found.
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries the last known GPS fix, then the network one, and copies a found fix into the car
	 * position strings that a save would store.
	 */
	protected void getDeviceLocQuick() {
	    LocationManager locationManagerQuick = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    String providerQuick = LocationManager.GPS_PROVIDER;
	    location = locationManagerQuick.getLastKnownLocation(providerQuick);

	    // Initialize the location fields
	    updateWithNewLocationQuick(location);	      
		if (location == null) {
			providerQuick = LocationManager.NETWORK_PROVIDER;

			location = locationManagerQuick.getLastKnownLocation(providerQuick);
		}
	    if(location!=null){	
			double dlat =location.getLatitude();
			double dlon = location.getLongitude();
			car_latitude = Double.toString(dlat);
			car_longitude =Double.toString(dlon);		
	    }
		locationManagerQuick.removeUpdates(this);	    
	    
	}
	
	 private void updateWithNewLocationQuick(Location argLocation) {
		
		location = argLocation;
	}
	
	public void updateWithNewLocation(Location location) {
		

		double lat = 0.0;
		double lng = 0.0;

		try {
			// Only the non-null branch moves the map, animating to the fix in microdegrees; any
			// exception in either branch is printed and ignored.
			if (location != null) {

                location.getLatitude();
				location.getLongitude();

				//return map point for current location
				
				Double latitude = location.getLatitude()* 1E6;
				Double longitude = location.getLongitude()* 1E6;
				GeoPoint point = new GeoPoint(latitude.intValue(), longitude.intValue());
				this.mapController.animateTo(point);		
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 // RESULT_OK comes from the camera, and photo1or2 says which slot was shot.
		 // Resultcode 2 comes from ParkingRemindMeter. Both use SHOW_SUBACTIVITY, so resultCode
		 // alone tells them apart.
		 if (requestCode == SHOW_SUBACTIVITY && resultCode == RESULT_OK) 
		 {
			if (photo1or2 == 1)
			{	// Add photo 1
				// Reloads the photo just written by the camera at reduced size; a null result
				// means the capture produced no readable file and the placeholder stays.
				File f1 = new File (Environment.getExternalStorageDirectory(), "park1.jpg");
				Bitmap thumbnail = decodeFile(f1);
				
	  	        if (thumbnail != null) 
	  	        {
	  	        	ivAddPhoto1.setImageBitmap(thumbnail);
	  	        	ivAddPhoto1.setAdjustViewBounds(true);
	  	        	ivAddPhoto1.setBackgroundDrawable(null);
	  	        	ivAddPhoto1.setMaxHeight(Integer.MAX_VALUE);
	  	        	// The width cap matches the placeholder being hidden, so the photo takes the
	  	        	// slot's width.
	  	        	ivAddPhoto1.setMaxWidth (tvParkRemindPhoto1.getWidth());
	  	   		 	tvParkRemindPhoto1.setVisibility(View.GONE);
	  	   		 	ivAddPhoto1.setVisibility(View.VISIBLE);
				} 
			} 
			else if (photo1or2 == 2) 
			{	// Add photo 2
				File f2 = new File (Environment.getExternalStorageDirectory(), "park2.jpg");	
				Bitmap thumbnail = decodeFile(f2);
	  	        if (thumbnail != null) {
	  	        	ivAddPhoto2.setImageBitmap(thumbnail);
	  	        	ivAddPhoto2.setAdjustViewBounds(true);
	  	        	ivAddPhoto2.setBackgroundDrawable(null);
	  	        	ivAddPhoto2.setMaxHeight(Integer.MAX_VALUE);
	  	        	ivAddPhoto2.setMaxWidth (tvParkRemindPhoto2.getWidth());
	  	        	tvParkRemindPhoto2.setVisibility(View.GONE);
	  	        	ivAddPhoto2.setVisibility(View.VISIBLE);
	  	        }
			}
		 }
		 // The meter picker's chosen meter time and reminder text are copied into their fields; a
		 // result without data is ignored.
		 if(requestCode == SHOW_SUBACTIVITY && resultCode == 2)
		 {
			 if (data != null)
			 {
				 String sMeterTime = data.getStringExtra("CHOSEN_METER_TIME");
				 String sRemindTime = data.getStringExtra("CHOSEN_REMINDER_TIME");
				 
				 TextView tv1 = (TextView) findViewById(R.id.etParkRemindMeterTimeInput);
				 TextView tv2 = (TextView) findViewById(R.id.etParkRemindAlarmInput);
			     tv1.setText(sMeterTime);
			     tv2.setText(sRemindTime);
			 }
		 }
	}	

	/*
	 * Delete the thumbnails of the images.
	 */
	private static void deleteThumbnailImages() 
	{
		String fileName = Environment.getExternalStorageDirectory() + "/park1.jpg";
        File file = new File(fileName);
        boolean deleted_1 = file.delete();
        if (!deleted_1) {	            
            Log.w(TAG, fileName+" not deleted");
        }

		fileName = Environment.getExternalStorageDirectory() + "/park2.jpg";
        File file2 = new File(fileName);
        file2.delete();
	}

	/*
	 * Show the thumbnail image
	 * */
	private void retrieveFullImage() {
		
		// Both placeholders are reset first, then each slot shows its image if the file decodes or
		// its placeholder if not.
		File f1 = new File (Environment.getExternalStorageDirectory(), "park1.jpg");
		
		Bitmap mBitmap = decodeFile(f1);
		
		tvParkRemindPhoto1.setBackgroundResource(Constants.ADD_PHOTO_BACKGROUND);
		tvParkRemindPhoto1.setText(R.string.lbl_add_photo);
		
		tvParkRemindPhoto2.setBackgroundResource(Constants.ADD_PHOTO_BACKGROUND);
		tvParkRemindPhoto2.setText(R.string.lbl_add_photo);
		
        if (mBitmap != null) {
        	// measure(0,0) asks for the unconstrained size, which gives a width even before layout
        	// has run, when getWidth would still return 0.
        	tvParkRemindPhoto1.measure(0,0);
        	ivAddPhoto1.setAdjustViewBounds(true);
        	ivAddPhoto1.setBackgroundDrawable(null);
        	ivAddPhoto1.setImageBitmap(mBitmap);
        	ivAddPhoto1.setMaxHeight(Integer.MAX_VALUE);
        	ivAddPhoto1.setMaxWidth (tvParkRemindPhoto1.getMeasuredWidth());
        	tvParkRemindPhoto1.setVisibility(View.GONE);
        	ivAddPhoto1.setVisibility(View.VISIBLE);
        }
        else 
        {
        	ivAddPhoto1.setVisibility(View.GONE);
        	tvParkRemindPhoto1.setVisibility(View.VISIBLE);
        }

        File f2 = new File (Environment.getExternalStorageDirectory(), "park2.jpg");
        
		mBitmap = decodeFile(f2);
		
        if (mBitmap != null) {
        	tvParkRemindPhoto2.measure(0,0);
        	ivAddPhoto2.setAdjustViewBounds(true);
        	ivAddPhoto2.setBackgroundDrawable(null);
        	ivAddPhoto2.setImageBitmap(mBitmap);
        	ivAddPhoto2.setMaxHeight(Integer.MAX_VALUE);
        	ivAddPhoto2.setMaxWidth (tvParkRemindPhoto2.getMeasuredWidth());
        	ivAddPhoto2.setVisibility(View.VISIBLE);
        	tvParkRemindPhoto2.setVisibility(View.GONE);
        }
        else {
        	ivAddPhoto2.setVisibility(View.GONE);
        	tvParkRemindPhoto2.setVisibility(View.VISIBLE);
        }		
	}
	
	/*
	 * Save all the values that were set
	 * by the user and alarm clock.
	 * */
	private void saveParkingReminder()
	{
        //current time when the user saves info
		 Calendar cal = Calendar.getInstance();
		 long nowMillis = cal.getTimeInMillis();
		 String save_time = Long.toString(nowMillis);

		 //time at alert dialog shows up 
		 tvAlarmTime = (TextView)findViewById(R.id.etParkRemindAlarmInput);
		 // Despite the field names, this text is the reminder choice such as "5 mins before", and
		 // the meter field below holds the "-HH:MM:SS" duration.
		 String meter_remind_time = tvAlarmTime.getText().toString();
		 
         //meter duration entered by the user
		 tvRemindTime = (TextView)findViewById(R.id.etParkRemindMeterTimeInput);

		 // save_time comes from Long.toString and is never empty, so only a blank reminder choice
		 // falls back to the five-minutes-before default.
		 if ("".equals(save_time) || meter_remind_time.length() == 0) {
			 meter_remind_time = getString(R.string.five_mins_before);
		 }
		 String alarm_reminder_time = tvRemindTime.getText().toString();
		 // A zero duration shows a non-cancelable invalid-time dialog and returns without saving
		 // anything.
		 if (alarm_reminder_time.equals("-00:00:00")) {
				String sTitle = getString(R.string.park_remind_invalid_time_title);
				String sMsg = getString (R.string.park_remind_invalid_time_text);		
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(sTitle);
				builder.setMessage(sMsg)
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int id) {
				    		alertMissingVals.dismiss();
				    	}
				    });
					alertMissingVals = builder.create();
					alertMissingVals.show();
					return;
		 }
		 etNote = (EditText)this.findViewById(R.id.etParkRemindNoteInput);
		 String note = etNote.getText().toString();
		 // Expects the "-HH:MM:SS" form. For "-12:25:00", substring(1,3) gives "12" and
		 // substring(4,6) gives "25", so the expiry is now plus 12 h 25 min.
		 String sHr = alarm_reminder_time.substring(1,3);
		 String sMn = alarm_reminder_time.substring(4,6);
		 // For add, Calendar.HOUR moves the time by whole hours, the same as HOUR_OF_DAY.
		 cal.add(Calendar.HOUR, Integer.valueOf(sHr));
		 cal.add(Calendar.MINUTE, Integer.valueOf(sMn));
		 lExpireTime = cal.getTimeInMillis();
		 
		 String expire_time = Long.valueOf(lExpireTime).toString();
		        
		 //calculate number of minutes before alarm/meter expiration 
		 long lMinutesUntilAlarmFires = calcMinsUntilAlarm(meter_remind_time, lExpireTime); 
		 
		 // These keys must match those read by readSavedPref; savePref trims each key and value.
		 HashMap<String, String> hm = new HashMap<String, String>();
  		 hm.put("car_latitude", car_latitude);
  		 hm.put("car_longitude", car_longitude);
  		 hm.put("save_time", save_time);
  		 hm.put("meter_remind_time", meter_remind_time);
  		 hm.put("alarm_reminder_time", alarm_reminder_time);
  		 hm.put("note", note);
  		 hm.put("expire_time", expire_time);
  		 
  		 // Both calendars start from now: with a meter of "-01:00:00" and "15 mins before", expire
  		 // is now+60 min, warning now+15 min, and diff is 45 min, so the alarm fires 15 min before
  		 // expiry.
  		 Calendar expireCal = getExpireDateTime(alarm_reminder_time);
  		 hm.put("expire_time_ms", Long.toString(expireCal.getTimeInMillis()));
  		 
  		 Calendar alarmCal = getAlarmDateTime(meter_remind_time);
  		 hm.put("warning_time_ms", Long.toString(alarmCal.getTimeInMillis()));
  		 
  		Date dtExpire = expireCal.getTime();
  		Date dtAlarm = alarmCal.getTime();
  		long diff = (dtExpire.getTime() - dtAlarm.getTime());
  		// A warning longer than the meter, such as "45 mins before" on a 30-minute meter, gives
  		// diff = -15 min, so an error is shown and nothing is saved.
  		if (diff < 0)
  		{
  			String sTitle = getString(R.string.park_remind_invalid_time_title);
			String sMsg = getString (R.string.park_remind_expire_before_alarm);		
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(sTitle);
			builder.setMessage(sMsg)
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   alertMissingVals.dismiss();
			           }
			       });
				alertMissingVals = builder.create();
				alertMissingVals.show();
				return;
  		}
  		else {
	   		 savePref (hm);			
			 // Because calcMinsUntilAlarm is given the expiry as epoch milliseconds, this is
			 // positive for any warning shorter than that span, so in effect the alarm is skipped
			 // only for the "none" choice.
			 if (lMinutesUntilAlarmFires > 0) {
				 //Set alarm clock
				   setMeterAlarm(diff);
			 }
			//Go back to previous screen	 
	  		ParkingRemind.this.finish();
  		}
	}
		
	/**
	 * Missing keys come back as null, except expire_time, which defaults to "0" so calcTimeLeft
	 * yields 0 remaining; a null save_time is what the callers treat as no reminder.
	 */
	private HashMap<String, String> readSavedPref() {
		
		String prefName = (String)getText(R.string.park_remind_pref_name);
		SharedPreferences myPrefs = getSharedPreferences(prefName, MODE_PRIVATE);
		
		HashMap<String, String> hmSaved = new HashMap<String, String>();
		
		hmSaved.put("car_latitude", myPrefs.getString("car_latitude", null));
		hmSaved.put("car_longitude", myPrefs.getString("car_longitude", null));
		hmSaved.put("save_time", myPrefs.getString("save_time", null));
		hmSaved.put("meter_remind_time", myPrefs.getString("meter_remind_time", null));
		hmSaved.put("alarm_reminder_time", myPrefs.getString("alarm_reminder_time", null));
		hmSaved.put("note", myPrefs.getString("note", null));
		hmSaved.put("expire_time", myPrefs.getString("expire_time", "0"));
		
		return hmSaved;
	}
	
    /**
     * commit writes synchronously, so the values are on disk before saveParkingReminder finishes
     * the screen.
     */
    private void savePref(Map<String, String> argMap)
    {
    	String app_pref_name = (String)getText(R.string.park_remind_pref_name);
		SharedPreferences myPrefs = getSharedPreferences(app_pref_name, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		Set<Entry<String,String>> set = argMap.entrySet();
		Iterator<Map.Entry<String,String>> it = set.iterator();

		while (it.hasNext()) {
	      		Map.Entry<String,String> m = it.next();
	      		String sKey = m.getKey();
	      		String sValue = m.getValue();
	      		
	      		prefsEditor.putString(sKey.trim(), sValue.trim());
	    }
		
		prefsEditor.commit();    	
    }
	
    /**
     * Removes every key in the reminder file, after which readSavedPref reports no saved reminder.
     */
    private void deletePref()
    {
    	String app_pref_name = getString(R.string.park_remind_pref_name);
		
    	SharedPreferences myPrefs = getSharedPreferences(app_pref_name, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.clear();
		prefsEditor.commit();
    }
    
	/**
	 * Returns expire_time minus now in milliseconds, 0 once the expiry has passed, and 0 when the
	 * text cannot be parsed, since the exception is swallowed.
	 */
	private long calcTimeLeft(String argSaveTime, String argExpireTime) {
  
		long lTimeRemaining = 0;
		
		try {
			
			long lExpireTime = Long.valueOf(argExpireTime);
			
			Calendar cal = Calendar.getInstance(); //current time
			
			Calendar cal2 = Calendar.getInstance(); 
			
			cal2.setTimeInMillis(lExpireTime); //expiration time
			
			if (cal.getTimeInMillis() > cal2.getTimeInMillis()) {
				lTimeRemaining = 0;
			}
			else {
				lTimeRemaining = (cal2.getTimeInMillis() - (cal.getTimeInMillis()));
			}
			}
			catch(Exception e) {}
			
		 return lTimeRemaining;
	}  
	
	/**
	 * Treats the count as an instant after the epoch in GMT, so 5,025,000 ms formats as 01:23:45.
	 */
	private String calcDisplDate(long argMills) { 
		return timerParkingMeterFormat.format(new Date(argMills)); 
	} 
	
	/**
	 * RTC_WAKEUP fires at wall-clock time even if the device sleeps; setting again with an equal
	 * PendingIntent replaces the earlier alarm.
	 */
	private void setMeterAlarm(long argMillisecUntilAlarm) 
	{
		Intent i = new Intent();
    	i.setClassName (Constants.PARKING_METER_BCAST_PKG, Constants.PARKING_METER_BCAST_CLASS);
		PendingIntent pendingIntent = PendingIntent.getBroadcast (ParkingRemind.this, 0, i, 0);         
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.set (AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + argMillisecUntilAlarm, pendingIntent);
		
		// Show toast that the alarm was set
		Toast.makeText(ParkingRemind.this, getString(R.string.park_remind_alarm_set), Toast.LENGTH_LONG).show();	
	}
	
    /**
     * Expects a leading number followed by a space: "15 mins before expiry" gives "15" and returns
     * now plus 15 minutes, while the "none" text returns now unchanged.
     */
    private Calendar getAlarmDateTime(String argAlarmStr) {
    	
  	  	Calendar expireCalendar = Calendar.getInstance();
    	
    	if (!argAlarmStr.equals(getString(R.string.none))) {
  	  		
    		//Sample input: 15 mins before expiry
    		String s = argAlarmStr.substring(0, argAlarmStr.indexOf(" "));
    		int iMinutesOfWarning = Integer.valueOf(s);
    		
    		expireCalendar.add(Calendar.MINUTE, iMinutesOfWarning);    		
    	} 

    	return expireCalendar;
    }
    
    /**
     * For "-02:25:00" the first colon is at index 3, so hours are substring(1,3) = "02" and
     * minutes lie between the first and last colon, "25"; seconds are ignored and "-00:00:00"
     * returns now.
     */
    private Calendar getExpireDateTime(String argExpireStr) {
    	
  	  	Calendar expireCalendar = Calendar.getInstance();
    	
    	if (!argExpireStr.equals("-00:00:00")) {
  	  		
    		//Sample input -02:25:00
    		String sHr = argExpireStr.substring(1, argExpireStr.indexOf(":")); 
    		String sMn = argExpireStr.substring(argExpireStr.indexOf(":") + 1, argExpireStr.lastIndexOf(":"));

    		expireCalendar.add(Calendar.HOUR, Integer.valueOf(sHr));
    		expireCalendar.add(Calendar.MINUTE, Integer.valueOf(sMn));
    	} 

    	return expireCalendar;
    }    
    
	/**
	 * "none" gives 0; otherwise "5 mins before" becomes 300,000 ms, which is subtracted from the
	 * second argument and the result is divided down to whole minutes with integer division.
	 */
	private long calcMinsUntilAlarm(String argStr, long lMeterTotalLength) {
  	  	
		long lReturn = 0;
		
		if (argStr.equals(getString(R.string.none))) {
			lReturn = 0;
		}
		else {
			//"5 mins before"
			long lMillisOfWarning = Long.valueOf(argStr.substring(0, argStr.indexOf(" "))) * 60 * 1000;
			lReturn = ((lMeterTotalLength - lMillisOfWarning) / 1000) / 60;
		}
		
		return  lReturn;		
	}
	
	/**
	 * The first non-null fix ends the search: it stops updates, cancels the timeout so its error
	 * dialog never shows, closes the progress dialog, records the car position and centres the
	 * map.
	 */
	public void onLocationChanged(Location loc) {
		location = loc;
		if (location != null) {
    		mLocationManager.removeUpdates(this);
    		if (timeout != null) {
    			timeout.cancel(true);
    		}
    		if (myDialog != null) {
    			myDialog.dismiss();
    		}
    		double dlat =loc.getLatitude();
    		double dlon = loc.getLongitude();
    		car_latitude = Double.toString(dlat);
    		car_longitude =Double.toString(dlon);
    		updateWithNewLocation(location);
    	}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

    /**
     * Required by MapActivity; false because no route is drawn on this map.
     */
    @Override
    protected boolean isRouteDisplayed() {

            return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        
    	// Menu returns to OwnershipMain with CLEAR_TOP and a reverseIntent flag, and the event is
    	// reported as handled.
    	if (keyCode== KeyEvent.KEYCODE_MENU)
        {
	   		 Intent intent = new Intent(this, OwnershipMain.class);
	   		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   		 intent.putExtra("reverseIntent", true);
	   		 startActivity(intent);	      
		}
    	else if (keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		String s = (String)tvDoneClear.getTag();
    		// Back deletes the reminder and photos only when the button's tag equals the done
    		// string, then performs the normal back handling.
    		if (s.equals(getString(R.string.done))) {
    			deletePref();
			 	deleteThumbnailImages();
    		}
    		result = super.onKeyDown(keyCode, event);
    	}
    	else {
    		result = super.onKeyDown(keyCode, event);
    	}
        
        return result;
    }    	
	
    public boolean onKey(View v, int keyCode, KeyEvent event) 
    {
        // Never consumes a key event.
        return false;
    }    
    
   /**
    * Two passes: the first reads only the bounds, the second decodes with a sample size; any
    * failure, such as a missing file, returns null, which callers treat as no photo.
    */
   private Bitmap decodeFile(File f) 
   {
       Bitmap b = null;
       FileInputStream fis1 = null;
       FileInputStream fis2 = null;
       try
       {
           // decode image size
           BitmapFactory.Options o = new BitmapFactory.Options();
           o.inJustDecodeBounds = true;
           fis1 = new FileInputStream(f);
           BitmapFactory.decodeStream(fis1, null, o);

           //Find the sample size by halving while both sides stay at least REQUIRED_SIZE.
           final int REQUIRED_SIZE = 70;
           // For a 640x480 image the loop halves to 320x240 (scale 2) and 160x120 (scale 3), then
           // stops because 80x60 has a side under 70, so it decodes with inSampleSize 3.
           int width_tmp = o.outWidth, height_tmp = o.outHeight;
           int scale = 1;
           while (true) 
           {
               if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) 
               {
                   break;
               }
                width_tmp /= 2;
               height_tmp /= 2;
               scale++;
           }

           // decode with inSampleSize
           BitmapFactory.Options o2 = new BitmapFactory.Options();
           o2.inSampleSize = scale;

           // A second stream is opened because the first was consumed by the bounds pass.
           fis2 = new FileInputStream(f);
           b = BitmapFactory.decodeStream(fis2, null, o2);
       } 
       catch (Exception e) 
       {
           e.printStackTrace();
       }
       finally 
       {
           safeClose(fis1);
           safeClose(fis2);
       }
       return b;
   }

   /**
    * Closes the closable object without throwing an exception.
    */
   private void safeClose(Closeable closable)
   {
       try 
       {
           if (closable != null)
           {
               closable.close();
           }
       } 
       catch (IOException e) 
       {
           Log.e(TAG, e.toString(), e);
       }
   }
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) 
   {
	   super.onConfigurationChanged(newConfig);
	   
	   // Swaps the header artwork to match the new orientation.
	   ImageView iv = (ImageView)findViewById (Constants.IV_PARK_REMIND_HDR_W_LOGO);
       iv.setBackgroundResource (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
             ? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
   }
	
	private void addPhoto1()
	{
		// Set before launching so onActivityResult knows which file and view the camera result
		// belongs to.
		photo1or2 = 1;
		
		File f1 = new File (Environment.getExternalStorageDirectory(), "park1.jpg");	
		// Decoding serves as the existence test: a readable photo opens the viewer, otherwise the
		// camera is asked to write straight to park1.jpg.
		Bitmap mBitmap = decodeFile(f1);

		if (mBitmap != null) 
		{
			Intent intent = new Intent(ParkingRemind.this, ParkingRemindPhotoView.class);			
			intent.putExtra("ImageId", "park1.jpg");
			startActivity(intent);
		}
		else 
		{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File imagePath = new File (Environment.getExternalStorageDirectory(), "park1.jpg");
			Uri outputFileUri = Uri.fromFile (imagePath);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, SHOW_SUBACTIVITY);
		}
	}	
	
	private void addPhoto2()
	{
		// Same flow as addPhoto1, for slot 2 and park2.jpg.
		photo1or2 = 2;

		File f1 = new File (Environment.getExternalStorageDirectory(), "park2.jpg");	
		Bitmap mBitmap = decodeFile(f1);

		if (mBitmap != null) 
		{
			Intent intent = new Intent(ParkingRemind.this, ParkingRemindPhotoView.class);			
			intent.putExtra("ImageId", "park2.jpg");
			startActivity(intent);
		}
		else 
		{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File imagePath = new File (Environment.getExternalStorageDirectory(), "park2.jpg");
			Uri outputFileUri = Uri.fromFile (imagePath);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, SHOW_SUBACTIVITY);
		}
	}	
	
	/**
	 * Creates an external MediaStore entry, asks the camera to write into it and waits for a
	 * result under IMAGE_CAPTURE.
	 */
	public void startCamera() 
	{
	      String fileName = "testphoto.jpg";
	      ContentValues values = new ContentValues();
	          
	      values.put(MediaStore.Images.Media.TITLE, fileName);
	      values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
	      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	      imageUri = getContentResolver().insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	   	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		  
	      startActivityForResult(intent, IMAGE_CAPTURE);
	}	
	
    private boolean isSdCardReady()
    {  
      // Photos are saved only while external storage is mounted.
      return (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED));       
    }
    
    DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener()
    {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			dialog.dismiss();
		}
	};
    
    /**
     * Continue button of the directions dialog: closes it and then starts the directions lookup.
     */
    DialogInterface.OnClickListener contClick = new DialogInterface.OnClickListener()
    {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{	
			dialog.dismiss();
			
			onClickGetDirection();
		}
	};
	
    @SuppressWarnings("unchecked")
    protected void onClickGetDirection() 
    {
    	try
    	{
			// Reads the saved car position, asks GpsUtil for the current one and opens a
			// directions link; an empty map means no current fix, so nothing happens, and any
			// parse or lookup exception is swallowed the same way.
			HashMap<String, String> hmSavedPref = PreferenceUtils.readSavedParkingPref(ParkingRemind.this);			
			   
			Double parkedLatitude = Double.valueOf(hmSavedPref.get("car_latitude")) * 1E6;
			Double parkedLongitude = Double.valueOf(hmSavedPref.get("car_longitude")) * 1E6;
			   
			GeoPoint geoPointParked = new GeoPoint(parkedLatitude.intValue(), parkedLongitude.intValue());
			   
			Map<String,String> map = GpsUtil.getDeviceLocQuick(ParkingRemind.this);
			   
			if (map.size() > 0)
			{
				Double currentLatitude = Double.valueOf(map.get("current_latitude")) * 1E6;
				Double currentLongitude = Double.valueOf(map.get("current_longitude")) * 1E6;
				   
				GeoPoint geoPointCurrent = new GeoPoint(currentLatitude.intValue(), currentLongitude.intValue());
				   
				String sUrl = getUrl(geoPointCurrent, geoPointParked);
				   
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse(sUrl)));            	   
			}
    	}
    	catch (Exception e) {}
	}
    
    public String getUrl(GeoPoint src, GeoPoint dest) 
    {// Returns the walking directions url from src to dest as a string
    	
    	StringBuilder urlString = new StringBuilder(); 
    	urlString.append("http://maps.google.com/maps?"); 
    	urlString.append("f=d&hl=en");
    	urlString.append("&dirflg=w"); 
    	urlString.append("&saddr="); //from 
    	// Converts microdegrees back to degrees: 37,422,000 / 1.0E6 = 37.422.
    	urlString.append( Double.toString((double)src.getLatitudeE6()/1.0E6 )); 
    	urlString.append(","); 
    	urlString.append( Double.toString((double)src.getLongitudeE6()/1.0E6 )); 
    	urlString.append("&daddr="); //to 
    	urlString.append( Double.toString((double)dest.getLatitudeE6()/1.0E6 )); 
    	urlString.append(","); 
    	urlString.append( Double.toString((double)dest.getLongitudeE6()/1.0E6 )); 
    	urlString.append("&ie=UTF8&0&om=0&output=kml"); 
    	return urlString.toString(); 
    }  
    
	
	public static void clearAlarm() {

		// Stops whatever setAlarm started; either field may be null if setAlarm never ran.
		if (sVibrator != null) {
			sVibrator.cancel();
		}
		
		if (sMediaPlayer != null) {
			sMediaPlayer.stop();
			sMediaPlayer.release();
		}
	}
	public static void setAlarm(Context context) {
				 
		// Plays the default ringtone looping on the alarm stream, but only when the alarm volume
		// is nonzero; the 30-second vibration runs either way.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		
		sMediaPlayer = new MediaPlayer();
	    try {
	      sMediaPlayer.setDataSource(context, alert);

	      final AudioManager audioManager = 
	    	  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	      if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
	    	  sMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	    	  sMediaPlayer.setLooping(true);
	    	  sMediaPlayer.prepare();
	    	  sMediaPlayer.start();
	      }
	    } catch (IllegalArgumentException e) {
	      e.printStackTrace();
	    } catch (SecurityException e) {
	      e.printStackTrace();
	    } catch (IllegalStateException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
		
		sVibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		sVibrator.vibrate(30000);
	}
	
	/**
	 * The ten-second location timeout started by setDealay; onLocationChanged and the progress
	 * dialog's cancel listener stop it.
	 */
	private AsyncTask <Void,Void,Void> timeout;
	
	private void setDealay() {
		
		// The background thread just sleeps for ten seconds; onPostExecute then runs on the UI
		// thread, and a cancelled task skips it.
		timeout = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
            protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // By now no fix has arrived through onLocationChanged, so updates are stopped
                    // and the progress dialog closed; with no location at all, the error dialog's
                    // OK finishes the screen.
                    mLocationManager.removeUpdates(ParkingRemind.this);
                    myDialog.dismiss();
                    if(location == null) {
                    	AlertDialog.Builder b = new AlertDialog.Builder(ParkingRemind.this);
                		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
                				ParkingRemind.this.finish();
                			}
                		};
                		b.setPositiveButton(getString(R.string.button_ok), ocl);
                		b.setTitle(getString(R.string.error));
                		b.setMessage(getString(R.string.unable_to_determine_loc));
                		b.create().show();
                    }
                    else {
                    	updateWithNewLocation(location);
                    }
            }
		};
            timeout.execute();
		
	}
    
	 @Override
	 protected void onPause() {
			 super.onPause();
			 // Stops location updates while the screen is in the background; mLocationManager
			 // stays null when the GPS check at creation failed.
			 if (mLocationManager != null) {
					 mLocationManager.removeUpdates(this);
			 }
	 }
		
}
