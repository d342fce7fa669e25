/*
 * Stores and reads app state in Android SharedPreferences files. Vehicle profiles, the personal
 * profile and dealers are kept as encrypted JSON, while parking, first-run, later, counter and
 * country entries are kept as plain strings or ints. Objects are turned into JSON with one shared
 * Gson and encrypted with EncryptionSingleton's aesCiph before being written; reads reverse this,
 * and most readers log a cipher failure and return false or null instead of throwing. All vehicle
 * profiles are stored as one encrypted JSON array under "preference", and saveVehicleProfiles runs
 * setNewDefaultVehicle first so that the stored list carries the default flag.
 * updatetoLatestEncrypton re-encrypts the stored values from the CipherHelperSingleton cipher to
 * the EncryptionSingleton cipher.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.exception.CompleteProfileException;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.gm.nomad.ownership.vo.WebServiceConfigVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This utility is responsible for all interaction with preferences.
 */
public class PreferenceUtils {

	private static final String CLASS_NAME = "PreferenceUtils";

	private static final String TAG = PreferenceUtils.class.getSimpleName();

	/**
	 * One Gson instance is shared by every static reader and writer of the JSON-backed
	 * preferences.
	 */
	private static Gson gson = new Gson();

	/**
	 * This mutable static is shared by all methods. Those that assign it do so on entry, so a log
	 * prefix shows whichever method assigned it last.
	 */
	private static String METHOD_NAME = "";

	/**
	 * Set only by obtainPersonalProfile; the static methods open their own local SharedPreferences
	 * instead.
	 */
	private SharedPreferences userPref = null;

	/**
	 * Set only by obtainVehicleProfile.
	 */
	private SharedPreferences vehPref = null;

	/**
	 * Reads the single encrypted JSON array that holds every vehicle profile and returns it as a
	 * list. If the preferences object is null, the method returns null without parsing. Any
	 * failure is logged and rethrown to the caller.
	 */
	public static ArrayList<VehProfileVO> readSavedVehPref(Context mContext) throws Exception {
		ArrayList<VehProfileVO> alVehProfileVO = null;
		METHOD_NAME = "readSavedVehPref";
		try {
			String prefName = (String) mContext.getText(R.string.profile_vehicle_name);
			SharedPreferences myPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			String jsonPref;
			if (myPrefs != null) {
				jsonPref = myPrefs.getString("preference", "");
				// Only a non-empty value is decrypted. An empty stored value goes straight to
				// JsonFactory undecrypted, so what a fresh install gets back depends on how
				// JsonFactory handles "".
				if (!jsonPref.equalsIgnoreCase("")) {
					alVehProfileVO = JsonFactory.decompileJsonArray(EncryptionSingleton
							.getInstance(mContext).aesCiph.decrypt(jsonPref),
							VehProfileVO.class);
				} else {

					alVehProfileVO = JsonFactory.decompileJsonArray(jsonPref, VehProfileVO.class);

				}

			}

		} catch (Exception e) {
			Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			throw e;
		}

		return alVehProfileVO;
	}

	/**
	 * Keeps only the profiles whose VIN is validated, in their stored order, and returns them in a
	 * new list. The read exceptions from readSavedVehPref pass through to the caller.
	 */
	public static ArrayList<VehProfileVO> readSavedValidatedVehPref(Context mContext) throws Exception {

		ArrayList<VehProfileVO> alAllVehProfileVO = readSavedVehPref(mContext);

		ArrayList<VehProfileVO> alVehProfileVO = new ArrayList<VehProfileVO>();

		for (VehProfileVO vo : alAllVehProfileVO) {
			if (vo.isVinValidated()) {
				alVehProfileVO.add(vo);
			}
		}
		return alVehProfileVO;
	}

	/**
	 * Opens the personal profile file in private mode, caches it in userPref and returns the same
	 * object.
	 */
	public SharedPreferences obtainPersonalProfile(Context mContext) {

		String prefName = (String) mContext.getText(R.string.profile_personal_name);
		userPref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return userPref;
	}

	public SharedPreferences obtainVehicleProfile(Context mContext) {

		String vehPrefName = (String) mContext.getText(R.string.profile_vehicle_name);
		vehPref = mContext.getSharedPreferences(vehPrefName, Context.MODE_PRIVATE);
		return vehPref;
	}

	/**
	 * Returns true only when "PersProf" decrypts and parses to a profile whose first name is not
	 * "". A missing entry, a cipher failure or an empty first name all give false.
	 */
	public static boolean isPersonalProfile(Context mContext) {

		METHOD_NAME = "isPersonalProfile";

		Log.i(CLASS_NAME, METHOD_NAME + "    Entering  ");

		boolean bPersProf = false;

		PersProfileVO profVO = null;

		String persProfName = (String) mContext.getText(R.string.profile_personal_name);

		SharedPreferences userPref = mContext.getSharedPreferences(persProfName, Context.MODE_PRIVATE);

		String jsonPref;

		if (userPref != null) {
			// The default "" stands for a missing entry and skips decryption.
			jsonPref = userPref.getString("PersProf", "");
			if (!jsonPref.equalsIgnoreCase("")) {
				try {
					profVO = gson.fromJson(
							EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonPref), PersProfileVO.class);
				} catch (SimpleCipher.EncryptionException e) {

					Log.e("Personal Profile Encryption error ", e.getMessage());
				}
			}

			if ((null != profVO && !profVO.getfName().equals(""))) {

				bPersProf = true;
			}

		}

		return bPersProf;

	}

	/**
	 * Returns true when the "defaultDealer" entry decrypts and parses to a non-null DealerVO. A
	 * missing entry or a cipher error gives false.
	 */
	public static boolean isDefaultDlr(Context mContext) {
		METHOD_NAME = "isDefaultDlr";

		boolean bDlrProf = false;

		DealerVO preferredDealerVO = null;

		String dlrProfName = (String) mContext.getText(R.string.profile_dealer_name);

		SharedPreferences dlrPref = mContext.getSharedPreferences(dlrProfName, Context.MODE_PRIVATE);

		String jsonFromPref = dlrPref.getString("defaultDealer", null);

		if (jsonFromPref != null) {
			try {

				preferredDealerVO = gson.fromJson(
						EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonFromPref), DealerVO.class);

			} catch (com.gm.gomobile.encryption.SimpleCipher.EncryptionException e) {

				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}
		if (preferredDealerVO != null) {

			bDlrProf = true;
		}
		return bDlrProf;

	}

	/**
	 * Works the same way as isDefaultDlr but returns the parsed dealer, or null. It does not
	 * assign METHOD_NAME, so its log line carries the last name assigned.
	 */
	public static DealerVO getDefaultDlr(Context mContext) {
		DealerVO preferredDealerVO = null;

		String dlrProfName = (String) mContext.getText(R.string.profile_dealer_name);

		SharedPreferences dlrPref = mContext.getSharedPreferences(dlrProfName, Context.MODE_PRIVATE);

		String jsonFromPref = dlrPref.getString("defaultDealer", null);

		if (jsonFromPref != null) {
			try {

				preferredDealerVO = gson.fromJson(
						EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonFromPref), DealerVO.class);

			} catch (com.gm.gomobile.encryption.SimpleCipher.EncryptionException e) {

				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}

		return preferredDealerVO;

	}

	/**
	 * Reads the "selectedDealer" entry from the same dealer file that holds "defaultDealer",
	 * decrypting it in the same way.
	 */
	public static DealerVO getSelectedDlr(Context mContext) {
		METHOD_NAME = "getSelectedDlr";
		DealerVO preferredDealerVO = null;

		String dlrProfName = (String) mContext.getText(R.string.profile_dealer_name);

		SharedPreferences dlrPref = mContext.getSharedPreferences(dlrProfName, Context.MODE_PRIVATE);

		String jsonFromPref = dlrPref.getString("selectedDealer", null);

		if (jsonFromPref != null) {
			try {

				preferredDealerVO = gson.fromJson(
						EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonFromPref), DealerVO.class);

			} catch (com.gm.gomobile.encryption.SimpleCipher.EncryptionException e) {

				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}

		return preferredDealerVO;

	}

	/**
	 * True when at least one stored vehicle has a validated VIN; the loop stops at the first
	 * match. Any read or decrypt exception is logged and yields false.
	 */
	public static boolean isVehicleProfile(Context mContext) {
		boolean bVehProf = false;
		try {
			for (VehProfileVO vo : readSavedVehPref(mContext)) {
				if (vo.isVinValidated()) {
					bVehProf = true;
					break;
				}
			}
		} catch (Exception e) {

			Log.e(TAG, e.toString(), e);
		}

		return bVehProf;
	}

	/**
	 * True when the stored vehicle list has any element at all, whether validated or not. A read
	 * exception gives false.
	 */
	public static boolean isAnyVehicleProfile(Context mContext) {
		boolean bVehProf = false;
		try {
			for (VehProfileVO vo : readSavedVehPref(mContext)) {
				bVehProf = true;
				break;
			}
		} catch (Exception e) {

			Log.e(TAG, e.toString(), e);
		}

		return bVehProf;
	}

	/**
	 * Keeps the default vehicle's nickname in its own preference file. It returns false only when
	 * an exception is swallowed before the commit finishes.
	 */
	public static boolean saveDefaultVehicleProfile(Context mContext, VehProfileVO argVo) {

		METHOD_NAME = "saveDefaultVehicleProfile";
		Log.i(CLASS_NAME, METHOD_NAME + "entering");
		boolean bSuccess = false;
		try {
			String prefName = (String) mContext.getText(R.string.profile_vehicle_name_default);
			SharedPreferences myPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();

			// A vehicle that is not the default wipes the whole file, but only if it was the
			// stored default. For example, with "Truck" stored and argVo nickname "truck" not
			// default, the case-insensitive match clears the file; for nickname "Van" the file
			// stays as it is.
			if (!argVo.isDefaultVehicle()) {

				// remove this pref
				if (myPrefs.getString("nickname", "").equalsIgnoreCase(argVo.getNickName())) {
					prefsEditor.clear();
				}
			} else {

				if (argVo.isDefaultVehicle()) {
					prefsEditor.putString("nickname", argVo.getNickName());
				}
			}
			prefsEditor.commit();
			bSuccess = true;
		} catch (Exception e) {
		}

		return bSuccess;
	}

	/**
	 * Returns the stored default nickname, or "" when none is stored or reading fails.
	 */
	public static String obtainDefaultVehicleProfile(Context mContext) {
		String strDefProfNickname = "";
		try {
			String vehPrefName = (String) mContext.getText(R.string.profile_vehicle_name_default);
			SharedPreferences vehPref = mContext.getSharedPreferences(vehPrefName, Context.MODE_PRIVATE);

			strDefProfNickname = vehPref.getString("nickname", "");
		} catch (Exception e) {
		}
		return strDefProfNickname;
	}

	/**
	 * The map always holds these seven keys. Missing values map to null, except expire_time, which
	 * falls back to "0".
	 */
	public static HashMap<String, String> readSavedParkingPref(Context mContext) {

		String prefName = (String) mContext.getText(R.string.park_remind_pref_name);

		SharedPreferences myPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);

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
	 * Writes every entry of argMap as a trimmed string into the file named by its "prefname"
	 * entry. The "prefname" entry itself is written too, so for example {prefname=" p ", a=" 1 "}
	 * stores prefname="p" and a="1" in file " p ", since the file name is not trimmed.
	 */
	public static void createPref(Context mContext, Map<String, String> argMap) {

		String sKey;
		String sValue;

		String app_pref_name;

		app_pref_name = argMap.get("prefname");

		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_name, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		Set<Map.Entry<String, String>> set = argMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> m = it.next();
			sKey = m.getKey();
			sValue = m.getValue();
			prefsEditor.putString(sKey.trim(), sValue.trim());
		}
		prefsEditor.commit();

	}

	/**
	 * Only the "prefname" entry of argMap is read; it selects the file, and every entry of that
	 * file is returned.
	 */
	public static Map<String, ?> retrievePref(Context mContext, Map<String, String> argMap) {

		String app_pref_name;

		app_pref_name = argMap.get("prefname");

		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_name, Context.MODE_PRIVATE);

		return myPrefs.getAll();

	}

	/**
	 * Applies the default-vehicle rule through setNewDefaultVehicle, then stores the whole list as
	 * encrypted JSON under "preference".
	 */
	public static void saveVehicleProfiles(Context argContext, ArrayList<VehProfileVO> alVehProfileVO,
			String sDefaultProfNickName) {

		METHOD_NAME = "saveVehicleProfiles";

		// Get a shared preference with the profile specifics
		SharedPreferences myPrefs = argContext.getSharedPreferences(
				(String) argContext.getText(R.string.profile_vehicle_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		ArrayList<VehProfileVO> list = null;

		list = setNewDefaultVehicle(alVehProfileVO, sDefaultProfNickName);

		try {
			Log.i(CLASS_NAME, METHOD_NAME + "=========  " + list.toString());

			prefsEditor.putString("preference",
					EncryptionSingleton.getInstance(argContext).aesCiph.encrypt(gson.toJson(list)));

			prefsEditor.commit();

		} catch (SimpleCipher.EncryptionException e) {
			Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
		}

		// Reads the list back and prints it. Any exception here is ignored, including the one
		// get(0) throws on an empty list.
		try {
			ArrayList<VehProfileVO> alVo = readSavedVehPref(argContext);
			System.out.println(alVo.size());
			VehProfileVO vo = alVo.get(0);
			System.out.println(alVo.toString());
		} catch (Exception e) {

		}

	}

	/*
	 * <p>Finds the nickname in the list. </p>
	 * 
	 * @input ArrayList of all vehicles
	 * 
	 * @input String specific nickname for default vehicle
	 * 
	 * @return ArrayList of all vehicles with updated default values
	 */

	static ArrayList<VehProfileVO> setNewDefaultVehicle(ArrayList<VehProfileVO> oldList, String sDefaultProfNickName) {

		// The copy is shallow: it holds the same VehProfileVO objects as oldList, so the flag
		// changes below also show through oldList.
		ArrayList<VehProfileVO> newList = new ArrayList<VehProfileVO>(oldList);
		if (newList.size() != 0) {
			// A single vehicle always becomes the default, whatever nickname is passed.
			if (newList.size() == 1) {

				newList.get(0).setIsDefaultVehicle(true);

			} else {

				// With several vehicles and no nickname, an existing default is kept. If there is
				// none, the last vehicle gets the flag; for example, [A,B,C] with no default makes
				// C the default.
				if (StringUtils.isBlank(sDefaultProfNickName)) {

					// Was there already a default vehicle?
					for (VehProfileVO vehicle : newList) {
						if (vehicle.isDefaultVehicle()) {
							return newList;
						}
					}
					newList.get(newList.size() - 1).setIsDefaultVehicle(true);

					return newList;

				}

				// Remove the default vehicle
				for (VehProfileVO vehicle : newList) {
					// Each vehicle is cleared and then flagged again if its nickname matches,
					// ignoring case. For example, "car b" on [A(default), B] leaves only B as the
					// default. If nothing matches, no vehicle is left as the default, and
					// duplicate nicknames all become defaults.
					if (vehicle.isDefaultVehicle()) {
						vehicle.setIsDefaultVehicle(false);
					}

					// add the new default

					if (sDefaultProfNickName.equalsIgnoreCase(vehicle.getNickName())) {

						vehicle.setIsDefaultVehicle(true);
					}

				}

			}
		}

		return newList;
	}

	/*
	 * Update the values from the UI into current user profile
	 */
	public static void saveComplProfile(Context mContext, PersProfileVO argVO, String argButton)
			throws CompleteProfileException {

		try {
			// "LATER" skips validation and records the later flag. Any other button value must
			// pass validation, and a failure throws before the profile is saved.
			if (argButton.equalsIgnoreCase("LATER")) {

				saveLater(mContext);

			} else {
				validatePersProfInput(mContext, argVO);
			}
		} catch (CompleteProfileException ex) {
			throw ex;
		}
		// Reached on both paths, so a profile chosen with "LATER" is saved unvalidated.
		savePersonalPref(mContext, argVO);
	}

	/*
	 * Validate the user input on personal profile page
	 */
	private static void validatePersProfInput(Context mContext, PersProfileVO argVO)
			throws CompleteProfileException {

		// This local shadows the static field, so this method leaves the shared log name
		// untouched.
		String METHOD_NAME = "validatePersProfInput";

		CompleteProfileException ex = null;

		// The checks run in a fixed order and only the first failure is reported. The order is:
		// the contact-type field is empty, then first name, last name, missing phone, phone
		// format, and email format.
		if (argVO.getContType().equals(mContext.getString(R.string.by_email))
				&& argVO.getEmail().length() == 0) {

			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_cont_method), mContext
					.getString(R.string.invalid_cont_method_email_msg),
					METHOD_NAME);
		}

		else if (argVO.getContType().equals(mContext.getString(R.string.by_phone))
				&& argVO.getPhone().length() == 0) {

			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_cont_method), mContext
					.getString(R.string.invalid_cont_method_phone_msg),
					METHOD_NAME);
		}

		else if (argVO.getfName().length() == 0) {

			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_first_name), mContext
					.getString(R.string.invalid_first_name_msg), METHOD_NAME);
		} else if (argVO.getlName().length() == 0) {
			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_last_name), mContext
					.getString(R.string.invalid_last_name_msg), METHOD_NAME);
		} else if (argVO.getPhone().length() == 0) {
			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_phone), mContext
					.getString(R.string.invalid_phone_missing_msg), METHOD_NAME);
		}

		else if (!StringUtil.isValidPhoneNumber(argVO.getPhone())) {

			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_phone), mContext
					.getString(R.string.invalid_phone_msg), METHOD_NAME);
		}

		else if (!StringUtil.isValidEmailAddress(argVO.getEmail())) {
			ex = new CompleteProfileException(mContext
					.getString(R.string.invalid_email), mContext
					.getString(R.string.invalid_email_msg), METHOD_NAME);
		}

		if (ex != null) {

			throw ex;
		}

		return;
	}

	/*
	 * Pull in the personal info value object and store it encrypted to the personal preferences.
	 */
	private static void savePersonalPref(Context mContext, PersProfileVO argVO) {

		METHOD_NAME = "savePersonalPref";

		String app_pref_name = null;

		app_pref_name = (String) mContext.getText(R.string.profile_personal_name);

		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_name, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		try {
			prefsEditor.putString("PersProf",
					EncryptionSingleton.getInstance(mContext).aesCiph.encrypt(gson.toJson(argVO)));

		} catch (SimpleCipher.EncryptionException e) {
			// After a cipher error the commit still runs with nothing put, so the earlier stored
			// profile is kept.
			Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
		}

		prefsEditor.commit();

	}

	/*
	 * True when the default dealer, the personal profile and a validated vehicle profile are all saved.
	 */

	public static boolean isAllProfileInfoComplete(Context mContext) {

		boolean bExists = false;

		// The && short-circuits, so the dealer is checked first, and the personal and vehicle
		// reads run only if the earlier checks pass.
		if (isDefaultDlr(mContext) && isPersonalProfile(mContext) && isVehicleProfile(mContext)) {

			bExists = true;
		}

		return bExists;

	}

	/*
	 * Flag that user chose "LATER"
	 */

	public static boolean isLaterChosen(Context mContext) {

		boolean bExists = false;

		Map<String, ?> hmPrefContents;

		String app_pref_later = "preflater";

		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_later, Context.MODE_PRIVATE);

		hmPrefContents = myPrefs.getAll();

		// Any entry in the "preflater" file counts; saveLater writes the only one this code sets.
		if (hmPrefContents.size() > 0) {

			bExists = true;

		}

		return bExists;

	}

	/*
	 * Save Later Preference
	 */

	public static void saveLater(Context mContext) {

		String app_pref_later = "preflater";

		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_later, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		// The file name is reused as both key and value; only the entry's presence matters to
		// isLaterChosen.
		prefsEditor.putString(app_pref_later, app_pref_later);

		prefsEditor.commit();

	}

	/*
	 * Method to determine if this is a first time run. If it is return true.
	 */
	public static boolean isFirstTimeRun(Context mContext) {

		boolean bFirstTime = true;
		Map<String, ?> hmPrefContents;

		String pref_name = "app_first_time";

		SharedPreferences myPrefs = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

		hmPrefContents = myPrefs.getAll();

		// Any entry at all in "app_first_time" means the app has run before; saveFirstTime writes
		// the "version" entry.
		if (hmPrefContents.size() > 0) {

			bFirstTime = false;

		}

		return bFirstTime;
	}

	/*
	 * Method to save the first time run with the installed version name
	 */
	public static void saveFirstTime(Context mContext, String sPkgName) {

		String versionName;
		String pref_name = "app_first_time";

		try {
			// If the package lookup throws, nothing is written and isFirstTimeRun keeps returning
			// true.
			versionName = mContext.getPackageManager().getPackageInfo(sPkgName, 0).versionName;

			SharedPreferences myPrefs = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

			SharedPreferences.Editor prefsEditor = myPrefs.edit();

			prefsEditor.putString("version", versionName);

			prefsEditor.commit();

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

	}

	/*
	 * Method to save the NumberOf Vehicles Added
	 */
	public static void saveVehicleCounter(Context mContext, int iVehicleCtr) {

		// The file name and the key are the same string.
		String pref_name = "iVehicleCtr";

		try {

			SharedPreferences myPrefs = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

			SharedPreferences.Editor prefsEditor = myPrefs.edit();

			prefsEditor.putInt("iVehicleCtr", iVehicleCtr);

			prefsEditor.commit();

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

	}

	/*
	 * Method to retrieve the NumberOf Vehicles Added
	 */
	public static int getVehicleCounter(Context mContext) {

		String pref_name = "iVehicleCtr";

		SharedPreferences myPrefs = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

		// Returns 0 when no counter has been saved.
		return myPrefs.getInt("iVehicleCtr", 0);

	}

	public static void savePreferenceMap(Context mContext, Map<String, String> argMap, String app_pref_name) {

		String sKey;
		String sValue;

		SharedPreferences myPrefs = mContext.getSharedPreferences(app_pref_name, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		Set<Map.Entry<String, String>> set = argMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> m = it.next();
			sKey = m.getKey();
			sValue = m.getValue();
			prefsEditor.putString(sKey.trim(), sValue.trim());
		}
		prefsEditor.commit();
	}

	/*
	 * Check whether the country is selected in the Settings page. If the country is not set, set ZA as the default
	 * country.
	 */
	public static void setDefaultCountryIfMissing(Context mContext) {
		// The file name comes from the string resource that WebServiceConfigVO.PREFERENCES_KEY
		// refers to.
		String pref_name = (String) mContext.getText(WebServiceConfigVO.PREFERENCES_KEY);
		SharedPreferences myPrefs = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		String country_code = myPrefs.getString("countryCode", null);
		// "ZA" is written when the code is missing or whitespace-only. apply()
		// updates memory at once and writes to disk asynchronously.
		if (country_code == null || country_code.trim().length() == 0) {
			myPrefs.edit().putString("countryCode", "ZA").apply();
		}
	}

	public SharedPreferences obtainSharedPreference(Context mContext, String prefName) {
		return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	/*
	 * Re-encrypts the stored vehicle, personal and dealer preferences from the CipherHelperSingleton cipher to the
	 * EncryptionSingleton cipher.
	 */
	public static void updatetoLatestEncrypton(Context mContext) {

		// This method does not assign METHOD_NAME, so the prefix is whatever name was set last.
		Log.i(CLASS_NAME, METHOD_NAME + "=====");
		// Vehicle
		String vehPref = (String) mContext.getText(R.string.profile_vehicle_name);
		SharedPreferences myVehPrefs = mContext.getSharedPreferences(vehPref,
				Context.MODE_PRIVATE);
		String jsonPref;
		// Each of the four entries below is decrypted with the CipherHelperSingleton cipher and
		// re-encrypted with the EncryptionSingleton cipher. A cipher error on one entry is logged,
		// leaves that value as it was, and does not stop the rest.
		if (myVehPrefs != null) {
			jsonPref = myVehPrefs.getString("preference", "");
			if (!jsonPref.equalsIgnoreCase("")) {
				try {
					myVehPrefs.edit().putString("preference",
							EncryptionSingleton.getInstance(mContext).aesCiph.encrypt(CipherHelperSingleton.getInstance().aesCiph.decrypt(jsonPref)))
							.apply();
				} catch (SimpleCipher.EncryptionException e) {

					Log.e("Vehicle Profile Encryption Error", e.getMessage());
				}
			}
		}
		// Personal
		String persPref = (String) mContext.getText(R.string.profile_personal_name);
		SharedPreferences myPrefs = mContext.getSharedPreferences(persPref,
				Context.MODE_PRIVATE);
		if (myPrefs != null) {
			jsonPref = myPrefs.getString("PersProf", "");
			if (!jsonPref.equalsIgnoreCase("")) {
				try {
					myPrefs.edit().putString("PersProf",
							EncryptionSingleton.getInstance(mContext).aesCiph.encrypt(CipherHelperSingleton.getInstance().aesCiph.decrypt(jsonPref))).apply();
				} catch (SimpleCipher.EncryptionException e) {
					Log.e("Personal Profile Encryption error ", e.getMessage());
				}
			}
		}
		// Dealer
		String dlrProfName = (String) mContext.getText(R.string.profile_dealer_name);
		SharedPreferences dlrPref = mContext.getSharedPreferences(dlrProfName,
				Context.MODE_PRIVATE);
		if (dlrPref != null) {
			// Both dealer values are read before either is rewritten, and a missing one (null) is
			// skipped.
			String jsonPrefDefaultDealer = dlrPref.getString("defaultDealer",
					null);
			String jsonPrefSelectedDealer = dlrPref.getString("selectedDealer",
					null);

			if (jsonPrefDefaultDealer != null) {
				try {
					dlrPref.edit().putString("defaultDealer", EncryptionSingleton.getInstance(mContext).aesCiph
							.encrypt(CipherHelperSingleton.getInstance().aesCiph.decrypt(jsonPrefDefaultDealer))).apply();
				} catch (SimpleCipher.EncryptionException e) {

					Log.e("Default Dealer Encryption Error", e.getMessage());
				}
			}
			if (jsonPrefSelectedDealer != null) {
				try {
					dlrPref.edit().putString("selectedDealer", EncryptionSingleton.getInstance(mContext).aesCiph
							.encrypt(CipherHelperSingleton.getInstance().aesCiph.decrypt(jsonPrefSelectedDealer)))
							.apply();
				} catch (SimpleCipher.EncryptionException e) {

					Log.e("Selected Dealer Encryption Error", e.getMessage());
				}
			}

		}
	}

}
