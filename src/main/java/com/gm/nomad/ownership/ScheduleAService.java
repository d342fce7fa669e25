/*
 * Runs a screen where the user asks for a dealer service appointment, either by sending an email
 * or by phoning a dealer. onCreate marks the required labels with a red asterisk, loads the
 * encrypted personal profile and clears any stored selected dealer. It then shows one of three
 * dialogs that cannot be cancelled. With no stored vehicle profile the user can open the vehicle
 * list or leave. Otherwise the user chooses mail or call mode, or only call mode when no app
 * handles an HTML send intent. onResume always runs before any dialog button can be pressed, so
 * the dealer it reloads (the selected one, else the default) is in place when setupMail or
 * setupCall runs. invokeMail checks five fields and builds the email from the profile, the chosen
 * vehicle, the service type and the picked dates and times.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.JsonFactory;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ScheduleAService extends Activity {
	private static final String CLASS_NAME = "ScheduleAService";
	/**
	 * Static, so every instance shares it; getSavedPersProfile and getDealerfrom set it to prefix
	 * their log messages.
	 */
	private static String METHOD_NAME = "";
	/**
	 * Filled by doesVehicleProfileExist and left null when decryption throws; its order matches
	 * the vehicle spinner rows built by getVehArray.
	 */
	private ArrayList<VehProfileVO> alVehProfileVO = null;
	private PersProfileVO persProfileVO = null;
	/**
	 * Vehicle whose model goes into the mail body; set by vehSelector on a spinner selection, and
	 * by getDefaultVehProf when several vehicles exist and one is flagged default.
	 */
	private VehProfileVO currenVo = null;
	/**
	 * Reset to null and reloaded by getDealerfrom on every resume; invokeMail reads the dealer's
	 * email from it.
	 */
	private DealerVO dlrVO = null;
	private Gson gson = new Gson();
	/**
	 * Tag of the view that opened a picker; DSL and TSL compare it with "preferedDate" and
	 * "preferedTime", and any other tag writes the alternate fields.
	 */
	private String tag = null;
	private TextView tvCompleteProfileMandatoryInd = null;
	/**
	 * Dates are held as d/M/yyyy without zero padding, and times as hh:mm AM/PM from
	 * setTimeInAmPm.
	 */
	private String prefDate = null;
	private String prefTime = null;
	private String altDate = null;
	private String altTime = null;
	/**
	 * Public and static; in this class it is only ever cleared, at the end of getDealerfrom.
	 */
	public static boolean dealerChosen = false;
	/**
	 * HTML for a small red superscript asterisk, put in front of each required label through
	 * Html.fromHtml.
	 */
	String mandatoryInd = "<sup><small><font color='#FF0000'>*</font></small></sup>";
	Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_a_service);
		// Base context handed to EncryptionSingleton when vehicle and dealer preferences are
		// decrypted.
		mContext = getBaseContext();

		tvCompleteProfileMandatoryInd = (TextView) findViewById(R.id.tvCompleteProfileMandatoryInd);
		String mandatoryDef = "<small><font color='#FF0000'>* ="
				+ getString(R.string.change_onwer_details_mandatory_field_ind)
				+ " </font></small>";
		tvCompleteProfileMandatoryInd.setText(Html.fromHtml(mandatoryDef));
		((TextView) findViewById(R.id.tvSchedSrvPrefContMethod))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.prof_pers_pref_cont)));
		((TextView) findViewById(R.id.tvSchedSrvPrefDealer))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.preferred_dealer)));
		((TextView) findViewById(R.id.tvSchedSrvvehicle))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.chk_off_vehicle)));
		((TextView) findViewById(R.id.tvSchedSrvServiceType))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_srv_type)));
		((TextView) findViewById(R.id.tvSchedSrvPrefDateTime))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_pref_dt)));
		((TextView) findViewById(R.id.tvSchedServPrefDealer2))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_pref_dlr)));
		// Loaded before the dialogs appear, so setupMail can read the contact type from it.
		persProfileVO = getSavedPersProfile(this);
		/** Remove the stored sharedpreference of dealer */
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		// get the shared preference
		SharedPreferences myPrefs = this.getSharedPreferences(app_pref_name,
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		// Clear the dealer shared preference
		prefsEditor.remove("selectedDealer");
		// commit writes synchronously, so the removal is already in place when onResume reads the
		// same preferences.
		prefsEditor.commit();

		// doesVehicleProfileExist also fills alVehProfileVO, which setupMail later uses for the
		// vehicle spinner.
		if (!doesVehicleProfileExist()) {
			setPopUp(this, getString(R.string.vehicle_profile_required_dialog_title),
					getString(R.string.vehicle_profile_required_dialog_message),
					getString(R.string.vehicle_profile_required_dialog_positive_button),
					getString(R.string.vehicle_profile_required_dialog_negative_button),
					profilePositive, profileNegative);

		} else {
			// Mail mode is offered only when some activity can take the same text/html send intent
			// that invokeMail fires; that dialog's negative button switches to call mode rather
			// than closing.
			if(isIntentAvailable())
				setPopUp(this, getString(R.string.sched_serv_mail_dialog_title),
						getString(R.string.sched_serv_mail_dialog_message),
						getString(R.string.sched_serv_mail_dialog_positive_button),
						getString(R.string.shed_serv_call),
						mailPositive, mailNegative);
			else
				setPopUp(this, "",
						getString(R.string.sched_serv_call_dialog_message),
						getString(R.string.sched_serv__dialog_yes_button),
						getString(R.string.sched_serv__dialog_no_button),
						callPositive, callNegative);	
		}
	}
	/**
	 * Asks the package manager which activities resolve an ACTION_SEND intent of type text/html,
	 * and returns true when there is at least one.
	 */
	public boolean isIntentAvailable() {
		PackageManager packageManager = getApplicationContext()
		.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		return list.size() > 0;
	}

	/**
	 * Opens the vehicle list and finishes this activity, so going back from there does not land on
	 * this screen again.
	 */
	DialogInterface.OnClickListener profilePositive = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent myIntent = new Intent(ScheduleAService.this,
					CompleteProfileVehicleList.class);
			startActivity(myIntent);
			finish();

		}
	};

	/**
	 * Declining to create a vehicle profile closes the screen, because nothing here works without
	 * one.
	 */
	DialogInterface.OnClickListener profileNegative = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finish();

		}
	};

	/**
	 * Both mail-dialog buttons keep the screen open: positive sets up mail mode and negative sets
	 * up call mode.
	 */
	DialogInterface.OnClickListener mailPositive = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setupMail();
			dialog.cancel();


		}
	};

	DialogInterface.OnClickListener mailNegative = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setupCall();
			dialog.cancel();

		}
	};

	DialogInterface.OnClickListener callPositive = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setupCall();
			dialog.cancel();
		}
	};

	/**
	 * Declining the call dialog closes the screen, since no mail app is available as an
	 * alternative.
	 */
	DialogInterface.OnClickListener callNegative = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finish();
		}
	};

	/**
	 * Reads the "preference" string (default ""), decrypts it and decodes it into a VehProfileVO
	 * list. An EncryptionException is logged and leaves alVehProfileVO as it was. The result is
	 * true only when the list holds at least one vehicle.
	 */
	private boolean doesVehicleProfileExist() {
		boolean bVehProf = false;
		String prefName = (String) getText(R.string.profile_vehicle_name);
		SharedPreferences myPrefs = this.getSharedPreferences(prefName, MODE_PRIVATE);
		if (myPrefs != null) {
			String jsonPref = myPrefs.getString("preference", "");
			if (jsonPref != null) {
				try {
					alVehProfileVO = JsonFactory.decompileJsonArray(
							EncryptionSingleton.getInstance(mContext).aesCiph
							.decrypt(jsonPref),
							VehProfileVO.class);
				} catch (SimpleCipher.EncryptionException e) {
					Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
				}

			}
			if (alVehProfileVO != null && alVehProfileVO.size() > 0)
				bVehProf = true;
		}
		return bVehProf;
	}

	/**
	 * Builds and shows a two-button alert. setCancelable(false) stops back presses from dismissing
	 * it, so the user must press one of the two listeners' buttons.
	 */
	private void setPopUp(Context c, String title, String msg, String pButton,
			String nButton, DialogInterface.OnClickListener pListner,
			DialogInterface.OnClickListener nListner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c)
		.setTitle(title)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(pButton, pListner)
		.setNegativeButton(nButton, nListner);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Call mode hides the personal details and the send button, shows the vehicle and service
	 * section and the call text, and makes the second dealer field clickable.
	 */
	private void setupCall() {
		((LinearLayout) findViewById(R.id.llSchedServPersonDetails))
		.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llSchedServVehSrvType))
		.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvSchedServcall)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvSchedServBtnSend))
		.setVisibility(View.GONE);
		((TextView) findViewById(R.id.etSchedSrvPrefDealer2))
		.setClickable(true);
	}

	/**
	 * Mail mode shows the personal details and the send button and hides the call views, then
	 * fills the service-type and vehicle spinners and the default date and time.
	 */
	private void setupMail() {
		((LinearLayout) findViewById(R.id.llSchedServPersonDetails))
		.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.llSchedServVehSrvType))
		.setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSchedServcall)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSchedServBtnSend)).setVisibility(View.VISIBLE);

		Spinner servSpin = (Spinner) findViewById(R.id.spSchServType);
		ArrayList<String> servType = new ArrayList<String>();
		// Index 0 is a not-set placeholder; servTypeSelector clears the service-type field for it,
		// so the placeholder text never reaches the mail body.
		servType.add(0, getString(R.string.not_set));
		servType.add(1,getString(R.string.sched_serv_service_year_annual));
		servType.add(2,getString(R.string.sched_serv_service_oil));
		servType.add(3,getString(R.string.sched_serv_service_tire));
		servType.add(4, getString(R.string.sched_serv_service_brake));
		servType.add(5,getString(R.string.sched_serv_service_air));
		servType.add(6,getString(R.string.sched_serv_service_wind));
		servType.add(7,getString(R.string.sched_serv_service_other));

		ArrayAdapter<String> mServiceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, servType);
		mServiceAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		servSpin.setAdapter(mServiceAdapter);
		servSpin.setOnItemSelectedListener(servTypeSelector);
		// Defaults are the next weekday from getTomorrow and a fixed 02:00 PM, both shown before
		// the user picks anything.
		prefDate = getTomorrow();
		prefTime = "02:00 PM";
		((TextView) findViewById(R.id.etSchedSrvPrefTime)).setText(prefTime);
		((TextView) findViewById(R.id.etSchedSrvPrefDate)).setText(prefDate);
		// Vehicle fields are filled only when profiles were decoded; getDefaultVehProf picks the
		// model shown first.
		if(alVehProfileVO!=null){
			((TextView) findViewById(R.id.etSchedSrvPrefContMethod))
			.setText(persProfileVO.getContType());
			((TextView) findViewById(R.id.etSchedSrvvehicle))
			.setText(getDefaultVehProf().getModel());

			Spinner vehSpin = (Spinner) findViewById(R.id.spSchVeh);
			ArrayAdapter<String> mvehAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, getVehArray());
			mvehAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			vehSpin.setAdapter(mvehAdapter);
			// Compares each spinner row with the default model, ignoring case; when several rows
			// match, the last match wins. For example, with rows "A","B","a" and default "A", the
			// selection ends at index 2.
			for(int i=0;i<vehSpin.getAdapter().getCount();i++){
				String mod = vehSpin.getItemAtPosition(i).toString();
				if(mod.equalsIgnoreCase(getDefaultVehProf().getModel())){
					((TextView) findViewById(R.id.etSchedSrvvehicle))
					.setText(mod);
					vehSpin.setSelection(i);
				}
			}

			// The listener is attached only after the loop has set the selection.
			vehSpin.setOnItemSelectedListener(vehSelector);
		}
		// dlrVO was loaded by getDealerfrom in onResume before any dialog button could run this.
		if(dlrVO!=null)
			((TextView) findViewById(R.id.etSchedSrvPrefDealer))
			.setText(dlrVO.getDealerName());
	}

	public void getPrefContact(View v) {
		Intent dealerIntent = new Intent(ScheduleAService.this,
				CompleteProfileVehicleList.class);
		startActivity(dealerIntent);
	}

	/**
	 * Passes the "sched" extra to LocateDealer; a dealer chosen there is read back from
	 * preferences when onResume runs on return.
	 */
	public void getDealer(View v) {
		Intent locateDealerIntent = new Intent(ScheduleAService.this, LocateDealer.class);
		locateDealerIntent.putExtra("sched", "sched");
		startActivity(locateDealerIntent);
	}

	/**
	 * Opens the vehicle spinner's dropdown from code, so a tap on the related view acts as a tap
	 * on the spinner.
	 */
	public void getVehicles(View v) {
		((Spinner) findViewById(R.id.spSchVeh)).performClick();
	}

	public void getServiceType(View v) {
		((Spinner) findViewById(R.id.spSchServType)).performClick();
	}

	AdapterView.OnItemSelectedListener servTypeSelector = new Spinner.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0)
				((TextView) findViewById(R.id.etSchedSrvServiceType)).setText(null);
			else{
				((TextView) findViewById(R.id.etSchedSrvServiceType)).setText(parent
						.getItemAtPosition(position).toString());
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}

	};

	AdapterView.OnItemSelectedListener vehSelector = new Spinner.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes alVehProfileVO directly, because getVehArray builds the adapter
			// rows in the same order as the list.
			currenVo = alVehProfileVO.get(position);
			((TextView) findViewById(R.id.etSchedSrvvehicle)).setText(parent
					.getItemAtPosition(position).toString());
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}

	};

	/**
	 * Needs the second dealer field to be non-empty. The number comes from etSchedSrvPHNO, which
	 * getDealerfrom fills, and ACTION_DIAL opens the dialer with that number filled in without
	 * placing the call.
	 */
	public void callDealer(View v) {
		if (TextUtils.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefDealer2))
				.getText())) {
			Toast.makeText(this, "Set Prefered Dealer", Toast.LENGTH_LONG)
			.show();
		} else {
			String phNO = ((TextView) findViewById(R.id.etSchedSrvPHNO)).getText()
			.toString();
			Intent dealerIntent = new Intent(Intent.ACTION_DIAL);
			dealerIntent.setData(Uri.parse("tel:" + phNO));
			startActivity(dealerIntent);
		}
	}

	/**
	 * Restores the labels, then builds the mail only when all five required value fields hold
	 * text; otherwise it marks the empty ones red.
	 */
	public void invokeMail(View v) {
		/** Inovoke Mail activity */
		resetMandatoryFieldsColor();
		if (checkAllFieldsEntered()) {

			String contMethod = ((TextView) findViewById(R.id.etSchedSrvPrefContMethod))
			.getText().toString();
			String title = "";
			String data="";
			String[] email = { "", "" }; // Email is dealer's email
			// Any contact method other than the by-email string is treated as phone, so the phone
			// number goes into the body.
			if (contMethod.equalsIgnoreCase(getString(R.string.by_email))) {
				title = getString(R.string.sched_serv_mail_by_mail);
				data = persProfileVO.getEmail();
			} else {
				title = getString(R.string.sched_serv_mail_by_phone);
				data = persProfileVO.getPhone();
			}
			// When the dealer email is missing or has no "@", only the cc address is used and the
			// second slot stays ""; otherwise the dealer comes first and the cc address second.
			if (dlrVO.geteMail()==null||!dlrVO.geteMail().contains("@")) {
				email[0] = getString(R.string.sched_serv_mail_cc);
			} else {
				email[0] = dlrVO.geteMail();
				email[1] = getString(R.string.sched_serv_mail_cc);
			}
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.sched_serv_mail_subject));
			// The body lists the name, the vehicle model from currenVo, the service type, the
			// preferred and alternate date and time, the contact method and the matching email or
			// phone.
			String body = getString(R.string.schedule_service_title) + " "+persProfileVO.getfName()+" "+persProfileVO.getlName()+"\n"+getString(R.string.price_info_edit_car_line)+" "+currenVo.getModel()
			+"\n"+getString(R.string.srch_srv_srv_type)+
			" "+((TextView) findViewById(R.id.etSchedSrvServiceType)).getText()+"\n"+getString(R.string.srch_srv_pref_dt)+" "+prefDate+" "+
			prefTime+"\n"+getString(R.string.srch_srv_alt_dt)+" "+altDate+
			" "+altTime+"\n"+getString(R.string.srch_srv_pref_cont_meth)+" "+contMethod +"\n"+title + " "+data;
			System.out.println("body ================="+body);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					body);
			// The chooser lets the user pick which app sends the HTML mail.
			startActivity(Intent.createChooser(emailIntent, "Email:"));

		} else {
			makeMissingMandatoryFieldsRed();
			Toast.makeText(this,
					getString(R.string.application_enter_all_info),
					Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Puts each label back to the asterisk-prefixed text set in onCreate.
	 */
	private void resetMandatoryFieldsColor() {
		((TextView) findViewById(R.id.tvSchedSrvPrefContMethod))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.prof_pers_pref_cont)));
		((TextView) findViewById(R.id.tvSchedSrvPrefDealer))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.preferred_dealer)));
		((TextView) findViewById(R.id.tvSchedSrvvehicle))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.chk_off_vehicle)));
		((TextView) findViewById(R.id.tvSchedSrvServiceType))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_srv_type)));
		((TextView) findViewById(R.id.tvSchedSrvPrefDateTime))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_pref_dt)));
		((TextView) findViewById(R.id.tvSchedServPrefDealer2))
		.setText(Html.fromHtml(mandatoryInd
				+ getResources().getString(R.string.srch_srv_pref_dlr)));
	}

	/**
	 * Colours red the same five value fields that checkAllFieldsEntered tests; the service type
	 * and the alternate date and time are not checked.
	 */
	private void makeMissingMandatoryFieldsRed() {
		if (TextUtils.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefTime))
				.getText())) {
			((TextView) findViewById(R.id.etSchedSrvPrefTime))
			.setTextColor(Color.parseColor("#FF0000"));
		}
		if (TextUtils.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefDate))
				.getText())) {
			((TextView) findViewById(R.id.etSchedSrvPrefDate))
			.setTextColor(Color.parseColor("#FF0000"));
		}

		if (TextUtils
				.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefContMethod))
						.getText())) {
			((TextView) findViewById(R.id.etSchedSrvPrefContMethod))
			.setTextColor(Color.parseColor("#FF0000"));
		}

		if (TextUtils.isEmpty(((TextView) findViewById(R.id.etSchedSrvvehicle))
				.getText())) {
			((TextView) findViewById(R.id.etSchedSrvvehicle))
			.setTextColor(Color.parseColor("#FF0000"));
		}

		if (TextUtils
				.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefDealer))
						.getText())) {
			((TextView) findViewById(R.id.etSchedSrvPrefDealer))
			.setTextColor(Color.parseColor("#FF0000"));
		}

	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so a field cleared by setText(null) also
	 * fails this check.
	 */
	private boolean checkAllFieldsEntered() {
		if (TextUtils.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefTime))
				.getText())
				|| TextUtils
				.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefDate))
						.getText())
						|| TextUtils
						.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefContMethod))
								.getText())
								|| TextUtils
								.isEmpty(((TextView) findViewById(R.id.etSchedSrvvehicle))
										.getText())
										|| TextUtils
										.isEmpty(((TextView) findViewById(R.id.etSchedSrvPrefDealer))
												.getText())) {
			return false;
		}
		return true;
	}

	/**
	 * The preferred and alternate date buttons both open the picker on tomorrow; only the stored
	 * tag decides which field DSL fills.
	 */
	public void prefDatePick(View v) {
		tag = v.getTag().toString();
		callDatePicker(1);
	}

	public void timePick(View v) {
		tag = v.getTag().toString();
		Calendar cal = Calendar.getInstance();
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// The picker starts at the current time in 12-hour mode (false).
		new TimePickerDialog(this, TSL, hourOfDay, minute, false).show();
	}

	public void altDatePick(View v) {
		tag = v.getTag().toString();
		callDatePicker(1);
	}

	/**
	 * * DatePickerDialog listener
	 */
	private final DatePickerDialog.OnDateSetListener DSL = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cali = Calendar.getInstance();

			// To get today date from system
			int today = cali.get(Calendar.YEAR) * 1000 + cali.get(Calendar.DAY_OF_YEAR);

			// to get selected date
			cali.set(year, monthOfYear, dayOfMonth);
			int selectedDay = cali.get(Calendar.YEAR) * 1000 + cali.get(Calendar.DAY_OF_YEAR);
			// Any day up to and including today is refused, so the earliest accepted date is
			// tomorrow.
			if (selectedDay < (today + 1)) {
				Toast.makeText(ScheduleAService.this,
						getString(R.string.sched_serv_service_post_date),
						Toast.LENGTH_LONG).show();
			} else {
				// Weekend dates are refused with a toast, and the field keeps its old value.
				if (cali.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						|| cali.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					Toast.makeText(ScheduleAService.this,
							getString(R.string.sched_serv_service_sat_sun),
							Toast.LENGTH_LONG).show();
				} else {
					// monthOfYear counts from 0, hence the +1; the result uses the same d/M/yyyy
					// form as getTomorrow.
					if (tag.equalsIgnoreCase("preferedDate")) {
						prefDate = (new StringBuilder().append(dayOfMonth).append("/")
								.append(monthOfYear + 1)
								.append("/").append(year)).toString();
						((TextView) findViewById(R.id.etSchedSrvPrefDate))
						.setText(prefDate);
					} else {
						altDate = (new StringBuilder().append(dayOfMonth).append("/")
								.append(monthOfYear + 1)
								.append("/").append(year)).toString();
						((TextView) findViewById(R.id.etSchedSrvAltDate))
						.setText(altDate);
					}
				}
			}
		}
	};
	/**
	 * * Time picker listener
	 */
	private final TimePickerDialog.OnTimeSetListener TSL = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Any tag other than "preferedTime" sends the picked time to the alternate field.
			if (tag.equalsIgnoreCase("preferedTime")) {
				prefTime = setTimeInAmPm(hourOfDay, minute);
				((TextView) findViewById(R.id.etSchedSrvPrefTime))
				.setText(prefTime);
			} else {
				altTime = setTimeInAmPm(hourOfDay, minute);
				((TextView) findViewById(R.id.etSchedSrvAltTime))
				.setText(altTime);
			}
		}
	};

	/**
	 * With one vehicle, that vehicle is returned whatever its default flag. With several, the
	 * first flagged as default is returned and also becomes currenVo. If none is flagged, the
	 * first vehicle is returned.
	 */
	private VehProfileVO getDefaultVehProf() {
		if (alVehProfileVO.size() == 1)
			return alVehProfileVO.get(0);
		else {
			Iterator<VehProfileVO> iterator = alVehProfileVO.iterator();
			VehProfileVO vo;
			while (iterator.hasNext()) {
				vo = iterator.next();
				if (vo.isDefaultVehicle()) {
					currenVo =vo;
					return vo;
				}
			}
			return alVehProfileVO.get(0);
		}
	}

	/**
	 * Both branches list the models in list order, so spinner position i matches alVehProfileVO
	 * index i, which vehSelector relies on.
	 */
	private ArrayList<String> getVehArray() {
		ArrayList<String> vehicleType = new ArrayList<String>();
		if (alVehProfileVO.size() == 1)
			vehicleType.add(0, alVehProfileVO.get(0).getModel());
		else {
			for (int i = 0; i < alVehProfileVO.size(); i++)
				vehicleType.add(i, alVehProfileVO.get(i).getModel());
		}
		return vehicleType;
	}

	/**
	 * Starts from a profile built with null and false values, which is returned when "PersProf" is
	 * absent or decryption throws; otherwise Gson parses the decrypted JSON.
	 */
	private PersProfileVO getSavedPersProfile(Context context) {
		METHOD_NAME ="getSavedPersProfile";
		PreferenceUtils pu = new PreferenceUtils();
		String jsonFromPref = pu.obtainPersonalProfile(context).getString(
				"PersProf", null);
		PersProfileVO persProfileVO = new PersProfileVO(null, null, null,
				null, null, null, false, false);

		if (jsonFromPref != null) {
			try {
				persProfileVO = gson.fromJson(
						EncryptionSingleton.getInstance(context).aesCiph
						.decrypt(jsonFromPref), PersProfileVO.class);
			} catch (SimpleCipher.EncryptionException e) {
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}
		return persProfileVO;
	}

	/**
	 * Moves forward one day, then past any weekend: Friday becomes Saturday plus 2, which is
	 * Monday, and Saturday becomes Sunday plus 1, which is Monday. The date is formatted as
	 * d/M/yyyy.
	 */
	private String getTomorrow() {
		Calendar cali =Calendar.getInstance();
		StringBuffer date = new StringBuffer("");
		cali.add(Calendar.DATE, 1);
		// Skip the weekend before reading month and year
		if (cali.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			cali.add(Calendar.DATE, 2);
		} else if (cali.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			cali.add(Calendar.DATE, 1);
		}
		int month = cali.get(Calendar.MONTH) + 1;
		int year = cali.get(Calendar.YEAR);
		date.append(cali.get(Calendar.DATE));
		date.append("/");
		date.append(month);
		date.append("/");
		date.append(year);
		return date.toString();
	}

	/**
	 * Opens the date picker the given number of days ahead; Calendar.MONTH counts from 0, as
	 * DatePickerDialog expects.
	 */
	private void callDatePicker(int tomorrow) {
		Calendar cal =Calendar.getInstance();
		cal.add(Calendar.DATE, tomorrow);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);

		new DatePickerDialog(this, DSL, year, month, day).show();
	}

	/**
	 * Turns a 24-hour time into zero-padded 12-hour text. For hr 14 and min 5, finalHr becomes
	 * "2", then "02", and finalMin becomes "05", giving "02:05 PM". An hr of 12 gives "12 PM", and
	 * an hr of 0 stays "00" with AM.
	 */
	protected String setTimeInAmPm(int hr, int min) {
		String finalHr = "" + hr, finalMin = "" + min;
		String amPm = "AM";
		if (hr == 0)
			amPm = "AM";
		if (hr == 12)
			amPm = "PM";
		if (hr > 12) {
			finalHr = (hr - 12) + "";
			amPm = "PM";
		}
		if (Integer.parseInt(finalHr) < 10)
			finalHr = "0" + finalHr;

		if (min < 10)
			finalMin = "0" + finalMin;

		return (finalHr + ":" + finalMin + " " + amPm);
	}

	/**
	 * Reloads the dealer each time the screen returns to the front, for example after
	 * LocateDealer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDealerfrom();
	}

	/**
	 * Reloads the profile and contact type, then tries the selectedDealer entry. If that leaves
	 * dlrVO null, because the entry is absent or an exception is thrown before the assignment, it
	 * falls back to defaultDealer.
	 */
	private void getDealerfrom() {
		METHOD_NAME = "getDealerfrom";
		dlrVO = null;
		persProfileVO = getSavedPersProfile(this);
		((TextView) findViewById(R.id.etSchedSrvPrefContMethod))
		.setText(persProfileVO.getContType());
		String app_pref_name = (String) getText(R.string.profile_dealer_name);
		// get the shared preference
		SharedPreferences dlrPref = ScheduleAService.this.getSharedPreferences(app_pref_name,
				MODE_PRIVATE);
		try {
			dlrVO = gson.fromJson(
					EncryptionSingleton.getInstance(mContext).aesCiph
					.decrypt(dlrPref.getString(
							"selectedDealer",
							null)),
							DealerVO.class);
			// Fills the dealer name, address and phone fields; callDealer dials this phone number,
			// and invokeMail and checkAllFieldsEntered rely on etSchedSrvPrefDealer.
			if (dlrVO != null) {
				((TextView) findViewById(R.id.etSchedSrvPrefDealer2))
				.setText(dlrVO.getDealerName());
				((TextView) findViewById(R.id.etSchedSrvAddress))
				.setText(dlrVO.getAddressLine1() + " "
						+ dlrVO.getCityRegion() + " "
						+ dlrVO.getCity());
				System.out.println("dlrVO.getPhoneNumber() nextttttttttttttttt================"+dlrVO.getPhoneNumber());
				((TextView) findViewById(R.id.etSchedSrvPHNO))
				.setText(dlrVO.getPhoneNumber());
				((TextView) findViewById(R.id.etSchedSrvPrefDealer))
				.setText(dlrVO.getDealerName());
				
			}
		} catch (Exception e) {
			Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
		}
		if(dlrVO==null){
			try {
				dlrVO = gson.fromJson(
						EncryptionSingleton.getInstance(mContext).aesCiph
						.decrypt(dlrPref.getString(
								"defaultDealer",
								null)),
								DealerVO.class);
				// The fallback fills the same four fields from the default dealer.
				if (dlrVO != null) {
					((TextView) findViewById(R.id.etSchedSrvPrefDealer2))
					.setText(dlrVO.getDealerName());
					((TextView) findViewById(R.id.etSchedSrvAddress))
					.setText(dlrVO.getAddressLine1() + " "
							+ dlrVO.getCityRegion() + " "
							+ dlrVO.getCity());
					System.out.println("dlrVO.getPhoneNumber() ==================================="+dlrVO.getPhoneNumber());
					((TextView) findViewById(R.id.etSchedSrvPHNO))
					.setText(dlrVO.getPhoneNumber());
					((TextView) findViewById(R.id.etSchedSrvPrefDealer))
					.setText(dlrVO.getDealerName());
				}
			} catch (Exception e) {
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}
		// Cleared after every reload, whether or not any dealer was found.
		dealerChosen = false;
	}
}
