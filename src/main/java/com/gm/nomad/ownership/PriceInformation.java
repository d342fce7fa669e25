/*
 * Prices a maintenance year for a car line and engine type at a chosen dealer. onCreate clears any
 * stored dealer choice and decrypts the stored vehicle list, which fills the vehicle spinner and
 * yields the default vehicle. It then fills the car line, engine and year spinners and finally
 * preselects the default vehicle's values. Each spinner mirrors its choice into a TextView, and
 * tapping a TextView opens its spinner, so the TextViews hold the state the price button reads.
 * onResume decrypts the selected or default dealer into dealerCode, and the price button passes
 * car line, engine, year number and dealerCode to DataBaseHelper.getPrice.
 */
package com.gm.nomad.ownership;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.db.DataBaseHelper;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.JsonFactory;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The TextViews, not the spinners, are what the price button checks; a TextView's text is set to
 * null whenever its spinner lands on the not set entry.
 */
public class PriceInformation extends Activity {
	private TextView tvCompleteProfileMandatoryInd = null;
	private Spinner spIdSelect, spCarLine, spEngine, spMaintenanceYear;
	private TextView tvDealerName, tvPriceVIDInput, tvCarLine, tvEngine,
	tvMaintenanceYear;
	private Button btnChangeDealer, btnPrice;
	private TextView etPrice;
	private static final String CLASS_NAME = "PriceInformation";
	private static String METHOD_NAME = "";
	private ArrayAdapter<String> aIdSelectAdapter, aCarLineAdapter,
	aEngineAdapter, aYearAdapter;
	/**
	 * Filled by getIds with the not set label at index 0, then the nicknames of the vehicles that
	 * have one, in stored order; it backs the vehicle spinner.
	 */
	private ArrayList<String> mVID = new ArrayList<String>();
	private ArrayList<String> mCarLine = new ArrayList<String>();
	private ArrayList<String> mEngine = new ArrayList<String>();
	private ArrayList<String> mMaintenanceYear = new ArrayList<String>();
	private Gson gson = new Gson();
	private DealerVO dlrVO = null;
	private VehProfileVO deffVeh = null;
	/**
	 * Decrypted vehicle profiles in stored order, including those without a nickname; the vehicle
	 * listener maps spinner positions back into this list.
	 */
	private ArrayList<VehProfileVO> alVehProfileVO = new ArrayList<VehProfileVO>();
	/**
	 * Dealer id set in onResume; it only changes when a dealer decodes, so a failed read keeps the
	 * earlier value, and while it is empty the price button refuses to look up.
	 */
	private String dealerCode = null;
	private DataBaseHelper dbh;
	/**
	 * HTML for a small red superscript asterisk, prefixed to each required field label and
	 * rendered through Html.fromHtml.
	 */
	String mandatoryInd = "<sup><small><font color='#FF0000'>*</font></small></sup>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_matrix);
		dbh = new DataBaseHelper(this);
		// Clear any previously selected dealer
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		// onResume reads selectedDealer before defaultDealer, so removing it here makes a newly
		// created screen fall back to the default dealer until another selection is stored.
		SharedPreferences myPrefs = getSharedPreferences(app_pref_name,
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.remove("selectedDealer");
		prefsEditor.commit();


		tvCompleteProfileMandatoryInd = (TextView) findViewById(R.id.tvCompleteProfileMandatoryInd);
		String mandatoryDef = "<small><font color='#FF0000'>* ="
			+ getString(R.string.change_onwer_details_mandatory_field_ind)
			+ " </font></small>";
		tvCompleteProfileMandatoryInd.setText(Html.fromHtml(mandatoryDef));

		tvPriceVIDInput = (TextView) findViewById(R.id.tvPriceVIDInput);
		tvCarLine = (TextView) findViewById(R.id.tvPriceCarLineInput);
		tvEngine = (TextView) findViewById(R.id.tvPriceEngineInput);
		tvMaintenanceYear = (TextView) findViewById(R.id.tvPriceMaintenanceInput);
		tvDealerName = (TextView) findViewById(R.id.tvPriceDealerNameInput);
		((TextView) findViewById(R.id.tvPriceEtVID)).setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.new_owner_vehicle_name)));
		((TextView) findViewById(R.id.tvPriceEtVCarLine)).setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.price_info_edit_car_line)));
		((TextView) findViewById(R.id.tvPriceEngine))
		.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.price_info_edit_car_engine)));
		((TextView) findViewById(R.id.tvPriceMaintenance))
		.setText(Html
				.fromHtml(mandatoryInd
						+ getResources()
						.getString(
								R.string.price_info_edit_car_yearly_maintenance)));
		((TextView) findViewById(R.id.tvPriceDealerName))
		.setText(Html
				.fromHtml(mandatoryInd
						+ getResources().getString(
								R.string.price_info_edit_car_dealer_name)));
		// Typed as a TextView and only written to, with the looked-up price.
		etPrice = (TextView) findViewById(R.id.etPriceInput);

		spIdSelect = (Spinner) findViewById(R.id.spIdSelect);
		spCarLine = (Spinner) findViewById(R.id.spCarLineEdit);
		spEngine = (Spinner) findViewById(R.id.spEngineEdit);
		spMaintenanceYear = (Spinner) findViewById(R.id.spMaintenanceYearEdit);
		btnChangeDealer = (Button) findViewById(R.id.btnPriceChangeDealer);
		btnPrice = (Button) findViewById(R.id.btnPriceGetPrice);
		// Must run before getIds and populateDefSelection, since both read the vehicle list and
		// default vehicle it loads.
		setForDefaultVehicle();

		// populate selection of Id spinner
		spIdSelect.setTag(Constants.SP_CI_SVID_TAG);
		aIdSelectAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getIds());
		aIdSelectAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spIdSelect.setAdapter(aIdSelectAdapter);
		spIdSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Not set or empty clears the vehicle, car line and engine fields and resets those
				// three spinners to position 0; any other value copies that vehicle's model and
				// engine into the car line and engine spinners.
				String s = (String) parent.getItemAtPosition(position);
				if (!s.equalsIgnoreCase(getString(R.string.not_set))
						&& !StringUtil.isEmptyStr(s)) {
					// Position 0 is the "not set" entry that getIds adds first, so subtracting 1
					// turns a spinner position into an index among the named vehicles; each
					// vehicle without a nickname up to it, skipped by getIds, moves it one further
					// in alVehProfileVO.
					int item = spIdSelect.getSelectedItemPosition() - 1;
					// Worked case: vehicles [no nickname, B] give the spinner [not set, B];
					// choosing B gives item 0, vehicle 0 lacks a nickname so item becomes 1, and
					// v=1 finds B named, leaving item 1, which is B.
					for (int v = 0; v <= item; v++) {
						if (alVehProfileVO.get(v).getNickName() == null) {
							item++;
						}
					}
					tvPriceVIDInput.setText(s);
					// Matching is case-insensitive against the fixed car line and engine lists and
					// does not stop at a match; when nothing matches, the previous car line or
					// engine text and selection stay as they were.
					String modelName= alVehProfileVO.get(item).getModel();
					String engineType= alVehProfileVO.get(item).getEngineType();
					// make the default car line selected in spinner
					for (int i = 0; i < spCarLine.getAdapter().getCount(); i++) {
						String mod = spCarLine.getItemAtPosition(i).toString();
						if (mod.equalsIgnoreCase(modelName)){
							tvCarLine.setText(mod);
							spCarLine.setSelection(i);
						}
					}
					for (int i = 0; i < spEngine.getAdapter().getCount(); i++) {
						String eng = spEngine.getItemAtPosition(i).toString();
						if (eng.equalsIgnoreCase(engineType)){
							tvEngine.setText(eng);
							spEngine.setSelection(i);
						}
					}
				} else {
					tvPriceVIDInput.setText(null);
					tvCarLine.setText(null);
					tvEngine.setText(null);
					spIdSelect.setSelection(0);
					spEngine.setSelection(0);
					spCarLine.setSelection(0);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// populate selection of Car line spinner
		spCarLine.setTag(Constants.SP_CI_PCL_TAG);
		// Fixed car line list; position 0 is the not set entry that every listener treats as
		// clearing its field.
		mCarLine.add(0, getString(R.string.not_set));
		mCarLine.add(1, "Spark");
		mCarLine.add(2, "Aveo");
		mCarLine.add(3, "Nouvelle Aveo");
		mCarLine.add(4, "Cruze");
		mCarLine.add(5, "Orlando");
		mCarLine.add(6, "Malibu");
		mCarLine.add(7, "Captiva");
		mCarLine.add(8, "Nouveau Captiva");
		mCarLine.add(9, "Volt");
		mCarLine.add(10, "Camaro");
		mCarLine.add(11, "Corvette");

		aCarLineAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCarLine);
		aCarLineAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCarLine.setAdapter(aCarLineAdapter);
		spCarLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String) parent.getItemAtPosition(position);
				if (!s.equalsIgnoreCase(getString(R.string.not_set))
						&& !StringUtil.isEmptyStr(s)) {
					tvCarLine.setText(s);

				} else {
					tvCarLine.setText(null);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// populate selection of Engine spinner
		spEngine.setTag(Constants.SP_CI_PE_TAG);
		// Insertion order matters: after these five adds the list reads not set, Diesel, GPL,
		// Essence, Electrique, since Diesel at index 1 pushes Essence to 2 and GPL at index 2
		// pushes it to 3.
		mEngine.add(0, getString(R.string.not_set));
		mEngine.add(1, "Essence");
		mEngine.add(1, "Diesel");
		mEngine.add(2, "GPL");
		mEngine.add(4, "Electrique");

		aEngineAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mEngine);
		aEngineAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEngine.setAdapter(aEngineAdapter);
		spEngine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String) parent.getItemAtPosition(position);
				if (!s.equalsIgnoreCase(getString(R.string.not_set))
						&& !StringUtil.isEmptyStr(s)) {
					tvEngine.setText(s);

				} else {
					tvEngine.setText(null);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// populate selection of Maintenance Year spinner
		spMaintenanceYear.setTag(Constants.SP_CI_PMY_TAG);
		// Each entry is the price_info_year text plus a space and the year number; the price
		// button later splits on spaces and takes token 1 as the year.
		mMaintenanceYear.add(0, getString(R.string.not_set));
		mMaintenanceYear.add(1, getString(R.string.price_info_year) + " 1");
		mMaintenanceYear.add(2, getString(R.string.price_info_year) + " 2");
		mMaintenanceYear.add(3, getString(R.string.price_info_year) + " 3");

		aYearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mMaintenanceYear);
		aYearAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMaintenanceYear.setAdapter(aYearAdapter);
		spMaintenanceYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String s = (String) parent.getItemAtPosition(position);
				if (!s.equalsIgnoreCase(getString(R.string.not_set))
						&& !StringUtil.isEmptyStr(s)) {
					tvMaintenanceYear.setText(s);

				} else {
					tvMaintenanceYear.setText(null);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Tapping a value field opens its spinner's dropdown, so the field acts as the visible
		// control for that spinner.
		tvPriceVIDInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spIdSelect.performClick();
			}
		});
		tvCarLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spCarLine.performClick();
			}
		});
		tvEngine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spEngine.performClick();
			}
		});
		tvMaintenanceYear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				spMaintenanceYear.performClick();
			}
		});

		btnChangeDealer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The price extra tells LocateDealer it was opened from this screen; on return,
				// onResume reads the dealer again.
				Intent locateDealerIntent = new Intent(PriceInformation.this, LocateDealer.class);
				locateDealerIntent.putExtra("price","price");					
				startActivity(locateDealerIntent);
			}
		});

		btnPrice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// All three field texts and dealerCode must be non-empty; the vehicle field is not
				// checked, so a price can be looked up without picking a vehicle.
				if ((!TextUtils.isEmpty(tvCarLine.getText().toString()))
						&& (!TextUtils.isEmpty(tvEngine.getText().toString()))
						&& (!TextUtils.isEmpty(tvMaintenanceYear.getText()
								.toString()))
								&& (!TextUtils.isEmpty(dealerCode))) {

					// With a one-word year label, a text like Year 2 splits into [Year, 2] and
					// year[1] is 2, the value handed to getPrice.
					String[] year = tvMaintenanceYear.getText().toString()
					.split(" ");

					String mPrice = dbh.getPrice(tvCarLine.getText()
							.toString(), tvEngine.getText().toString(),
							year[1], dealerCode);
					// A null result means no price for that combination and shows a toast;
					// otherwise the field gets focus and shows the price followed by a space.
					if (mPrice != null) {
						etPrice.requestFocusFromTouch();
						etPrice.setText(mPrice + " ");
					} else {
						Toast.makeText(PriceInformation.this,
								getString(R.string.price_info_no),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(
							PriceInformation.this,
							getString(R.string.price_info_all_fields_error),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// Runs last because it scans the adapters of the vehicle, car line and engine spinners,
		// which only exist after the code above.
		populateDefSelection();
	}

	/**
	 * Preselects the default vehicle's nickname, model and engine when one was found; with no
	 * default vehicle every spinner stays on not set. Each scan keeps going past a match, so the
	 * last case-insensitive match wins.
	 */
	private void populateDefSelection() {
		if (deffVeh != null) {
			final String nickName = deffVeh.getNickName();
			final String modelName = deffVeh.getModel();
			final String engineType = deffVeh.getEngineType();
			// make the default id selected in spinner
			for (int i = 0; i < spIdSelect.getAdapter().getCount(); i++) {
				String id = spIdSelect.getItemAtPosition(i).toString();
				if (id.equalsIgnoreCase(nickName)) {
					tvPriceVIDInput.setText(nickName);
					spIdSelect.setSelection(i);
				}
			}
			// make the default car line selected in spinner
			for (int i = 0; i < spCarLine.getAdapter().getCount(); i++) {
				String mod = spCarLine.getItemAtPosition(i).toString();
				if (mod.equalsIgnoreCase(modelName)){
					tvCarLine.setText(mod);
					spCarLine.setSelection(i);
				}
			}
			for (int i = 0; i < spEngine.getAdapter().getCount(); i++) {
				String eng = spEngine.getItemAtPosition(i).toString();
				if (eng.equalsIgnoreCase(engineType)){
					tvEngine.setText(eng);
					spEngine.setSelection(i);
				}
			}

		}
	}

	/**
	 * Loads the vehicle list from the profile_vehicle_name preferences under the key preference,
	 * decrypting it with the shared AES cipher before parsing the JSON array into VehProfileVO
	 * objects.
	 */
	private void setForDefaultVehicle() {
		// Get default vehicle
		METHOD_NAME = "setForDefaultVehicle";
		Context mContext = getBaseContext();

		String prefName = (String) getText(R.string.profile_vehicle_name);
		SharedPreferences myPrefs = getSharedPreferences(prefName, MODE_PRIVATE);
		if (myPrefs != null) {
			String jsonPref = myPrefs.getString("preference", "");
			if (jsonPref != null) {
				try {
					alVehProfileVO = JsonFactory
					.decompileJsonArray(
							EncryptionSingleton.getInstance(mContext).aesCiph
							.decrypt(jsonPref), VehProfileVO.class);
				} catch (SimpleCipher.EncryptionException e) {
					// On a decryption error the list keeps its empty initial value, so the vehicle
					// spinner shows only not set and no default vehicle is chosen.
					Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
				}
			}

			// If several vehicles are flagged default, the last one in the list becomes deffVeh.
			for (VehProfileVO vo : alVehProfileVO) {
				if (vo.isDefaultVehicle()) {

					deffVeh = vo;
				}
			}

		}

	}

	/**
	 * Adds to mVID without clearing it, and onCreate calls it once; i only advances for named
	 * vehicles, so the nicknames sit at consecutive positions after not set.
	 */
	private ArrayList<String> getIds() {
		mVID.add(0, getString(R.string.not_set));
		// Nicknames of all stored vehicles
		int i = 1;
		for (VehProfileVO vo : alVehProfileVO) {

			if (vo.getNickName() != null) {
				mVID.add(i, vo.getNickName());
				i++;

			}
		}

		return mVID;

	}

	/**
	 * Reads the dealer on every resume, including the return from LocateDealer; selectedDealer is
	 * tried first and defaultDealer only if that yields no DealerVO.
	 */
	protected void onResume() {
		METHOD_NAME = "onResume";
		super.onResume();
		// Cleared so a dealer left from an earlier resume cannot suppress the defaultDealer
		// fallback below.
		dlrVO = null;

		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		SharedPreferences dlrPref = getSharedPreferences(app_pref_name,
				MODE_PRIVATE);
		// Any exception from decrypting or parsing is logged and leaves dlrVO null, so the default
		// dealer is tried next.
		try{
			dlrVO = gson.fromJson(EncryptionSingleton
					.getInstance(getBaseContext()).aesCiph
					.decrypt(dlrPref.getString("selectedDealer", null)),
							DealerVO.class);
			if (dlrVO != null) {
				tvDealerName.setText(dlrVO.getDealerName());
				dealerCode=dlrVO.getDealerId();
			}
		}
		catch(Exception e){
		
			Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());

			
		}		
		// Only reached when no selected dealer decoded; failures here are swallowed, and then
		// tvDealerName and dealerCode keep whatever they held before.
		if (dlrVO == null) {
			try{
				dlrVO = gson.fromJson(EncryptionSingleton
						.getInstance(getBaseContext()).aesCiph.decrypt(dlrPref
								.getString("defaultDealer", null)), DealerVO.class);
				if (dlrVO != null) {
					tvDealerName.setText(dlrVO.getDealerName());
					dealerCode=dlrVO.getDealerId();
				}
			}
			catch(Exception e){
				// No default dealer stored; ignored
			}
		}

		// ScheduleAService.dealerChosen is reset to false on every resume.
		ScheduleAService.dealerChosen = false;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		// Removes selectedDealer after leaving, so the next visit starts from the default dealer,
		// matching the clearing done in onCreate.
		super.onBackPressed();

		// Clearing selected dealer pref
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		SharedPreferences myPrefs = getSharedPreferences(app_pref_name,
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.remove("selectedDealer");
		prefsEditor.commit();

	}

	protected void onPause() {
		super.onPause();

	}
}
