/*
 * Collects the search term for a dealer lookup and hands it to WhereAmI. The "searchType" extra
 * picks the mode: postal code, dealer name or city each set the label, length limit and keyboard
 * of the one input field, while location search only checks GPS and, if it is not working, shows a
 * dialog whose OK closes the screen. The Locate button, a tap on the header area and the
 * keyboard's done or Enter action all end in the same submit handler. That handler validates the
 * upper-cased, trimmed text and starts WhereAmI with searchType, fromScreen, an optional price or
 * sched value and the input. The header logo and the Menu key return to OwnershipMain, and the
 * screen finishes itself on resume once ScheduleAService.dealerChosen is set.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.GpsUtil;
import com.gm.nomad.ownership.util.KeyboardUtil;

public class LocateDealerInput extends Activity implements View.OnKeyListener {

	/**
	 * @Description : Instance Variable
	 */
	private Bundle extraBundle = null;
	/**
	 * Every way of submitting goes through this view's click listener: the header layout,
	 * doneActionListener and the button itself.
	 */
	private TextView tvSubmit = null;
	private ImageView ivLocDlrHdrWLogo = null;

	/* mandatory field indicator */
	private TextView tvLocDealerLabel;
	private TextView tvLocDealerMandatoryInd =null;
	/** Constants */
	private static final int POSTALCODE_DIGIT = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_dealer_input);
		
		// The extras must be present and carry "searchType": a missing bundle or value throws a
		// NullPointerException in the lines below.
		extraBundle = getIntent().getExtras();

		EditText etInput = null;
		tvLocDealerLabel = (TextView) findViewById(R.id.tvLocDealerSearchLabel);
		tvLocDealerMandatoryInd = (TextView)findViewById(R.id.tvLocDealerMandatoryInd);
		
		// Builds the small red legend "* = <mandatory text>" shown under the form.
		String mandatoryDef = "<small>" + "<font color='#FF0000'>" + "*" + " ="
		+ getString(R.string.change_onwer_details_mandatory_field_ind)+" </font></small>";
		tvLocDealerMandatoryInd.setText(Html.fromHtml(mandatoryDef));

		String searchType = (String) extraBundle.get("searchType");
		final String fromscreen = (String) extraBundle.get("fromScreen");
		System.out.println(" fromScreen locate dearler input ======================="+fromscreen);
		// Each branch compares against a string resource; the location branch leaves the label and
		// filters untouched and etInput stays null.
		if (searchType.equals(getString(R.string.locate_dlr_srchByZip))) {
			tvLocDealerLabel.setText(Html.fromHtml("<small>" + "<font color='#FF0000'>" + "* "+"</font>"+" <font color='#000000'>" +
					getString(R.string.loc_lbl_dlr_input_zip)+"<font>"+"</small>"));
			etInput = (EditText) findViewById(R.id.etLocInput);
			etInput.setEnabled(true);
			InputFilter[] filters = new InputFilter[1];
			// A length filter truncates typed or pasted text at 4 characters, and the raw input
			// type only asks for a numeric keyboard.
			filters[0] = new InputFilter.LengthFilter(POSTALCODE_DIGIT);		
			etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			etInput.setFilters(filters);
			etInput.performClick();
		} else if (searchType.equals(getString(R.string.locate_dlr_srchByLoc))) {
			// For location search the typed text is not used; when GPS is not working a dialog
			// that cannot be cancelled appears, and its OK button finishes this activity.
			if (!GpsUtil.isGpsFunctioning(this)) {
				final String sTitle = getString(R.string.unable_to_determine_loc);
				final String sMsg = getString(R.string.park_remind_gps_prob_text);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(sTitle);
				builder.setMessage(sMsg).setCancelable(false)
						.setPositiveButton(getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										LocateDealerInput.this.finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}

		} else if (searchType.equals(getString(R.string.locate_dlr_srchByName))) {
			tvLocDealerLabel.setText(Html.fromHtml("<small>" + "<font color='#FF0000'>" + "* "+"</font>"+" <font color='#000000'>" +
					getString(R.string.loc_dlr_input_dlr_name)+"<font>"+"</small>"));
			etInput = (EditText) findViewById(R.id.etLocInput);
			etInput.setEnabled(true);
			InputFilter[] filters = new InputFilter[1];
			// Dealer names are capped at 128 characters; the city branch uses the same limit.
			filters[0] = new InputFilter.LengthFilter(128);
			etInput.setFilters(filters);
			etInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		} else if (searchType.equals(getString(R.string.locate_dlr_srchByCity))) {
			tvLocDealerLabel.setText(Html.fromHtml("<small>" + "<font color='#FF0000'>" + "* "+"</font>"+" <font color='#000000'>" +
					getString(R.string.loc_dlr_input_city_name)+"<font>"+"</small>"));
			etInput = (EditText) findViewById(R.id.etLocInput);
			etInput.setEnabled(true);
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(128);
			etInput.setFilters(filters);
			etInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		}
		tvSubmit = (TextView) findViewById(R.id.tvLocDlrBtnLocate);
		tvSubmit.setBackgroundDrawable(getResources().getDrawable( Constants.BTN_SUBMIT));
		tvSubmit.setText(getString(R.string.lbl_locate));
		tvSubmit.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// Text colour and size are stored as string resources and parsed as integers, so a
		// non-integer resource throws NumberFormatException here.
		tvSubmit.setTextColor(Integer.parseInt(getString(R.string.lbl_type_color)));
		tvSubmit.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvSubmit.setGravity(Gravity.CENTER);
		// Returning false leaves the touch unconsumed, so the normal click handling below still
		// runs.
		tvSubmit.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		LinearLayout ll = (LinearLayout) findViewById(R.id.llLocDlrHdr);

		// A tap anywhere on the header layout submits exactly as the Locate button does.
		ll.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				tvSubmit.performClick();

			}
		});

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View v) {
				Intent myIntent = new Intent(LocateDealerInput.this,
						WhereAmI.class);
				myIntent.putExtra("searchType", (String) extraBundle
						.get("searchType"));
				myIntent.putExtra("fromScreen", fromscreen);
				// Only one of "price" and "sched" is forwarded, and "price" wins when both are
				// present.
				if (getIntent().getExtras().containsKey("price")) {
					myIntent.putExtra("price", getIntent().getExtras()
							.getString("price"));
				} else if (getIntent().getExtras().containsKey("sched")) {
					myIntent.putExtra("sched", getIntent().getExtras()
							.getString("sched"));
				}

				String inputStr;
				// The field is looked up again here because the local in onCreate is null for
				// location search.
				EditText etInput = (EditText) findViewById(R.id.etLocInput);
				etInput.setEnabled(true);
				// For example " 4000 " becomes "4000", and a city typed as "main st" is sent as
				// "MAIN ST".
				inputStr = etInput.getText().toString().toUpperCase(
						Constants.LOCALE).trim();

				// The keyboard is hidden before either an error dialog or navigation happens.
				KeyboardUtil.hideKeyboard(v.getContext(), etInput);
				String sSrchType = (String) extraBundle.get("searchType");
				// A search type that matches none of the branches below starts nothing.
				if (sSrchType.equalsIgnoreCase(getString(R.string.locate_dlr_srchByName))) {
					if (inputStr == null || inputStr.trim().length() == 0) {
				
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(LocateDealerInput.this);

						alt_bld.setMessage(
								getString(R.string.loc_dlr_input_dealer_name_error_msg)).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();						
									}
								});
						AlertDialog alert = alt_bld.create();
						alert.setTitle(getString(R.string.loc_dlr_input_dealer_name_error_title));
						alert.show();
					} else {
						myIntent.putExtra("inputValue", inputStr);
						startActivity(myIntent);
					}

				} else if (sSrchType.equalsIgnoreCase(getString(R.string.locate_dlr_srchByZip))) {
					// Postal codes shorter than 4 characters show the error dialog; together with
					// the length filter, only 4-character codes reach WhereAmI.
					if ((inputStr == null)
							|| (inputStr == null || inputStr.trim().length() < 4)) {
						
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(LocateDealerInput.this);

						alt_bld.setMessage(
								getString(R.string.loc_dlr_input_postal_code_error_msg)).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();						
									}
								});
						AlertDialog alert = alt_bld.create();
						alert.setTitle(getString(R.string.loc_dlr_input_postal_code_error_title));
						alert.show();
					} else {
						myIntent.putExtra("inputValue", inputStr);
						startActivity(myIntent);
					}

				} else if (sSrchType.equalsIgnoreCase(getString(R.string.locate_dlr_srchByName))) {
					if ((inputStr == null)
							|| (inputStr == null || inputStr.trim().length() == 0)) {
						
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(LocateDealerInput.this);

						alt_bld.setMessage(
								getString(R.string.loc_dlr_input_dealer_name_error_msg)).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();						
									}
								});
						AlertDialog alert = alt_bld.create();
						alert.setTitle(getString(R.string.loc_dlr_input_dealer_name_error_title));
						alert.show();
					} else {
						myIntent.putExtra("inputValue", inputStr);
						startActivity(myIntent);
					}

				} else if (sSrchType.equalsIgnoreCase(getString(R.string.locate_dlr_srchByCity))) {
					if ((inputStr == null)
							|| (inputStr == null || inputStr.trim().length() == 0)) {
						
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(LocateDealerInput.this);

						alt_bld.setMessage(
								getString(R.string.loc_dlr_input_city_name_error_msg)).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();						
									}
								});
						AlertDialog alert = alt_bld.create();
						alert.setTitle(getString(R.string.loc_dlr_input_city_name_error_title));
						alert.show();
					} else {
						myIntent.putExtra("inputValue", inputStr);
						startActivity(myIntent);
					}

				}
			}
		});
		// The editor action listener is attached only when one of the three text branches set
		// etInput.
		if (etInput != null) {
			etInput.setOnEditorActionListener(doneActionListener);
		}

		// This runs for every search type, location search included, so the field gets focus in
		// every case.
		etInput = (EditText) findViewById(R.id.etLocInput);
		etInput.setFocusable(true);
		etInput.performClick();
			
		// Asks for the soft keyboard to be shown when the window opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		ivLocDlrHdrWLogo = (ImageView) findViewById(R.id.ivLocDlrHdrWLogo);
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing OwnershipMain instance,
		// and "reverseIntent" is passed along to it.
		ivLocDlrHdrWLogo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), OwnershipMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("reverseIntent", true);
				startActivity(intent);

			}
		});
	}

	/**
	 * @Description : submits the search when the keyboard's done or enter
	 *              action is used
	 */
	private final TextView.OnEditorActionListener doneActionListener = new TextView.OnEditorActionListener() {
		// Both the done action and a hardware Enter key (IME_NULL on key down) trigger the submit
		// click; returning false lets default editor handling continue.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				tvSubmit.performClick();
			} else if (actionId == EditorInfo.IME_NULL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				tvSubmit.performClick();
			}
			return false;
		}
	};

	/**
	 * Menu goes back to OwnershipMain and is consumed by returning true; every other key gets the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);
			startActivity(intent);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		 super.onConfigurationChanged(newConfig);
		 // Sets the header drawable of the new orientation.
		 ImageView iv = (ImageView) findViewById(Constants.IV_LOC_DLR_HDR_W_LOGO);
		 // The header is looked up by a Constants id and gets the landscape or portrait drawable
		 // to match the new orientation.
		 iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
		 	? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
	}
	
	@Override
    protected void onResume(){
    	super.onResume();    
    	// When ScheduleAService.dealerChosen is set, this screen closes as soon as it returns to the
    	// foreground.
    	if(ScheduleAService.dealerChosen){
    		finish();
    	}
    }
	
}
