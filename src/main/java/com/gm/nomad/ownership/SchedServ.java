/*
 * Presents a form for requesting a service appointment and submits it through SchedServSOAP on a
 * background AsyncTask. The form is prefilled from the encrypted personal profile and vehicle
 * profiles kept in shared preferences, and from the selected or default dealer. onCreate first
 * calls hasEnoughSavedInfo. Only when a default vehicle and a first and last name are saved does
 * it wire up views, spinners and listeners; otherwise it shows a dialog that leads to the vehicle
 * list and closes the screen. On send, the labels are reset, the seven mandatory values, the email
 * format and the network are checked, and a progress dialog stays up until onPostExecute reports
 * success or failure. The vehicle list, the chosen vehicle and the dealer id live in fields shared
 * by the loaders, the listeners and the request builder.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.gm.nomad.ownership.service.ServiceListener;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.JsonFactory;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.SchedServSOAP;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.ContMethodVO;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.TitleVO;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * This class is for scheduling a service rqst.
 */
public class SchedServ extends Activity implements View.OnKeyListener, ServiceListener {

	/** Preferred dealer to be enter for the vehicle profile */
	private TextView tvSchedServPrefDlrLbl = null;
	/**
	 * Shows the multi-line dealer text built by readPrefDealer; empty text here marks the dealer
	 * as missing during validation.
	 */
	private TextView etSchedSrvPrefDlr = null;

	/** Preferred person title to be enter for the vehicle profile */
	private TextView etSchedSrvPersonTitle = null;
	private TextView tvSchedSrvPersonTitleLbl = null;

	/** Preferred person first name to be enter for the vehicle profile */
	private EditText etSchedSrvPersonFirstName = null;
	private TextView tvSchedSrvPersonFirstNameLbl = null;

	/** Preferred person last name to be enter for the vehicle profile */
	private EditText etSchedSrvPersonLastName = null;
	private TextView tvSchedSrvPersonLastNameLbl = null;

	/** Preferred person contact to be enter for the vehicle profile */
	private EditText etSchedSrvPersonCntNr = null;
	private TextView tvSchedSrvPersonCntNrLbl = null;

	/** Preferred person email address to be enter for the vehicle profile */
	private EditText etSchedSrvPersonEmail = null;
	private TextView tvSchedSrvPersonEmailLbl = null;

	/** Vehicle details */
	private TextView etSchedSrvVehName = null;
	/**
	 * Model, year and mileage stay editable; before sending, the model text is looked up through
	 * dbh.getMmitName.
	 */
	private EditText etSchedSrvModelName = null, etSchedSrvVehYear = null,
			etSchedSrvVehMileage = null;
	private EditText etSchedSrvVehVin = null;
	private EditText etSchedSrvAddInfo = null;
	private TextView etVehProfEngineInput = null;
	private EditText etSchedSrvPrefDate = null;
	private EditText etSchedSrvDateAlt = null;
	/**
	 * Tapping this icon opens the ISO VIN description popup built in setPopUpWindowSize.
	 */
	private Button btnSchedSrvVehISOVinIndicatoricon = null;
	

	/**
	 * The engine spinner lists database engine types with the "not set" text inserted at position
	 * 0. The dealer spinner only has a selection listener attached here.
	 */
	private Spinner spSchSerDealerDetails = null, spEngine = null;
	/**
	 * Parses the decrypted personal profile JSON in getSavedPersProfile.
	 */
	private Gson gson = new Gson();
	private Spinner spVehProfiles = null;
	private Spinner spSchSerPersonTitle = null;
	/** To store the dealer */
	private DealerVO dlrVO = null;
	private SharedPreferences vehPref = null;
	/**
	 * The vehicle whose details fill the vehicle fields. getDefaultVehNickName sets it, and the
	 * vehicle spinner listener replaces or clears it.
	 */
	private VehProfileVO defaultVehProfileVO = null;
	/**
	 * Reloaded by several methods. When every profile has a nickname, entry i matches spinner
	 * position i + 1, because the nickname list starts with the "not set" entry.
	 */
	private ArrayList<VehProfileVO> alVehProfileVO = null;
	private ArrayList<TitleVO> alTitle = null;
	/**
	 * Backs the vehicle spinner adapter: position 0 is mNotSet, followed by each non-null profile
	 * nickname.
	 */
	private ArrayList<String> alVehProfNicknames = new ArrayList<String>();
	private ArrayList<String> mEngine = new ArrayList<String>();
	/**
	 * Lets the first non-zero vehicle spinner callback restore the default vehicle name instead of
	 * acting on the spinner's position.
	 */
	private boolean bFirstTimeInVehPref = true;
	/**
	 * Replaced by ProgressDialog.show when sending, and dismissed on both outcomes in
	 * onPostExecute.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Replaced with a map holding code "invalid" when the SOAP call throws anything other than an
	 * encoding error.
	 */
	private HashMap<String, String> hm = new HashMap<String, String>();
	private ArrayList<String> mContactTypes = new ArrayList<String>();
	private ArrayList<ContMethodVO> alContactTypes = new ArrayList<ContMethodVO>();
	Context mContext = null;
	/**
	 * Written by the background task and read in onPostExecute; only a value equal to "success",
	 * ignoring case, counts as success. mNotSet caches the "not set" string.
	 */
	private String resForSchedServ = "", mNotSet;
	/**
	 * Searched by the dealer spinner listener to find a dealer id by name.
	 */
	private ArrayList<DealerVO> lstDealerVO = null;

	private ArrayAdapter<String> mEngineAdapter;
	private PersProfileVO savedPersProfile;

	private ImageView ivSchedServHdrWLogo = null;

	/**
	 * Sent as the dealer code. readPrefDealer sets it when a dealer loads, and the dealer spinner
	 * listener sets it when a name matches.
	 */
	private String dealerId = "";

	/**
	 * Red HTML footnote for the form, plus the red superscript asterisk that is prefixed to every
	 * mandatory label.
	 */
	private String mandatoryDef = "<small><font color='#FF0000'>* = mandatory field</font></small>";
	private String mandatoryInd = "<sup><small><font color='#FF0000'>*</font></small></sup>";
	private TextView tvSchedServMandatoryInd = null;

	/**
	 * Read from the "selectedDealer" intent extra. When true, readPrefDealer uses the selected
	 * dealer instead of the default one.
	 */
	private boolean isSelectedDealer = false;
	private TextView serviceTypeValue;
	private AsyncTask<Void, Void, Void> svcCall;

	private static final String CLASS_NAME = "SchedServ";
	/**
	 * Static and overwritten by methods as a log prefix, so a message may carry the name set by
	 * whichever method last ran.
	 */
	private static String METHOD_NAME = "";

	/**
	 * Created only when enough profile data exists; the engine, title, contact-method and model
	 * lookups all go through it.
	 */
	private DataBaseHelper dbh;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When the saved profile is too thin, the else branch shows a dialog and no views are
		// looked up, so every view field stays null.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_service);
		// The base context is handed to EncryptionSingleton when the vehicle preferences are
		// decrypted.
		mContext = this.getBaseContext();
		mNotSet = getString(R.string.not_set);
		if (hasEnoughSavedInfo()) {
			// Keeps the soft keyboard closed when the form opens, since most fields arrive
			// prefilled.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			mProgress = new ProgressDialog(this);
			dbh = new DataBaseHelper(this);
			// Must follow the creation of dbh, because getContTypes reads contact methods from it.
			getContTypes();
			// Read before obtainDefaultValues, because readPrefDealer uses this flag to choose
			// between the selected and the default dealer.
			try {
				isSelectedDealer = getIntent().getBooleanExtra(
						"selectedDealer", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvSchedServMandatoryInd = (TextView) findViewById(R.id.tvSchedServMandatoryInd);
			tvSchedServMandatoryInd.setText(Html.fromHtml(mandatoryDef));
			/** Preferred dealer details */
			etSchedSrvPrefDlr = (TextView) findViewById(R.id.etSchedSrvPrefDlr);
			tvSchedServPrefDlrLbl = (TextView) findViewById(R.id.tvSchedServPrefDlrLbl);
			// Each mandatory label gets the red asterisk prefix; resetMandatoryFields rebuilds the
			// same text.
			tvSchedServPrefDlrLbl.setText(Html.fromHtml(mandatoryInd
					+ getResources().getString(R.string.srch_srv_dlr)));

			/** Preferred person details */
			etSchedSrvPersonTitle = (TextView) findViewById(R.id.etSchedSrvPersonTitle);
			tvSchedSrvPersonTitleLbl = (TextView) findViewById(R.id.tvSchedSrvPersonTitleLbl);
			tvSchedSrvPersonTitleLbl.setText(Html.fromHtml(mandatoryInd
					+ getResources().getString(R.string.srch_srv_person_title)));

			etSchedSrvPersonFirstName = (EditText) findViewById(R.id.etSchedSrvPersonFirstName);
			tvSchedSrvPersonFirstNameLbl = (TextView) findViewById(R.id.tvSchedSrvPersonFirstNameLbl);
			tvSchedSrvPersonFirstNameLbl
					.setText(Html.fromHtml(mandatoryInd
							+ getResources().getString(
									R.string.srch_srv_person_first_name)));
			etSchedSrvPersonLastName = (EditText) findViewById(R.id.etSchedSrvPersonLastName);
			tvSchedSrvPersonLastNameLbl = (TextView) findViewById(R.id.tvSchedSrvPersonLastNameLbl);
			tvSchedSrvPersonLastNameLbl
					.setText(Html.fromHtml(mandatoryInd
							+ getResources().getString(
									R.string.srch_srv_person_last_name)));
			etSchedSrvPersonCntNr = (EditText) findViewById(R.id.etSchedSrvPersonCntNr);
			tvSchedSrvPersonCntNrLbl = (TextView) findViewById(R.id.tvSchedSrvPersonCntNrLbl);
			tvSchedSrvPersonCntNrLbl.setText(Html.fromHtml(mandatoryInd
					+ getResources().getString(
							R.string.srch_srv_person_contact_nr)));
			// Formats digits as a phone number while the user types.
			etSchedSrvPersonCntNr
					.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
			// Each touch sets the raw input type again. The InputType constants are TEXT = 1 and
			// PHONE = 3, so 1 | 3 gives 3, the phone class. Returning false lets the field handle
			// focus and the cursor as usual.
			etSchedSrvPersonCntNr.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int inType = InputType.TYPE_CLASS_TEXT;
					inType |= InputType.TYPE_CLASS_PHONE;
					etSchedSrvPersonCntNr.setRawInputType(inType);
					return false;
				}
			});


			// The 22-character limit also counts the separators the formatting watcher inserts.
			etSchedSrvPersonCntNr
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							22) });


			etSchedSrvPersonEmail = (EditText) findViewById(R.id.etSchedSrvPersonEmail);
			tvSchedSrvPersonEmailLbl = (TextView) findViewById(R.id.tvSchedSrvPersonEmailLbl);
			tvSchedSrvPersonEmailLbl.setText(Html.fromHtml(mandatoryInd
					+ getResources().getString(
							R.string.srch_srv_person_email)));

			/** Vehicle details */
			etSchedSrvVehName = (TextView) findViewById(R.id.etSchedSrvVehName);
			etSchedSrvModelName = (EditText) findViewById(R.id.etSchedSrvModelName);
			etSchedSrvVehYear = (EditText) findViewById(R.id.etSchedSrvVehYear);
			// Numeric keypad, capped at four characters by the filter below.
			etSchedSrvVehYear.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] filters =new InputFilter[1];
			filters[0] =new InputFilter.LengthFilter(4);
			etSchedSrvVehYear.setFilters(filters);
			// Mileage gets a numeric keypad but no length limit.
			etSchedSrvVehMileage = (EditText) findViewById(R.id.etSchedSrvVehMileage);
			etSchedSrvVehMileage.setRawInputType(InputType.TYPE_CLASS_NUMBER);

			etVehProfEngineInput = (TextView) findViewById(R.id.etVehProfEngineInput);
			etSchedSrvVehVin = (EditText) findViewById(R.id.etSchedSrvVehVin);
			InputFilter[] filterTwo = new InputFilter[1];
			// Caps the VIN at 17 characters, the length of a standard VIN.
			filterTwo[0] = new InputFilter.LengthFilter(17);
			etSchedSrvVehVin.setFilters(filterTwo);

			// sets the maximum length for additional Info
			etSchedSrvAddInfo = (EditText) findViewById(R.id.etSchedSrvAddInfo);
			InputFilter[] filterComments = new InputFilter[1];
			// Caps the free-text comments sent as the request's comments.
			filterComments[0] = new InputFilter.LengthFilter(970);
			etSchedSrvAddInfo.setFilters(filterComments);

			etSchedSrvPrefDate = (EditText) findViewById(R.id.etSchedSrvPrefDate);
			etSchedSrvDateAlt = (EditText) findViewById(R.id.etSchedSrvDateAlt);
			// DateTimeWidget answers under the key it is handed; onActivityResult reads it back.
			OnClickListener pickDate = new OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(SchedServ.this, DateTimeWidget.class).putExtra(
							v == etSchedSrvPrefDate ? "prefDate" : "altDate", ((EditText) v).getText().toString()), 1);
				}
			};
			etSchedSrvPrefDate.setOnClickListener(pickDate);
			etSchedSrvDateAlt.setOnClickListener(pickDate);

			// Shows the blocking profile dialog when no vehicle is saved, but setup still
			// continues underneath it. This call also reloads alVehProfileVO.
			if (doesVehicleProfileExist() == false) {
				showProfileRequiredDialog();
			}

			btnSchedSrvVehISOVinIndicatoricon = (Button) findViewById(R.id.btnSchedSrvVehISOVinIndicatoricon);
			btnSchedSrvVehISOVinIndicatoricon
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setPopUpWindowSize();
						}
					});

			// Must run before the vehicle spinner is built. Through getDefaultVehNickName it fills
			// alVehProfNicknames, which backs the adapter, and it sets the vehicle name that picks
			// the initial spinner position.
			try {
				obtainDefaultValues();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The person fields must be filled before the title spinner loop matches the title
			// text. The vehicle fields must be filled before the engine loop matches the engine
			// text.
			populatePersonFromProfiles();
			populateVehicleFromProfiles();
			TextView tvSendBtn = (TextView) findViewById(R.id.tvSchedServBtnSend);
			tvSendBtn.setBackgroundDrawable(getResources().getDrawable(
					Constants.BTN_SEND));
			tvSendBtn.setText(getString(R.string.lbl_Sched_Srv_submit));
			tvSendBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			tvSendBtn.setTextColor(Color
					.parseColor(getString(R.string.btn_action_text_color)));
			// The text size comes from a string resource parsed as an integer, so that resource
			// must hold a whole number.
			tvSendBtn.setTextSize(Integer
					.parseInt(getString(R.string.lbl_type_size)));
			tvSendBtn.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			tvSendBtn.setOnClickListener(onClickSendButton);


			spVehProfiles = (Spinner) findViewById(R.id.spSchSerVehProf);
			// Wraps the nickname list object itself, so it shows whatever getDefaultVehNickName
			// put there.
			ArrayAdapter<String> vehProfArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					alVehProfNicknames);
			vehProfArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spVehProfiles.setAdapter(vehProfArrayAdapter);


			// Selects the nickname equal to the shown vehicle name. The loop does not stop at a
			// match, so with duplicate nicknames the last one is selected.
			for (int i = 0; i < spVehProfiles.getCount(); i++) {
				String nickName = (String) spVehProfiles.getItemAtPosition(i);
				if (nickName.equals(etSchedSrvVehName
						.getText().toString())) {
					spVehProfiles.setSelection(i);
				}
			}
			// Attached after setSelection, but the spinner still delivers an initial selection
			// callback; bFirstTimeInVehPref absorbs it.
			spVehProfiles.setOnItemSelectedListener(onVehicleItemSelectedListener);
			etSchedSrvVehName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					spVehProfiles.performClick();
				}
			});
			// Only ACTION_UP opens the spinner. Consuming it keeps the view's own click handling
			// from firing a second time on the same tap.
			etSchedSrvVehName.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouch = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						spVehProfiles.performClick();
						isTouch = true;
					}
					return isTouch;
				}
			});
			spEngine = (Spinner) findViewById(R.id.spEngineProfileEdit);
			spEngine.setTag(Constants.SP_CI_ENGINE_TAG);
			// Engine types come from the database, and "not set" goes in at index 0, so real
			// engines start at position 1.
			mEngine = dbh.getEngineTypes();
			mEngine.add(0, getString(R.string.not_set));
			mEngineAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mEngine);
			mEngineAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spEngine.setAdapter(mEngineAdapter);

			// Preselects the spinner entry equal to the engine text that
			// populateVehicleFromProfiles wrote.
			for (int i = 0; i < spEngine.getCount(); i++) {
				String engine = (String) spEngine.getItemAtPosition(i);
				if (engine.equals(etVehProfEngineInput.getText().toString())) {
					spEngine.setSelection(i);
				}
			}

			spEngine.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapter, View v,
						int position, long lng) {
					// Picking position 0, "not set", leaves the current engine text unchanged.
					if (position != 0) {
						etVehProfEngineInput.setText((String) spEngine
								.getItemAtPosition(position));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					// Clears the engine text only when it literally holds the "not set" string,
					// ignoring case.
					if (etVehProfEngineInput.getText().toString()
							.equalsIgnoreCase(getString(R.string.not_set))) {
						etVehProfEngineInput.setText(null);
					}
				}
			});

			etVehProfEngineInput.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					spEngine.performClick();
				}
			});


			/**
			 * Getting display string array for titles
			 * 
			 */
			ArrayList<String> alStrTitle = new ArrayList<String>();
			// Titles are always loaded for "en_US", whereas getContTypes uses the device locale.
			alTitle = dbh.getTitles("en_US");
			for (TitleVO vo : alTitle) {
				String title = vo.getTitle();
				alStrTitle.add(title);
			}



			spSchSerPersonTitle = (Spinner) findViewById(R.id.spSchSerPersonTitle);
			ArrayAdapter<String> personTitleArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					alStrTitle);
			personTitleArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSchSerPersonTitle.setAdapter(personTitleArrayAdapter);


			// Preselects the title equal to the one loaded from the personal profile.
			for (int i = 0; i < spSchSerPersonTitle.getCount(); i++) {
				String title = (String) spSchSerPersonTitle.getItemAtPosition(i);
				if (title.equals(etSchedSrvPersonTitle
						.getText().toString())) {
					spSchSerPersonTitle.setSelection(i);
				}
			}
			spSchSerPersonTitle.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapter, View v,
						int position, long lng) {
					// The entry at position 0 of the database title list is never copied into the
					// title field.
					if (position != 0) {
						etSchedSrvPersonTitle
								.setText((String) spSchSerPersonTitle
										.getItemAtPosition(position));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapter) {
					// do nothing
				}
			});
			etSchedSrvPersonTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					spSchSerPersonTitle.performClick();
				}
			});
			etSchedSrvPersonTitle.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouch = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						spSchSerPersonTitle.performClick();
						isTouch = true;
					}
					return isTouch;
				}
			});

			spSchSerDealerDetails = (Spinner) findViewById(R.id.spSchSerDealerDetails);
			// Choosing an entry copies the dealer text into the dealer field and looks up its
			// dealer id.
			spSchSerDealerDetails
					.setOnItemSelectedListener(onDealerItemSelectedListener);

			etSchedSrvPrefDlr.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SchedServ.this,
							LocateDealer.class);
					startActivity(intent);
				}
			});

			// The touch path also passes fromScreen "ScheduleService", which the click path does
			// not. A later intent carrying selectedDealer is handled in onNewIntent.
			etSchedSrvPrefDlr.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouch = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(SchedServ.this,
								LocateDealer.class);
						intent.putExtra("fromScreen", "ScheduleService");
						startActivity(intent);
						isTouch = true;
					}
					return isTouch;
				}
			});

			ivSchedServHdrWLogo = (ImageView) findViewById(R.id.ivSchedServHdrWLogo);
			// The header logo acts as a back control that closes the form.
			ivSchedServHdrWLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView serviceTypeLabel = (TextView) findViewById(R.id.service_type_label);
			// The service type starts empty and is mandatory; selectServiceTypeDialog fills it.
			serviceTypeLabel.setText(Html.fromHtml(mandatoryInd + getString(R.string.service_type)));
			serviceTypeValue = (TextView) findViewById(R.id.service_type);
			serviceTypeValue.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selectServiceTypeDialog();
				}
			});
		} else {
			// Both buttons of this dialog end up finishing the activity.
			AlertDialog dialogs = createNotEnoughInfoDialog();
			dialogs.show();
		}
	}

	/**
	 * Determine if the necessary information has been saved in the application
	 * 
	 * @return True if all necessary information exists in preferences
	 */
	private boolean hasEnoughSavedInfo() {
		// Caches the decrypted profile in savedPersProfile, so populatePersonFromProfiles can
		// reuse it without decrypting again.
		savedPersProfile = getSavedPersProfile(this);
		return hasDefaultVehicle()
				&& !StringUtil.isBlank(savedPersProfile.getfName())
				&& !StringUtil.isBlank(savedPersProfile.getlName());
	}
	
	/**
	 * Returns a profile whose fields are all null when nothing is stored under "PersProf" or when
	 * decryption fails, so callers always get an object.
	 */
	private PersProfileVO getSavedPersProfile(Context context) {
		METHOD_NAME = "getSavedPersProfile";
		PreferenceUtils pu = new PreferenceUtils();
		SharedPreferences persProfPref = pu.obtainPersonalProfile(context);
		String json = persProfPref.getString("PersProf", null);
		PersProfileVO persProfileVO = new PersProfileVO(null, null, null, null, null, null, false, false);
		try {
			if(json!=null){
				// The profile is stored as encrypted text and must be decrypted before Gson can
				// parse it.
				json = EncryptionSingleton.getInstance(context).aesCiph.decrypt(json);
				persProfileVO = gson.fromJson(json, PersProfileVO.class);
			}
		} catch (SimpleCipher.EncryptionException ee) {
			Log.e(CLASS_NAME, (METHOD_NAME) + ee.getMessage());
		}
		return persProfileVO;
	}
	
	/**
	 * Lists the service_types array resource; the tapped entry becomes the service type that
	 * validation checks and the request sends.
	 */
	private void selectServiceTypeDialog() {
		AlertDialog.Builder serviceTypeDialog = new AlertDialog.Builder(this);
		final String[] serviceTypes = getResources().getStringArray(R.array.service_types);
		serviceTypeDialog.setItems(serviceTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				serviceTypeValue.setText(serviceTypes[which]);
				dialog.dismiss();
			}
		});

		serviceTypeDialog.show();
	}
	
	/**
	 * Determine if the user has a default vehicle saved in local preferences
	 * 
	 * @return True if a default vehicle is found in preferences
	 */
	private boolean hasDefaultVehicle() {
		// True when getDefaultVehicle finds either a default-flagged vehicle or the single unnamed
		// vehicle.
		VehProfileVO vehProfVO = getDefaultVehicle(this);

		return (vehProfVO != null);
	}
	
	/**
	 * Returns the saved vehicle marked as default; if none is marked and only
	 * one vehicle is saved, that vehicle is returned when its nickname is the
	 * "not set" text.
	 */
	private VehProfileVO getDefaultVehicle(Context context) {
		// Any exception while reading or scanning is printed and turned into a null result,
		// meaning "no default vehicle".
		try {
			ArrayList<VehProfileVO> alVehProfileVO = PreferenceUtils
					.readSavedVehPref(context);
			VehProfileVO vehProfileVOi = null;
			Iterator<VehProfileVO> i = alVehProfileVO.iterator();
			while (i.hasNext()) {
				vehProfileVOi = i.next();
				if (vehProfileVOi.isDefaultVehicle()) {
					return vehProfileVOi;
				}
			}
			// Example: one saved vehicle, not flagged default, whose nickname equals the "not set"
			// text ignoring case, is still returned. The same vehicle under any other nickname
			// gives null.
			if (alVehProfileVO != null && alVehProfileVO.size() == 1) {
				VehProfileVO vehProfileVO = alVehProfileVO.get(0);
				if (context.getString(R.string.not_set).equalsIgnoreCase(vehProfileVO.getNickName())) {
					return vehProfileVO;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Both OK and cancel dismiss and finish; through createDialog, OK also opens the vehicle list
	 * first.
	 */
	private AlertDialog createNotEnoughInfoDialog() {
		DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		};

		DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		};

		return createDialog(this, R.string.profile_required_dialog_message,
				positiveButton, cancel);
	}

	/**
	 * Create an alert dialog whose OK button opens the vehicle profile list
	 * before calling the given listener
	 * 
	 * @param context
	 *            Application context
	 * @param dialogMessage
	 *            Message to show the user
	 * @param positiveButton
	 *            Listener for the OK button
	 * @param cancel
	 *            Listener for the cancel listener
	 * 
	 * @return Configured AlertDialog, ready to show
	 */
	private AlertDialog createDialog(Context context, int dialogMessage,
			DialogInterface.OnClickListener positiveButton, DialogInterface.OnCancelListener cancel) {

		// Final copies so the anonymous listener below can use the parameters.
		final Context context1 = context;
		final DialogInterface.OnClickListener positiveButton1 = positiveButton;
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				context).setMessage(dialogMessage).setPositiveButton(
				R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Opens the vehicle list first, then hands off to the caller's listener,
						// which here finishes this activity.
						Intent myIntent = new Intent(context1,
								CompleteProfileVehicleList.class);
						context1.startActivity(myIntent);
						positiveButton1.onClick(dialog, id);
					}
				}).setOnCancelListener(cancel);
		return builder.create();
	}

	/**
	 * Restores the mandatory field labels to their default color and text
	 */
	private void resetMandatoryFields() {
		// Runs before every validation, so labels turned red by an earlier failed attempt go back
		// to black with their asterisk.
		tvSchedServPrefDlrLbl.setTextColor(Color.parseColor("#000000"));
		tvSchedServPrefDlrLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_dlr)));
		tvSchedSrvPersonTitleLbl.setTextColor(Color.parseColor("#000000"));
		tvSchedSrvPersonTitleLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_person_title)));
		tvSchedSrvPersonFirstNameLbl.setTextColor(Color.parseColor("#000000"));
		tvSchedSrvPersonFirstNameLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_person_first_name)));
		tvSchedSrvPersonLastNameLbl.setTextColor(Color.parseColor("#000000"));
		tvSchedSrvPersonLastNameLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_person_last_name)));
		tvSchedSrvPersonCntNrLbl.setTextColor(Color.parseColor("#000000"));
		tvSchedSrvPersonCntNrLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_person_contact_nr)));
		tvSchedSrvPersonEmailLbl.setTextColor(Color.parseColor("#000000"));
		tvSchedSrvPersonEmailLbl.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_person_email)));
		TextView serviceTypeLabel = (TextView) findViewById(R.id.service_type_label);
		serviceTypeLabel.setTextColor(Color.parseColor("#000000"));
		serviceTypeLabel.setText(Html.fromHtml(mandatoryInd + getString(R.string.service_type)));
	}

	/**
	 * Colors the labels of empty mandatory fields red
	 */
	private void makeMissingMandatoryFieldsRed() {
		// Each test compares against "" exactly, so text made only of spaces counts as filled and
		// its label stays black.
		if (etSchedSrvPrefDlr == null
				|| etSchedSrvPrefDlr.getText().toString()
						.equalsIgnoreCase("")) {
			tvSchedServPrefDlrLbl.setTextColor(Color.parseColor("#FF0000"));
		}
		if(etSchedSrvPersonTitle == null
				|| etSchedSrvPersonTitle.getText().toString()
				.equalsIgnoreCase("")) {
			tvSchedSrvPersonTitleLbl.setTextColor(Color.parseColor("#FF0000"));
		}
		if(etSchedSrvPersonFirstName == null
				|| etSchedSrvPersonFirstName.getText().toString()
				.equalsIgnoreCase("")) {
			tvSchedSrvPersonFirstNameLbl.setTextColor(Color.parseColor("#FF0000"));
		}
		if(etSchedSrvPersonLastName == null
				|| etSchedSrvPersonLastName.getText().toString()
				.equalsIgnoreCase("")) {
			tvSchedSrvPersonLastNameLbl.setTextColor(Color.parseColor("#FF0000"));
		}
		if(etSchedSrvPersonCntNr == null
				|| etSchedSrvPersonCntNr.getText().toString()
				.equalsIgnoreCase("")) {
			tvSchedSrvPersonCntNrLbl.setTextColor(Color.parseColor("#FF0000"));
		}
		if(etSchedSrvPersonEmail == null
				|| etSchedSrvPersonEmail.getText().toString()
				.equalsIgnoreCase("")) {
			tvSchedSrvPersonEmailLbl.setTextColor(Color.parseColor("#FF0000"));
		}
		if(serviceTypeValue == null
				|| serviceTypeValue.getText().toString()
				.equalsIgnoreCase("")) {
			// The service type label has no field, so it is looked up again by id.
			TextView serviceTypeLabel = (TextView) findViewById(R.id.service_type_label);
			serviceTypeLabel.setTextColor(Color.parseColor("#FF0000"));
		}
	}

	/**
	 * Asks the user to create a vehicle profile, opening the vehicle list or
	 * closing the screen
	 */
	private void showProfileRequiredDialog() {
		// Not cancellable, so the user must pick a button, and either one closes this screen. The
		// positive button opens the vehicle list first.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.vehicle_profile_required_dialog_title)
				.setMessage(
						getString(R.string.vehicle_profile_required_dialog_message))
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.vehicle_profile_required_dialog_positive_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent myIntent = new Intent(SchedServ.this,
										CompleteProfileVehicleList.class);
								startActivity(myIntent);
								finish();
							}
						})
				.setNegativeButton(
						getString(R.string.vehicle_profile_required_dialog_negative_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** {@inheritDoc} */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: the picker returns prefDate "" and altDate "x", so only the alternate field
		// becomes "x". When prefDate has text, only the preferred field changes.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String sPassedDate = "";
			if (data.getStringExtra("prefDate") != null
					&& data.getStringExtra("prefDate")
							.length() != 0) {
				sPassedDate = data
						.getStringExtra("prefDate");
				etSchedSrvPrefDate.setText(sPassedDate);
			} else {
				sPassedDate = data.getStringExtra("altDate");
				etSchedSrvDateAlt.setText(sPassedDate);
			}
		}
	}

	/** onNewIntent */
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent reaching this existing instance rereads the dealer flag, which defaults to
		// false, then refreshes the dealer text, the vehicle nickname and the nickname list.
		super.onNewIntent(intent);
		isSelectedDealer = intent.getBooleanExtra("selectedDealer",
				false);
		obtainDefaultValues();
	}

	/**
	 * This method or function obtains the default values, the preferred dealer
	 * and the default vehicle nick name
	 * 
	 */
	private void obtainDefaultValues() {
		// Get the preferred dealer
		String tmpS = readPrefDealer();
		// When there is no dealer text, the field is cleared and shows the "not set" hint, so
		// validation treats the dealer as missing.
		if (tmpS != null && !tmpS.equals("")) {
			etSchedSrvPrefDlr.setText(tmpS);
		} else {
			etSchedSrvPrefDlr.setText(null);
			etSchedSrvPrefDlr.setHint(getString(R.string.not_set));
		}
		// Default vehicle nick name
		etSchedSrvVehName.setText(getDefaultVehNickName());
	}

	/**
	 * This method or function reads from the preference for the preferred
	 * dealer details
	 * 
	 * @return String The preferred dealer is returned.
	 */
	private String readPrefDealer() {
		// When neither branch applies, dlrVO keeps whatever it held before, so a dealer loaded
		// earlier is reused.
		if (isSelectedDealer) {
			dlrVO = PreferenceUtils.getSelectedDlr(this);
		} else if (PreferenceUtils.isDefaultDlr(this)) {
			dlrVO = PreferenceUtils.getDefaultDlr(this);
		}
		StringBuffer sb = new StringBuffer();
		// Layout: name, newline, first address line, newline, then city, comma, region code and
		// postal code. If a getter fails partway, the text built so far is returned and dealerId
		// keeps its previous value.
		try {
			System.out.println(" dlrVO ==========================" + dlrVO);
			if (dlrVO != null) {
				sb.append(StringUtil.toTitleCase(dlrVO.getDealerName()).trim());
				sb.append("\n");
				sb.append(StringUtil.toTitleCase(dlrVO.getAddressLine1())
						.trim());
				sb.append("\n");
				sb.append(StringUtil.toTitleCase(dlrVO.getCity()).trim());
				sb.append(", ");
				sb.append(dlrVO.getRegionCode());
				sb.append(" ");
				sb.append(dlrVO.getPostalCode().trim());
				System.out.println(" dlrVO =sb=========================" + sb);
				dealerId = dlrVO.getDealerId();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb.append("");
		}
		return sb.toString();
	}

	/**
	 * This methods reads the vehicle profile details from the preference and
	 * returns the default nick name of the vehicle profile
	 * 
	 * @return String The default nick name of the vehicle profile is returned
	 */
	private String getDefaultVehNickName() {
		// Decrypts the "preference" entry into alVehProfileVO; if decryption fails, the previous
		// list is kept.
		METHOD_NAME = "getDefaultVehNickName";
		String returnStr = "", jsonPref;
		// Default vehicle nick name
		String prefName = getString(R.string.profile_vehicle_name);
		vehPref = this.getSharedPreferences(prefName, MODE_PRIVATE);
		if (vehPref != null) {
			jsonPref = vehPref.getString("preference", "");
			if (jsonPref != null) {
				try {
					alVehProfileVO = JsonFactory.decompileJsonArray(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonPref), VehProfileVO.class);
				} catch (SimpleCipher.EncryptionException ee) {
					Log.e(CLASS_NAME, (METHOD_NAME) + ee.getMessage());
				}
			}
			// Example: profiles A and B, with B flagged default, give the list [not set, A, B] and
			// the result "B". If several are flagged, the last one wins; if none is flagged, the
			// first profile is used.
			alVehProfNicknames.clear();
			alVehProfNicknames.add(mNotSet);
			for (VehProfileVO vo : alVehProfileVO) {
				if (vo.getNickName() != null) {
					alVehProfNicknames.add(vo.getNickName());
				}
				System.out.println(" vo.getDefaultVehicle() ============================"+ vo.isDefaultVehicle());
				if (vo.isDefaultVehicle()) {
					returnStr = vo.getNickName();
					defaultVehProfileVO = vo;
				}
			}
			System.out.println(" returnStr ============================"+ returnStr);
			System.out.println(" alVehProfileVO ============================"+ alVehProfileVO);
			// Falls back to the first profile so the form always has a vehicle whenever any
			// profile exists.
			if (StringUtil.isEmptyStr(returnStr) && alVehProfileVO.size() > 0) {
				defaultVehProfileVO = alVehProfileVO.get(0);
				returnStr = defaultVehProfileVO.getNickName();
			}
		}
		return returnStr;
	}

	/**
	 * This method or function determines the profile for a vehicle is already
	 * existing or not
	 * 
	 * @return True if at least one vehicle profile is saved
	 */
	private boolean doesVehicleProfileExist() {
		// Reads the same encrypted entry as getDefaultVehNickName and reports whether the decoded
		// list has at least one vehicle. It also overwrites the shared alVehProfileVO.
		boolean bVehProf = false;
		String prefName = (String) getText(R.string.profile_vehicle_name);
		SharedPreferences myPrefs = this.getSharedPreferences(prefName, MODE_PRIVATE);
		if (myPrefs != null) {
			String jsonPref = myPrefs.getString("preference", "");
			if (jsonPref != null) {
				try {
					alVehProfileVO = JsonFactory.decompileJsonArray(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonPref), VehProfileVO.class);
				} catch (SimpleCipher.EncryptionException ee) {
					Log.e(CLASS_NAME, (METHOD_NAME) + ee.getMessage());
				}
			}
			if (alVehProfileVO.size() > 0) {
				bVehProf = true;
			}
		}
		return bVehProf;
	}

	/**
	 * handle the click event on the keys(Menu)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key returns to OwnershipMain with CLEAR_TOP and the reverseIntent flag, and
		// consumes the event. Other keys get the default handling.
		boolean bMenu = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			Intent intent = new Intent(this, OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);
			startActivity(intent);
			break;
		default:
			bMenu = super.onKeyDown(keyCode, event);
		}
		return bMenu;
	}

	/**
	 * Key events on views are not handled here
	 * 
	 * @return false
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the view's normal handling.
		return false;
	}

	// ***SOAP WSDL CALL***//

	/**
	 * This method or function initiate the soap call for schedule service
	 */
	private void saveNewSOAPCall() {
		// Hides the keyboard before the progress dialog and the background request.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		svcCall = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// This activity is passed as both the context and the ServiceListener.
				SchedServSOAP scheduleServiceSOAPCall = new SchedServSOAP(
						SchedServ.this, SchedServ.this);
				try {
					// The request is assembled from the form's current text inside the background
					// task, right before the call.
					setScheduleServiceRequestParamsSOAP(scheduleServiceSOAPCall);
					// The service's returned string becomes the result that onPostExecute
					// inspects.
					resForSchedServ = scheduleServiceSOAPCall
							.executeService(null);
					System.out
							.println(" resForSchedServ =========================="
									+ resForSchedServ);
				} catch (UnsupportedEncodingException e1) {
					// On an encoding error, resForSchedServ keeps its previous value, initially
					// "", so onPostExecute shows the error dialog.
					e1.printStackTrace();
				} catch (Exception e) {
					hm = new HashMap<String, String>();
					hm.put("code", "invalid");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Success shows a dialog whose OK closes the form. Anything else shows the generic
				// error alert. Either way the progress dialog is dismissed.
				if (!StringUtils.isBlank(resForSchedServ)
						&& resForSchedServ.equalsIgnoreCase("success")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SchedServ.this);
					builder.setMessage(
							getString(R.string.schedule_service_success_msg))
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					mProgress.dismiss();
				} else {
					displAlert(
							getString(R.string.schedule_service_title),
							getString(R.string.schedule_service_error_msg));
					mProgress.dismiss();
				}
			}
		};

		svcCall.execute();
	}

	/** {@inheritDoc} */
	public void onConfigurationChanged(Configuration newConfig) {
		// Called when the activity handles configuration changes itself; it swaps the header
		// background between the landscape and portrait drawables.
		super.onConfigurationChanged(newConfig);
		ImageView iv = (ImageView) findViewById(Constants.IV_SCHED_SERV_HDR_W_LOGO);
		iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
	}

	/**
	 * This method or function loads the contact types from the DB
	 */
	private void getContTypes() {
		// Contact methods are loaded for the device locale, and only their descriptions are kept
		// in mContactTypes.
		alContactTypes = dbh.getContactMethods(Locale.getDefault().toString());
		mContactTypes.clear();
		for (ContMethodVO vo : alContactTypes) {
			mContactTypes.add(vo.getDesc());
		}
	}

	/**
	 * This method or function displays an alert with the given title and
	 * message
	 * 
	 */
	private void displAlert(String argTitle, String argMsg) {
		// Both buttons just cancel the dialog. The title is set on the built dialog rather than on
		// the builder.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(argMsg)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(argTitle);
		alert.show();
	}

	/**
	 * This method or function handles the click event for the on send button
	 */
	private OnClickListener onClickSendButton = new OnClickListener() {
		// Example: empty contact number, so the labels are reset, validation fails, the missing
		// labels turn red and the invalid-data alert appears. The email format is checked only
		// after all mandatory fields pass.
		public void onClick(View v) {
			boolean allFieldsCheck = false;
			resetMandatoryFields();
			allFieldsCheck = checkAllFieldsForValidation(
					etSchedSrvPrefDlr.getText().toString(),
					etSchedSrvPersonTitle.getText().toString(),
					etSchedSrvPersonFirstName.getText().toString(),
					etSchedSrvPersonLastName.getText().toString(),
					etSchedSrvPersonCntNr.getText().toString(),
					etSchedSrvPersonEmail.getText().toString(),
					serviceTypeValue.getText().toString());
			if (allFieldsCheck == true) {
				if (StringUtil.isValidEmailAddress(etSchedSrvPersonEmail.getText().toString())) {
					// The progress dialog appears before the network check and is dismissed right
					// away when no connection is active.
					mProgress = ProgressDialog.show(SchedServ.this,
							getString(R.string.progress_msg_working),
							getString(R.string.submit_svc_rqst_msg), true,
							false);
					mProgress.setInverseBackgroundForced(true);
					mProgress.setIndeterminate(true);
					if (isNetworkAvailable()) {
						saveNewSOAPCall();
					} else {
						mProgress.dismiss();
						displAlert(
								getString(R.string.schedule_service_title),
								getString(R.string.schedule_service_msg_network_fails));
					}
				} else {
					displAlert(getString(R.string.schedule_service_title),
							getString(R.string.schedule_service_msg_invalid_email));
				}
			} else {
				makeMissingMandatoryFieldsRed();
				displAlert(getString(R.string.schedule_service_title),
						getString(R.string.schedule_service_msg_invalid_data));
			}
		}
	};

	/**
	 * This listener handles the selection of the preferred vehicle item
	 * 
	 * @see OnItemSelectedListener
	 */
	private OnItemSelectedListener onVehicleItemSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View v,
				int position, long lng) {
			// Position 0, "not set", is ignored and the current vehicle stays.
			if (position != 0) {

				// The first non-zero callback restores the default vehicle's name rather than
				// taking the spinner's position.
				if (bFirstTimeInVehPref) {
					bFirstTimeInVehPref = false;
					if (defaultVehProfileVO == null) {
						etSchedSrvVehName.setText("");
					} else {
						etSchedSrvVehName.setText(defaultVehProfileVO
								.getNickName());
					}
				} else {
					String selTxt = (String) spVehProfiles
							.getItemAtPosition(position);
					etSchedSrvVehName.setText((String) spVehProfiles
							.getItemAtPosition(position));
					if (selTxt.equalsIgnoreCase(getString(R.string.not_set))) {
						etSchedSrvVehName.setText("");
						defaultVehProfileVO = null;
					} else {
						// Example: list [not set, A, B] and position 2 give alVehProfileVO.get(1),
						// which is B, and the vehicle fields are refilled from B.
						defaultVehProfileVO = alVehProfileVO.get(position - 1);
						populateVehicleFromProfiles();
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> adapter) {
			etSchedSrvVehName.setText("");
		}
	};

	/**
	 * This listener handles the selection of the preferred dealer item
	 * 
	 * @see OnItemSelectedListener
	 */
	private OnItemSelectedListener onDealerItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v,
				int position, long lng) {

			// Position 0 is ignored. Otherwise the chosen text goes into the dealer field and the
			// dealer id comes from a name match, ignoring case; if names repeat, the last match
			// wins.
			if (position != 0) {
				String selDealer = (String) spSchSerDealerDetails
						.getItemAtPosition(position);

				if (selDealer.equalsIgnoreCase(getString(R.string.not_set))
						&& etSchedSrvPrefDlr.getText().toString() == null
						&& etSchedSrvPrefDlr.getText().toString()
								.equalsIgnoreCase("")) {
					etSchedSrvPrefDlr.setText("");

				} else {
					etSchedSrvPrefDlr.setText((String) spSchSerDealerDetails
							.getItemAtPosition(position));
					for (DealerVO vo : lstDealerVO) {
						if (selDealer.equalsIgnoreCase(vo.getDealerName())) {
							dealerId = vo.getDealerId();
						}
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {
			etSchedSrvPrefDlr.setText("");
		}
	};

	/**
	 * This method or function sets the vehicle profile fields
	 * 
	 */
	private void populateVehicleFromProfiles() {

		// Uses the chosen vehicle when there is one. Otherwise it rereads the saved vehicles and
		// takes the last one flagged default; if none is found, the fields are left untouched.
		VehProfileVO vehProfileVO = null;
		if (defaultVehProfileVO != null) {
			vehProfileVO = defaultVehProfileVO;
		} else {
			VehProfileVO vehProfileVOTemp;
			try {
				alVehProfileVO = PreferenceUtils.readSavedVehPref(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (alVehProfileVO != null) {
				int size = alVehProfileVO.size();
				for (int i = 0; i < size; i++) {
					vehProfileVOTemp = alVehProfileVO.get(i);
					if (vehProfileVOTemp.isDefaultVehicle()) {
						vehProfileVO = vehProfileVOTemp;
					}
				}
			}

		}

		// Each field shows the profile value when it is non-empty; otherwise it is cleared and
		// shows the "not set" hint. Mileage is never filled from the profile.
		if (vehProfileVO != null) {
			if (vehProfileVO.getModel() != null
					&& !vehProfileVO.getModel().equalsIgnoreCase("")) {
				etSchedSrvModelName.setText(vehProfileVO.getModel());
			} else {
				etSchedSrvModelName.setText(null);
				etSchedSrvModelName.setHint(getString(R.string.not_set));
			}
			if (vehProfileVO.getYear() != null
					&& !vehProfileVO.getYear().equalsIgnoreCase("")) {
				etSchedSrvVehYear.setText(vehProfileVO.getYear());
			} else {
				etSchedSrvVehYear.setText(null);
				etSchedSrvVehYear.setHint(getString(R.string.not_set));
			}
			if (vehProfileVO.getVin() != null
					&& !vehProfileVO.getVin().equalsIgnoreCase("")) {
				etSchedSrvVehVin.setText(vehProfileVO.getVin());
			} else {
				etSchedSrvVehVin.setText(null);
				etSchedSrvVehVin.setHint(getString(R.string.not_set));
			}
			if (vehProfileVO.getEngineType() != null
					&& !vehProfileVO.getEngineType().equalsIgnoreCase("")) {
				etVehProfEngineInput.setText(vehProfileVO.getEngineType());
			} else {
				etVehProfEngineInput.setText(null);
				etVehProfEngineInput.setHint(getString(R.string.not_set));
			}
		}
	}

	/**
	 * This methods gets the personal profile details from the preference
	 * 
	 */
	private void populatePersonFromProfiles() {
		// Reuses the profile cached by hasEnoughSavedInfo and decrypts again only when that cache
		// is null.
		if (savedPersProfile == null) {
			savedPersProfile = getSavedPersProfile(this);
		}
		String firstName = savedPersProfile.getfName();
		String lastName = savedPersProfile.getlName();
		String phone = savedPersProfile.getPhone();
		String email = savedPersProfile.getEmail();
		String title = savedPersProfile.getTitle();

		// Same rule for every person field: a non-empty value is shown, otherwise the field is
		// cleared and given the "not set" hint.
		if (title != null && !title.equalsIgnoreCase("")) {

			etSchedSrvPersonTitle.setText(title);
		} else {
			etSchedSrvPersonTitle.setText(null);
			etSchedSrvPersonTitle.setHint(getString(R.string.not_set));
		}

		if (firstName != null
				&& !firstName.equalsIgnoreCase("")) {
			etSchedSrvPersonFirstName.setText(firstName);
		} else {
			etSchedSrvPersonFirstName.setText(null);
			etSchedSrvPersonFirstName.setHint(getString(R.string.not_set));
		}

		if (lastName != null && !lastName.equalsIgnoreCase("")) {
			etSchedSrvPersonLastName.setText(lastName);
		} else {
			etSchedSrvPersonLastName.setText(null);
			etSchedSrvPersonLastName.setHint(getString(R.string.not_set));
		}
		if (phone != null && !phone.equalsIgnoreCase("")) {
			etSchedSrvPersonCntNr.setText(phone);
		} else {
			etSchedSrvPersonCntNr.setText(null);
			etSchedSrvPersonCntNr.setHint(getString(R.string.not_set));
		}
		if (email != null && !email.equalsIgnoreCase("")) {
			etSchedSrvPersonEmail.setText(email);
		} else {
			etSchedSrvPersonEmail.setText(null);
			etSchedSrvPersonEmail.setHint(getString(R.string.not_set));
		}

	}

	/**
	 * This method or function checks that all mandatory fields are filled in
	 * 
	 * @param etSchedSrvPrefDlr
	 *            The preferred dealer
	 * @param etSchedSrvPersonTitle
	 *            The title of the person
	 * @param etSchedSrvPersonFirstName
	 *            The first name of the person
	 * @param etSchedSrvPersonLastName
	 *            The last name of the person
	 * @param etSchedSrvPersonCntNr
	 *            The contact nr of the person
	 * @param etSchedSrvPersonEmail
	 *            The email address of the person
	 * @param serviceType
	 *            The selected service type
	 * 
	 * @return allValid True if none of the fields is null or empty
	 */
	private boolean checkAllFieldsForValidation(String etSchedSrvPrefDlr,
			String etSchedSrvPersonTitle, String etSchedSrvPersonFirstName,
			String etSchedSrvPersonLastName, String etSchedSrvPersonCntNr,
			String etSchedSrvPersonEmail, String serviceType) {
		// Prints the six person and dealer values to standard output before checking them.
		System.out
				.println("etSchedSrvPrefDlr =====================" + etSchedSrvPrefDlr);
		System.out.println("etSchedSrvPersonTitle ====================="
				+ etSchedSrvPersonTitle);
		System.out.println("etSchedSrvPersonFirstName ====================="
				+ etSchedSrvPersonFirstName);
		System.out.println("etSchedSrvPersonLastName ====================="
				+ etSchedSrvPersonLastName);
		System.out.println("etSchedSrvPersonCntNr ====================="
				+ etSchedSrvPersonCntNr);
		System.out.println("etSchedSrvPersonEmail ====================="
				+ etSchedSrvPersonEmail);
		boolean allValid = false;

		// All seven values must be non-null and not exactly "". A title of a single space
		// therefore passes.
		if (etSchedSrvPrefDlr != null
				&& !etSchedSrvPrefDlr.equalsIgnoreCase("")
				&& etSchedSrvPersonTitle != null
				&& !etSchedSrvPersonTitle.equalsIgnoreCase("")
				&& etSchedSrvPersonFirstName != null
				&& !etSchedSrvPersonFirstName.equalsIgnoreCase("")
				&& etSchedSrvPersonLastName != null
				&& !etSchedSrvPersonLastName.equalsIgnoreCase("")
				&& etSchedSrvPersonCntNr != null
				&& !etSchedSrvPersonCntNr.equalsIgnoreCase("")
				&& etSchedSrvPersonEmail != null
				&& !etSchedSrvPersonEmail.equalsIgnoreCase("")
				&& serviceType != null
				&& !serviceType.equalsIgnoreCase("")) {
			
			allValid = true;
		}
		return allValid;
	}

	/**
	 * This method or function fills the schedule service web service request
	 * 
	 * @param serviceComponent
	 * @throws UnsupportedEncodingException
	 *             The exception will be thrown if the encoding of schedule
	 *             service is not supported
	 * 
	 * @see SchedServSOAP
	 */
	private void setScheduleServiceRequestParamsSOAP(
			SchedServSOAP serviceComponent) throws UnsupportedEncodingException {
		// Action id and brand come from string resources. The dealer code is the dealerId field,
		// which stays "" when no dealer id was loaded.
		serviceComponent.setActionId(getString(R.string.mmit_schedule_service_action_id));
		serviceComponent.setBrand(getString(R.string.mmit_schedule_service_brand));
		serviceComponent.setSalutation(etSchedSrvPersonTitle.getText().toString());
		serviceComponent.setFirstName(etSchedSrvPersonFirstName.getText().toString());
		serviceComponent.setLastName(etSchedSrvPersonLastName.getText().toString());
		serviceComponent.setNumber(etSchedSrvPersonCntNr.getText().toString());
		serviceComponent.setEmail(etSchedSrvPersonEmail.getText().toString());
		serviceComponent.setDealerCode(dealerId);
		serviceComponent.setServiceType(serviceTypeValue.getText().toString());
		String modelName = etSchedSrvModelName.getText().toString();
		// The displayed model name is translated through the database lookup before it is sent.
		String mmitModelName = dbh.getMmitName(modelName);
		serviceComponent.setModel(mmitModelName);
		serviceComponent.setModelYear(etSchedSrvVehYear.getText().toString());
		serviceComponent.setMileage(etSchedSrvVehMileage.getText().toString());
		// The engine text is sent as the fuel type.
		serviceComponent.setFuelType(etVehProfEngineInput.getText().toString());
		serviceComponent.setComments(etSchedSrvAddInfo.getText().toString());
	}

	/**
	 * True only when an active network exists and is connected; it does not show that the service
	 * itself can be reached.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	// Shows the ISO VIN description in a popup below the indicator icon
	private void setPopUpWindowSize() {
		// Converts dp sizes to pixels with the screen density. Example: at density 2.0 the popup
		// is 280 × 2 = 560 px wide and 120 × 2 = 240 px high.
		float scale = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int pixelsWidth = 280;
		int pixelsHeight = 120;
		int popupWidth = (int) (pixelsWidth * scale);
		int popupHeight = (int) (pixelsHeight * scale);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Fill the DisplayMetrics object with the display information
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setWidth(popupWidth); // Set the PopUp Window width
		popupWindow.setHeight(popupHeight); // Set the PopUp Window height

		TextView textView = new TextView(this);
		popupWindow.setContentView(textView);
		// A focusable popup receives key events, so the back key closes it.
		popupWindow.setFocusable(true);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);

		textView.setText(R.string.hol_iso_vin_desc);
		// Anchored directly below the VIN indicator icon.
		popupWindow.showAsDropDown(btnSchedSrvVehISOVinIndicatoricon);

	}

	/**
	 * The outcome is taken from executeService's return value in the AsyncTask, so this callback
	 * has nothing to do.
	 */
	@Override
	public void onServiceComplete(String response, Object serviceOnObj) {
		// Do nothing
	}

	/**
	 * Errors surface through the AsyncTask path instead, as an exception or a non-success
	 * response.
	 */
	@Override
	public void onServiceError(String errorMessage, Object serviceOnObj) {
		// Do nothing
	}
}
