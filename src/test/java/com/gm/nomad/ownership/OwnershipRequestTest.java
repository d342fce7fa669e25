/*
 * Robolectric tests that drive the change-of-ownership-or-address form and the new-owner request
 * form, both opened from the main menu, against a stub server started once for the class. Most
 * tests first store a vehicle profile, and sometimes a personal profile, through PreferenceUtils.
 * They then check that the form's fields are prefilled from those stores, fill the rest through
 * ProfileTest's helpers, submit, and wait for the outcome dialog through Screens. Without a usable
 * vehicle list, both forms instead offer a dialog that leads to the vehicle profile screen.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.vinDecode;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.VehProfileVO;

import stubserver.StubServer;
import za.co.galdalia.myisuzu.R;

/** Change of ownership or address, and the new owner request, sent to the ownership service. */
@RunWith(RobolectricTestRunner.class)
public class OwnershipRequestTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before any test in this class, so every submit below reaches the same stub
		// server.
		StubServer.start();
	}

	@Test
	public void changeOfOwnershipIsPrefilledFromTheVehicleAndSent() throws Exception {
		// The vehicle and personal profiles are stored before the form opens, because the asserts
		// below expect the form to read them when it is created.
		saveVehicle();
		PreferenceUtils.saveComplProfile(RuntimeEnvironment.getApplication(), new PersProfileVO("Thabo", "Nkosi",
				"0821234567", "thabo@example.com", "By Email", "Mr", false, false), "Later");
		ChangeOfOwnershipOrAddress form = Screens.openFromMainMenu(R.string.lbl_main_mnu_change_of_owner_or_add,
				ChangeOfOwnershipOrAddress.class);
		assertEquals("Thabo", text(form, R.id.etChangeOwnerPersonFirstName));
		assertEquals("thabo@example.com", text(form, R.id.etChangeOwnerEmailAdd));
		assertEquals("Vehicle 1", text(form, R.id.etChangeOwnerVehName));
		assertEquals("ABCDEFGH123456789", text(form, R.id.etChangeOwnerISOVINNr));
		// Refills every field, including the ones just checked, so the submit depends only on the
		// values set in fillChangeOwner.
		fillChangeOwner(form);
		ProfileTest.tap(form, R.id.tvChangeOwnerUpdateDetails);
		AlertDialog done = Screens.awaitDialog(form.getString(R.string.change_owner_detail_success_msg));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's action is posted to the main looper, so the form only finishes
		// after the looper is idled.
		ShadowLooper.idleMainLooper();
		assertTrue(form.isFinishing());
	}

	@Test
	public void changeOfOwnershipReportsMissingDataABadEmailAndARefusal() throws Exception {
		// No personal profile is stored here, so every field the submit needs comes from
		// fillChangeOwner.
		saveVehicle();
		ChangeOfOwnershipOrAddress form = Screens.openFromMainMenu(R.string.lbl_main_mnu_change_of_owner_or_add,
				ChangeOfOwnershipOrAddress.class);
		fillChangeOwner(form);
		// An empty postcode is enough to fail the whole form with the invalid-data message.
		ProfileTest.text(form, R.id.etChangeOwnerPostcode, "");
		ProfileTest.tap(form, R.id.tvChangeOwnerUpdateDetails);
		Screens.awaitDialog(form.getString(R.string.change_owner_detail_msg_invalid_data));

		ProfileTest.text(form, R.id.etChangeOwnerPostcode, "2000");
		// With the postcode valid again, an address without '@' moves the failure to the email
		// check.
		ProfileTest.text(form, R.id.etChangeOwnerEmailAdd, "thabo.example.com");
		ProfileTest.tap(form, R.id.tvChangeOwnerUpdateDetails);
		Screens.awaitDialog(form.getString(R.string.change_owner_detail_msg_invalid_email));

		ProfileTest.text(form, R.id.etChangeOwnerEmailAdd, "thabo@example.com");
		// A suburb of one space gets past the two messages above and ends in the general error
		// message instead of success.
		ProfileTest.text(form, R.id.etChangeOwnerSuburb, " ");
		ProfileTest.tap(form, R.id.tvChangeOwnerUpdateDetails);
		Screens.awaitDialog(form.getString(R.string.change_owner_detail_error_msg));
	}

	@Test
	public void newOwnerRequestIsPrefilledFromTheVehicleAndSent() throws Exception {
		saveVehicle();
		PreferenceUtils.saveComplProfile(RuntimeEnvironment.getApplication(), new PersProfileVO("Lerato", "Mokoena",
				"0821234567", "lerato@example.com", "By Email", "Ms", false, false), "Later");
		// The new-owner form is reached through the R.string.new_owner entry of the main menu, not
		// through the change-of-ownership screen.
		NewOwnerRequestForChangeAddress form = Screens.openFromMainMenu(R.string.new_owner, NewOwnerRequestForChangeAddress.class);
		assertEquals("Lerato", text(form, R.id.etNewOwnerPersonFirstName));
		assertEquals("Vehicle 1", text(form, R.id.etNewOwnerVehName));
		assertEquals("ABCDEFGH123456789", text(form, R.id.etNewOwnerISOVINNr));
		ProfileTest.pick(ProfileTest.spinner(form, R.id.spNewOwnerTitlePicker), "Ms");
		ProfileTest.text(form, R.id.etNewOwnerPersonFirstName, "Lerato");
		ProfileTest.text(form, R.id.etNewOwnerPersonSurName, "Mokoena");
		ProfileTest.text(form, R.id.etNewOwnerStreetAddress, "3 Long Street");
		ProfileTest.text(form, R.id.etNewOwnerSuburb, "Newtown");
		ProfileTest.pick(ProfileTest.spinner(form, R.id.spNewOwnerStatesPicker), "VIC");
		ProfileTest.text(form, R.id.etNewOwnerPostcode, "3000");
		ProfileTest.text(form, R.id.etNewOwnerEmailAdd, "lerato@example.com");
		ProfileTest.text(form, R.id.etNewOwnerRegistrationNr, "XYZ789");
		// Choosing the dealership entry makes the free-text purchase location required, so the
		// first submit below must fail with invalid data.
		ProfileTest.pick(ProfileTest.spinner(form, R.id.spNewOwnerPurchaseLocation), "Dealership (Please Specify)");
		ProfileTest.tap(form, R.id.tvNewOwnertnSubmit);
		Screens.awaitDialog(form.getString(R.string.change_owner_detail_msg_invalid_data));
		// Filling the description is the only change between the failing submit and the successful
		// one.
		ProfileTest.text(form, R.id.etNewOwnerPurchaseLocDesc, "Northgate Motors");
		ProfileTest.tap(form, R.id.tvNewOwnertnSubmit);
		Screens.awaitDialog(form.getString(R.string.change_owner_detail_success_msg));
	}

	@Test
	public void withoutAVehicleBothFormsLeadToTheProfile() {
		// No vehicle is stored, so the form shows the go-to-profile dialog instead of its fields.
		Activity form = Screens.openFromMainMenu(R.string.lbl_main_mnu_change_of_owner_or_add, ChangeOfOwnershipOrAddress.class);
		goToProfile(form);
		form = Screens.openFromMainMenu(R.string.new_owner, NewOwnerRequestForChangeAddress.class);
		goToProfile(form);
	}

	@Test
	public void aVehicleListTheAppCannotDecryptLeadsBothFormsToTheProfile() throws Exception {
		// The vehicle list is stored through ProfileTest's helper, and the test then expects
		// exactly the no-vehicle behaviour of both forms.
		ProfileTest.storeVehicleListInTheOlderCipher();
		withoutAVehicleBothFormsLeadToTheProfile();
	}

	@Test
	public void vinDecodeTakesTheTypeFromTheVinGiven() {
		// The result is read from the log rather than the return value: the last message logged
		// under the tag vinDecode must be "CAR".
		new vinDecode().getVehDesc("1G1ZT53826F109149");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("vinDecode");
		assertEquals("CAR", logs.get(logs.size() - 1).msg);
	}

	/**
	 * Confirms the dialog that asks for a vehicle profile, then checks that the next started
	 * screen is CompleteProfileVehicleList and that the form finishes.
	 */
	private static void goToProfile(Activity form) {
		AlertDialog dialog = Screens.awaitDialog(form.getString(R.string.vehicle_profile_change_owner_dialog_message));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(CompleteProfileVehicleList.class.getName(), next.getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	/**
	 * Fills every field with values that pass the form's own checks; the tests then spoil one
	 * field at a time.
	 */
	private static void fillChangeOwner(ChangeOfOwnershipOrAddress form) {
		ProfileTest.pick(ProfileTest.spinner(form, R.id.spChangeOwnerTitlePicker), "Mr");
		ProfileTest.text(form, R.id.etChangeOwnerPersonFirstName, "Thabo");
		ProfileTest.text(form, R.id.etChangeOwnerPersonSurName, "Nkosi");
		ProfileTest.text(form, R.id.etChangeOwnerStreetAddress, "12 Main Road");
		ProfileTest.text(form, R.id.etChangeOwnerSuburb, "Parktown");
		ProfileTest.pick(ProfileTest.spinner(form, R.id.spChangeOwnerStatesPicker), "NSW");
		ProfileTest.text(form, R.id.etChangeOwnerPostcode, "2000");
		ProfileTest.text(form, R.id.etChangeOwnerEmailAdd, "thabo@example.com");
		ProfileTest.text(form, R.id.etChangeOwnerRegistrationNr, "ABC123");
		ProfileTest.pick(ProfileTest.spinner(form, R.id.spChangeOwnerPurchaseLocation), "Private Sale");
	}

	/** A vehicle profile as the vehicle screen stores it. */
	static void saveVehicle() {
		// The VIN set here is the value the forms are expected to copy into their VIN fields.
		VehProfileVO vo = new VehProfileVO();
		vo.setNickName("Vehicle 1");
		vo.setModel("D-MAX");
		vo.setYear("2013");
		vo.setDesc("D-MAX 2013");
		vo.setEngineType("Diesel");
		vo.setVin("ABCDEFGH123456789");
		ArrayList<VehProfileVO> list = new ArrayList<VehProfileVO>();
		list.add(vo);
		// "Vehicle 1" is passed as the selected vehicle, which is the nickname the forms show.
		PreferenceUtils.saveVehicleProfiles(RuntimeEnvironment.getApplication(), list, "Vehicle 1");
	}

	/**
	 * Reads whatever text the view holds, so it works for both edit fields and plain labels.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
