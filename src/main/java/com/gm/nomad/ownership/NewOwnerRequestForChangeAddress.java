/*
 * Collects a new owner's title, name, address, contact details and vehicle identifiers, then
 * submits them as a hand-built SOAP envelope to a change-of-ownership service. onCreate binds
 * every view, shows a blocking dialog when no vehicle profile is stored, and prefills fields from
 * encrypted personal and vehicle profiles kept in shared preferences. It then wires several
 * spinners that copy their selection into read-only text views, which are what validation and the
 * request actually read. The submit button runs field validation, the email check and the network
 * check, then save builds the XML into the shared sXml buffer on a background thread and reports
 * the service result in a dialog. The vehicle profile list, its nickname list and
 * defaultVehProfileVO are filled by getDefaultVehNickName before the vehicle spinner adapter is
 * built, and the spinner listener reads them afterwards.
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOwnerRequestForChangeAddress extends Activity {

	/**
	 * Decoded vehicle profiles, reassigned by doesVehicleProfileExist and again by
	 * getDefaultVehNickName. Entry i lines up with vehicle spinner position i + 1 only while every
	 * profile has a non-null nickname, because alVehProfNicknames starts with the not-set label
	 * and skips null nicknames.
	 */
	private ArrayList<VehProfileVO> alVehProfileVO = new ArrayList<VehProfileVO>();
	/**
	 * Titles loaded from the database in onCreate; only their title strings reach the title
	 * spinner.
	 */
	private ArrayList<TitleVO> alTitle = null;
	/**
	 * Backing list of the vehicle spinner adapter: mNotSet at position 0, then one entry for each
	 * profile nickname. The adapter wraps this same list, so it must be filled before the adapter
	 * is created.
	 */
	private ArrayList<String> alVehProfNicknames = new ArrayList<String>();
	/** a context for this activity. */
	private Context mContext = null;
	/**
	 * Vehicle profile preferences, opened by getDefaultVehNickName; the encrypted JSON array sits
	 * under the key "preference".
	 */
	private SharedPreferences vehPref = null;
	/**
	 * Request buffer reused across submissions; buildNewOwnershipRequestXml empties it and refills
	 * it, and the SOAP service reads it on the background thread.
	 */
	private StringBuffer sXml = new StringBuffer();
	/**
	 * Response map from the SOAP service; save replaces it on each submission and may leave it
	 * null.
	 */
	private HashMap<String, String> hm = new HashMap<String, String>();
	/**
	 * Result value taken from the response under "saveGMITResult"; onPostExecute treats only a
	 * case-insensitive "Success" as accepted.
	 */
	private String resForNewOwner = "";

	/**
	 * Placeholder built in onCreate so the field is never null; each submission replaces it with a
	 * new dialog from ProgressDialog.show.
	 */
	private ProgressDialog mProgress = null;

	/**
	 * Localised not-set label, used as the first vehicle spinner entry and compared against
	 * spinner selections to clear fields.
	 */
	private String mNotSet;

	/** Local instance of Database Helper. */
	private DataBaseHelper dbh;

	/**
	 * Read-only view that holds the chosen title. The spinner listener writes it,
	 * populatePersonFromProfiles prefills it, and validation reads it instead of the spinner.
	 */
	private TextView etNewOwnerPersonTitle = null;
	private TextView tvNewOwnerPersonTitleLbl = null;
	private EditText etNewOwnerPersonFirstName = null;
	private TextView tvNewOwnerPersonFirstNameLbl = null;
	private EditText etNewOwnerPersonSurName = null;
	private TextView tvNewOwnerPersonSurNameLbl = null;
	private EditText etNewOwnerStreetAddress = null;
	private TextView tvNewOwnerStreetAddressLbl = null;
	private EditText etNewOwnerSuburb = null;
	private TextView tvNewOwnerSuburbLbl = null;
	/**
	 * Read-only view that holds the chosen state; the states spinner listener writes it.
	 */
	private TextView etNewOwnerState = null;
	private TextView tvNewOwnerStateLbl = null;
	private EditText etNewOwnerPostcode = null;
	private TextView tvNewOwnerPostcodeLbl = null;
	private EditText etNewOwnerHomeTelephone = null;
	private EditText etNewOwnerWorkTelephone = null;
	private EditText etNewOwnerMobileTelephone = null;
	private EditText etNewOwnerEmailAdd = null;
	private EditText etNewOwnerPrevRegNo = null;
	/**
	 * Read-only view holding the chosen vehicle nickname; populateVehicleFromProfiles uses its
	 * text as the lookup key into the stored profiles.
	 */
	private TextView etNewOwnerVehName = null;
	private EditText etNewOwnerRegistrationNr = null;
	private TextView tvNewOwnerRegistrationNrLbl = null;
	private EditText etNewOwnerISOVINNr = null;
	private TextView tvNewOwnerISOVINNrLbl = null;
	/**
	 * Read-only view holding the chosen purchase location; its text decides whether the
	 * description field is enabled.
	 */
	private TextView etNewOwnerPurchaseLoc = null;
	private TextView tvNewOwnerPurchaseLocLbl = null;
	private EditText etNewOwnerPurchaseLocDesc = null;
	private Spinner spNewOwnerVehiclePicker = null;
	private Spinner spNewOwnerTitlePicker = null;
	private Button btnNewOwnerISOVinIndicon = null;
	private Spinner spNewOwnerStatesPicker = null;
	private Spinner spNewOwnerPurchaseLocation = null;
	private TextView tvNewOwnerPurchaseLocDescLbl = null;
	private ImageView ivNewOwnerHdrWLogo = null;
	/**
	 * HTML snippet rendered through Html.fromHtml to prefix mandatory labels with a small red
	 * superscript asterisk.
	 */
	private String mandatoryInd = "<sup><small><font color='#FF0000'>*</font></small></sup>";
	/**
	 * Legend shown once in tvNewOwnerMandatoryInd to explain the asterisk.
	 */
	private String mandatoryDef = "<small><font color='#FF0000'>* = mandatory field</font></small>";
	private TextView tvNewOwnerMandatoryInd = null;

	/**
	 * Background task that performs the SOAP submission; a new one is created for each save call.
	 */
	private AsyncTask<Void, Void, Void> svcCall;

	private static final String CLASS_NAME = "NewOwnerRequestForChangeAddress";
	/**
	 * Static log prefix that getDefaultVehNickName and doesVehicleProfileExist set before they
	 * log; other catch blocks log whatever value was set last.
	 */
	private static String METHOD_NAME = "";

	
	/**
	 * Selected vehicle profile: the one flagged as default, otherwise the first profile, or later
	 * the profile picked in the spinner. It is null when none applies.
	 */
	private VehProfileVO defaultVehProfileVO = null;
	/**
	 * True until the vehicle spinner first reports a non-zero position. That first report restores
	 * the default nickname instead of reading the spinner, and later reports take the picked item.
	 * Reports for position 0 leave the flag unchanged.
	 */
	private boolean bFirstTimeInVehPref = true;
	
	
	/**
	 * Wires the whole screen in a fixed order. Views are bound first, then the profile check, then
	 * defaults and prefills, then the spinners. The vehicle spinner must come after
	 * obtainDefaultValues, because that call fills the list the adapter wraps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		// Keeps the soft keyboard hidden when the screen opens, so the first EditText does not
		// raise it before the user taps a field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onCreate(savedInstanceState);

		// Gives mProgress a non-null value before any submission; the submit handler replaces it.
		mProgress = new ProgressDialog(NewOwnerRequestForChangeAddress.this);

		setContentView(R.layout.new_owner_request_for_change_address);

		/** Retrieve the local context for context passing. */
		mContext = this;

		// Database helper that supplies the title and state lists further down.
		dbh = new DataBaseHelper(mContext);
		mNotSet = getString(R.string.not_set);

		tvNewOwnerMandatoryInd = (TextView) this
				.findViewById(R.id.tvNewOwnerMandatoryInd);
		// The legend and every mandatory label below pass through Html.fromHtml, so the asterisk
		// markup shows as styling rather than raw tags.
		tvNewOwnerMandatoryInd.setText(Html.fromHtml(mandatoryDef));

		etNewOwnerPersonTitle = (TextView) this
				.findViewById(R.id.etNewOwnerPersonTitle);
		tvNewOwnerPersonTitleLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerPersonTitleLbl);
		tvNewOwnerPersonTitleLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.new_owner_person_title)));
		etNewOwnerPersonFirstName = (EditText) this
				.findViewById(R.id.etNewOwnerPersonFirstName);
		tvNewOwnerPersonFirstNameLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerPersonFirstNameLbl);
		tvNewOwnerPersonFirstNameLbl.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_person_first_name)));
		etNewOwnerPersonSurName = (EditText) this
				.findViewById(R.id.etNewOwnerPersonSurName);
		tvNewOwnerPersonSurNameLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerPersonSurNameLbl);
		tvNewOwnerPersonSurNameLbl.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_person_sur_name)));
		etNewOwnerStreetAddress = (EditText) this
				.findViewById(R.id.etNewOwnerStreetAddress);
		tvNewOwnerStreetAddressLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerStreetAddressLbl);
		tvNewOwnerStreetAddressLbl.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_person_street_add)));

		etNewOwnerSuburb = (EditText) this.findViewById(R.id.etNewOwnerSuburb);
		tvNewOwnerSuburbLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerSuburbLbl);
		tvNewOwnerSuburbLbl.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_person_suburb)));
		etNewOwnerState = (TextView) this.findViewById(R.id.etNewOwnerState);

		tvNewOwnerStateLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerStateLbl);
		tvNewOwnerStateLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.new_owner_person_state)));
		etNewOwnerPostcode = (EditText) this
				.findViewById(R.id.etNewOwnerPostcode);

		tvNewOwnerPostcodeLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerPostcodeLbl);
		tvNewOwnerPostcodeLbl.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_person_postcode)));

		// Postcode is limited to 4 characters
		InputFilter[] filters = new InputFilter[1];
		// Allows at most 4 characters. setFilters replaces any filters set in the layout rather
		// than adding to them.
		filters[0] = new InputFilter.LengthFilter(4);

		// Shows a numeric keypad. setRawInputType changes only the keyboard, not how the text is
		// transformed.
		etNewOwnerPostcode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		etNewOwnerPostcode.setFilters(filters);
		etNewOwnerPostcode.performClick();



		etNewOwnerHomeTelephone = (EditText) this
				.findViewById(R.id.etNewOwnerHomeTelephone);

		// Insert spaces to group the digits of the number
		etNewOwnerHomeTelephone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Inserts grouping spaces as the user types. Typing "04123" reaches length 5 with '3'
			// at index 4, so a space goes in and gives "0412 3". Typing on to "0412 34567" (length
			// 10) finds '6' at index 8 and gives "0412 345 67". Each insert fires this method
			// again at length 6 or 11, where neither branch applies, so it does not loop. The
			// whitespace check stops a second space when deleting back to "0412 ".
			public void afterTextChanged(Editable s) {
				if (s.length() == 5) {
					char[] dest = new char[1];
					s.getChars(4, 5, dest, 0);
					if (!Character.isWhitespace(dest[0])) {
						s.insert(4, " ");
					}
				} else if (s.length() == 10) {
					char[] dest = new char[1];
					s.getChars(8, 9, dest, 0);
					if (!Character.isWhitespace(dest[0])) {
						s.insert(8, " ");
					}
				}

			}
		});
		// Switches to the phone keypad on the first touch. It returns false so the normal touch
		// handling (focus, cursor placement) still runs.
		etNewOwnerHomeTelephone.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				etNewOwnerHomeTelephone
						.setRawInputType(InputType.TYPE_CLASS_PHONE);
				return false;
			}
		});

		InputFilter[] editFilters1 = new InputFilter[1];
		// Twelve characters fit ten digits plus the two spaces that the watcher inserts.
		editFilters1[0] = new InputFilter.LengthFilter(12);

		etNewOwnerHomeTelephone.setFilters(editFilters1);

		etNewOwnerWorkTelephone = (EditText) this
				.findViewById(R.id.etNewOwnerWorkTelephone);

		// Same 4-3-3 grouping as the home number watcher above.
		etNewOwnerWorkTelephone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 5) {
					char[] dest = new char[1];
					s.getChars(4, 5, dest, 0);
					if (!Character.isWhitespace(dest[0])) {
						s.insert(4, " ");
					}
				} else if (s.length() == 10) {
					char[] dest = new char[1];
					s.getChars(8, 9, dest, 0);
					if (!Character.isWhitespace(dest[0])) {
						s.insert(8, " ");
					}
				}

			}
		});

		// Same keypad switch on touch as the home number field.
		etNewOwnerWorkTelephone.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				etNewOwnerWorkTelephone
						.setRawInputType(InputType.TYPE_CLASS_PHONE);
				return false;
			}
		});

		InputFilter[] editFilters2 = new InputFilter[1];
		editFilters2[0] = new InputFilter.LengthFilter(12);

		etNewOwnerWorkTelephone.setFilters(editFilters2);

		etNewOwnerMobileTelephone = (EditText) this
				.findViewById(R.id.etNewOwnerMobileTelephone);

		// Same grouping as the home and work numbers; populatePersonFromProfiles prefills this
		// field with the profile phone.
		etNewOwnerMobileTelephone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 5) {
					char[] dest = new char[1];
					s.getChars(4, 5, dest, 0);
					if (!Character.isWhitespace(dest[0])) {
						s.insert(4, " ");
					}
				} else if (s.length() == 10) {
					char[] dest = new char[1];
					s.getChars(8, 9, dest, 0);
					if (!Character.isWhitespace(dest[0])) {
						s.insert(8, " ");
					}
				}

			}
		});

		etNewOwnerMobileTelephone.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				etNewOwnerMobileTelephone
						.setRawInputType(InputType.TYPE_CLASS_PHONE);
				return false;
			}
		});

		InputFilter[] editFilters3 = new InputFilter[1];
		editFilters3[0] = new InputFilter.LengthFilter(12);

		etNewOwnerMobileTelephone.setFilters(editFilters3);

		etNewOwnerEmailAdd = (EditText) this
				.findViewById(R.id.etNewOwnerEmailAdd);

		etNewOwnerPrevRegNo = (EditText) this
				.findViewById(R.id.etNewOwnerPrevRegNo);
		// Asks the keyboard for capitals. The flag is only a keyboard hint, so pasted lower-case
		// text stays as typed.
		etNewOwnerPrevRegNo
				.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		etNewOwnerVehName = (TextView) this
				.findViewById(R.id.etNewOwnerVehName);

		etNewOwnerRegistrationNr = (EditText) this
				.findViewById(R.id.etNewOwnerRegistrationNr);

		tvNewOwnerRegistrationNrLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerRegistrationNrLbl);
		tvNewOwnerRegistrationNrLbl.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_vehicle_reg_no)));

		etNewOwnerRegistrationNr
				.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		etNewOwnerISOVINNr = (EditText) this
				.findViewById(R.id.etNewOwnerISOVINNr);

		InputFilter[] vinFilters = new InputFilter[1];
		// Caps the identifier at 17 characters, both when typed and when set by code.
		vinFilters[0] = new InputFilter.LengthFilter(17);

		etNewOwnerISOVINNr.setFilters(vinFilters);

		tvNewOwnerISOVINNrLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerISOVINNrLbl);
		tvNewOwnerISOVINNrLbl
				.setText(Html.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_iso_vin_nr)));

		etNewOwnerPurchaseLoc = (TextView) this
				.findViewById(R.id.etNewOwnerPurchaseLoc);

		tvNewOwnerPurchaseLocLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerPurchaseLocLbl);
		tvNewOwnerPurchaseLocLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources()
						.getString(R.string.new_owner_purchase_loc)));
		etNewOwnerPurchaseLocDesc = (EditText) this
				.findViewById(R.id.etNewOwnerPurchaseLocDesc);

		spNewOwnerTitlePicker = (Spinner) this
				.findViewById(R.id.spNewOwnerTitlePicker);

		spNewOwnerVehiclePicker = (Spinner) this
				.findViewById(R.id.spNewOwnerVehiclePicker);

		spNewOwnerStatesPicker = (Spinner) this
				.findViewById(R.id.spNewOwnerStatesPicker);
		spNewOwnerPurchaseLocation = (Spinner) this
				.findViewById(R.id.spNewOwnerPurchaseLocation);
		tvNewOwnerPurchaseLocDescLbl = (TextView) this
				.findViewById(R.id.tvNewOwnerPurchaseLocDescLbl);

		// Ask the user to complete a vehicle profile first
		if (!doesVehicleProfileExist()) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.vehicle_profile_required_dialog_title)
					.setMessage(
							getString(R.string.vehicle_profile_change_owner_dialog_message))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.vehicle_profile_required_dialog_positive_button),
							new DialogInterface.OnClickListener()

							{
								public void onClick(DialogInterface dialog,
										int id) {

									Intent myIntent = new Intent(
											NewOwnerRequestForChangeAddress.this,
											CompleteProfileVehicleList.class);
									startActivity(myIntent);
									// Finishing here means returning from the profile screen does
									// not land back on this form.
									finish();
								}
							})
					.setNegativeButton(
							getString(R.string.vehicle_profile_required_dialog_negative_button),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel(); // to dismiss the Dialog
									finish();
								}
							}).create().show();

		}

		btnNewOwnerISOVinIndicon = (Button) this
				.findViewById(R.id.btnNewOwnerISOVinIndicon);
		btnNewOwnerISOVinIndicon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Shows the VIN help popup anchored to this button.
				setPopUpWindowSize();

			}
		});
		// Any exception from loading the default vehicle is swallowed, which leaves the vehicle
		// name empty. This call must run before populateVehicleFromProfiles, which matches on that
		// name.
		try {
			obtainDefaultValues();
		} catch (Exception e) {

		}
		// Prefills the title, names, mobile number and email from the personal profile before the
		// title spinner is built, so the spinner can preselect the stored title.
		populatePersonFromProfiles();

		populateVehicleFromProfiles();

		TextView tvNewOwnertnSubmit = (TextView) this
				.findViewById(R.id.tvNewOwnertnSubmit);

		tvNewOwnertnSubmit.setBackgroundDrawable(getResources().getDrawable(
				Constants.BTN_SEND));

		tvNewOwnertnSubmit.setText(getString(R.string.lbl_New_Owner_submit));
		tvNewOwnertnSubmit.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		tvNewOwnertnSubmit.setTextColor(Color.parseColor(getString(R.string.btn_action_text_color)));
		// The text size comes from a string resource through Integer.parseInt, so that resource
		// must hold a plain integer.
		tvNewOwnertnSubmit.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
		tvNewOwnertnSubmit.setGravity(Gravity.CENTER);
		tvNewOwnertnSubmit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Reads the text views rather than the spinners, so a field counts as filled only
				// after a listener or prefill has written it.
				boolean allFieldsCheck = checkAllFieldsForValidation(
						etNewOwnerPersonTitle.getText().toString(),
						etNewOwnerPersonFirstName.getText().toString(),
						etNewOwnerPersonSurName.getText().toString(),
						etNewOwnerStreetAddress.getText().toString(),
						etNewOwnerSuburb.getText().toString(),
						etNewOwnerState.getText().toString(),
						etNewOwnerPostcode.getText().toString(),
						etNewOwnerVehName.getText().toString(),
						etNewOwnerRegistrationNr.getText().toString(),
						etNewOwnerISOVINNr.getText().toString(),
						etNewOwnerPurchaseLoc.getText().toString(),
						etNewOwnerPurchaseLocDesc.getText().toString());

				if (allFieldsCheck) {
					
					// The email is checked only after all mandatory fields pass, and it is not one
					// of the mandatory fields.
					if (StringUtil.isValidEmailAddress(etNewOwnerEmailAdd.getText().toString())) {
					
					// Indeterminate dialog that cannot be cancelled (last argument false);
					// onPostExecute dismisses it, or the offline branch does.
					mProgress = ProgressDialog.show(
							NewOwnerRequestForChangeAddress.this,
							getString(R.string.progress_msg_working),
							getString(R.string.submit_svc_rqst_msg), true,
							false);
					mProgress.setInverseBackgroundForced(true);
					mProgress.setIndeterminate(true);

					// Connectivity is checked only after the progress dialog appears; when
					// offline, the dialog is dismissed at once and an alert explains why.
					if (isNetworkAvailable()) {
						// Returns immediately; the outcome arrives later in the task's
						// onPostExecute.
						save();
					} else {
						mProgress.dismiss();
						
						displAlert(getString(R.string.change_owner_detail_title), getString(R.string.change_owner_detail_msg_network_fails));
					}
					
					}
					else {
						
						displAlert(getString(R.string.change_owner_detail_title), getString(R.string.change_owner_detail_msg_invalid_email));
					}
					
					
				} else {
					
					displAlert(getString(R.string.change_owner_detail_title), getString(R.string.change_owner_detail_msg_invalid_data));
				}

			}
		});


		// Getting the Titles
		ArrayList<String> alStrTitle = new ArrayList<String>();

		/** Get the titles for the user to select */
		alTitle = dbh.getTitles("en_US");

		// Titles come from the database for the "en_US" locale, and only their strings are kept
		// for display.
		for (TitleVO vo : alTitle) {
			String title = vo.getTitle();
			alStrTitle.add(title);
		}


		// ****************Titles********************************************

		ArrayAdapter<String> personTitleArrayAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_dropdown_item,
				alStrTitle);
		personTitleArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNewOwnerTitlePicker.setAdapter(personTitleArrayAdapter);

		// select an item, programmatically
		for (int i = 0; i < spNewOwnerTitlePicker.getCount(); i++) {
			// The loop does not break, so the last item equal to the prefilled title wins. The
			// comparison is case-sensitive.
			String item = (String) spNewOwnerTitlePicker.getItemAtPosition(i);

			if (item.equals(etNewOwnerPersonTitle.getText().toString())) {
				spNewOwnerTitlePicker.setSelection(i);
			}
		}

		spNewOwnerTitlePicker
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// A spinner reports its initial selection once laid out. If no item matched
					// the prefill, the item at position 0 is written into the title view, or the
					// view is cleared when that item equals the not-set label.
					public void onItemSelected(AdapterView<?> adapter, View v,
							int position, long id) {

						String selTxt = (String) spNewOwnerTitlePicker
								.getItemAtPosition(position);

						if (selTxt
								.equalsIgnoreCase(NewOwnerRequestForChangeAddress.this
										.getString(R.string.not_set))) {
							// Clearing rather than storing the label makes validation reject a
							// not-set title.
							etNewOwnerPersonTitle.setText("");
						} else {
							etNewOwnerPersonTitle.setText(selTxt);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						etNewOwnerPersonTitle.setText("");
					}
				});
		etNewOwnerPersonTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				spNewOwnerTitlePicker.performClick();
			}
		});
		// Opens the spinner on ACTION_UP and consumes only that event. Because the release is
		// consumed, the click listener above does not fire for touches and stays for clicks that
		// do not come from touch.
		etNewOwnerPersonTitle.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = true;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					spNewOwnerTitlePicker.performClick();
				} else {
					consumed = false;
				}
				return consumed;
			}
		});

		// ****************Vehicle Profile Names Starts Here
		// ********************************************

		ArrayAdapter<String> vehProfArrayAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_dropdown_item,
				alVehProfNicknames);
		vehProfArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter wraps alVehProfNicknames as filled by getDefaultVehNickName: the not-set
		// label first, then the nicknames.
		spNewOwnerVehiclePicker.setAdapter(vehProfArrayAdapter);

		// select an item, programmatically
		for (int i = 0; i < spNewOwnerVehiclePicker.getCount(); i++) {
			// Preselects the default nickname written by obtainDefaultValues; an empty name
			// matches nothing, which leaves position 0.
			String item = (String) spNewOwnerVehiclePicker.getItemAtPosition(i);

			if (item.equals(etNewOwnerVehName.getText().toString())) {
				spNewOwnerVehiclePicker.setSelection(i);
			}
		}

		spNewOwnerVehiclePicker
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Position 0 (the not-set label) is ignored, so the current nickname and
					// vehicle fields stay. The first non-zero report only restores the default
					// nickname, since onCreate has already filled the VIN and registration. Later
					// reports copy the picked nickname and reload the vehicle fields.
					public void onItemSelected(AdapterView<?> adapter, View v,
					int position, long id) {
						
						if (position != 0) {
							if (bFirstTimeInVehPref) {
								bFirstTimeInVehPref = false;
								if (defaultVehProfileVO == null){
									etNewOwnerVehName.setText("");		
								}
								else {
									
									etNewOwnerVehName.setText(defaultVehProfileVO.getNickName());
								}


							} else {
								
							String selTxt = (String) spNewOwnerVehiclePicker
										.getItemAtPosition(position);
								etNewOwnerVehName.setText((String) spNewOwnerVehiclePicker
										.getItemAtPosition(position));
								if (selTxt
										.equalsIgnoreCase(NewOwnerRequestForChangeAddress.this
												.getString(R.string.not_set))) {
									etNewOwnerVehName.setText("");
									defaultVehProfileVO = null;
								} else {
									// Subtracts 1 to skip the not-set entry: picking position 2
									// selects alVehProfileVO.get(1).
									defaultVehProfileVO = alVehProfileVO.get(position - 1);
									// Refills the VIN and registration by looking up the nickname
									// just written into etNewOwnerVehName.
									populateVehicleFromProfiles();

								}
							}

						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						etNewOwnerVehName.setText("");
					}
				});

		etNewOwnerVehName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				spNewOwnerVehiclePicker.performClick();
			}
		});
		etNewOwnerVehName.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spNewOwnerVehiclePicker.performClick();
				} else {
					consumed = false;
				}
				return consumed;
			}
		});

		// ****************Vehicle Profile Names Ends Here
		// *******************************************************

		// ****************States********************************************
		List<String> alOfStates = dbh.getStates(mContext);
		ArrayAdapter<String> statesArrayAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_dropdown_item,
				alOfStates);
		statesArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNewOwnerStatesPicker.setAdapter(statesArrayAdapter);

		spNewOwnerStatesPicker
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> adapter, View v,
							int position, long id) {
						// A not-set pick clears the state view so validation fails, and any other
						// pick is copied as is.
						String selTxt = (String) spNewOwnerStatesPicker
								.getItemAtPosition(position);
						if (selTxt
								.equalsIgnoreCase(NewOwnerRequestForChangeAddress.this
										.getString(R.string.not_set))) {
							etNewOwnerState.setText("");
						} else {
							etNewOwnerState
									.setText((String) spNewOwnerStatesPicker
											.getItemAtPosition(position));
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						etNewOwnerState.setText("");
					}
				});

		etNewOwnerState.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				spNewOwnerStatesPicker.performClick();
			}
		});
		etNewOwnerState.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spNewOwnerStatesPicker.performClick();
				} else {
					consumed = false;
				}
				return consumed;
			}
		});

		// ****************Purchase location********************************************
		List<String> alPurchaseLocation = getPurchaseLocation();
		ArrayAdapter<String> purchaseLocArrayAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_spinner_dropdown_item,
				alPurchaseLocation);
		purchaseLocArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNewOwnerPurchaseLocation.setAdapter(purchaseLocArrayAdapter);

		// select an item, programmatically
		for (int i = 0; i < spNewOwnerPurchaseLocation.getCount(); i++) {
			String item = (String) spNewOwnerPurchaseLocation.getItemAtPosition(i);

			if (item.equals(etNewOwnerPurchaseLoc.getText().toString())) {
				spNewOwnerPurchaseLocation.setSelection(i);
			}
		}
		spNewOwnerPurchaseLocation
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> adapter, View v,
							int position, long id) {

						String selTxt = (String) spNewOwnerPurchaseLocation
								.getItemAtPosition(position);

						if (selTxt
								.equalsIgnoreCase(NewOwnerRequestForChangeAddress.this
										.getString(R.string.not_set))) {
							etNewOwnerPurchaseLoc.setText("");
						} else {
							etNewOwnerPurchaseLoc
									.setText((String) spNewOwnerPurchaseLocation
											.getItemAtPosition(position));

							// The description becomes editable only for the exact "Dealership
							// (Please Specify)" entry of getPurchaseLocation (ignoring case). For
							// any other location the keyboard is hidden, the text is cleared and
							// the field stops taking focus.
							if (etNewOwnerPurchaseLoc
									.getText()
									.toString()
									.equalsIgnoreCase(
											"Dealership (Please Specify)")) {
								tvNewOwnerPurchaseLocDescLbl
										.setTextColor(ColorStateList
												.valueOf(Color.BLACK));
								etNewOwnerPurchaseLocDesc
										.setHintTextColor(Color.RED);
								etNewOwnerPurchaseLocDesc.setClickable(true);
								etNewOwnerPurchaseLocDesc.setFocusable(true);
								etNewOwnerPurchaseLocDesc
										.setFocusableInTouchMode(true);
							} else {

								// The keyboard is hidden before the field loses focusability,
								// while the field still has a window token to pass.
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										etNewOwnerPurchaseLocDesc
												.getWindowToken(), 0);

								tvNewOwnerPurchaseLocDescLbl
										.setTextColor(ColorStateList
												.valueOf(Color.GRAY));
								etNewOwnerPurchaseLocDesc.setText("");
								etNewOwnerPurchaseLocDesc
										.setHintTextColor(Color.GRAY);
								etNewOwnerPurchaseLocDesc.setClickable(false);
								etNewOwnerPurchaseLocDesc.setFocusable(false);
								etNewOwnerPurchaseLocDesc
										.setFocusableInTouchMode(false);
							}
						}
					}

					// With no selection only the description is cleared; the location view keeps
					// its text.
					public void onNothingSelected(AdapterView<?> parent) {
						etNewOwnerPurchaseLocDesc.setText("");
					}
				});

		etNewOwnerPurchaseLoc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				spNewOwnerPurchaseLocation.performClick();
			}
		});
		etNewOwnerPurchaseLoc.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spNewOwnerPurchaseLocation.performClick();
				} else {
					consumed = false;
				}
				return consumed;
			}
		});

		ivNewOwnerHdrWLogo = (ImageView) this
				.findViewById(R.id.ivNewOwnerHdrWLogo);
		// Tapping the header logo closes the form without submitting.
		ivNewOwnerHdrWLogo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Puts the default vehicle nickname into the vehicle view. As a side effect,
	 * getDefaultVehNickName fills the profile and nickname lists that the vehicle spinner depends
	 * on.
	 */
	private void obtainDefaultValues() {
		String defVehName = getDefaultVehNickName();

		etNewOwnerVehName.setText(defVehName);

	}

	/**
	 * Decrypts and decodes the stored vehicle profiles, appends the not-set label and then every
	 * non-null nickname, and picks the default profile. The loop does not break, so the last
	 * profile flagged as default wins. With none flagged, the first profile is used. Profiles A
	 * and B with only B flagged give "B"; none flagged gives "A"; no profiles give "". Only the
	 * cipher exception is caught here.
	 */
	private String getDefaultVehNickName() {
		
		METHOD_NAME = "getDefaultVehNickName";
		

		String returnStr = "";
		String prefName = getString(R.string.profile_vehicle_name);
		vehPref = getSharedPreferences(prefName, MODE_PRIVATE);

		if (vehPref != null) {
			String jsonPref = vehPref.getString("preference", "");

			if (jsonPref != null) {
				try {
					alVehProfileVO = JsonFactory.decompileJsonArray(
							EncryptionSingleton.getInstance(mContext).aesCiph
									.decrypt(jsonPref), VehProfileVO.class);
				} catch (SimpleCipher.EncryptionException e) {
					
					Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
				}
			}
			
			// Added before the nicknames so the not-set label sits at spinner position 0, which
			// the vehicle listener's position - 1 mapping relies on.
			alVehProfNicknames.add(mNotSet);

			// loop through list an look for default vehicle
			for (VehProfileVO vo : alVehProfileVO) {
				
				if (vo.getNickName() != null) {
					alVehProfNicknames.add(vo.getNickName());
				}

				if (vo.isDefaultVehicle()) {
					returnStr = vo.getNickName();
					
					defaultVehProfileVO = vo;



				}
			}

			// Fallback when no profile is flagged: use the first profile so a vehicle is still
			// preselected.
			if ("".equals(returnStr) && (alVehProfileVO.size() > 0)) {

				
				defaultVehProfileVO = alVehProfileVO.get(0);
				returnStr = defaultVehProfileVO.getNickName();


			}
		}

		return returnStr;
	}

	
	
	/**
	 * Runs the submission off the main thread. doInBackground builds the XML and calls the
	 * service, and onPostExecute runs on the main thread to show the outcome and dismiss the
	 * progress dialog.
	 */
	private void save() {
		
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		svcCall = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// The buffer is rebuilt from the current view texts just before the call, so it
				// reflects what was validated.
				buildNewOwnershipRequestXml();

				
				
				ChangeOwnershipSoapService coss = new ChangeOwnershipSoapService(
						mContext);
				// The service returns a result map. A null or empty map leaves resForNewOwner at
				// its previous value.
				hm = coss.addChangeOwnershipDetails(sXml);

				if (hm != null && hm.size() > 0) {
					resForNewOwner = hm.get("saveGMITResult");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Only a non-blank, case-insensitive "Success" counts as accepted; a null value, a
				// blank value or any other text shows the generic error alert.
				if (resForNewOwner != null
						&& !StringUtil.isBlank(resForNewOwner)
						&& resForNewOwner.equalsIgnoreCase("Success")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(R.string.change_owner_detail_success_msg)
							.setCancelable(false)
							.setPositiveButton(getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											// Leaving only after the user confirms keeps the
											// success message visible.
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					
					mProgress.dismiss();
				} else {

					displAlert(getString(R.string.change_owner_detail_title), getString(R.string.change_owner_detail_error_msg));
					mProgress.dismiss();
				}

			}
		};
		svcCall.execute();

	}

	/**
	 * Generate soap XML for soap request send.
	 */
	private void buildNewOwnershipRequestXml() {

		// Start a fresh request each time
		sXml.setLength(0);
		
		// Get all the data from EditText Fields
		String newOwnerTitle = escapeXml(etNewOwnerPersonTitle.getText().toString());
		// Every user-entered value passes through escapeXml so that characters such as "&" or "<"
		// cannot break the envelope structure.
		String newOwnerFname = escapeXml(etNewOwnerPersonFirstName.getText().toString());
		String newOwnerSurName = escapeXml(etNewOwnerPersonSurName.getText().toString());
		String newOwnerStAdd = escapeXml(etNewOwnerStreetAddress.getText().toString());
		String newOwnerSuburb = escapeXml(etNewOwnerSuburb.getText().toString());
		String newOwnerState = escapeXml(etNewOwnerState.getText().toString());
		String newOwnerPostcode = escapeXml(etNewOwnerPostcode.getText().toString());
		String newOwnerHomeTel = escapeXml(etNewOwnerHomeTelephone.getText().toString());
		String newOwnerWorkTel = escapeXml(etNewOwnerWorkTelephone.getText().toString());
		String newOwnerMobTel = escapeXml(etNewOwnerMobileTelephone.getText().toString());
		String newOwnerEmailAdd = escapeXml(etNewOwnerEmailAdd.getText().toString());
		String newOwnerPrevRegNr = escapeXml(etNewOwnerPrevRegNo.getText().toString());
		String newOwnerVehRegNr = escapeXml(etNewOwnerRegistrationNr.getText().toString());
		String newOwnerISOVINNr = escapeXml(etNewOwnerISOVINNr.getText().toString());
		String newOwnerPurchaseLoc = escapeXml(etNewOwnerPurchaseLoc.getText().toString());
		String newOwnerPurchaseLocDesc = escapeXml(etNewOwnerPurchaseLocDesc.getText()
				.toString());

		// The country element is always sent as Australia, whatever the state chosen.
		String selectedCounry = "Australia";

		/** Get User Name and Password **/

		String testUserName = getString(R.string.change_owner_detail_user_id);
		// The login credentials for the SOAP header come from string resources, not from the user
		// or the profiles.
		String testPassword = getString(R.string.change_owner_detail_password);

		// Writes a SOAP envelope with the login in the header and the ownership data in the body.
		// OwnershipType is always "New", OwnershipType2 is always "update" and privacy is always
		// "privacy".
		sXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sXml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sXml.append("\t<soap:Header>");
		sXml.append("\t\t<validateLogin xmlns=\"http://www.vendor-portal.example/\">");
		sXml.append("\t\t\t<Username>" + testUserName + "</Username>");
		sXml.append("\t\t\t<Password>" + testPassword + "</Password>");
		sXml.append("\t\t</validateLogin>");
		sXml.append("\t</soap:Header>");
		sXml.append("\t<soap:Body>");
		sXml.append("\t\t<saveGMIT xmlns=\"http://www.vendor-portal.example/\">");
		sXml.append("\t\t\t<title>" + newOwnerTitle + "</title>");
		sXml.append("\t\t\t<firstName>" + newOwnerFname + "</firstName>");
		sXml.append("\t\t\t<OwnershipType>New</OwnershipType>");
		sXml.append("\t\t\t<lastName>" + newOwnerSurName + "</lastName>");
		sXml.append("\t\t\t<address>" + newOwnerStAdd + "</address>");
		sXml.append("\t\t\t<suburb>" + newOwnerSuburb + "</suburb>");
		sXml.append("\t\t\t<state>" + newOwnerState + "</state>");
		sXml.append("\t\t\t<PostCode>" + newOwnerPostcode + "</PostCode>");
		sXml.append("\t\t\t<HomePhone>" + newOwnerHomeTel + "</HomePhone>");
		sXml.append("\t\t\t<WorkPhone>" + newOwnerWorkTel + "</WorkPhone>");
		sXml.append("\t\t\t<MobilePhone>" + newOwnerMobTel
				+ "</MobilePhone>");
		sXml.append("\t\t\t<EMail>" + newOwnerEmailAdd + "</EMail>");
		sXml.append("\t\t\t<VIN>" + newOwnerISOVINNr + "</VIN>");
		sXml.append("\t\t\t<PrevRego>" + newOwnerPrevRegNr + "</PrevRego>");
		sXml.append("\t\t\t<Rego>" + newOwnerVehRegNr + "</Rego>");
		sXml.append("\t\t\t<OwnershipType2>update</OwnershipType2>");
		sXml.append("\t\t\t<DealershipPurchased>" + newOwnerPurchaseLoc
				+ "</DealershipPurchased>");
		sXml.append("\t\t\t<privacy>privacy</privacy>");
		sXml.append("\t\t\t<dealerSource>" + newOwnerPurchaseLocDesc
				+ "</dealerSource>");
		sXml.append("\t\t\t<country>" + selectedCounry + "</country>");

		sXml.append("\t\t</saveGMIT>");
		sXml.append("\t</soap:Body>");
		sXml.append("</soap:Envelope>");

	}

	/** Escape the characters that are special in XML text. */
	private static String escapeXml(String value) {
		// Example: Tom's "Cars" & Co becomes Tom&apos;s &quot;Cars&quot; &amp; Co.
		if (value == null) {
			return "";
		}
		// "&" must be replaced first. Otherwise the ampersands added by the later entities would
		// be escaped again, turning "<" into "&amp;lt;" instead of "&lt;". A null value becomes an
		// empty string.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	
	/**
	 * Reads the stored vehicle profiles as a raw JSON array and fills the VIN and registration
	 * from the first entry whose nickName equals the vehicle view text, ignoring case. With no
	 * stored preference, or an empty nickname, nothing changes. An entry without "nickName" throws
	 * JSONException, which ends the search.
	 */
	private void populateVehicleFromProfiles() {
		SharedPreferences myPrefs = getSharedPreferences(
				(String) getText(R.string.profile_vehicle_name), MODE_PRIVATE);
		String prefJson = myPrefs.getString("preference", null); 
		
		// get all vehicle profiles
		
		if (prefJson != null) {
			
	        JSONArray jsonArrayResponse;
			try {
				jsonArrayResponse = new JSONArray(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(prefJson));
				for (int i = 0; i < jsonArrayResponse.length(); i++) {
					JSONObject jsonResponse = jsonArrayResponse.getJSONObject(i);
					String vehNickName = jsonResponse.getString("nickName");
					
					// An empty vehicle name never matches, so no profile is applied when no
					// default or picked vehicle exists.
					if (   (etNewOwnerVehName.getText().toString() != null)
						&& (!etNewOwnerVehName.getText().toString().equalsIgnoreCase(""))
						&& (vehNickName.equalsIgnoreCase(etNewOwnerVehName.getText().toString()))) {
						// Stops at the first match, so duplicate nicknames resolve to the earliest
						// profile in the array.
						populateVehicleDetails(jsonResponse);
						break;

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (SimpleCipher.EncryptionException e) {
				// METHOD_NAME is not set in this method, so the log prefix is whichever value
				// another method stored last.
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());

			}

		}
	}

	/**
	 * Copies the VIN and registration from one profile object. Both keys are read before any view
	 * changes, so a missing key throws before either field is touched and leaves both as they
	 * were.
	 */
	private void populateVehicleDetails(JSONObject jsonResponse) {
		try {

			if ( jsonResponse != null) {
				
				String vin = jsonResponse.getString("vin");
				String registrationNum = jsonResponse
						.getString("registrationNum");

				/*
				 * if vin present then populate else vin is blank leave empty.
				 */
				if (vin != null && !vin.equalsIgnoreCase("")) {
					etNewOwnerISOVINNr.setText(vin);
				} else {
					// A blank stored value clears the field and shows the not-set hint, so the
					// user sees the value is missing and validation rejects it.
					etNewOwnerISOVINNr.setText(null);
					etNewOwnerISOVINNr.setHint(getString(R.string.not_set));
				}

				/*
				 * if registrationNum present then populate else registrationNum
				 * is blank leave empty.
				 */
				if (registrationNum != null
						&& !registrationNum.equalsIgnoreCase("")) {
					etNewOwnerRegistrationNr.setText(registrationNum);
				} else {
					etNewOwnerRegistrationNr.setText(null);
					etNewOwnerRegistrationNr.setHint(getString(R.string.not_set));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decrypts the personal profile stored under "PersProf". If decryption or parsing fails, the
	 * empty JSONObject stays, so every optString returns "" and each field gets the not-set hint.
	 * The profile phone goes into the mobile field; home and work numbers are never prefilled.
	 */
	private void populatePersonFromProfiles() {

		
		// Get Person from profie
		String app_pref_name = (String) mContext
				.getText(R.string.profile_personal_name);
		SharedPreferences myPrefs = mContext.getSharedPreferences(
				app_pref_name, mContext.MODE_PRIVATE);

		// The profile is kept as encrypted JSON under "PersProf".
		JSONObject pers = new JSONObject();
		try {
			pers = new JSONObject(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(myPrefs.getString("PersProf", "")));
		} catch (Exception e) {
			Log.e(CLASS_NAME, "no personal profile");
		}
		String firstName = pers.optString("fName");
		String lastName = pers.optString("lName");
		String phone = pers.optString("phone");
		String email = pers.optString("email");
		String title = pers.optString("title");

		
		/*
		 * if title present then populate else title is blank leave empty.
		 */
		if (title != null && !title.equalsIgnoreCase("")) {
			// A title set here is what the title spinner preselection later compares its items
			// against.
			etNewOwnerPersonTitle.setText(title);
		} else {
			etNewOwnerPersonTitle.setText(null);
			etNewOwnerPersonTitle.setHint(getString(R.string.not_set));
		}

		/*
		 * if firstName present then populate else firstName is blank leave
		 * empty.
		 */
		if (firstName != null && !firstName.equalsIgnoreCase("")) {
			etNewOwnerPersonFirstName.setText(firstName);
		} else {
			etNewOwnerPersonFirstName.setText(null);
			etNewOwnerPersonFirstName.setHint(getString(R.string.not_set));
		}

		/*
		 * if lastName present then populate else lastName is blank leave empty.
		 */
		if (lastName != null && !lastName.equalsIgnoreCase("")) {
			etNewOwnerPersonSurName.setText(lastName);
		} else {
			etNewOwnerPersonSurName.setText(null);
			etNewOwnerPersonSurName.setHint(getString(R.string.not_set));
		}

		/*
		 * if phone present then populate else phone is blank leave empty.
		 */
		if (phone != null && !phone.equalsIgnoreCase("")) {
			etNewOwnerMobileTelephone.setText(phone);
		} else {
			etNewOwnerMobileTelephone.setText(null);
			etNewOwnerMobileTelephone.setHint(getString(R.string.not_set));

		}

		/*
		 * if email present then populate else email is blank leave empty.
		 */
		if (email != null && !email.equalsIgnoreCase("")) {
			etNewOwnerEmailAdd.setText(email);
		} else {
			etNewOwnerEmailAdd.setText(null);
			etNewOwnerEmailAdd.setHint(getString(R.string.not_set));
		}

	}

	/**
	 * Fixed list built from the not-set label and four literals. Arrays.asList gives a fixed-size
	 * list backed by the array.
	 */
	private List<String> getPurchaseLocation() {
		String[] purchaseLocation = {
				mContext.getResources().getString(R.string.not_set),
				"Private Sale", "Dealership (Please Specify)",
				"Government Auction", "Other" };

		return Arrays.asList(purchaseLocation);
	}

	/**
	 * Returns true only when every mandatory value is non-empty: title, names, street, suburb,
	 * state, postcode, vehicle name, registration, VIN and purchase location. The description is
	 * also required when the location equals the dealership string resource, ignoring case.
	 * Example: "Private Sale" with an empty description passes, while a matching dealership choice
	 * with an empty description fails. Phones, email and previous registration are not checked
	 * here.
	 */
	private boolean checkAllFieldsForValidation(String etNewOwnerPersonTitle,
			String etNewOwnerPersonFirstName, String etNewOwnerPersonSurName,
			String etNewOwnerStreetAddress, String etNewOwnerSuburb,
			String etNewOwnerState, String etNewOwnerPostcode,
			String etNewOwnerVehName, String etNewOwnerRegistrationNr,
			String etNewOwnerISOVINNr, String etNewOwnerPurchaseLoc,
			String etNewOwnerPurchaseLocDesc) {
		boolean allValid = false;

		if (etNewOwnerPersonTitle != null
				&& !etNewOwnerPersonTitle.equalsIgnoreCase("")
				&& etNewOwnerPersonFirstName != null
				&& !etNewOwnerPersonFirstName.equalsIgnoreCase("")
				&& etNewOwnerPersonSurName != null
				&& !etNewOwnerPersonSurName.equalsIgnoreCase("")
				&& etNewOwnerStreetAddress != null
				&& !etNewOwnerStreetAddress.equalsIgnoreCase("")
				&& etNewOwnerSuburb != null
				&& !etNewOwnerSuburb.equalsIgnoreCase("")
				&& etNewOwnerState != null
				&& !etNewOwnerState.equalsIgnoreCase("")
				&& etNewOwnerPostcode != null
				&& !etNewOwnerPostcode.equalsIgnoreCase("")
				&& etNewOwnerVehName != null
				&& !etNewOwnerVehName.equalsIgnoreCase("")
				&& etNewOwnerRegistrationNr != null
				&& !etNewOwnerRegistrationNr.equalsIgnoreCase("")
				&& etNewOwnerISOVINNr != null
				&& !etNewOwnerISOVINNr.equalsIgnoreCase("")
				&& etNewOwnerPurchaseLoc != null
				&& !etNewOwnerPurchaseLoc.equalsIgnoreCase("")) {

			// Only this branch looks at the description; for any other location an empty
			// description is acceptable.
			if (etNewOwnerPurchaseLoc
					.equalsIgnoreCase(getString(R.string.change_owner_detail_purchase_dealership))) {
				if (etNewOwnerPurchaseLocDesc != null
						&& !etNewOwnerPurchaseLocDesc.equalsIgnoreCase(""))
					allValid = true;
				else
					allValid = false;
			} else {
				allValid = true;
			}

		} else {
			allValid = false;
		}

		return allValid;

	}

	/**
	 * Shows a titled alert that cannot be cancelled. Both of its buttons only dismiss it, so the
	 * user stays on the form.
	 */
	private void displAlert(String argTitle, String argMsg) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(argMsg).setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(argTitle);
		alert.show();
	}

	/**
	 * Decrypts and decodes the vehicle preference and returns true when it holds at least one
	 * profile. It overwrites alVehProfileVO, so it must run before the other readers of that list.
	 * If decryption fails the list keeps its prior contents, which are empty at startup.
	 */
	private boolean doesVehicleProfileExist() {
		

		METHOD_NAME = "doesVehicleProfileExist";
		
		boolean bVehProf = false;

		String prefName = (String) getText(R.string.profile_vehicle_name);
		SharedPreferences myPrefs = getSharedPreferences(prefName, MODE_PRIVATE);
		
		if (myPrefs != null) {
			String jsonPref = myPrefs.getString("preference", "");

			if (jsonPref != null) {
				try {
					alVehProfileVO = JsonFactory.decompileJsonArray(
							EncryptionSingleton.getInstance(mContext).aesCiph
							.decrypt(jsonPref), VehProfileVO.class);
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
	 * True only when an active network exists and reports itself connected; reachability of the
	 * service is not tested.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Sizes the VIN help popup at 280 by 120 density-independent pixels. With a density of 2.0
	 * that gives 560 by 240 pixels.
	 */
	private void setPopUpWindowSize() {
		float scale = getApplicationContext().getResources()
				.getDisplayMetrics().density;

		int popupWidth = (int) (280 * scale);
		int popupHeight = (int) (120 * scale);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		PopupWindow popupWindow = new PopupWindow(mContext);
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(popupHeight);

		TextView textView = new TextView(mContext);
		popupWindow.setContentView(textView);

		// Being focusable lets the popup take focus, so the back key goes to it while it is shown.
		popupWindow.setFocusable(true);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setText(R.string.hol_iso_vin_desc);

		// Anchors the popup just below the info button, which keeps the help text next to the VIN
		// field.
		popupWindow.showAsDropDown(btnNewOwnerISOVinIndicon);
	}

}
