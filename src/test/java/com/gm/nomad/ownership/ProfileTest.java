/*
 * Exercises the profile screens under Robolectric by driving real views. Helpers such as pick,
 * tap, field and done find widgets by id or tag, run the main looper so that posted work
 * completes, and hand activity results back the way the system would. Several helpers are
 * package-visible and reused by the other screen tests. Once per class a TLS trust setup is
 * installed so that HTTPS calls in the push test reach the local push service, and the JVM-wide
 * defaults are restored afterwards. Other tests check validation, that stored profiles are
 * encrypted, and that data written with CipherHelperSingleton's cipher is converted to
 * EncryptionSingleton's.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pushio.manager.PushIOConfig;
import com.pushio.manager.PushIOSharedPrefs;
import com.gm.gomobile.encryption.Encryption;
import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.CipherHelperSingleton;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.google.gson.Gson;

import stubserver.PushService;
import stubserver.StubServer;
import za.co.galdalia.myisuzu.R;

/** The profile: contact details, vehicles, preferred dealer and push opt-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * These hold the HTTPS defaults that were in force before the class ran, so restore can put
	 * them back; the defaults are static, so without this they would leak into later test classes
	 * in the same JVM.
	 */
	private static SSLSocketFactory sslSocketFactory;
	private static HostnameVerifier hostnameVerifier;

	/** The app trusts the push stand-in's self-signed key. */
	@BeforeClass
	public static void trustedPushService() throws Exception {
		// Loads PushService's PKCS12 keystore with its password and builds trust managers from it,
		// so certificates chained to those keys are accepted; the stream is closed once the store
		// is loaded.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(PushService.KEYSTORE);
		keys.load(in, PushService.PASSWORD.toCharArray());
		in.close();
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null key managers and null randomness make the JDK use its defaults, so the client
		// presents no certificate of its own.
		ssl.init(null, trust.getTrustManagers(), null);
		// The current defaults are saved before they are replaced below.
		sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		// The host name check accepts exactly "localhost", the host that registered() connects to,
		// and every other host fails verification.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				return "localhost".equals(host);
			}
		});
	}

	@AfterClass
	public static void restore() {
		// Runs after all tests of the class, including failing ones, and undoes both static
		// replacements.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	@Test
	public void savesTheContactDetailsEncryptedAndShowsThemAgain() throws Exception {
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		pick(titles(profile), "Mr");
		field(profile, R.string.ET_CI_FNAME).setText("Thabo");
		field(profile, R.string.ET_CI_LNAME).setText("Nkosi");
		field(profile, R.string.ET_CI_PHONE).setText("0821234567");
		field(profile, R.string.ET_CI_EMAIL).setText("thabo@example.com");
		pick(contactTypes(profile), "By Email");
		// The later button saves and finishes the screen, so isFinishing being true shows that
		// validation passed.
		tap(profile, R.id.tvCompleteProfileBtnLater);
		assertTrue(profile.isFinishing());

		// The value is read raw from the preferences named by profile_personal_name under
		// "PersProf"; the first name must not appear in it as plain text.
		String stored = profile.getSharedPreferences(profile.getString(R.string.profile_personal_name), Context.MODE_PRIVATE).getString("PersProf", null);
		assertFalse(stored.contains("Thabo"));
		// Decrypting with EncryptionSingleton's aesCiph and parsing with Gson proves that the
		// stored value is the encrypted JSON of a PersProfileVO.
		PersProfileVO vo = new Gson().fromJson(EncryptionSingleton.getInstance(profile).aesCiph.decrypt(stored), PersProfileVO.class);
		assertEquals("Thabo", vo.getfName());
		assertEquals("By Email", vo.getContType());

		// A new activity reloads from storage, so these fields come from the saved preferences and
		// not from the first instance's views.
		CompleteProfileVehicleList again = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		// The title chosen in a spinner comes back as text in the EditText tagged ET_CI_TITLE, and
		// the contact type likewise under ET_CI_CPREF.
		assertEquals("Mr", field(again, R.string.ET_CI_TITLE).getText().toString());
		assertEquals("Nkosi", field(again, R.string.ET_CI_LNAME).getText().toString());
		assertEquals("thabo@example.com", field(again, R.string.ET_CI_EMAIL).getText().toString());
		assertEquals("By Email", field(again, R.string.ET_CI_CPREF).getText().toString());
	}

	@Test
	public void saveChecksTheEmailAndTheChosenWayOfContact() {
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		field(profile, R.string.ET_CI_EMAIL).setText("thabo@example");
		// An address with no domain suffix is refused with the enter-email toast.
		tap(profile, R.id.tvCompleteProfileBtnLater);
		assertEquals(profile.getString(R.string.prof_pers_enter_email), ShadowToast.getTextOfLatestToast());

		field(profile, R.string.ET_CI_EMAIL).setText("");
		pick(contactTypes(profile), "By Phone");
		tap(profile, R.id.tvCompleteProfileBtnLater);
		// Choosing contact by phone while the phone field is empty is refused with the enter-phone
		// toast.
		assertEquals(profile.getString(R.string.prof_pers_enter_phone), ShadowToast.getTextOfLatestToast());

		field(profile, R.string.ET_CI_PHONE).setText("0821234567");
		pick(contactTypes(profile), "By Email");
		// Clearing the toasts ensures that the assertion below sees a toast from this tap and not
		// the identical one shown earlier.
		ShadowToast.reset();
		tap(profile, R.id.tvCompleteProfileBtnLater);
		assertEquals(profile.getString(R.string.prof_pers_enter_email), ShadowToast.getTextOfLatestToast());
		// The email is still empty while email is the chosen way of contact, so the save is
		// refused and the screen stays open.
		assertFalse(profile.isFinishing());
	}

	@Test
	public void addsEditsAndDeletesVehiclesAndKeepsOneDefault() throws Exception {
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		ProfileVehicleEdit edit = addVehicle(profile);
		// The year list starts with "Not set", followed by 2012 to 2016.
		assertEquals(Arrays.asList("Not set", "2012", "2013", "2014", "2015", "2016"), entries(edit, R.id.spYearsProfileEdit));
		pick(spinner(edit, R.id.spYearsProfileEdit), "2013");
		assertEquals(Arrays.asList("Not set", "D-MAX", "KB", "KB Gen 6", "Double Cab", "Single Cab", "Extended Cab"),
				entries(edit, R.id.spModelsProfileEdit));
		assertEquals(Arrays.asList("Not set", "Diesel", "Petrol"), entries(edit, R.id.spEngineProfileEdit));
		pick(spinner(edit, R.id.spModelsProfileEdit), "D-MAX");
		pick(spinner(edit, R.id.spEngineProfileEdit), "Diesel");
		text(edit, R.id.etVehProfVinInput, "ABCDEFGH123456789");
		done(profile, edit);
		// No nickname was typed, so the new row takes the default name "Vehicle 1".
		assertEquals(Arrays.asList("Vehicle 1"), nicknames(profile));

		edit = addVehicle(profile);
		pick(spinner(edit, R.id.spYearsProfileEdit), "2015");
		pick(spinner(edit, R.id.spModelsProfileEdit), "MU-X");
		pick(spinner(edit, R.id.spEngineProfileEdit), "Petrol");
		text(edit, R.id.etVehProfVinInput, "MPATFS86JFT000002");
		((ToggleButton) edit.findViewById(R.id.tbVehProfDefaultVeh)).setChecked(true);
		// The second vehicle is marked as default before Done; the saved list then has index 0
		// false and index 1 true, so exactly one vehicle stays default.
		done(profile, edit);
		assertEquals(Arrays.asList("Vehicle 1", "Vehicle 2"), nicknames(profile));
		ArrayList<VehProfileVO> saved = PreferenceUtils.readSavedVehPref(profile);
		assertFalse(saved.get(0).isDefaultVehicle());
		assertTrue(saved.get(1).isDefaultVehicle());
		// The description is the model followed by the year, here "MU-X" and "2015".
		assertEquals("MU-X 2015", saved.get(1).getDesc());

		// Clicking a row opens the editor with that vehicle's stored values, shown by the VIN
		// coming back.
		row(profile, "Vehicle 1").performClick();
		edit = Screens.next(profile, ProfileVehicleEdit.class);
		assertEquals("ABCDEFGH123456789", ((EditText) edit.findViewById(R.id.etVehProfVinInput)).getText().toString());
		text(edit, R.id.etVehProfNicknameInput, "Work bakkie");
		done(profile, edit);
		// Renaming keeps the vehicle in position 0 with its description "D-MAX 2013".
		assertEquals(Arrays.asList("Work bakkie", "Vehicle 2"), nicknames(profile));
		assertEquals("D-MAX 2013", PreferenceUtils.readSavedVehPref(profile).get(0).getDesc());

		row(profile, "Vehicle 2").performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The long click shows a menu whose first item deletes the vehicle; idling the looper lets
		// the removal run before the list is read.
		shadowOf(menu).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Work bakkie"), nicknames(profile));
		// The deletion reaches storage as well as the screen.
		assertEquals(1, PreferenceUtils.readSavedVehPref(profile).size());
	}

	@Test
	public void vehicleNeedsItsFieldsAFullVinAndAFreeNickname() {
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		// The VIN here has 16 characters and is refused with the enter-all-info toast; the
		// 17-character VIN set next is accepted.
		ProfileVehicleEdit edit = addDmax(profile, "2014", "ABCDEFGH12345678");
		tap(edit, R.id.tvVehProfBtnDone);
		assertEquals(edit.getString(R.string.application_enter_all_info), ShadowToast.getTextOfLatestToast());
		text(edit, R.id.etVehProfVinInput, "ABCDEFGH123456789");
		done(profile, edit);

		edit = addVehicle(profile);
		pick(spinner(edit, R.id.spYearsProfileEdit), "2016");
		pick(spinner(edit, R.id.spModelsProfileEdit), "D-MAX");
		pick(spinner(edit, R.id.spEngineProfileEdit), "Diesel");
		text(edit, R.id.etVehProfVinInput, "ABCDEFGH123456780");
		// "vehicle 1" differs from the existing "Vehicle 1" only in case, yet it is refused with
		// the same-name toast, so the nickname check ignores case.
		text(edit, R.id.etVehProfNicknameInput, "vehicle 1");
		tap(edit, R.id.tvVehProfBtnDone);
		assertEquals(edit.getString(R.string.profile_same_name_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void dealerButtonsOpenTheDealerSearchAndThePreferredDealerOpensTheLocator() throws Exception {
		// GPS is enabled with a cached fix, so the current-location search can start the map at
		// once.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-26.2041);
		fix.setLongitude(28.0473);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		View screen = profile.getWindow().getDecorView();
		// With no preferred dealer, each of the three search labels opens LocateDealerInput with
		// its own searchType extra.
		assertSearch(profile, R.string.lbl_search_by_postal_code, R.string.locate_dlr_srchByZip);
		assertSearch(profile, R.string.lbl_search_by_city_name, R.string.locate_dlr_srchByCity);
		assertSearch(profile, R.string.lbl_search_by_dealer_name, R.string.locate_dlr_srchByName);
		Screens.tapText(screen, profile.getString(R.string.lbl_use_current_location));
		// The current-location search goes straight to WhereAmI and carries the latitude of the
		// cached fix.
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(WhereAmI.class.getName(), map.getComponent().getClassName());
		assertEquals(profile.getString(R.string.locate_dlr_srchByLoc), map.getStringExtra("searchType"));
		assertEquals(-26.2041, map.getDoubleExtra("latitude", 0), 1e-6);

		DealerVO dealer = new DealerVO();
		dealer.setDealerId("ZA1001");
		dealer.setDealerName("NORTHGATE MOTORS");
		dealer.setAddressLine1("12 Main Road");
		dealer.setCity("Johannesburg");
		dealer.setRegionCode("gp");
		dealer.setPostalCode("2001");
		dealer.setPhoneNumber("011 555 0101");
		// Stores a preferred dealer under "defaultDealer", encrypted with EncryptionSingleton's
		// cipher.
		profile.getSharedPreferences(profile.getString(R.string.profile_dealer_name), Context.MODE_PRIVATE).edit()
				.putString("defaultDealer", EncryptionSingleton.getInstance(profile).aesCiph.encrypt(new Gson().toJson(dealer)))
				.commit();
		// After reopening, the search labels are gone and the dealer is shown instead, its name
		// recased with a trailing space, which findText must match exactly.
		profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		screen = profile.getWindow().getDecorView();
		assertNull(Screens.findText(screen, profile.getString(R.string.lbl_search_by_postal_code)));
		((View) Screens.findText(screen, "Northgate Motors ").getParent()).performClick();
		// Clicking the row that holds the dealer's name opens LocateDealer.
		assertEquals(LocateDealer.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushToggleRegistersAndUnregistersThisDevice() throws Exception {
		// The server is started inside this test, because the class-level setup installs only the
		// TLS trust.
		StubServer.start();
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		// The id that the push library stores for this device, which registered() looks for in the
		// service's list.
		final String device = new PushIOSharedPrefs(profile).getUUID();
		ToggleButton push = (ToggleButton) profile.findViewById(R.id.push_io_toggle);
		assertFalse(push.isChecked());
		push.performClick();
		// The toggle takes effect when the profile is saved; registration finishes in the
		// background, so await polls the service while running the looper.
		tap(profile, R.id.tvCompleteProfileBtnLater);
		await(new Condition() {
			public boolean met() {
				return registered(device);
			}
		});

		profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		push = (ToggleButton) profile.findViewById(R.id.push_io_toggle);
		// The reopened screen reads the opt-in back as checked; clicking it again and saving must
		// remove the device.
		assertTrue(push.isChecked());
		push.performClick();
		tap(profile, R.id.tvCompleteProfileBtnLater);
		await(new Condition() {
			public boolean met() {
				return !registered(device);
			}
		});
	}

	@Test
	public void vehiclePickerReturnsTheChosenProfile() {
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), VehProfPickList.class);
		// The picker receives the nicknames as a String array under "objNewRow" and shows them in
		// a dialog.
		pick.putExtra("objNewRow", new String[] { "Vehicle 1", "Work bakkie" });
		VehProfPickList picker = Robolectric.buildActivity(VehProfPickList.class, pick).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(picker.getString(R.string.choose_a_veh_prof), shadowOf(dialog).getTitle());
		// Choosing item 1 finishes the picker with RESULT_OK and returns that nickname under
		// "selected_profile".
		shadowOf(dialog).clickOnItem(1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("Work bakkie", shadowOf(picker).getResultIntent().getStringExtra("selected_profile"));
	}

	/** The profiles are stored encrypted, so neither reading, saving nor converting them shows them in plain text. */
	@Test
	public void storedProfilesReachNeitherTheLogNorTheOutputInPlainText() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PersProfileVO person = new PersProfileVO();
		person.setfName("Thabo");
		person.setEmail("thabo@example.com");
		DealerVO dealer = new DealerVO();
		dealer.setDealerName("NORTHGATE MOTORS");
		VehProfileVO vehicle = new VehProfileVO();
		vehicle.setNickName("Vehicle 1");
		vehicle.setVin("MPATFS86JFT000001");
		ArrayList<VehProfileVO> vehicles = new ArrayList<VehProfileVO>(Arrays.asList(vehicle));
		Gson gson = new Gson();
		// System.out is swapped for a buffer so that anything the code prints is captured; the
		// finally block restores it even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			PreferenceUtils.saveVehicleProfiles(app, vehicles, "");
			assertEquals(1, PreferenceUtils.readSavedVehPref(app).size());
			SharedPreferences personal = app.getSharedPreferences(app.getString(R.string.profile_personal_name), Context.MODE_PRIVATE);
			personal.edit().putString("PersProf", EncryptionSingleton.getInstance(app).aesCiph.encrypt(gson.toJson(person))).commit();
			assertTrue(PreferenceUtils.isPersonalProfile(app));

			// Profiles stored by the earlier cipher are converted to the current one.
			SimpleCipher earlier = CipherHelperSingleton.getInstance().aesCiph;
			app.getSharedPreferences(app.getString(R.string.profile_vehicle_name), Context.MODE_PRIVATE).edit()
					.putString("preference", earlier.encrypt(gson.toJson(vehicles))).commit();
			personal.edit().putString("PersProf", earlier.encrypt(gson.toJson(person))).commit();
			app.getSharedPreferences(app.getString(R.string.profile_dealer_name), Context.MODE_PRIVATE).edit()
					.putString("defaultDealer", earlier.encrypt(gson.toJson(dealer)))
					.putString("selectedDealer", earlier.encrypt(gson.toJson(dealer))).commit();
			// Converts the vehicle, personal and both dealer entries; only the vehicle list is
			// read back, and its VIN must survive the conversion.
			PreferenceUtils.updatetoLatestEncrypton(app);
			assertEquals("MPATFS86JFT000001", PreferenceUtils.readSavedVehPref(app).get(0).getVin());
		} finally {
			System.setOut(out);
		}
		// The captured output and every ShadowLog entry make up the text that is searched; none of
		// the four plain values may appear, and a failure prints everything that was shown.
		StringBuilder shown = new StringBuilder(printed.toString("UTF-8"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			shown.append(item.tag).append(' ').append(item.msg).append('\n');
		}
		for (String plain : new String[] { "MPATFS86JFT000001", "Thabo", "thabo@example.com", "NORTHGATE MOTORS" }) {
			assertFalse(plain + " shown in:\n" + shown, shown.toString().contains(plain));
		}
	}

	/** Each cipher keeps the key and IV it was made with, however many more the same Encryption makes. */
	@Test
	public void aCipherKeepsItsKeyWhenTheSameEncryptionMakesAnother() throws Exception {
		Encryption encryption = Encryption.newInstance();
		// Each cipher is made from its own freshly generated salt and IV.
		SimpleCipher first = encryption.createCipher("first", encryption.generateSalt(), encryption.generateInitializationVector());
		String stored = first.encrypt("Thabo");
		encryption.createCipher("second", encryption.generateSalt(), encryption.generateInitializationVector());
		// After the second cipher is made, the first still decrypts its own output and produces
		// the identical ciphertext for the same input, so its key and IV did not change.
		assertEquals("Thabo", first.decrypt(stored));
		assertEquals(stored, first.encrypt("Thabo"));
	}

	/** Saving a vehicle when the stored list cannot be read (here still in the earlier cipher) keeps that list. */
	@Test
	public void vehicleIsNotSavedOverAStoredListThatCannotBeRead() throws Exception {
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		ProfileVehicleEdit edit = addDmax(profile, "2013", "ABCDEFGH123456789");
		VehProfileVO vehicle = new VehProfileVO();
		vehicle.setNickName("Work bakkie");
		// The list is encrypted with CipherHelperSingleton's cipher, which the vehicle editor
		// cannot read as its current store.
		String stored = CipherHelperSingleton.getInstance().aesCiph.encrypt(new Gson().toJson(Arrays.asList(vehicle)));
		SharedPreferences vehicles = edit.getSharedPreferences(edit.getString(R.string.profile_vehicle_name), Context.MODE_PRIVATE);
		vehicles.edit().putString("preference", stored).commit();
		// Done is refused: the screen stays open and the stored string is unchanged, so the
		// unreadable list is not overwritten.
		tap(edit, R.id.tvVehProfBtnDone);
		assertFalse(edit.isFinishing());
		assertEquals(stored, vehicles.getString("preference", null));
	}

	/** With no cached fix, the dealer search by current location opens the map with the fix that arrives. */
	@Test
	public void currentLocationSearchOpensTheMapWithTheFixThatArrives() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled but no fix is cached, so tapping current location starts
		// nothing yet.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		CompleteProfileVehicleList profile = Screens.openFromMainMenu(R.string.lbl_main_mnu_profile, CompleteProfileVehicleList.class);
		Screens.tapText(profile.getWindow().getDecorView(), profile.getString(R.string.lbl_use_current_location));
		assertNull(shadowOf(profile).getNextStartedActivity());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-26.2041);
		fix.setLongitude(28.0473);
		// The simulated fix is delivered to the registered listeners, and idling the looper runs
		// the callback, which then starts WhereAmI with that latitude.
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(WhereAmI.class.getName(), map.getComponent().getClassName());
		assertEquals(-26.2041, map.getDoubleExtra("latitude", 0), 1e-6);
	}

	/** An ordinary address with a short local part is valid. */
	@Test
	public void emailWithAShortLocalPartIsValid() {
		// Local parts of one and two characters are both accepted.
		assertTrue(StringUtil.isValidEmailAddress("jo@example.com"));
		assertTrue(StringUtil.isValidEmailAddress("j@example.com"));
	}

	/** Cached images (the video thumbnails) are scaled to about 70 pixels; a missing one stays missing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs; decoding files needs java.io opened
	public void cachedImageIsScaledDownAndAMissingOneIsNotCreated() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File missing = new File(cache, "missing.ytv");
		// getBitmap returns null for an absent path and must not create the file as a side effect.
		assertNull(new StringUtil().getBitmap(missing.getPath()));
		assertFalse(missing.exists());

		File large = new File(cache, "large.ytv");
		FileOutputStream out = new FileOutputStream(large);
		// A 1120 by 1120 PNG is written under the same extension as the cached images; the
		// expected width of 70 is 1120 divided by 16.
		Bitmap.createBitmap(1120, 1120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(70, new StringUtil().getBitmap(large.getPath()).getWidth());
	}

	/** A vehicle list as an earlier version stored it, in the older cipher, which the current one cannot read. */
	static void storeVehicleListInTheOlderCipher() throws Exception {
		// Writes "[]" under "preference" in the vehicle preferences, encrypted with
		// CipherHelperSingleton's cipher; PriceTest uses this to open its screen over an
		// unreadable list.
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.profile_vehicle_name), Context.MODE_PRIVATE).edit()
				.putString("preference", CipherHelperSingleton.getInstance().aesCiph.encrypt("[]")).commit();
	}

	/** The vehicle form with a diesel D-MAX of that year and that VIN filled in. */
	private static ProfileVehicleEdit addDmax(CompleteProfileVehicleList profile, String year, String vin) {
		// Done is not tapped, so each caller decides whether the form should be accepted or
		// refused.
		ProfileVehicleEdit edit = addVehicle(profile);
		pick(spinner(edit, R.id.spYearsProfileEdit), year);
		pick(spinner(edit, R.id.spModelsProfileEdit), "D-MAX");
		pick(spinner(edit, R.id.spEngineProfileEdit), "Diesel");
		text(edit, R.id.etVehProfVinInput, vin);
		return edit;
	}

	private static void assertSearch(CompleteProfileVehicleList profile, int label, int searchType) {
		// The label is found by its text anywhere in the window; getNextStartedActivity consumes
		// the intent, so each call sees only what its own tap started.
		Screens.tapText(profile.getWindow().getDecorView(), profile.getString(label));
		Intent search = shadowOf(profile).getNextStartedActivity();
		assertEquals(LocateDealerInput.class.getName(), search.getComponent().getClassName());
		assertEquals(profile.getString(searchType), search.getStringExtra("searchType"));
	}

	/** Asks the push stand-in whether the device is registered under the app's key. */
	static boolean registered(String device) {
		try {
			// The service lists the registered devices for an app key, one per line, at /r/
			// followed by the key.
			URL url = new URL("https://localhost:" + PushService.PORT + "/r/" + PushIOConfig.DEFAULT_APP_KEY);
			InputStream in = url.openConnection().getInputStream();
			String devices = new String(in.readAllBytes(), "UTF-8");
			in.close();
			// A device counts only when a whole line equals its id; an IOException becomes an
			// AssertionError, so a failed request fails the test instead of reading as not
			// registered.
			return Arrays.asList(devices.split("\n")).contains(device);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A single-method callback for await, written as anonymous classes in the push test.
	 */
	interface Condition {
		boolean met();
	}

	/** Waits for work done in the background, running the main looper meanwhile. */
	static void await(Condition condition) throws InterruptedException {
		// Allows 10 seconds: each round checks the condition first, then fails once the deadline
		// has passed, runs the main looper so that background results posted to it are delivered,
		// and sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	static ProfileVehicleEdit addVehicle(CompleteProfileVehicleList profile) {
		// The add row is found inside llScrollView by its "TAP_TO_ADD_LAYOUT" tag, and
		// Screens.next returns the editor that the click started.
		profile.findViewById(R.id.llScrollView).findViewWithTag("TAP_TO_ADD_LAYOUT").performClick();
		return Screens.next(profile, ProfileVehicleEdit.class);
	}

	/** Taps Done and hands the result back to the profile, as the system does. */
	static void done(CompleteProfileVehicleList profile, ProfileVehicleEdit edit) {
		// The request is captured before Done, because the editor finishes on Done.
		Intent request = edit.getIntent();
		tap(edit, R.id.tvVehProfBtnDone);
		assertTrue(edit.isFinishing());
		// The editor's result code and intent are delivered to the profile's result handler;
		// running UI tasks, delayed ones included, rebuilds the list before the caller reads it.
		shadowOf(profile).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	static List<String> nicknames(CompleteProfileVehicleList profile) {
		// Collects the nicknames in list order from rows holding a view tagged "nickname"; other
		// rows, such as the add row and contact fields, are skipped.
		List<String> names = new ArrayList<String>();
		LinearLayout list = (LinearLayout) profile.findViewById(R.id.llScrollView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewWithTag("nickname");
			if (name != null) {
				names.add(((TextView) name).getText().toString());
			}
		}
		return names;
	}

	/**
	 * Returns the first row whose nickname text matches exactly, with case counted; if none
	 * matches, it throws an AssertionError naming the nickname.
	 */
	static View row(CompleteProfileVehicleList profile, String nickname) {
		LinearLayout list = (LinearLayout) profile.findViewById(R.id.llScrollView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewWithTag("nickname");
			if (name != null && nickname.equals(((TextView) name).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(nickname + " is not listed");
	}

	static Spinner spinner(Activity screen, int id) {
		return (Spinner) screen.findViewById(id);
	}

	/**
	 * Each item is cast to String, so this works only for spinners whose adapters hold strings.
	 */
	static List<String> entries(Activity screen, int id) {
		Spinner spinner = spinner(screen, id);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			entries.add((String) spinner.getItemAtPosition(i));
		}
		return entries;
	}

	static void text(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static EditText field(CompleteProfileVehicleList profile, int tag) {
		// Contact fields carry the text of a string resource as their tag, so the tag is resolved
		// first and then searched within llScrollView.
		return (EditText) profile.findViewById(R.id.llScrollView).findViewWithTag(profile.getString(tag));
	}

	static Spinner titles(CompleteProfileVehicleList profile) {
		return (Spinner) profile.findViewById(R.id.llScrollView).findViewWithTag(Constants.SP_CI_TITLES_TAG);
	}

	/** The contact-type spinner is added just before the title spinner, at the end of the list. */
	static Spinner contactTypes(CompleteProfileVehicleList profile) {
		// Works by position: if the rows are reordered, this returns the wrong view or the cast
		// fails.
		LinearLayout list = (LinearLayout) profile.findViewById(R.id.llScrollView);
		return (Spinner) list.getChildAt(list.getChildCount() - 2);
	}

	/** Chooses the entry as the spinner's dropdown does. */
	static void pick(Spinner spinner, String entry) {
		// Pending UI tasks run first so the spinner's adapter is filled, and again after
		// setSelection so that selection listeners fire; an entry not offered fails the test.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		for (int i = 0; i < spinner.getCount(); i++) {
			if (entry.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
				return;
			}
		}
		throw new AssertionError(entry + " is not offered");
	}

	static void tap(Activity screen, int id) {
		// The click is followed by idling the main looper, so that posted work such as toasts or
		// finishing happens before the caller asserts.
		View view = screen.findViewById(id);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}
}
