/*
 * Shows one dealer, passed in the launching intent as a DealerVO under "objDealer", on a map with
 * its name, address and phone, and lets the user act on it. onCreate reads the extras, checks
 * whether the stored preferred dealer matches this one, then builds the map marker, the labels and
 * click handlers whose behaviour depends on the "fromScreen" extra and on "price" or "sched" keys.
 * Choices are stored as Gson JSON, encrypted through EncryptionSingleton, in one SharedPreferences
 * file under "defaultDealer" or "selectedDealer". The vo and extraBundle fields are shared by
 * onCreate, its listeners and the preference helpers, so onCreate must set them before any helper
 * runs.
 */
package com.gm.nomad.ownership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.map.LocateDealerDetailsOverlay;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.GpsUtil;
import com.gm.nomad.ownership.vo.DealerVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;

import java.util.List;

/**
 * Activity class for logic for map details view that displays the dealer details when the user clicks on the map marker.
 */
public class LocateDealerDetails extends MapActivity implements View.OnKeyListener {

	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#isRouteDisplayed()
	 */
	@Override
	protected boolean isRouteDisplayed() {
		// Returning false tells MapActivity that no route is drawn on this map.
		return false;
	}
	
	private static final String CLASS_NAME = "LocateDealerDetails";
	/**
	 * Static and reassigned by each helper before logging, so it only prefixes log lines with the
	 * most recently entered helper's name.
	 */
	private static String METHOD_NAME = "";
	private Bundle extraBundle = null;
	/**
	 * Filled in onCreate and read later by the Get Directions listener to build the destination.
	 */
	private String strDestAddress = "";
	/**
	 * The two backgrounds the preferred button switches between as the dealer is set or removed as
	 * preferred.
	 */
	private Drawable prefSetPng = null, prefUnsetPng = null;

	private DealerVO vo = null;
	private Gson gson = new Gson();
	private MapView myMapView = null;
	private ImageView ivLocDlrDtlHdrWLogo = null;
	private String fromScreen=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// There is no null check here: the activity expects to be launched with extras holding
		// "objDealer".
		extraBundle = getIntent().getExtras();
		vo = (DealerVO) extraBundle.get("objDealer");
		fromScreen =extraBundle.getString("fromScreen");
		// Must follow the vo assignment, because isSavedDealerDefault compares the stored dealer's
		// name against vo's name.
		boolean defaultPref = isSavedDealerDefault();
		vo.setDefaultDealer(defaultPref);
		setContentView(R.layout.locate_dealer_detail);
	
		 /*
		  * This condition is added for select a dealer as a default or temp dealer from schedule service or check price request.
		  */
		if(extraBundle.containsKey("price") || extraBundle.containsKey("sched")){
			/*
			 * Text view code has been added with OnClickListener to "Select this Dealer" 
			 */
			TextView selectOtherDealer = (TextView) findViewById(R.id.tvLocDlrDtlSelectDeal);
			// The select button is hidden unless the launching intent carries a "price" or "sched"
			// key.
			selectOtherDealer.setVisibility(View.VISIBLE);
			selectOtherDealer.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT_BTN);
			selectOtherDealer.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_set_preferred)));
			selectOtherDealer.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
			selectOtherDealer.setGravity(Gravity.CENTER);
			selectOtherDealer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With "price" or "sched" present, saveDefaultDealer writes to
					// "selectedDealer", not "defaultDealer" (unless fromScreen is
					// "ScheduleService", which also gives "selectedDealer").
					saveDefaultDealer(vo);// This is to save the selected dealer to temp dealer
					if(extraBundle.containsKey("sched")){
							// Static flag read by ScheduleAService to learn that the user came
							// back after choosing a dealer here; finish() then returns to the
							// screen below in the back stack.
							ScheduleAService.dealerChosen = true;
							finish();		
					/*
					 * Schedule a service is already there in back stack so, finish the current screen 
					 * Here we are using dealerChosen to identify the screen has been redirected from LocateDealerDetails or not.
					 */
							
					}else if(extraBundle.containsKey("price")){
						// Same as the "sched" case: set the flag and return to the caller.
						ScheduleAService.dealerChosen = true;
						finish();
					}
				}
			});
			
			/*
			 * Since this screen has been triggered from Check Price Request or Schedule Service option, Removed the following 
			 * Set as Preferred and Get Directions Link.
			 */
			((TextView)findViewById(R.id.tvLocDlrDtlSetAsPref)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvLocDlrDtlGetDir)).setVisibility(View.GONE);
		
		}
		
		// The dialog does not stop onCreate; the map and labels are still built, and only the OK
		// button closes the screen.
		if (!GpsUtil.isGpsFunctioning(this)) {
			String sTitle = getString(R.string.unable_to_determine_loc);
			String sMsg = getString(R.string.park_remind_gps_prob_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(sTitle);
			builder.setMessage(sMsg).setCancelable(false).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

		myMapView = (MapView) findViewById(R.id.locDlrDtlMapView1);
		// Top and bottom padding of 50 and 100 pixels keep the marker clear of the surrounding
		// header and buttons.
		myMapView.setPadding(0, 50, 0, 100);
		
		Drawable drawable = getResources().getDrawable(Constants.MAP_MARKER);
		
		LocateDealerDetailsOverlay itemizedoverlay	= new LocateDealerDetailsOverlay(drawable,this);

		List<Overlay> mapOverlays = myMapView.getOverlays();
		
		// The zoom level comes from a string resource shared with the roadside-assist map and is
		// parsed to an int.
		int intMapZoom = Integer.valueOf(getString(R.string.roadside_assist_map_zoom));
				
		MapController mc = myMapView.getController();
		mc.setZoom(intMapZoom);
		// GeoPoint takes microdegrees, so degrees are scaled by one million and truncated, e.g.
		// latitude "42.331427" gives 42331427.
		Double lat4Zoom = (Double.valueOf(vo.getLatitude()) * 1E6);
		Double lng4Zoom = (Double.valueOf(vo.getLongitude()) * 1E6);
		
		GeoPoint p = new GeoPoint(lat4Zoom.intValue(), lng4Zoom.intValue());

		OverlayItem overlayitem = new OverlayItem(p, vo.getDealerName(), vo.getAddressLine1());
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		// Centers the map on the dealer after the marker overlay has been added.
		mc.animateTo(p);		

		String dlrName = vo.getDealerName();
		String addr1 = vo.getAddressLine1();
		// Formats the second address line as "City, Region Postal", e.g. "Detroit, MI 48243".
		String city = vo.getCity() + ", " + vo.getRegionCode() + " " + vo.getPostalCode();
		String phone = vo.getPhoneNumber();
		// Destination text for the directions URL: first address line and postal code only.
		strDestAddress = vo.getAddressLine1() + ", " + vo.getPostalCode();
		
		TextView tvName = (TextView) findViewById(R.id.tvLocDlrDtlName);
		tvName.setText(dlrName);
		
		TextView tvStreetAddress = (TextView) findViewById(R.id.tvLocDlrDtlStreetAddress);
		tvStreetAddress.setText(addr1);
		
		TextView tvCityStateZip = (TextView) findViewById(R.id.tvLocDlrDtlCityStateZip);
		tvCityStateZip.setText(city);
		
		TextView tvPhone = (TextView) findViewById(R.id.tvLocDlrDtlPhone);
		tvPhone.setText(phone);
		
		final TextView tvLocDlrDtlSetAsPref = (TextView) findViewById(R.id.tvLocDlrDtlSetAsPref);
		prefSetPng = getResources().getDrawable(Constants.BTN_SET_AS_PREFERRED);
		prefUnsetPng = getResources().getDrawable(Constants.BTN_REMOVE_AS_PREFERRED);
		tvLocDlrDtlSetAsPref.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT_BTN);
		tvLocDlrDtlSetAsPref.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_set_preferred)));
		tvLocDlrDtlSetAsPref.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvLocDlrDtlSetAsPref.setGravity(Gravity.CENTER);
		// Coming from "ScheduleService", the preferred button is reused as a plain select button,
		// whatever the stored preferred state.
		if(fromScreen != null && fromScreen.equalsIgnoreCase("ScheduleService")){
			tvLocDlrDtlSetAsPref.setBackgroundDrawable(prefSetPng);
			tvLocDlrDtlSetAsPref.setText(getString(R.string.select_dealer));
			tvLocDlrDtlSetAsPref.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_set_preferred)));
		}else if(vo.isDefaultDealer()){
		
			// vo is already marked preferred, so the button offers removal with the remove-style
			// background and color.
			tvLocDlrDtlSetAsPref.setBackgroundDrawable(prefUnsetPng);
			tvLocDlrDtlSetAsPref.setText(getString(R.string.lbl_remove_as_preferred));
			tvLocDlrDtlSetAsPref.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_remove_preferred)));
			
		} else{
			
			tvLocDlrDtlSetAsPref.setBackgroundDrawable(prefSetPng);
			tvLocDlrDtlSetAsPref.setText(getString(R.string.lbl_set_as_preferred));
			tvLocDlrDtlSetAsPref.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_set_preferred)));

		}
		
		tvLocDlrDtlSetAsPref.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The ScheduleService path stores the dealer as "selectedDealer" and returns to
            	// SchedServ; CLEAR_TOP with SINGLE_TOP reuses an existing SchedServ instance
            	// instead of stacking a new one.
            	if(fromScreen != null && fromScreen.equalsIgnoreCase("ScheduleService")){

            		saveDefaultDealer(vo);
    		        Intent intent = new Intent(LocateDealerDetails.this, SchedServ.class);
			        intent.putExtra("selectedDealer", true);
    		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		        startActivity(intent);
            	}else{
	        		// Toggles the preferred state: the in-memory flag, the button look and the
	        		// stored "defaultDealer" entry are updated together.
	        		if(vo.isDefaultDealer()){
	        			
	        			vo.setDefaultDealer(false);
	        			tvLocDlrDtlSetAsPref.setBackgroundDrawable(prefSetPng);
	        			tvLocDlrDtlSetAsPref.setText(getString(R.string.lbl_set_as_preferred));
	            		tvLocDlrDtlSetAsPref.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_set_preferred)));
	        			tvLocDlrDtlSetAsPref.postInvalidate();
	        			// Removes the "defaultDealer" key itself, so later isSavedDealerDefault
	        			// calls find nothing and return false.
	        			removeDefaultDealer();
	        			
	        		} else{
	        			
	        			// Set before saving so the stored JSON carries the flag;
	        			// isSavedDealerDefault only reports a match when the stored dealer's flag
	        			// is true.
	        			vo.setDefaultDealer(true);
	        			
		        		// If this is a "V" dealer we need to change the dealerId to "R" and 1 number
		        		// higher than the last code
		        		String id = vo.getDealerId().toLowerCase(Constants.LOCALE);
		        		// The id is lowercased first, so "V" and "v" are both matched and the kept
		        		// prefix is lowercase too.
		        		if (id.contains("v")) {
		      
		        			// Split the code by the "v"
		        			String[] dealId = id.split("v");
		        			
		        			// Make it an integer
		        			int lastCode = Integer.parseInt(dealId[1]);
		        			
		        			// increase it by 1
		        			lastCode++;
		        			
		        			// Example: "12v009" splits into "12" and "009"; 9 becomes 10, the
		        			// leading zero selects "%03d", giving "010", and the new id is
		        			// "12R010". Without a leading zero, "12v45" becomes "12R46".
		        			String lCode;
		        			// Leading zeros keep the code's width: "009" becomes "010" and "099"
		        			// becomes "100".
		        			if (dealId[1].substring(0,1).contains("0") )
		        				lCode = String.format(Constants.LOCALE, "%0" + dealId[1].length() + "d", lastCode);
		        			else
		        				lCode = "" + lastCode;
		        		
		        			// Now rebuild the dealer number					
		        			vo.setDealerId(dealId[0] + "R" + lCode);
		        		}
		        		tvLocDlrDtlSetAsPref.setBackgroundDrawable(prefUnsetPng);
						tvLocDlrDtlSetAsPref.setText(getString(R.string.lbl_remove_as_preferred));
	            		tvLocDlrDtlSetAsPref.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_remove_preferred)));
	        			tvLocDlrDtlSetAsPref.postInvalidate();
	        			// Saved after the id rewrite, so the stored dealer carries the "R" id, not
	        			// the original one.
	        			saveDefaultDealer(vo);
	        		
	        		}
		        	
		        	// Return back to the ownership main screen
		        	Intent intent = new Intent(LocateDealerDetails.this, OwnershipMain.class);
		        	// CLEAR_TOP drops every activity above an existing OwnershipMain, and
		        	// "reverseIntent" is passed for that screen to read.
		        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	intent.putExtra("reverseIntent", true);
		        	startActivity(intent);
            	}
	        }
        });
		
		TextView tvLocDlrDtlGetDir = (TextView) findViewById(R.id.tvLocDlrDtlGetDir);
		tvLocDlrDtlGetDir.setText(getString(R.string.lbl_get_directions));
		tvLocDlrDtlGetDir.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT_BTN);
		tvLocDlrDtlGetDir.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color_set_preferred)));
		tvLocDlrDtlGetDir.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvLocDlrDtlGetDir.setGravity(Gravity.CENTER);
		tvLocDlrDtlGetDir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		        // The address text is appended to the URL as is; ACTION_VIEW lets the system pick
		        // an app that handles the maps link.
		        final String sUrl = "http://maps.google.com/maps?daddr=" + strDestAddress;
		        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
		        startActivity(intent);
            }
        });

		ivLocDlrDtlHdrWLogo = (ImageView) findViewById(R.id.ivLocDlrDtlHdrWLogo);
		ivLocDlrDtlHdrWLogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
	        	// The header logo always returns to OwnershipMain the same way the preferred
	        	// button does.
	        	Intent intent = new Intent(v.getContext(), OwnershipMain.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent.putExtra("reverseIntent", true);
	        	startActivity(intent);
            }
        });    

		setTextColor(R.id.tvLocDlrDtlName);
		setTextColor(R.id.tvLocDlrDtlStreetAddress);
		setTextColor(R.id.tvLocDlrDtlCityStateZip);
		setTextColor(R.id.tvLocDlrDtlPhoneLabel);
		setTextColor(R.id.tvLocDlrDtlPhone);
		
	}

	private void setTextColor(int textViewId) {
		TextView title = (TextView) findViewById(textViewId);
		// Each listed label gets the same fixed submenu color from Constants.
		title.setTextColor(Constants.FONT_COLOR_SUBMENU);
	}
	
	private void saveDefaultDealer(DealerVO argVo) {
		
        // get preferences file
		METHOD_NAME = "saveDefaultDealer";
		// The preferences file name comes from a string resource, so every helper here opens the
		// same file.
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
    	SharedPreferences myPrefs    = getSharedPreferences(app_pref_name, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        
        try {
        	// Key choice: "selectedDealer" for the ScheduleService path or when "price" or "sched"
        	// is present, otherwise "defaultDealer".
        	if(fromScreen != null && fromScreen.equalsIgnoreCase("ScheduleService")){
        			prefsEditor.putString("selectedDealer", EncryptionSingleton.getInstance(getBaseContext()).aesCiph.encrypt(gson.toJson(argVo)));
        	
        	}else if(extraBundle.containsKey("price") || extraBundle.containsKey("sched"))
        			prefsEditor.putString("selectedDealer", EncryptionSingleton.getInstance(getBaseContext()).aesCiph.encrypt(gson.toJson(argVo)));
        	else
        			prefsEditor.putString("defaultDealer", EncryptionSingleton.getInstance(getBaseContext()).aesCiph.encrypt(gson.toJson(argVo)));

        } catch (SimpleCipher.EncryptionException e) {
        	// On an encryption failure nothing is put, but the commit below still runs, leaving
        	// the stored value unchanged.
        	Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
        }
        // save data
        prefsEditor.commit();
	}

	private void removeDefaultDealer() {
		
        // get preferences file
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
    	SharedPreferences myPrefs    = getSharedPreferences(app_pref_name, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // Only "defaultDealer" is removed; a "selectedDealer" entry stays.
        prefsEditor.remove("defaultDealer");
        // save data
        prefsEditor.commit();
	}

	private boolean isSavedDealerDefault() {
		
		METHOD_NAME = "isSavedDealerDefault";
		boolean bReturn = false;
		DealerVO tmpVO=null;
		// get preferences file
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		SharedPreferences prefs = getSharedPreferences(app_pref_name, MODE_PRIVATE);

		// A missing key gives null, which skips decryption and leaves the result false.
		String jsonFromPref = prefs.getString("defaultDealer", null);
		if (jsonFromPref!=null) {
			try {
				// A decryption failure is logged and leaves tmpVO null, so the method returns
				// false.
				tmpVO = gson.fromJson(EncryptionSingleton.getInstance(getBaseContext()).aesCiph.decrypt(jsonFromPref), DealerVO.class);
			} catch (SimpleCipher.EncryptionException e) {
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}
		try {
			// Matches on dealer name ignoring case, not on id, since the stored id may have been
			// rewritten with "R"; any exception here, such as a null name, is ignored and leaves
			// false.
			if (tmpVO!=null)
				if (tmpVO.isDefaultDealer() && tmpVO.getDealerName().equalsIgnoreCase(vo.getDealerName())) {
					bReturn = true;
				}
		} catch (Exception e) {
		}

		return bReturn;
	}

	@Override
	public boolean onKey(View argView, int keyCode, KeyEvent event) {
	// Returning false leaves every key event to the default handling.
	return false;
	}

}
