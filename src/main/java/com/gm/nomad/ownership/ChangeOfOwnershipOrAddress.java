/*
 * Collects a new owner's personal, address and vehicle details on one screen and sends them to a
 * SOAP service as a change of ownership request. On creation it decrypts the stored vehicle and
 * personal profiles from shared preferences to prefill the form. It then builds spinners whose
 * choices are copied into read-only text fields and wires up the update button. The update button
 * runs field validation, an email check and a connectivity check before save(), which builds the
 * request XML and calls the service on a background task, then reports the outcome on the UI
 * thread. The vehicle profile list, the chosen default profile and a first-selection flag are
 * state shared between the loading methods and the vehicle picker listener.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.db.DataBaseHelper;
import com.gm.nomad.ownership.util.ChangeOwnershipSoapService;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.JsonFactory;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.TitleVO;
import com.gm.nomad.ownership.vo.VehProfileVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeOfOwnershipOrAddress extends Activity {
	
	private static final String CLASS_NAME = "ChangeOfOwnershipOrAddress";
	/**
	 * Static, so its value is shared by every instance. Each logging method sets it on entry and
	 * uses it as the prefix of its error log lines.
	 */
	private static String METHOD_NAME = "";
	private DataBaseHelper dbh;
	/**
	 * The background task started by save(). It is replaced by a new task on each submit.
	 */
	private AsyncTask<Void, Void, Void> svcCall;
	/**
	 * Decoded vehicle profiles. Both doesVehicleProfileExist and getDefaultVehNickName overwrite
	 * this list. If a decrypt fails, it keeps its previous contents, which start as an empty list.
	 */
	private ArrayList<VehProfileVO> alVehProfileVO = new ArrayList<VehProfileVO>();
	private ArrayList<TitleVO> alTitle = null;
	/**
	 * Items of the vehicle spinner. Index 0 is the not-set entry, so spinner position p maps to
	 * profile p - 1 in alVehProfileVO.
	 */
	private ArrayList<String> alVehProfNicknames = new ArrayList<String>();
	private String mNotSet;
	/**
	 * The profile marked as default, or else the first profile. The vehicle picker listener
	 * replaces it on later selections and sets it to null when not-set is chosen.
	 */
	private VehProfileVO defaultVehProfileVO = null;
	/**
	 * True until the vehicle spinner first reports a non-zero position. That first report restores
	 * the default nickname instead of taking the spinner's item.
	 */
	private boolean bFirstTimeInVehPref = true;
	private Context mContext = null;
	private SharedPreferences vehPref = null;
	/**
	 * Reused buffer for the request XML. It is cleared and refilled on each call to
	 * buildChangeOwnershipRequestXml.
	 */
	private StringBuffer sXml = new StringBuffer();
	private HashMap<String, String> hm = new HashMap<String, String>();
	/**
	 * Result text from the last service call. Only the value "Success", compared ignoring case,
	 * counts as a successful update.
	 */
	private String resForUpdateDetails = "";

	private ProgressDialog mProgress = null;
	private TextView etChangeOwnerPersonTitle = null;
	private TextView tvChangeOwnerPersonTitleLbl = null;
	private EditText etChangeOwnerPersonFirstName = null;
	private TextView tvChangeOwnerPersonFirstNameLbl = null;
	private EditText etChangeOwnerPersonSurName = null;
	private TextView tvChangeOwnerPersonSurNameLbl = null;
	private EditText etChangeOwnerStreetAddress = null;
	private TextView tvChangeOwnerStreetAddressLbl = null;
	private EditText etChangeOwnerSuburb = null;
	private TextView tvChangeOwnerSuburbLbl = null;
	private TextView etChangeOwnerState = null;
	private TextView tvChangeOwnerStateLbl = null;
	private EditText etChangeOwnerPostcode = null;
	private TextView tvChangeOwnerPostcodeLbl = null;
	private EditText etChangeOwnerHomeTelephone = null;
	private EditText etChangeOwnerWorkTelephone = null;
	private EditText etChangeOwnerMobileTelephone = null;
	private EditText etChangeOwnerEmailAdd = null;
	private EditText etChangeOwnerPrevRegNo = null;
	private TextView etChangeOwnerVehName = null;
	private EditText etChangeOwnerRegistrationNr = null;
	private TextView tvChangeOwnerRegistrationNrLbl = null;
	private EditText etChangeOwnerISOVINNr = null;
	private TextView tvChangeOwnerISOVINNrLbl = null;
	private TextView etChangeOwnerPurchaseLoc = null;
	private TextView tvChangeOwnerPurchaseLocLbl = null;
	private EditText etChangeOwnerPurchaseLocDesc = null;
	private Spinner spChangeOwnerVehiclePicker = null;
	private Spinner spChangeOwnerTitlePicker = null;
	private Button btnChangeOfAddISOVinIndicon = null;
	private Spinner spChangeOwnerStatesPicker = null;
	private Spinner spChangeOwnerPurchaseLocation = null;
	private TextView tvChangeOwnerPurchaseLocDescLbl = null;
	private ImageView ivNewOwnerHdrWLogo = null;
	/**
	 * HTML for a small red superscript asterisk. It is prefixed to the labels of mandatory fields
	 * and rendered through Html.fromHtml.
	 */
	private String mandatoryInd = "<sup><small><font color='#FF0000'>*</font></small></sup>";
	private String mandatoryDef = "<small><font color='#FF0000'>* = mandatory field</font></small>";
	private TextView tvChangeOwnerMandatoryInd = null;

	
	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*Keep the soft input keyboard hidden when the screen opens*/
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The soft input mode is set on the window before super.onCreate, so the keyboard stays
		// hidden when the form first appears.
		super.onCreate(savedInstanceState);
		mProgress = new ProgressDialog(this);
		// The layout must be inflated before any findViewById call below, or those lookups would
		// return null.
		setContentView(R.layout.change_of_ownership_or_address);
		mContext = this;
		dbh = new DataBaseHelper(mContext);
		mNotSet = getString(R.string.not_set);
		
		tvChangeOwnerMandatoryInd = (TextView) findViewById(R.id.tvChangeOwnerMandatoryInd);
        tvChangeOwnerMandatoryInd.setText(Html.fromHtml(mandatoryDef));
		
		etChangeOwnerPersonTitle = (TextView)findViewById(R.id.etChangeOwnerPersonTitle);    
		tvChangeOwnerPersonTitleLbl = (TextView)findViewById(R.id.tvChangeOwnerPersonTitleLbl);
		tvChangeOwnerPersonTitleLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_title)));
		etChangeOwnerPersonFirstName = (EditText)findViewById(R.id.etChangeOwnerPersonFirstName);
		tvChangeOwnerPersonFirstNameLbl = (TextView)findViewById(R.id.tvChangeOwnerPersonFirstNameLbl);
		tvChangeOwnerPersonFirstNameLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_first_name)));
		etChangeOwnerPersonSurName = (EditText)findViewById(R.id.etChangeOwnerPersonSurName);
		tvChangeOwnerPersonSurNameLbl = (TextView)findViewById(R.id.tvChangeOwnerPersonSurNameLbl);
		tvChangeOwnerPersonSurNameLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_sur_name)));
		etChangeOwnerStreetAddress = (EditText)findViewById(R.id.etChangeOwnerStreetAddress); 
		tvChangeOwnerStreetAddressLbl = (TextView)findViewById(R.id.tvChangeOwnerStreetAddressLbl);
		tvChangeOwnerStreetAddressLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_street_add)));
		etChangeOwnerSuburb = (EditText)findViewById(R.id.etChangeOwnerSuburb);
		tvChangeOwnerSuburbLbl = (TextView)findViewById(R.id.tvChangeOwnerSuburbLbl);
		tvChangeOwnerSuburbLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_suburb)));
		etChangeOwnerState = (TextView)findViewById(R.id.etChangeOwnerState); 
		tvChangeOwnerStateLbl = (TextView)findViewById(R.id.tvChangeOwnerStateLbl);
		tvChangeOwnerStateLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_state)));
		etChangeOwnerPostcode = (EditText)findViewById(R.id.etChangeOwnerPostcode);
		tvChangeOwnerPostcodeLbl = (TextView)findViewById(R.id.tvChangeOwnerPostcodeLbl);
		tvChangeOwnerPostcodeLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_person_postcode)));
		// Postcodes are limited to four characters, and the raw input type asks for the numeric
		// keyboard.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(4);
		etChangeOwnerPostcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		etChangeOwnerPostcode.setFilters(filters);
		etChangeOwnerPostcode.performClick();
		etChangeOwnerHomeTelephone = (EditText)findViewById(R.id.etChangeOwnerHomeTelephone);
		// Inserts spaces into the phone number as it is typed
		etChangeOwnerHomeTelephone.addTextChangedListener(new TextWatcher() {
	
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
	
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	
			// Trace: typing the fifth character of "02123" finds '3' at index 4 and inserts a
			// space, giving "0212 3". At length 10, for example "0212 34567", the character at
			// index 8 is '6', so a space goes in at index 8. The insert calls this method again
			// with length 6 or 11, which matches neither branch, so it does not loop.
			public void afterTextChanged(Editable s) {
	
				if(s.length()==5){
					char[] dest = new char[1];
					s.getChars(4,5,dest, 0);
	
					if(!Character.isWhitespace(dest[0])){
						s.insert(4, " ");
					}
	
				}else if(s.length()==10){
					char[] dest = new char[1];
					s.getChars(8,9,dest, 0);
	
					if(!Character.isWhitespace(dest[0])){
						s.insert(8, " ");
					}
	
				}
			}
	
		});
		
		etChangeOwnerHomeTelephone.setOnTouchListener(new View.OnTouchListener() {
			
			// Switches to the phone keyboard on every touch. Returning false lets the normal touch
			// handling (focus, cursor) go ahead.
			public boolean onTouch(View v, MotionEvent event) {
		
				etChangeOwnerHomeTelephone.setRawInputType(InputType.TYPE_CLASS_PHONE);
				return false;
			}
		});
		// Twelve characters leave room for ten digits plus the two spaces the watcher inserts.
		etChangeOwnerHomeTelephone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		etChangeOwnerWorkTelephone = (EditText)findViewById(R.id.etChangeOwnerWorkTelephone); 
		// Same spacing rule as the home number: a space at index 4 when the length reaches 5, and
		// at index 8 when it reaches 10.
		etChangeOwnerWorkTelephone.addTextChangedListener(new TextWatcher() {
	
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
	
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	
			public void afterTextChanged(Editable s) {
	
				if(s.length()==5){
					char[] dest = new char[1];
					s.getChars(4,5,dest, 0);
	
					if(!Character.isWhitespace(dest[0])){
						s.insert(4, " ");
					}
	
				}else if(s.length()==10){
					char[] dest = new char[1];
					s.getChars(8,9,dest, 0);
	
					if(!Character.isWhitespace(dest[0])){
						s.insert(8, " ");
					}
	
				}
			}
	
		});
		
		etChangeOwnerWorkTelephone.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
		
				etChangeOwnerWorkTelephone.setRawInputType(InputType.TYPE_CLASS_PHONE);
				return false;
			}
		});
		etChangeOwnerWorkTelephone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		etChangeOwnerMobileTelephone = (EditText)findViewById(R.id.etChangeOwnerMobileTelephone);
		// Same spacing rule as the other phone fields. This field may already hold the profile
		// phone number set by populatePersonFromProfiles.
		etChangeOwnerMobileTelephone.addTextChangedListener(new TextWatcher() {
	
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
	
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	
			public void afterTextChanged(Editable s) {
	
				if(s.length()==5){
					char[] dest = new char[1];
					s.getChars(4,5,dest, 0);
	
					if(!Character.isWhitespace(dest[0])){
						s.insert(4, " ");
					}
	
				}else if(s.length()==10){
					char[] dest = new char[1];
					s.getChars(8,9,dest, 0);
	
					if(!Character.isWhitespace(dest[0])){
						s.insert(8, " ");
					}
	
				}
			}
	
		});
		
		etChangeOwnerMobileTelephone.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
		
				etChangeOwnerMobileTelephone.setRawInputType(InputType.TYPE_CLASS_PHONE);
				return false;
			}
		});
		etChangeOwnerMobileTelephone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		etChangeOwnerEmailAdd = (EditText)findViewById(R.id.etChangeOwnerEmailAdd); 
		etChangeOwnerPrevRegNo = (EditText)findViewById(R.id.etChangeOwnerPrevRegNo);
		// Previous and current registration numbers request capital letters from the keyboard.
		etChangeOwnerPrevRegNo.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		etChangeOwnerVehName = (TextView)findViewById(R.id.etChangeOwnerVehName); 
		etChangeOwnerRegistrationNr = (EditText)findViewById(R.id.etChangeOwnerRegistrationNr);
		tvChangeOwnerRegistrationNrLbl = (TextView)findViewById(R.id.tvChangeOwnerRegistrationNrLbl);
		tvChangeOwnerRegistrationNrLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_vehicle_reg_no)));
		etChangeOwnerRegistrationNr.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		etChangeOwnerISOVINNr = (EditText)findViewById(R.id.etChangeOwnerISOVINNr);
		// Seventeen characters is the length of a vehicle identification number.
		etChangeOwnerISOVINNr.setFilters(new InputFilter[] { new InputFilter.LengthFilter(17) });
		tvChangeOwnerISOVINNrLbl = (TextView)findViewById(R.id.tvChangeOwnerISOVINNrLbl);
		tvChangeOwnerISOVINNrLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_iso_vin_nr)));
		etChangeOwnerPurchaseLoc = (TextView)findViewById(R.id.etChangeOwnerPurchaseLoc); 
		tvChangeOwnerPurchaseLocLbl = (TextView)findViewById(R.id.tvChangeOwnerPurchaseLocLbl);
		tvChangeOwnerPurchaseLocLbl.setText(Html.fromHtml(mandatoryInd + getResources().getString(R.string.new_owner_purchase_loc)));
		etChangeOwnerPurchaseLocDesc = (EditText)findViewById(R.id.etChangeOwnerPurchaseLocDesc); 
		spChangeOwnerTitlePicker = (Spinner)findViewById(R.id.spChangeOwnerTitlePicker);
		spChangeOwnerVehiclePicker = (Spinner)findViewById(R.id.spChangeOwnerVehiclePicker);
		spChangeOwnerStatesPicker = (Spinner)findViewById(R.id.spChangeOwnerStatesPicker);
		spChangeOwnerPurchaseLocation = (Spinner)findViewById(R.id.spChangeOwnerPurchaseLocation);
		tvChangeOwnerPurchaseLocDescLbl = (TextView)findViewById(R.id.tvChangeOwnerPurchaseLocDescLbl);

		//Display alert information if there are no vehicle profiles captured
		
		if(!doesVehicleProfileExist())
		{
			// The dialog cannot be dismissed by back or outside touch, so the user must either go
			// to the vehicle profile list or leave. The rest of onCreate still runs behind the
			// dialog.
			new AlertDialog.Builder(this)
			.setTitle(R.string.vehicle_profile_required_dialog_title)
			.setMessage(getString(R.string.vehicle_profile_change_owner_dialog_message))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.vehicle_profile_required_dialog_positive_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent myIntent = new Intent(ChangeOfOwnershipOrAddress.this, CompleteProfileVehicleList.class);
					// Finishing after starting the profile list means back from that screen does
					// not return here.
					startActivity(myIntent);
					finish();
				}
			})
			.setNegativeButton(getString(R.string.vehicle_profile_required_dialog_negative_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			})
			.create()
			.show();
		}
		
	//Code to set the ISO Vin icon button functionality
		btnChangeOfAddISOVinIndicon = (Button) findViewById(R.id.btnChangeOfAddISOVinIndicon);
		btnChangeOfAddISOVinIndicon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				setPopUpWindowSize();
				
			}
		});
		//Get Default Information to auto-fill.
		try {
			// Must run before populateVehicleFromProfiles, which fills the vehicle fields by
			// matching the nickname this call puts in the vehicle name field. Any exception here
			// is swallowed, so the form still opens with that field blank.
			obtainDefaultValues();
		} catch (Exception e) {
		}
		//Get SharedPref Personal Profile details and fill all fields
		populatePersonFromProfiles();
		//Get SharedPref Vehicle Profile details and fill all fields
		populateVehicleFromProfiles();
		
		TextView tvChangeOwnerUpdateDetails = (TextView)findViewById(R.id.tvChangeOwnerUpdateDetails);
		// Styles a TextView as the submit button, using a drawable from Constants and colour and
		// size values read from string resources. parseInt throws if the size resource is not an
		// integer.
		tvChangeOwnerUpdateDetails.setBackgroundDrawable(getResources().getDrawable(Constants.BTN_SEND));
		tvChangeOwnerUpdateDetails.setText(getString(R.string.lbl_New_Owner_Update));
		tvChangeOwnerUpdateDetails.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tvChangeOwnerUpdateDetails.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color)));
		tvChangeOwnerUpdateDetails.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvChangeOwnerUpdateDetails.setGravity(Gravity.CENTER);
		
		tvChangeOwnerUpdateDetails.setOnClickListener(new View.OnClickListener() {
			
			// Checks run in order: mandatory fields, then email format, then network. Only the
			// network branch shows the progress dialog. The dialog is dismissed here when offline,
			// and otherwise in save's onPostExecute.
			public void onClick(View view) {
				String changeOwnerTitle = etChangeOwnerPersonTitle.getText().toString();
				String changeOwnerFname = etChangeOwnerPersonFirstName.getText().toString();
				String changeOwnerSurName = etChangeOwnerPersonSurName.getText().toString();
				String changeOwnerStAdd = etChangeOwnerStreetAddress.getText().toString();
				String changeOwnerSuburb = etChangeOwnerSuburb.getText().toString();
				String changeOwnerState = etChangeOwnerState.getText().toString();
				String changeOwnerPostcode = etChangeOwnerPostcode.getText().toString();
				String changeOwnerVehNick = etChangeOwnerVehName.getText().toString();
				String changeOwnerVehRegNr = etChangeOwnerRegistrationNr.getText().toString();
				String changeOwnerISOVINNr = etChangeOwnerISOVINNr.getText().toString();
				String changeOwnerPurchaseLoc = etChangeOwnerPurchaseLoc.getText().toString();
				String changeOwnerPurchaseLocDesc = etChangeOwnerPurchaseLocDesc.getText().toString();
				boolean allFieldsCheck = checkAllFieldsForValidation(changeOwnerTitle, changeOwnerFname, changeOwnerSurName, 
						changeOwnerStAdd, changeOwnerSuburb, changeOwnerState, changeOwnerPostcode, changeOwnerVehNick, changeOwnerVehRegNr, 
						changeOwnerISOVINNr, changeOwnerPurchaseLoc, changeOwnerPurchaseLocDesc);
				if (allFieldsCheck) {
					boolean isEmailValid = StringUtil.isValidEmailAddress(etChangeOwnerEmailAdd.getText().toString());
					if (isEmailValid) {
						// Not cancelable, so the user cannot interact with the form while the
						// request runs.
						mProgress = ProgressDialog.show(ChangeOfOwnershipOrAddress.this, getString(R.string.progress_msg_working),
								getString(R.string.submit_svc_rqst_msg), true, false);
						mProgress.setInverseBackgroundForced(true);
						mProgress.setIndeterminate(true);
						boolean isConnected = isNetworkAvailable();
						if (isConnected) {
							save();
						} else {
							mProgress.dismiss();
							displAlert(getString(R.string.change_owner_detail_title),
									getString(R.string.change_owner_detail_msg_network_fails));
						}					
					} else {
						displAlert(getString(R.string.change_owner_detail_title),
								getString(R.string.change_owner_detail_msg_invalid_email));
					}
				} else {
					displAlert(getString(R.string.change_owner_detail_title),
							getString(R.string.change_owner_detail_msg_invalid_data));
				}
			}
		});
		
		ArrayList<String> alStrTitle = new ArrayList<String>();
		// Titles come from the local database for the locale string "en_US" and fill the title
		// spinner in their stored order.
		alTitle = dbh.getTitles("en_US");
		for (TitleVO vo : alTitle) {
			String title = vo.getTitle();
			alStrTitle.add(title);
		}
		
		ArrayAdapter<String> personTitleArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, alStrTitle);
		personTitleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChangeOwnerTitlePicker.setAdapter(personTitleArrayAdapter);
		
		// Preselects the spinner item equal to the title loaded from the personal profile. If
		// nothing matches, the spinner stays at its first item.
		for (int i = 0; i < spChangeOwnerTitlePicker.getCount(); i++) {
			String item = (String) spChangeOwnerTitlePicker.getItemAtPosition(i);
			if (item.equals(etChangeOwnerPersonTitle.getText().toString())) {
				spChangeOwnerTitlePicker.setSelection(i);
			}
		}	
		
		// When the spinner lays out, it reports its current selection, so this listener also runs
		// for the preselected item. Choosing the not-set text clears the title field, which
		// checkAllFieldsForValidation then rejects.
		spChangeOwnerTitlePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			public void onItemSelected(AdapterView<?> adapter, View v, int position,
					long id) {	
				String selTxt = (String) spChangeOwnerTitlePicker.getItemAtPosition(position);				
				if (selTxt.equalsIgnoreCase(getString(R.string.not_set)))
					etChangeOwnerPersonTitle.setText("");
				else
					etChangeOwnerPersonTitle.setText(selTxt);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {			
			}			
		});

		etChangeOwnerPersonTitle.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View view) {
				spChangeOwnerTitlePicker.performClick();
			}
		});

		// Opening the spinner on finger lift and returning true consumes that release. This makes
		// the read-only title field act only as a trigger for the picker.
		etChangeOwnerPersonTitle.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View view, MotionEvent evt) {
				boolean bReturnValue = false;
				if(evt.getAction()==MotionEvent.ACTION_UP)
				{
					spChangeOwnerTitlePicker.performClick();
					bReturnValue = true;
				}				
				return bReturnValue;
			}
		});

		// The nickname list was filled earlier by getDefaultVehNickName through
		// obtainDefaultValues. If that step threw, the list may be empty or hold only the entries
		// added before the failure.
		ArrayAdapter<String> vehProfArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, alVehProfNicknames);
		vehProfArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChangeOwnerVehiclePicker.setAdapter(vehProfArrayAdapter);
		
		// Preselects the entry matching the default nickname. Its selection report is the
		// first-time case handled in the listener below.
		for (int i = 0; i < spChangeOwnerVehiclePicker.getCount(); i++) {
			String item = (String) spChangeOwnerVehiclePicker.getItemAtPosition(i);
			if (item.equals(etChangeOwnerVehName.getText().toString())) {
				spChangeOwnerVehiclePicker.setSelection(i);
			}
		}	
		
		spChangeOwnerVehiclePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			public void onItemSelected(AdapterView<?> adapter, View v, int position,
					long id) {
				/*If the ChangeOfOwnership screen is first time loaded, set the default profile or first item in the list,
				 * otherwise, set the totally selected value.*/
				if (position != 0) {
					if (bFirstTimeInVehPref) {
						bFirstTimeInVehPref = false;
						if (defaultVehProfileVO == null) {							
							etChangeOwnerVehName.setText("");							
						} else {
							etChangeOwnerVehName.setText(defaultVehProfileVO.getNickName());							
						}
					} else {
						String selTxt = (String) spChangeOwnerVehiclePicker.getItemAtPosition(position);
						etChangeOwnerVehName.setText((String) spChangeOwnerVehiclePicker.getItemAtPosition(position));
						if (selTxt.equalsIgnoreCase(getString(R.string.not_set))) {
							etChangeOwnerVehName.setText("");
							defaultVehProfileVO = null;
						} else {
							defaultVehProfileVO = alVehProfileVO.get(position - 1);
							// Runs after the nickname text has been updated, because
							// populateVehicleFromProfiles looks up the profile by that text.
							populateVehicleFromProfiles();					
						}
					}
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {			
			}			
		});

		etChangeOwnerVehName.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View view) {
				spChangeOwnerVehiclePicker.performClick();							
			}
		});

		etChangeOwnerVehName.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View view, MotionEvent evt) {
				boolean bReturnValue = false;
				if(evt.getAction()==MotionEvent.ACTION_UP)
				{
					spChangeOwnerVehiclePicker.performClick();
					bReturnValue = true;
				}				
				return bReturnValue;
			}
		});
		
		/*Code to fill states into spinner for picker depending on country*/
		List<String> alOfStates = getStates();
		ArrayAdapter<String> statesArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, alOfStates);
		statesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spChangeOwnerStatesPicker.setAdapter(statesArrayAdapter);	
		
		// Preselects the state that matches the field's text, which has no prefill here and so
		// normally starts empty.
		for (int i = 0; i < spChangeOwnerStatesPicker.getCount(); i++) {
			String item = (String) spChangeOwnerStatesPicker.getItemAtPosition(i);
			if (item.equals(etChangeOwnerState.getText().toString())) {
				spChangeOwnerStatesPicker.setSelection(i);
			}
		}
		
		spChangeOwnerStatesPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			public void onItemSelected(AdapterView<?> adapter, View v, int position,
					long id) {		
				// The chosen abbreviation, such as "NSW", is copied into the read-only state
				// field. The not-set entry clears the field.
				String selTxt = (String) spChangeOwnerStatesPicker.getItemAtPosition(position);				
				if (selTxt.equalsIgnoreCase(getString(R.string.not_set)))
					etChangeOwnerState.setText("");
				else
					etChangeOwnerState.setText((String) spChangeOwnerStatesPicker.getItemAtPosition(position));
			}
			
			public void onNothingSelected(AdapterView<?> parent) {			
			}			
		});

		etChangeOwnerState.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View view) {
				spChangeOwnerStatesPicker.performClick();
			}
		});

		etChangeOwnerState.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View view, MotionEvent evt) {
				boolean bReturnValue = false;
				if(evt.getAction()==MotionEvent.ACTION_UP)
				{
					spChangeOwnerStatesPicker.performClick();
					bReturnValue = true;
				}				
				return bReturnValue;
			}
		});		
		List<String> alPurchaseLocation = getPurchaseLocation();
		ArrayAdapter<String> purchaseLocArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, alPurchaseLocation);
		purchaseLocArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spChangeOwnerPurchaseLocation.setAdapter(purchaseLocArrayAdapter);	
		
		for (int i = 0; i < spChangeOwnerPurchaseLocation.getCount(); i++) {
			String item = (String) spChangeOwnerPurchaseLocation.getItemAtPosition(i);
			if (item.equals(etChangeOwnerPurchaseLoc.getText().toString())) {
				spChangeOwnerPurchaseLocation.setSelection(i);
			}
		}
		
		// Only the dealership entry enables the description field and makes it look active. Any
		// other choice hides the keyboard, clears the description and makes the field unfocusable,
		// so no stale text is sent with the request.
		spChangeOwnerPurchaseLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			public void onItemSelected(AdapterView<?> adapter, View v, int position,
					long id) {		
				String selTxt = (String) spChangeOwnerPurchaseLocation.getItemAtPosition(position);				
				if (selTxt.equalsIgnoreCase(getString(R.string.not_set)))
					etChangeOwnerPurchaseLoc.setText("");
				else {
					etChangeOwnerPurchaseLoc.setText((String) spChangeOwnerPurchaseLocation.getItemAtPosition(position));					
					// This literal must match the spinner item built in getPurchaseLocation.
					if (etChangeOwnerPurchaseLoc.getText().toString().equalsIgnoreCase("Dealership (Please Specify)")) {
						tvChangeOwnerPurchaseLocDescLbl.setTextColor(ColorStateList.valueOf(Color.BLACK));
						
						etChangeOwnerPurchaseLocDesc.setHintTextColor(Color.RED);
						etChangeOwnerPurchaseLocDesc.setClickable(true);
						etChangeOwnerPurchaseLocDesc.setFocusable(true);
						etChangeOwnerPurchaseLocDesc.setFocusableInTouchMode(true);
						
						
					} else {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etChangeOwnerPurchaseLocDesc.getWindowToken(), 0);
						
						tvChangeOwnerPurchaseLocDescLbl.setTextColor(ColorStateList.valueOf(Color.GRAY));
						etChangeOwnerPurchaseLocDesc.setText("");						
						etChangeOwnerPurchaseLocDesc.setHintTextColor(Color.GRAY);
						etChangeOwnerPurchaseLocDesc.setClickable(false);
						etChangeOwnerPurchaseLocDesc.setFocusable(false);
						etChangeOwnerPurchaseLocDesc.setFocusableInTouchMode(false);
					}
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {			
			}			
		});

		etChangeOwnerPurchaseLoc.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View view) {
				spChangeOwnerPurchaseLocation.performClick();
			}
		});

		etChangeOwnerPurchaseLoc.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View view, MotionEvent evt) {
				boolean bReturnValue = false;
				if(evt.getAction()==MotionEvent.ACTION_UP)
				{
					spChangeOwnerPurchaseLocation.performClick();
					bReturnValue = true;
				}				
				return bReturnValue;
			}
		});	
		
		ivNewOwnerHdrWLogo = (ImageView) findViewById(R.id.ivNewOwnerHdrWLogo); 
	 	// The header logo acts as a back control and closes the screen without submitting.
	 	ivNewOwnerHdrWLogo.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Puts the default vehicle nickname in the vehicle name field. As a side effect it loads the
	 * profile list and the nickname list the vehicle spinner uses.
	 */
	private void obtainDefaultValues() {
		etChangeOwnerVehName.setText(getDefaultVehNickName());
	}
	/**
	 * Decrypts the stored JSON profile array and appends not-set plus each non-null nickname to
	 * the spinner list. It returns the nickname of the last profile flagged as default, or of the
	 * first profile when none is flagged, or an empty string when there are no profiles. It
	 * appends without clearing, so it is meant to run once per activity.
	 */
	private String getDefaultVehNickName() {
		METHOD_NAME = "getDefaultVehNickName";
		String returnStr = "";
		String prefName = getString(R.string.profile_vehicle_name);	
		vehPref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (vehPref != null) {
			// An empty string is the default when no profiles are stored. On a decrypt failure the
			// error is logged and the previously loaded list is kept.
			String jsonPref = vehPref.getString("preference", "");
			
			  if(jsonPref!=null){
				  try {
				  alVehProfileVO = JsonFactory.decompileJsonArray(EncryptionSingleton.getInstance(mContext).
							      aesCiph.decrypt(jsonPref),VehProfileVO.class);
				  } catch (SimpleCipher.EncryptionException e) {
					  Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
				  }
			  }
			 
			alVehProfNicknames.add(mNotSet);
			for (VehProfileVO vo : alVehProfileVO) {
				if(vo.getNickName() != null) {
					alVehProfNicknames.add(vo.getNickName());
				}
				
				if (vo.isDefaultVehicle()) {
					returnStr = vo.getNickName();
					defaultVehProfileVO = vo;					
				}
			}
			// Fallback: with profiles A (not default) and B (not default), returnStr is still
			// empty after the loop, so A becomes the default.
			if ("".equals(returnStr) && alVehProfileVO.size() > 0) {
				defaultVehProfileVO = alVehProfileVO.get(0);
				returnStr = defaultVehProfileVO.getNickName();
			}
		}		
		return returnStr;		
	}
	
	/**
	 * Sends the change of ownership request in the background and reports the result.
	 */
	private void save() {
		// Keeps the keyboard hidden while the request is in progress.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		svcCall = new AsyncTask<Void, Void, Void>() {
			
			// Runs off the UI thread: it builds the XML, then posts it through the SOAP helper.
			// The response map is read for the "saveGMITResult" key. If the map is null or empty,
			// resForUpdateDetails keeps its previous value.
			protected Void doInBackground(Void... params) {
				buildChangeOwnershipRequestXml();
				ChangeOwnershipSoapService coss = new ChangeOwnershipSoapService(mContext);
				hm = coss.addChangeOwnershipDetails(sXml);
				if(hm!=null && hm.size()>0){
					resForUpdateDetails = hm.get("saveGMITResult");
				}
				
				return null;
			}

			// Runs on the UI thread after the call. Success shows a dialog whose OK closes the
			// screen. Any other result shows the generic error alert. Both paths dismiss the
			// progress dialog.
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);					
				if (resForUpdateDetails != null && !StringUtil.isBlank(resForUpdateDetails) && resForUpdateDetails.equalsIgnoreCase("Success")){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(
							getString(R.string.change_owner_detail_success_msg))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											finish();
										}
									});
					AlertDialog alert = builder.create();
		
					alert.show();
					
					mProgress.dismiss();
					
				}else{
					displAlert(getString(R.string.change_owner_detail_title),
							getString(R.string.change_owner_detail_error_msg));
					
					mProgress.dismiss();
				}

			}
		};
		
		svcCall.execute();    
	}
	/**
	 * This method will build the saveGMIT SOAP service request XML
	 * 
	 */
	private void buildChangeOwnershipRequestXml(){
		
		// Start a fresh request each time
		sXml.setLength(0);
		
		// User input is XML-escaped before it goes into the request
		String changeOwnerTitle = TextUtils.htmlEncode(etChangeOwnerPersonTitle.getText().toString());
		// htmlEncode escapes characters such as <, > and &, so form text cannot break the XML
		// structure.
		String changeOwnerFname = TextUtils.htmlEncode(etChangeOwnerPersonFirstName.getText().toString());
		String changeOwnerSurName = TextUtils.htmlEncode(etChangeOwnerPersonSurName.getText().toString());
		String changeOwnerStAdd = TextUtils.htmlEncode(etChangeOwnerStreetAddress.getText().toString());
		String changeOwnerSuburb = TextUtils.htmlEncode(etChangeOwnerSuburb.getText().toString());
		String changeOwnerState = TextUtils.htmlEncode(etChangeOwnerState.getText().toString());
		String changeOwnerPostcode = TextUtils.htmlEncode(etChangeOwnerPostcode.getText().toString());
		String changeOwnerHomeTel = TextUtils.htmlEncode(etChangeOwnerHomeTelephone.getText().toString());
		String changeOwnerWorkTel = TextUtils.htmlEncode(etChangeOwnerWorkTelephone.getText().toString());
		String changeOwnerMobTel = TextUtils.htmlEncode(etChangeOwnerMobileTelephone.getText().toString());
		String changeOwnerEmailAdd = TextUtils.htmlEncode(etChangeOwnerEmailAdd.getText().toString());
		String changeOwnerPrevRegNr = TextUtils.htmlEncode(etChangeOwnerPrevRegNo.getText().toString());
		String changeOwnerVehRegNr = TextUtils.htmlEncode(etChangeOwnerRegistrationNr.getText().toString());
		String changeOwnerISOVINNr = TextUtils.htmlEncode(etChangeOwnerISOVINNr.getText().toString());
		String changeOwnerPurchaseLoc = TextUtils.htmlEncode(etChangeOwnerPurchaseLoc.getText().toString());
		String changeOwnerPurchaseLocDesc = TextUtils.htmlEncode(etChangeOwnerPurchaseLocDesc.getText().toString());
		// The country element is always "Australia", whatever country getStates read from
		// preferences.
		String selectedCounry = "Australia";	
			 
		// The service login name and password come from string resources and go into the header
		// without escaping.
		String testUserName = getString(R.string.change_owner_detail_user_id);
		String testPassword = getString(R.string.change_owner_detail_password);
		
	

		// The envelope has a header carrying the login and a body carrying the save operation.
		// Element names and their order are what the service parses, so renaming or reordering
		// them changes the request.
		sXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sXml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sXml .append("\t<soap:Header>");
		sXml .append("\t\t<validateLogin xmlns=\"http://dealer-services.example/\">");
		sXml .append("\t\t\t<Username>"+testUserName+"</Username>");
		sXml .append("\t\t\t<Password>"+testPassword+"</Password>");
		sXml .append("\t\t</validateLogin>");
		sXml .append("\t</soap:Header>");
		sXml .append("\t<soap:Body>");
		sXml .append("\t\t<saveGMIT xmlns=\"http://dealer-services.example/\">");
		sXml .append("\t\t\t<title>"+changeOwnerTitle+"</title>");
		sXml .append("\t\t\t<firstName>"+changeOwnerFname+"</firstName>");
		// Fixed operation markers sent with every request, together with the later OwnershipType2
		// and privacy elements.
		sXml .append("\t\t\t<OwnershipType>Change</OwnershipType>");
		sXml .append("\t\t\t<lastName>"+changeOwnerSurName+"</lastName>");
		sXml .append("\t\t\t<address>"+changeOwnerStAdd+"</address>");
		sXml .append("\t\t\t<suburb>"+changeOwnerSuburb+"</suburb>");
		sXml .append("\t\t\t<state>"+changeOwnerState+"</state>");
		sXml .append("\t\t\t<PostCode>"+changeOwnerPostcode+"</PostCode>");
		sXml .append("\t\t\t<HomePhone>"+changeOwnerHomeTel+"</HomePhone>");
		sXml .append("\t\t\t<WorkPhone>"+changeOwnerWorkTel+"</WorkPhone>");
		sXml .append("\t\t\t<MobilePhone>"+changeOwnerMobTel+"</MobilePhone>");
		sXml .append("\t\t\t<EMail>"+changeOwnerEmailAdd+"</EMail>");
		sXml .append("\t\t\t<VIN>"+changeOwnerISOVINNr+"</VIN>");
		sXml .append("\t\t\t<PrevRego>"+changeOwnerPrevRegNr+"</PrevRego>");
		sXml .append("\t\t\t<Rego>"+changeOwnerVehRegNr+"</Rego>");
		sXml .append("\t\t\t<OwnershipType2>update</OwnershipType2>");
		sXml .append("\t\t\t<DealershipPurchased>"+changeOwnerPurchaseLoc+"</DealershipPurchased>");
		sXml .append("\t\t\t<privacy>privacy</privacy>");
		// Carries the purchase location description, which is empty unless the dealership option
		// was chosen.
		sXml .append("\t\t\t<dealerSource>"+changeOwnerPurchaseLocDesc+"</dealerSource>");
		sXml .append("\t\t\t<country>"+selectedCounry+"</country>");
		sXml .append("\t\t</saveGMIT>");
		sXml .append("\t</soap:Body>");
		sXml .append("</soap:Envelope>");	
	}
	
	//Fill the vehicle fields from the stored vehicle profile matching the selected nickname
	private void populateVehicleFromProfiles() {
		METHOD_NAME = "populateVehicleFromProfiles";
		JSONArray jsonArrayResponse;
		JSONObject jsonObjectResponse;
		String prefName = (String)getText(R.string.profile_vehicle_name);
		
		SharedPreferences myPrefs = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A null default means no stored profiles, and then nothing is filled.
		String jsonPrefs = myPrefs.getString("preference", null);
		
		  if(jsonPrefs!=null){
			  try {
		
				jsonPrefs = EncryptionSingleton.getInstance(mContext).
                aesCiph.decrypt(jsonPrefs);
			
				jsonArrayResponse = new JSONArray(jsonPrefs);
				
				// Finds the first profile whose nickName equals the displayed nickname, ignoring
				// case, and stops there. An empty displayed name never matches. A profile without
				// a nickName key throws JSONException, which ends the search and is logged.
				for (int i = 0; i < jsonArrayResponse.length(); i++) {
					jsonObjectResponse = jsonArrayResponse.getJSONObject(i);
		
					String vehNickName = jsonObjectResponse.getString("nickName");
					if (etChangeOwnerVehName.getText().toString() != null && !etChangeOwnerVehName.getText().toString().equalsIgnoreCase("")
							&& vehNickName.equalsIgnoreCase(etChangeOwnerVehName.getText().toString())) {
						populateVehicleDetails(jsonObjectResponse);
						break;
					}
				}
		
		
			} catch (JSONException e) {
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			} catch (SimpleCipher.EncryptionException e) {
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		  }
	}

	/**
	 * Copies the VIN and registration number into their fields. An empty value clears the field
	 * and shows the not-set hint. A missing key throws JSONException, which is printed, and fields
	 * not yet set keep their old text.
	 */
	private void populateVehicleDetails(JSONObject jsonObjectResponse) {
		try{
			if (jsonObjectResponse != null ) {
					String vin = jsonObjectResponse.getString("vin");
					String registrationNum = jsonObjectResponse.getString("registrationNum");
					
					if (vin != null && !vin.equalsIgnoreCase("")) {						
						etChangeOwnerISOVINNr.setText(vin);
					} else {
						etChangeOwnerISOVINNr.setText(null);
						etChangeOwnerISOVINNr.setHint(getString(R.string.not_set));
					}
					
					if (registrationNum != null && !registrationNum.equalsIgnoreCase("")) {						
						etChangeOwnerRegistrationNr.setText(registrationNum);
					} else {
						etChangeOwnerRegistrationNr.setText(null);
						etChangeOwnerRegistrationNr.setHint(getString(R.string.not_set));
					}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	private void populatePersonFromProfiles(){
		String firstName = "";
		String lastName = "";
		String phone = "";
		String email = "";
		String title = "";
		// Reads the personal profile from its own preference file, separate from the vehicle
		// profiles.
		String app_pref_name = (String)mContext.getText(R.string.profile_personal_name);
		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_name, Context.MODE_PRIVATE);
		// The profile is kept as encrypted JSON under "PersProf".
		try {
			// With no stored profile the empty default is decrypted. Any failure there or in JSON
			// parsing is caught, so all values stay empty. optString returns an empty string for
			// absent keys.
			JSONObject pers = new JSONObject(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(myPrefs.getString("PersProf", "")));
			firstName = pers.optString("fName");
			lastName = pers.optString("lName");
			phone = pers.optString("phone");
			email = pers.optString("email");
			title = pers.optString("title");
		} catch (Exception e) {
			Log.e(CLASS_NAME, "no personal profile");
		}
		// Each value fills its field when non-empty. Otherwise the field is cleared and shows the
		// not-set hint. The profile phone goes into the mobile field only.
		if (title != null && !title.equalsIgnoreCase("")) {			
			etChangeOwnerPersonTitle.setText(title);
		} else {
			etChangeOwnerPersonTitle.setText(null);
			etChangeOwnerPersonTitle.setHint(getString(R.string.not_set));
		}		
		if (firstName != null && !firstName.equalsIgnoreCase("")) {			
			etChangeOwnerPersonFirstName.setText(firstName);
		} else {
			etChangeOwnerPersonFirstName.setText(null);
			etChangeOwnerPersonFirstName.setHint(getString(R.string.not_set));
		}
		
		if (lastName != null && !lastName.equalsIgnoreCase("")) {			
			etChangeOwnerPersonSurName.setText(lastName);
		} else {
			etChangeOwnerPersonSurName.setText(null);
			etChangeOwnerPersonSurName.setHint(getString(R.string.not_set));
		}
		
		if (phone != null && !phone.equalsIgnoreCase("")) {			
			etChangeOwnerMobileTelephone.setText(phone);
		} else {
			etChangeOwnerMobileTelephone.setText(null);
			etChangeOwnerMobileTelephone.setHint(getString(R.string.not_set));
		}
		
		if (email != null && !email.equalsIgnoreCase("")) {			
			etChangeOwnerEmailAdd.setText(email);
		} else {
			etChangeOwnerEmailAdd.setText(null);
			etChangeOwnerEmailAdd.setHint(getString(R.string.not_set));
		}	
	}
	
	  /**
	   * Picks the state list for the country saved under "Sel_Country", defaulting to the
	   * Australia resource string. It also stores that country in the static
	   * Constants.COUNTRY_SELECTED, where other code can read it. Each list starts with the
	   * not-set entry.
	   */
	  private List<String> getStates() {
			final String[] statesOfAustrlia = { getResources().getString(R.string.not_set), "ACT", "NSW", "NT", "SA", "QLD", "TAS",
					"VIC", "WA" };
			final String[] statesOfNewZealand = { getResources().getString(R.string.not_set), "AUK", "CTC", "OTG" };
	
			List<String> alStrStates = null;
			SharedPreferences myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			Constants.COUNTRY_SELECTED = myPrefs.getString("Sel_Country", getResources().getString(R.string.hol_country_australia));
	
			if (Constants.COUNTRY_SELECTED.equalsIgnoreCase("AUSTRALIA")){
				alStrStates = Arrays.asList(statesOfAustrlia);
			}else if (Constants.COUNTRY_SELECTED.equalsIgnoreCase("NEW ZEALAND")){
				alStrStates = Arrays.asList(statesOfNewZealand);
			}
			return alStrStates;
		}
	  
	  	/**
	  	 * The first entry is not-set. The dealership entry's text must match the literal the
	  	 * purchase location listener compares against.
	  	 */
	  	private List<String> getPurchaseLocation() {
			final String[] purchaseLocation = { getResources().getString(R.string.not_set), "Private Sale", "Dealership (Please Specify)", 
					"Government Auction", "Other" };
	
			return Arrays.asList(purchaseLocation);
		}	
		/**
		 * Parameters hold field text, not views, and they shadow the field names. It returns true
		 * only when every mandatory value is non-empty. The title must also not be the not-set
		 * text or whitespace. When the purchase location equals the dealership resource string, a
		 * description is also required. Other fields accept whitespace-only text.
		 */
		private boolean checkAllFieldsForValidation(String etChangeOwnerPersonTitle, String etChangeOwnerPersonFirstName, 
				String etChangeOwnerPersonSurName, String etChangeOwnerStreetAddress, String etChangeOwnerSuburb, 
				String etChangeOwnerState, String etChangeOwnerPostcode, String etChangeOwnerVehName,
				String etChangeOwnerRegistrationNr, String etChangeOwnerISOVINNr, String etChangeOwnerPurchaseLoc, 
				String etChangeOwnerPurchaseLocDesc) {
			boolean allValid = false;
			if (etChangeOwnerPersonTitle != null && !etChangeOwnerPersonTitle.equalsIgnoreCase(getString(R.string.not_set)) 
					&& !StringUtils.isBlank(etChangeOwnerPersonTitle)) {
				if (etChangeOwnerPersonFirstName != null && !etChangeOwnerPersonFirstName.equalsIgnoreCase("")) {
					if (etChangeOwnerPersonSurName != null && !etChangeOwnerPersonSurName.equalsIgnoreCase("")) {
						if (etChangeOwnerStreetAddress != null && !etChangeOwnerStreetAddress.equalsIgnoreCase("")) {
							if (etChangeOwnerSuburb != null && !etChangeOwnerSuburb.equalsIgnoreCase("")) {
								if (etChangeOwnerState != null && !etChangeOwnerState.equalsIgnoreCase("")) {
									if (etChangeOwnerPostcode != null && !etChangeOwnerPostcode.equalsIgnoreCase("")) {
										if (etChangeOwnerVehName != null && !etChangeOwnerVehName.equalsIgnoreCase("")) {
											if (etChangeOwnerRegistrationNr != null && !etChangeOwnerRegistrationNr.equalsIgnoreCase("")) {
												if (etChangeOwnerISOVINNr != null && !etChangeOwnerISOVINNr.equalsIgnoreCase("")) {
													if (etChangeOwnerPurchaseLoc != null && !etChangeOwnerPurchaseLoc.equalsIgnoreCase("")) {														
														if (etChangeOwnerPurchaseLoc.equalsIgnoreCase(getString(
																R.string.change_owner_detail_purchase_dealership))) {
																	if (etChangeOwnerPurchaseLocDesc != null && !etChangeOwnerPurchaseLocDesc.equalsIgnoreCase("")) {
																		allValid = true;
																	}
														} else {
															allValid = true;
														}														
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}				
			}
			return allValid;			
		}
		
		/**
		 * Shows a non-cancelable alert. Both OK and Cancel just close it, so the user stays on the
		 * form to make corrections.
		 */
		private void displAlert(String argTitle, String argMsg) {
		    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		    alt_bld.setMessage(argMsg)
		           .setCancelable(false)
		           .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           })
		           .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
		    AlertDialog alert = alt_bld.create();
		    alert.setTitle(argTitle);
		    alert.show();
		}
		
		
		/**
		 * Decrypts the stored vehicle profiles into alVehProfileVO and returns true when at least
		 * one is present. On a decrypt failure the list keeps its earlier contents, which is empty
		 * on first use.
		 */
		private boolean doesVehicleProfileExist() {
			
			METHOD_NAME = "doesVehicleProfileExist";		
			String prefName = (String)getText(R.string.profile_vehicle_name);
			boolean bVehProf = false;
			SharedPreferences myPrefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (myPrefs != null) {
				String jsonPref = myPrefs.getString("preference", "");
				
				  if(jsonPref!=null){
					  try {
					  alVehProfileVO = JsonFactory.decompileJsonArray
							  (EncryptionSingleton.getInstance(mContext).
								      aesCiph.decrypt(jsonPref),VehProfileVO.class);
					  } catch (SimpleCipher.EncryptionException e) {
						  Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
					  }
				  }
				if (alVehProfileVO.size() > 0) {
					bVehProf = true;
				}
			}
			return bVehProf;
		
		}
		
		/**
		 * This method checks whether the network is available for application
		 * 
		 *  @return boolean
		 */
		private boolean isNetworkAvailable() {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, which counts as
            // offline.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
		}
		
		/**
		 * This method created a popup window for ISO VIN indicator field information.
		 * 
		 */
		private void setPopUpWindowSize() {
			float scale = getApplicationContext().getResources()
			.getDisplayMetrics().density;
			int popupWidth = (int) (280 * scale);
			int popupHeight = (int) (120 * scale);
			PopupWindow popupWindow = new PopupWindow(mContext);
			popupWindow.setWidth(popupWidth);
			popupWindow.setHeight(popupHeight);
			TextView textView = new TextView(mContext);
			popupWindow.setContentView(textView);
			// A focusable popup takes input focus while it is shown.
			popupWindow.setFocusable(true);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			/**
			 * Show the description to user for ISO VIN indicator
			 */
			textView.setText(R.string.hol_iso_vin_desc);

			popupWindow.showAsDropDown(btnChangeOfAddISOVinIndicon);
		}
}
