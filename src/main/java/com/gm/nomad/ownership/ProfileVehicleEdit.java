/*
 * Lets the user add a new vehicle profile or edit an existing one, then hands the result back to
 * the calling screen. onCreate reads the vehicle object, list position and action from the
 * launching intent and fills year, model and engine spinners from DataBaseHelper data. Each
 * spinner choice is copied into a read-only text field, and tapping that field opens its spinner.
 * onPostCreate copies the vehicle's stored values back into those fields. The Done label runs
 * checkFields and then setFields, which writes the vehicle into the list kept by PreferenceUtils
 * before the activity finishes with RESULT_OK, and the vehicle counter in preferences and the
 * static Constants.PROFILE_VEHICLE_ID are changed along the way.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.db.DataBaseHelper;
import com.gm.nomad.ownership.exception.CompleteProfileException;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.gm.nomad.ownership.vo.VinValidationVO;
import com.gm.nomad.ownership.vo.WebServiceConfigVO;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Also registered as an OnKeyListener type, but its onKey never consumes a key, so key handling
 * that matters is in onKeyDown.
 */
public class ProfileVehicleEdit extends Activity implements OnKeyListener {

	private ArrayAdapter<String> mYearAdapter;
	private ArrayAdapter<String> mModelAdapter;
	private ArrayAdapter<String> mEngineAdapter;
	private DataBaseHelper dbh;
	private Spinner spYears;
	private Spinner spModels;
	private Spinner spEngine;
	private Cursor myCursor;
	/**
	 * Intent extras of the launching intent; onCreate reads them at once and assumes they are
	 * present, so a launch without extras throws.
	 */
	private Bundle extraBundle = null;
	/**
	 * The vehicle being edited, or a blank one for a new vehicle; a null nickname on it is what
	 * marks add mode, and setFields writes the form values into this same object before it is
	 * returned.
	 */
	private VehProfileVO vehProfileVO = null;
	private boolean bVinLoading = true;
	/**
	 * True only when the launch action was "edit"; unlike action it is never reassigned, so
	 * setFields and checkName still treat the save as an edit after action changes.
	 */
	private boolean throughEdit2 = false;
	private InputMethodManager mgr;

	private EditText etVehProfNicknameInput = null;
	private EditText etVehProfVinInput = null;
	private TextView etVehProfModelYearInput = null;
	private TextView etVehProfEngineInput = null;

	private TextView etVehProfModelInput = null;
	private TextView tvVehProfBtnDone = null;

	/**
	 * Never placed in the layout; it only holds "1" or "0" to record whether the incoming
	 * vehicle's VIN was validated.
	 */
	private EditText etBValidVin = null;
	private ToggleButton chngTbDefaultVehicle = null;

	private ArrayList<String> mEngine = new ArrayList<String>();
	/**
	 * Index of the edited vehicle in the saved list; setFields replaces the entry at this index,
	 * and checkName skips it when comparing nicknames.
	 */
	private int vehPosition = 0;
	/**
	 * Request code matched in onActivityResult to pick out speech recognition results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Set in onCreate when the incoming vehicle has no nickname; onPostCreate uses it so a brand
	 * new vehicle is not closed away when "later" was chosen.
	 */
	private boolean bAddNew = false;
	/**
	 * Launch action from the intent; the engine spinner listener rewrites "edit" to "add" on its
	 * first selection, which switches the year and model listeners to copying choices into the
	 * text fields.
	 */
	private String action = "";
	private String persProfObj = "";
	private Button btnProfileVehEditVehISOVinIndIcon = null;
	private ImageView ivEditVehHdrWLogo = null;
	private TextView tvVehProfEtVNickname = null;
	private TextView tvVehProfModelYear = null;
	private TextView tvVehProfModel = null;
	private TextView tvCompleteProfileMandatoryInd = null;
	private TextView tvVehProfEngine = null;
	private TextView tvVehProfVin = null;
	/**
	 * HTML prefix for a red superscript asterisk, placed before each mandatory field label and
	 * rendered with Html.fromHtml.
	 */
	private String mandatoryInd = "<sup><small><font color='#FF0000'>*</font></small></sup>";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_vehicle_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		extraBundle = getIntent().getExtras();
		// The cast assumes the extra "objNewRow" holds a VehProfileVO; a missing "action" extra
		// makes the equalsIgnoreCase call below throw.
		vehProfileVO = (VehProfileVO) extraBundle.get("objNewRow");
		vehPosition = extraBundle.getInt("objPosition");
		action = extraBundle.getString("action");
		if (action.equalsIgnoreCase("edit")) {
			throughEdit2 = true;
		}
		persProfObj = extraBundle.getString("persProfObj");
		chngTbDefaultVehicle = (ToggleButton) findViewById(R.id.tbVehProfDefaultVeh);
		etBValidVin = new EditText(this);

		// Auto fill the focus
		RelativeLayout focurl = (RelativeLayout) findViewById(R.id.focurl);
		// Gives focus to the container layout so no text field takes it first and opens the
		// keyboard on entry.
		focurl.requestFocusFromTouch();

		// Complete Profile / Permanent Profile: Icon info
		tvCompleteProfileMandatoryInd = (TextView) findViewById(R.id.tvCompleteProfileMandatoryInd);
		// Legend that explains the red asterisk, shown in the same red as the field markers.
		String mandatoryDef = "<small><font color='#FF0000'>* ="
				+ getString(R.string.change_onwer_details_mandatory_field_ind)
				+ " </font></small>";
		tvCompleteProfileMandatoryInd.setText(Html.fromHtml(mandatoryDef));

		// <1> Vehicle Customization Nick Name
		tvVehProfEtVNickname = (TextView) findViewById(R.id.tvVehProfEtVNickname);
		tvVehProfEtVNickname
				.setText(Html
						.fromHtml(mandatoryInd
								+ getResources().getString(
										R.string.prof_veh_edit_nick)));
		// <2> Vehicle Customization ISO Vin
		tvVehProfVin = (TextView) findViewById(R.id.tvVehProfVin);
		tvVehProfVin
				.setText(Html
						.fromHtml(mandatoryInd
								+ getResources().getString(
										R.string.prof_veh_edit_vin)));

		// <3> Vehicle Customization Model Year
		tvVehProfModelYear = (TextView) findViewById(R.id.tvVehProfModelYear);
		tvVehProfModelYear.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.prof_veh_edit_model_year)));
		// <4> Vehicle Customization Model
		tvVehProfModel = (TextView) findViewById(R.id.tvVehProfModel);
		tvVehProfModel
				.setText(Html
						.fromHtml(mandatoryInd
								+ getResources().getString(
										R.string.prof_veh_edit_model)));
		// <5> Vehicle Customization Engine
		tvVehProfEngine = (TextView) findViewById(R.id.tvVehProfEngine);
		tvVehProfEngine
				.setText(Html
						.fromHtml(mandatoryInd
								+ getResources().getString(
										R.string.prof_veh_edit_engine)));

		// ****Set the properties of done on the top****
		tvVehProfBtnDone = (TextView) findViewById(R.id.tvVehProfBtnDone);
		tvVehProfBtnDone.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// Colour and size come from string resources parsed with Integer.parseInt, so those
		// resources must hold plain integers or onCreate throws NumberFormatException.
		tvVehProfBtnDone.setTextColor(Integer
				.parseInt(getString(R.string.lbl_type_color)));
		tvVehProfBtnDone.setTextSize(Integer
				.parseInt(getString(R.string.lbl_type_size)));
		tvVehProfBtnDone.setGravity(android.view.Gravity.CENTER);
		tvVehProfBtnDone.setText(getString(R.string.done));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		etVehProfEngineInput = (TextView) findViewById(R.id.etVehProfEngineInput);
		etVehProfVinInput = (EditText) findViewById(R.id.etVehProfVinInput);
		etVehProfModelInput = (TextView) findViewById(R.id.etVehProfModelInput);
		etVehProfModelYearInput = (TextView) findViewById(R.id.etVehProfModelYearInput);

		// Limits the year field to numeric input of at most four characters, for example "2012".
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(4);
		etVehProfModelYearInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		etVehProfModelYearInput.setFilters(filters);
		etVehProfModelYearInput.performClick();

		btnProfileVehEditVehISOVinIndIcon = (Button) findViewById(R.id.btnProfileVehEditVehISOVinIndIcon);
		btnProfileVehEditVehISOVinIndIcon
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						setPopUpWindowSize();

					}
				});

		TextView tvTitle = (TextView) findViewById(R.id.tvEditVehHeader);
		// A vehicle without a nickname is treated as new: the header switches to the add title and
		// bAddNew is set.
		if (vehProfileVO.getNickName() == null) {
			tvTitle.setText(getString(R.string.add_vehicle));
			bAddNew = true;
		}

		dbh = new DataBaseHelper(this);
		spYears = (Spinner) findViewById(R.id.spYearsProfileEdit);
		spYears.setTag(Constants.SP_CI_YEARS_TAG);

		// Year Handling
		// Get the list of models
		ArrayList<VinValidationVO> models = null;
		// The full model list is read here only to collect its distinct years for the year
		// spinner.
		models = dbh.getModels();

		// Filter the years for mapping to spYears for drop down list
		TreeSet<String> uniqueYears = new TreeSet<String>();
		// TreeSet removes duplicate years and sorts them as strings, so "2011", "2012", "2011"
		// becomes "2011", "2012".
		for (VinValidationVO v : models) {
			uniqueYears.add(v.getYear());
		}
		// The "not set" entry is then put at index 0, so real years start at position 1.
		ArrayList<String> years = new ArrayList<String>(uniqueYears);

		// Have default empty year
		years.add(0, getString(R.string.not_set));

		// Assign to spYears
		mYearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				years.toArray(new String[years.size()]));
		mYearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYears.setAdapter(mYearAdapter);

		// Year OnClickItem Listener - Implementation of
		// AdapterView.OnItemSelectedListener
		spYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int i,
					long lng) {

				String s = (String) adapter.getItemAtPosition(i);
				// In edit mode the year text is not overwritten from the spinner; the models are
				// reloaded for the year already shown in the text field.
				if (action.equalsIgnoreCase("edit")) {
					setAvailableModels(v.getContext());
				} else {
					// Choosing "not set" clears the year text, and the model list is left as it
					// was.
					if (s.equalsIgnoreCase(getString(R.string.not_set))) {
						etVehProfModelYearInput.setText(null);
					} else {
						// Drop down display
						String tmps = (String) adapter.getItemAtPosition(i);
						if (tmps.equals(getString(R.string.not_set))) {
							etVehProfModelYearInput.setText(null);
						} else {
							etVehProfModelYearInput.setText((String) adapter
									.getItemAtPosition(i));
							setAvailableModels(v.getContext());
						}
					}
				}
			}

			// Rebuilds the model spinner for the year currently in the text field: models are
			// looked up for that year, deduplicated and sorted, and "not set" is put first. Any
			// exception is printed and leaves the previous model list in place. It uses spModels,
			// which is assigned later in onCreate, after this listener is registered.
			private void setAvailableModels(Context c) {
				try {
					// Based on the selected year set Model as applicable
					String year = etVehProfModelYearInput.getText().toString();
					ArrayList<VinValidationVO> models = dbh
							.getModels(year);
					TreeSet<String> uniqueModels = new TreeSet<String>();
					for (VinValidationVO vo : models) {
						uniqueModels.add(vo.getModel());
					}
					ArrayList<String> modelNames = new ArrayList<String>(
							uniqueModels);

					// Have default empty model
					modelNames.add(0, getString(R.string.not_set));

					// When the configured make, upper-cased with Constants.LOCALE, equals the
					// fixed make name, years 2011 to 2014 get four extra entries appended after
					// the database models, outside the sorted order.
					if (Constants.APP_MAKE.toUpperCase(Constants.LOCALE).equals("ISUZU")) {
						if (year.equals("2011") || year.equals("2012")
								|| year.equals("2013") || year.equals("2014")) {
							modelNames.add(modelNames.size(), "KB Gen 6");
							modelNames.add(modelNames.size(), "Double Cab");
							modelNames.add(modelNames.size(), "Single Cab");
							modelNames.add(modelNames.size(), "Extended Cab");
						}
					}

					// Assign to spModels
					mModelAdapter = new ArrayAdapter<String>(c,
							android.R.layout.simple_spinner_item,
							modelNames.toArray(new String[modelNames.size()]));
					mModelAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spModels.setAdapter(mModelAdapter);

					// If only one model, then selected by default
					if (uniqueModels.size() == 1) {
						spModels.setSelection(1);
					} else {
						// Otherwise the vehicle's saved model is selected when it has one, found
						// by its position in the new adapter.
						if ((vehProfileVO != null)
								&& (!StringUtil.isEmptyStr(vehProfileVO
										.getModel()))) {
							spModels.setSelection(mModelAdapter
									.getPosition(vehProfileVO.getModel()));
						}
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}

			// Clears the year text only when it holds the literal "not set" label.
			public void onNothingSelected(AdapterView<?> parentView) {
				if (etVehProfModelYearInput.getText().toString()
						.equalsIgnoreCase(getString(R.string.not_set))) {
					etVehProfModelYearInput.setText(null);
				}
			}

		});

		// Starts with a single "not set" entry; real models arrive when a year is selected.
		spModels = (Spinner) findViewById(R.id.spModelsProfileEdit);
		spModels.setTag(Constants.SP_CI_MODELS_TAG);
		// Assign to spModels
		mModelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				new String[] { getString(R.string.not_set) });
		mModelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spModels.setAdapter(mModelAdapter);

		// Model OnClickItem Listener - Implementation of
		// AdapterView.OnItemSelectedListener
		spModels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View v, int i,
					long lng) {

				String s = (String) adapter.getItemAtPosition(i);
				// In edit mode the model text keeps the vehicle's stored value instead of
				// following the spinner.
				if (!action.equalsIgnoreCase("edit")) {
					if (s.equalsIgnoreCase(getString(R.string.not_set))
							|| StringUtil.isEmptyStr(s)) {
						etVehProfModelInput.setText(null);
					} else {
						etVehProfModelInput.setText(s);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

				if (etVehProfModelInput.getText().toString()
						.equalsIgnoreCase(getString(R.string.not_set))) {
					etVehProfModelInput.setText(null);
				}
			}
		});

		// Engine Handling
		spEngine = (Spinner) findViewById(R.id.spEngineProfileEdit);
		spEngine.setTag(Constants.SP_CI_ENGINE_TAG);
		// The engine list from the database gets "not set" at index 0, and the adapter is backed
		// by this same list.
		mEngine = dbh.getEngineTypes();
		mEngine.add(0, getString(R.string.not_set));
		mEngineAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mEngine);
		mEngineAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEngine.setAdapter(mEngineAdapter);

		// Engine OnClickItem Listener - Implementation of
		// AdapterView.OnItemSelectedListener
		spEngine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View v, int i,
					long lng) {
				String s = (String) adapter.getItemAtPosition(i);
				// Outside edit mode the chosen engine is copied into the text field, and "not set"
				// or an empty entry clears it.
				if (!action.equalsIgnoreCase("edit")) {
					if (s.equalsIgnoreCase(getString(R.string.not_set))
							|| StringUtil.isEmptyStr(s)) {
						etVehProfEngineInput.setText(null);
					} else {
						etVehProfEngineInput.setText(s);
					}
				} else {
					// In edit mode the first engine selection only switches action to "add", so
					// later selections on any spinner update the text fields.
					action = "add";
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
				if (etVehProfEngineInput.getText().toString()
						.equalsIgnoreCase(getString(R.string.not_set))) {
					etVehProfEngineInput.setText(null);
				}
			}
		});

		// Set up the VIN
		etVehProfVinInput = (EditText) findViewById(R.id.etVehProfVinInput);
		etVehProfVinInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView view, int keycode,
							KeyEvent event) {
						boolean handled = false;

						// An editor action id of 16 hides the keyboard and consumes the event; any
						// other action id is left to default handling.
						if (keycode == 16) {
							mgr.hideSoftInputFromWindow(
									etVehProfVinInput.getWindowToken(), 0);
							handled = true;
						}
						return handled;
					}
				});
		// Assigned after the VIN listeners are registered, but before either of them can be
		// called.
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Set up the Nickname
		etVehProfNicknameInput = (EditText) findViewById(R.id.etVehProfNicknameInput);

		// The year, model and engine text fields are display fields; a tap opens the matching
		// spinner's drop-down.
		this.etVehProfModelYearInput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				spYears.performClick();
			}
		});

		this.etVehProfModelInput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				spModels.performClick();
			}
		});

		this.etVehProfEngineInput.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				spEngine.performClick();
			}
		});

		// Hide the keyboard when the VIN field gains focus
		this.etVehProfVinInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					// The keyboard is hidden each time the VIN field gains focus.
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							mgr.hideSoftInputFromWindow(
									etVehProfVinInput.getWindowToken(), 0);
						}
					}
				});

		etVehProfVinInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Clear the VIN loading flag on the first change
				if (bVinLoading) {
					bVinLoading = false;
				}

			}
		});

		// Fill data from the vo if not new
		try {
			if (vehProfileVO.getNickName() != null) {
				etVehProfNicknameInput.setText(vehProfileVO.getNickName());
			} else {
				// New vehicles get a default nickname of the prefix plus counter + 1, so with a
				// stored counter of 2 the field reads "<prefix> 3". The counter is also copied
				// into the static Constants.PROFILE_VEHICLE_ID.
				Constants.PROFILE_VEHICLE_ID = PreferenceUtils
						.getVehicleCounter(this);
				int vehicleId = Constants.PROFILE_VEHICLE_ID + 1;
				etVehProfNicknameInput
						.setText(getString(R.string.prof_settings_vehcile_id_prefix)
								+ " " + String.valueOf(vehicleId));
			}
			if (vehProfileVO.getYear() != null) {
				etVehProfModelYearInput.setText(vehProfileVO.getYear());
				// Selecting the saved year makes the year listener load the models for that year.
				spYears.setSelection(mYearAdapter.getPosition(vehProfileVO
						.getYear()));
			} else {
				etVehProfModelYearInput.setText(null);
				etVehProfModelYearInput.invalidate();
			}

			if (vehProfileVO.getModel() != null) {
				etVehProfModelInput.setText(vehProfileVO.getModel());
				spModels.setSelection(mModelAdapter.getPosition(vehProfileVO
						.getModel()));
			} else {
				etVehProfModelInput.setText(null);
				etVehProfModelInput.invalidate();
			}

			if (vehProfileVO.isVinValidated()) {
				etBValidVin.setText("1");
			} else {
				etBValidVin.setText("0");
			}

			if (vehProfileVO.getVin() != null) {
				// The stored VIN is shown upper-cased using Constants.LOCALE.
				etVehProfVinInput.setText(vehProfileVO.getVin().toUpperCase(
						Constants.LOCALE));
			} else {
				etVehProfVinInput.setText(null);
			}
		} catch (Exception e) {
			// ignored
		}

		tvVehProfBtnDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Nothing is saved unless checkFields passes, and a false result from setFields
				// also keeps the screen open.
				if (!checkFields())
					return;
				// Save info
				if (setFields()) {

					Intent returnIntent = new Intent(v.getContext(),
							OwnershipMain.class);

					// An edit returns the original list position, and an add always returns
					// position 0; both send back the same vehicle object and personal profile
					// string.
					if (throughEdit2) {
						returnIntent.putExtra("objNewRow", vehProfileVO);
						returnIntent.putExtra("objPosition", vehPosition);
						returnIntent.putExtra("persProfileObj",
								persProfObj);
					} else {
						returnIntent.putExtra("objNewRow", vehProfileVO);
						returnIntent.putExtra("objPosition", 0);
						returnIntent.putExtra("persProfileObj",
								persProfObj);
					}
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		// check the orientation and set respective background to the icons
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ImageView iv = (ImageView) findViewById(Constants.IV_EDIT_VEH_HDR_W_LOGO);
			iv.setBackgroundResource(Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ImageView iv = (ImageView) findViewById(Constants.IV_EDIT_VEH_HDR_W_LOGO);
			iv.setBackgroundResource(Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
		}

		ivEditVehHdrWLogo = (ImageView) findViewById(R.id.ivEditVehHdrWLogo);
		ivEditVehHdrWLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						OwnershipMain.class);
				// Clears any activities above OwnershipMain and marks the return with the
				// reverseIntent extra.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("reverseIntent", true);
				startActivity(intent);
			}
		});

	}

	/**
	 * Runs after onCreate and copies the vehicle's VIN, engine, model and year into the fields
	 * again, but only where the stored value is not empty, and checks the default toggle for a
	 * default vehicle. It also ensures a default country exists in preferences.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!TextUtils.isEmpty(vehProfileVO.getVin())) {
			etVehProfVinInput.setText(vehProfileVO.getVin());
		}
		if (!TextUtils.isEmpty(vehProfileVO.getEngineType())) {
			etVehProfEngineInput.setText(vehProfileVO.getEngineType());			
		}
		
		// The engine spinner is moved to the adapter position of the stored engine type, and its
		// listener then reacts as described there.
		spEngine.setSelection(mEngineAdapter.getPosition(vehProfileVO.getEngineType()));
		
		if (!TextUtils.isEmpty(vehProfileVO.getModel())) {	
			etVehProfModelInput.setText(vehProfileVO.getModel());
		}
		
		if (!TextUtils.isEmpty(vehProfileVO.getYear())) {
			etVehProfModelYearInput.setText(vehProfileVO.getYear());
		}
		
		if (vehProfileVO.isDefaultVehicle()) {
			chngTbDefaultVehicle.setChecked(true);
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvEditVehHeader);

		if (!PreferenceUtils.isFirstTimeRun(this))
			tvTitle.getText().toString().equalsIgnoreCase(getString(R.string.add_vehicle));

		PreferenceUtils.setDefaultCountryIfMissing(this);

		if (this.action.equalsIgnoreCase("edit")) {
			etVehProfModelYearInput.invalidate();
			etVehProfModelInput.invalidate();
		} else {
			// In add flow, when "later" was chosen before and this is not a brand new vehicle, the
			// screen closes and OwnershipMain is brought back with the reverseIntent extra.
			if (PreferenceUtils.isLaterChosen(this) && !bAddNew) {
				closeThisActivity();
				Intent intent = new Intent(this, OwnershipMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("reverseIntent", true);
				startActivity(intent);
			}
		}
	}

	private void closeThisActivity() {
		this.finish();
	}

	/**
	 * Handles speech results for the VIN field; other request codes and failed results are
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			ArrayList<String> matches = intent
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Every candidate match is trimmed and joined, and then all spaces are removed, so
			// ["AB 12", "CD"] becomes "AB12CD", which replaces the VIN text.
			StringBuilder sb = new StringBuilder();
			for (String s : matches) {
				sb.append(s.trim());
			}
			String sSpokenVin = sb.toString().replace(" ", "");

			etVehProfVinInput.setText(sSpokenVin);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;

		switch (keyCode) {
		// The menu key is consumed and does nothing.
		case (KeyEvent.KEYCODE_MENU): {
			isHandled = true;
			break;
		}
		case (KeyEvent.KEYCODE_BACK): {
			// Back pressed outside add or edit flow records "later" if not yet saved, and opens
			// OwnershipMain when no vehicle profile exists. The default back handling runs in
			// every case.
			if (!(action.equalsIgnoreCase("add") || action
					.equalsIgnoreCase("edit"))) {
				if (!PreferenceUtils.isLaterChosen(this)) {
					PreferenceUtils.saveLater(this);
				}
				if (!PreferenceUtils.isVehicleProfile(this)) {
					Intent intent = new Intent(this, OwnershipMain.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("reverseIntent", true);
					startActivity(intent);
				}

			}

			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		default: {
			isHandled = super.onKeyDown(keyCode, event);
		}
		}
		return isHandled;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// check the orientation and set respective background to the icons
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ImageView iv = (ImageView) findViewById(Constants.IV_EDIT_VEH_HDR_W_LOGO);
			iv.setBackgroundResource(Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ImageView iv = (ImageView) findViewById(Constants.IV_EDIT_VEH_HDR_W_LOGO);
			iv.setBackgroundResource(Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
		}
	}

	/**
	 * Passes only when year, model, engine and VIN are all non-empty and the trimmed VIN is at
	 * least 17 characters. A 5-character VIN fails the first test and shows the "enter all info"
	 * message. When all of that passes, a nickname clash reported by checkName shows the same-name
	 * message instead.
	 */
	private boolean checkFields() {
		boolean ableTosaved = false;
		if (!TextUtils.isEmpty(etVehProfModelYearInput.getText().toString())
				&& !TextUtils.isEmpty(etVehProfModelInput.getText().toString())
				&& !TextUtils
						.isEmpty(etVehProfEngineInput.getText().toString())
				&& !TextUtils.isEmpty(etVehProfVinInput.getText().toString())
				&& (etVehProfVinInput.getText().toString() == null || etVehProfVinInput
						.getText().toString().trim().length() >= 17)) {
			if ((etVehProfVinInput.getText().toString()).length() > 0
					&& (etVehProfVinInput.getText().toString()).length() < 17) {
				Toast.makeText(this,
						R.string.application_enter_correct_vin,
						Toast.LENGTH_LONG).show();
			} else if (!checkName()) {
				Toast.makeText(this, R.string.profile_same_name_error,
						Toast.LENGTH_LONG).show();
			} else {
				ableTosaved = true;
			}
		} else {
			Toast.makeText(this,
					R.string.application_enter_all_info,
					Toast.LENGTH_LONG).show();
		}

		return ableTosaved;
	}

	/**
	 * Returns false when the nickname entered matches a saved one, ignoring case. In add mode
	 * every saved vehicle is compared. In edit mode the check runs only when exactly two are
	 * saved, and compares the one not at vehPosition: editing index 1 compares against index 0. If
	 * the saved list cannot be read, the name is accepted.
	 */
	private boolean checkName() {
		ArrayList<VehProfileVO> al = null;
		boolean ableTosaved = true;
		try {
			al = PreferenceUtils.readSavedVehPref(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (al != null) {
			if (!throughEdit2) {
				for (VehProfileVO vo : al) {
					if ((vo.getNickName()
							.equalsIgnoreCase(etVehProfNicknameInput.getText()
									.toString()))) {
						ableTosaved = false;
						break;
					}
				}
			} else {
				if (al.size() == 2) {
					for (int i = 0; i < 2; i++) {
						if (i != vehPosition) {
							if ((al.get(i).getNickName()
									.equalsIgnoreCase(etVehProfNicknameInput
											.getText().toString()))) {
								ableTosaved = false;
							}
						}
					}

				}
			}
		}

		return ableTosaved;
	}

	/**
	 * In add mode this persists counter + 1 and sets PROFILE_VEHICLE_ID one above it. For example,
	 * counter 2 becomes 3 and the id becomes 4. It also marks "later" as chosen on every save. It
	 * returns false, saving no vehicle, when the saved list cannot be read.
	 */
	private boolean setFields() {

		// The "later" preference is saved before any field is checked again, so it is recorded
		// even when the list read below fails.
		PreferenceUtils.saveLater(this);
		if (!throughEdit2) {
			PreferenceUtils
					.saveVehicleCounter(this,
							PreferenceUtils.getVehicleCounter(this) + 1);
			Constants.PROFILE_VEHICLE_ID = PreferenceUtils
					.getVehicleCounter(this) + 1;
		}

		vehProfileVO.setNickName(etVehProfNicknameInput.getText().toString());
		vehProfileVO.setMake(getString(R.string.makeName));
		vehProfileVO.setModel(etVehProfModelInput.getText().toString());
		vehProfileVO.setYear(etVehProfModelYearInput.getText().toString());
		// The description is the model and year joined by a space, for example "X 2012".
		vehProfileVO.setDesc(vehProfileVO.getModel() + " "
				+ vehProfileVO.getYear());
		vehProfileVO.setEngineType(etVehProfEngineInput.getText().toString());
		// Validation status is reset to false on every save, whatever the etBValidVin flag held.
		vehProfileVO.setVinValidated(false);
		if (TextUtils.isEmpty(etVehProfVinInput.getText().toString()))
			vehProfileVO.setVin("");
		else
			vehProfileVO.setVin(etVehProfVinInput.getText().toString());

		if (chngTbDefaultVehicle.isChecked()) {
			vehProfileVO.setIsDefaultVehicle(true);
		} else {
			vehProfileVO.setIsDefaultVehicle(false);
		}

		ArrayList<VehProfileVO> al = null;
		try {
			al = PreferenceUtils.readSavedVehPref(this);
			// An edit replaces the entry at vehPosition in place, and an add appends to the end;
			// an unreadable list or a bad position returns false.
			if (throughEdit2) {
				al.remove(vehPosition);
				al.add(vehPosition, vehProfileVO);
			} else {
				al.add(vehProfileVO);
			}
		} catch (Exception ex) {
			return false;
		}
		// The vehicle's nickname is passed as the default only when the toggle is on; otherwise an
		// empty string is passed.
		PreferenceUtils.saveVehicleProfiles(this, al,
				vehProfileVO.isDefaultVehicle() ? vehProfileVO.getNickName()
						: "");
		return true;
	}

	@Override
	public void onDestroy() {
		try {
			// Close failures are ignored so that super.onDestroy always runs.
			if (myCursor != null)
				myCursor.close();
		} catch (Exception e) {
			// nothing to do in exception
		}

		super.onDestroy();
	}

	/**
	 * Records the first run against the package name before showing the country dialog, which
	 * cannot be cancelled, so a country must be picked.
	 */
	private void selectCountryDialog() {
		PreferenceUtils.saveFirstTime(this, getPackageName());
		Dialog countrySelectDialog = createCountrySelectDialog();
		countrySelectDialog.setCancelable(false);
		countrySelectDialog.show();
	}

	/**
	 * Builds a list of country names from the database; tapping one looks up its code, saves a new
	 * web service configuration for it with the "NOW" argument, and dismisses the dialog. A
	 * CompleteProfileException is printed, and the dialog still closes.
	 */
	public Dialog createCountrySelectDialog() {
		String[] countryNames = dbh.getCountry();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.select_country);

		// Get layout view
		View view = getLayoutInflater().inflate(
				R.layout.country_select_dialog, null);
		dialogBuilder.setView(view);

		final AlertDialog dialog = dialogBuilder.create();

		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.country_select_item, countryNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Retrieve selected country name
				String countryName = (String) parent.getItemAtPosition(position);

				String countryCode = dbh.getCountryCode(countryName);

				// Update configuration with country code information
				WebServiceConfigVO newVO = new WebServiceConfigVO(countryCode,
						ProfileVehicleEdit.this);
				try {
					WebServiceConfigVO.saveShared(ProfileVehicleEdit.this,
							newVO, "NOW");
				} catch (CompleteProfileException e) {					
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Stores the flag under "selection" in the private "Push" preferences file.
	 */
	protected void storeSelection(boolean sel) {
		// commit writes synchronously.
		SharedPreferences pushShare = getSharedPreferences("Push", Context.MODE_PRIVATE);

		pushShare.edit().putBoolean("selection", sel).commit();
	}

	/**
	 * Shows the VIN help text in a popup anchored below the info button. The size is 280 by 120
	 * density-independent pixels, so a density of 2.0 gives 560 by 240 pixels.
	 */
	private void setPopUpWindowSize() {
		// get a reference to the context of the application.

		Context mContext = getApplicationContext();

		// get the display dimensions
		float scale = mContext.getResources().getDisplayMetrics().density;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int popupWidth = (int) (280 * scale);
		int popupHeight = (int) (120 * scale);

		// Create a new popup window.
		PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(popupHeight);

		// text view used as the popup content
		TextView textView = new TextView(this);

		popupWindow.setContentView(textView);
		// Making the popup focusable lets it take key input, such as back, while it is shown.
		popupWindow.setFocusable(true);

		// wrap-content for both width and height of the text view
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		textView.setLayoutParams(layoutParams);
		textView.setText(R.string.hol_iso_vin_desc);

		popupWindow.showAsDropDown(btnProfileVehEditVehISOVinIndIcon);
	}
}
