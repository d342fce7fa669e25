/*
 * Checks service booking from end to end: the SchedServ form filled from the stored profile,
 * DateTimeWidget's date rules, and ScheduleAService's mail and call modes. Each test starts the
 * stub server and builds the main menu first, because that start copies the reference database.
 * The private helpers store the profile and vehicle, and pick a dealer, the way the app's own
 * screens do. Their state reaches the screens through shared preferences and through the intents
 * the dealer details screen starts. Results are read from Robolectric's record of the latest
 * dialog, toast and started activity, so each assertion reads what the step just before it
 * produced.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.SchedServRestful;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.VehProfileVO;

import stubserver.StubServer;

/** Service booking through a dealer (SchedServ, DateTimeWidget) and by e-mail or call (ScheduleAService). */
@RunWith(RobolectricTestRunner.class)
public class ServiceBookingTest {

	/**
	 * The application context, used to reach system services, the package manager and the stored
	 * preferences.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Started before any screen is built, so requests made by the screens are answered by the
		// local server.
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		// the app's start: the main menu copies the reference database
		Robolectric.buildActivity(OwnershipMain.class).setup();
	}

	@Test
	public void bookingThroughADealerSendsTheFilledFormToTheGateway() {
		// The profile must be stored before the form opens, because the form fills its fields from
		// it when created.
		saveProfile();
		SchedServ screen = Screens.openFromMainMenu(za.co.galdalia.myisuzu.R.string.lbl_schedule_service, SchedServ.class);
		ActivityController<SchedServ> controller = Screens.controller(screen);
		// newIntent delivers the dealer through onNewIntent, as the system does for a single-top
		// activity that is already open.
		controller.newIntent(choose(dealer("ISUZU SANDTON", "ZA1001")));

		assertEquals("Mr", text(screen, R.id.etSchedSrvPersonTitle));
		assertEquals("Thabo", text(screen, R.id.etSchedSrvPersonFirstName));
		assertEquals("thabo@example.co.za", text(screen, R.id.etSchedSrvPersonEmail));
		assertEquals("Bakkie", text(screen, R.id.etSchedSrvVehName));
		assertEquals("D-MAX", text(screen, R.id.etSchedSrvModelName));
		assertEquals("Diesel", text(screen, R.id.etVehProfEngineInput));
		// Dealer fields stored in capitals come out in title case over three lines. For example,
		// "ISUZU SANDTON" becomes "Isuzu Sandton", and city, region code and postal code join as
		// "Sandton, GP 2196".
		assertEquals("Isuzu Sandton\n12 Rivonia Road\nSandton, GP 2196", text(screen, R.id.etSchedSrvPrefDlr));

		// another dealer picked in the dealer search comes back through onNewIntent
		controller.newIntent(choose(dealer("ISUZU ROSEBANK", "ZA1002")));
		assertEquals("Isuzu Rosebank\n12 Rivonia Road\nSandton, GP 2196", text(screen, R.id.etSchedSrvPrefDlr));
		// The count stays at 2 after the second onNewIntent, so a second delivery does not add the
		// vehicle entries again.
		assertEquals(2, ((Spinner) screen.findViewById(R.id.spSchSerVehProf)).getAdapter().getCount());

		screen.findViewById(R.id.service_type).performClick();
		// Item 0 of the list dialog must land in the field as the first entry of the service_types
		// array.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(screen.getResources().getStringArray(R.array.service_types)[0], text(screen, R.id.service_type));

		screen.findViewById(R.id.etSchedSrvPrefDate).performClick();
		// The date field starts DateTimeWidget for a result. Robolectric only records the start,
		// so the test builds the widget from that intent itself.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(DateTimeWidget.class.getName(), request.intent.getComponent().getClassName());
		DateTimeWidget widget = Robolectric.buildActivity(DateTimeWidget.class, request.intent).setup().get();
		// The next Monday is at least one day ahead and never a Sunday, so it passes both of the
		// widget's refusals.
		Calendar day = nextDay(Calendar.MONDAY);
		((DatePicker) widget.findViewById(R.id.DatePicker01)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		widget.findViewById(R.id.btnDateTimeOk).performClick();
		assertTrue(widget.isFinishing());
		// Hands the widget's result back as the system would, which runs the form's
		// onActivityResult.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(widget).getResultIntent());
		// startsWith is used because the field may hold more after the date. The pattern gives the
		// full day name, the short month, a two-digit day and the year.
		assertTrue(text(screen, R.id.etSchedSrvPrefDate).startsWith(new SimpleDateFormat("EEEE, MMM dd, yyyy").format(day.getTime())));
		// an accented comment: the gateway reads the record as the UTF-8 its header declares
		((TextView) screen.findViewById(R.id.etSchedSrvAddInfo)).setText("Please ask for René");

		// The send runs in the background, so the success dialog is polled for rather than read at
		// once.
		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		AlertDialog done = Screens.awaitDialog(screen.getString(R.string.schedule_service_success_msg));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutACompleteProfileTheDialogLeadsToTheProfile() {
		// No profile is saved in this test, so the form opens with the profile-required dialog
		// instead of the form.
		SchedServ screen = Robolectric.buildActivity(SchedServ.class, fromDealerDetails()).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.profile_required_dialog_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click queues its work, and idle runs it before the started activity is read.
		Screens.idle();
		assertEquals(CompleteProfileVehicleList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sendChecksGiveTheirMessagesAndTheGatewayRefusalShowsTheError() {
		saveProfile();
		ActivityController<SchedServ> controller = Robolectric.buildActivity(SchedServ.class, choose(dealer("ISUZU SANDTON", "ZA1001"))).setup();
		SchedServ screen = controller.get();
		TextView email = (TextView) screen.findViewById(R.id.etSchedSrvPersonEmail);

		// no service type chosen yet
		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		assertEquals(screen.getString(R.string.schedule_service_msg_invalid_data), latestMessage());
		// Only the failing field's label turns red; the e-mail label stays black because the
		// e-mail is not yet at fault.
		assertEquals(Color.parseColor("#FF0000"), ((TextView) screen.findViewById(R.id.service_type_label)).getCurrentTextColor());
		assertEquals(Color.parseColor("#000000"), ((TextView) screen.findViewById(R.id.tvSchedSrvPersonEmailLbl)).getCurrentTextColor());

		((TextView) screen.findViewById(R.id.service_type)).setText("Brakes");
		// With a service type set, the next check to fail is the e-mail, and this address is
		// refused.
		email.setText("tn@example");
		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		assertEquals(screen.getString(R.string.schedule_service_msg_invalid_email), latestMessage());

		email.setText("thabo@example.co.za");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		assertEquals(screen.getString(R.string.schedule_service_msg_network_fails), latestMessage());

		// a dealer without a dealer code: the gateway answers False
		shadowOf(cm).setActiveNetworkInfo(network);
		// An empty dealer id makes the stub gateway refuse, so the error dialog appears and the
		// form stays open for another try.
		controller.newIntent(choose(dealer("ISUZU NOWHERE", "")));
		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		Screens.awaitDialog(screen.getString(R.string.schedule_service_error_msg));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void dateTimeWidgetRefusesSundaysTodayAndPastDays() {
		Calendar today = Calendar.getInstance();
		Calendar past = Calendar.getInstance();
		// Yesterday, except on a Monday, when two days back gives Saturday. This keeps the past
		// day off a Sunday, so the past-date message shows and not the weekday one.
		past.add(Calendar.DATE, past.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? -2 : -1);
		Object[][] cases = {
				{ nextDay(Calendar.SUNDAY), R.string.invalid_svc_dow_msg },
				{ today, today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? R.string.invalid_svc_dow_msg : R.string.invalid_svc_date_future_msg },
				{ past, R.string.invalid_svc_date_passed_msg } };
		for (Object[] c : cases) {
			Intent intent = new Intent(context, DateTimeWidget.class).putExtra("altDate", "");
			DateTimeWidget widget = Robolectric.buildActivity(DateTimeWidget.class, intent).setup().get();
			Calendar day = (Calendar) c[0];
			((DatePicker) widget.findViewById(R.id.DatePicker01)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			widget.findViewById(R.id.btnDateTimeOk).performClick();
			assertEquals(widget.getString((Integer) c[1]), latestMessage());
			// A refused date leaves the widget open for another pick.
			assertFalse(widget.isFinishing());
		}
	}

	@Test
	public void bookingByMailHandsTheDetailsToTheDealerAndCc() {
		saveProfile();
		addMailApp();
		ActivityController<ScheduleAService> controller = openScheduleAService();
		ScheduleAService screen = controller.get();
		// With a mail app installed the screen first asks for mail or call. The positive button
		// picks mail.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.sched_serv_mail_dialog_message), shadowOf(choice).getMessage().toString());
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Before any pick the time field shows "02:00 PM" and the vehicle field shows the default
		// vehicle's model.
		assertEquals("02:00 PM", text(screen, R.id.etSchedSrvPrefTime));
		assertEquals("D-MAX", text(screen, R.id.etSchedSrvvehicle));

		// no dealer yet
		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		// A missing dealer gives a toast rather than a dialog and turns the dealer field red.
		assertEquals(screen.getString(R.string.application_enter_all_info), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.parseColor("#FF0000"), ((TextView) screen.findViewById(R.id.etSchedSrvPrefDealer)).getCurrentTextColor());

		screen.findViewById(R.id.etSchedSrvPrefDealer).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocateDealer.class.getName(), search.getComponent().getClassName());
		assertTrue(search.hasExtra("sched"));
		// the dealer search hands the sched extra on to the dealer details, whose "select" finishes back here
		assertTrue(onDealerDetails(dealer("ISUZU SANDTON", "ZA1001"), "sched", R.id.tvLocDlrDtlSelectDeal).isFinishing());
		// The chosen dealer shows only after the screen passes through pause and resume, as when
		// it returns to the front.
		controller.pause().resume();
		assertEquals("ISUZU SANDTON", text(screen, R.id.etSchedSrvPrefDealer));

		screen.findViewById(R.id.etSchedSrvServiceType).performClick();
		// Item 2 of the service type list is the oil service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Screens.idle();
		assertEquals(screen.getString(R.string.sched_serv_service_oil), text(screen, R.id.etSchedSrvServiceType));

		Calendar saturday = nextDay(Calendar.SATURDAY);
		pickDate(screen, R.id.etSchedSrvPrefDate, saturday);
		// A Saturday is refused with the weekend toast, and today with the toast that asks for a
		// later date.
		assertEquals(screen.getString(R.string.sched_serv_service_sat_sun), ShadowToast.getTextOfLatestToast());
		pickDate(screen, R.id.etSchedSrvPrefDate, Calendar.getInstance());
		assertEquals(screen.getString(R.string.sched_serv_service_post_date), ShadowToast.getTextOfLatestToast());
		Calendar wednesday = nextDay(Calendar.WEDNESDAY);
		// Calendar.MONTH counts from 0, hence the +1. The field shows day/month/year without
		// leading zeros.
		String wednesdayText = wednesday.get(Calendar.DAY_OF_MONTH) + "/" + (wednesday.get(Calendar.MONTH) + 1) + "/" + wednesday.get(Calendar.YEAR);
		pickDate(screen, R.id.etSchedSrvPrefDate, wednesday);
		assertEquals(wednesdayText, text(screen, R.id.etSchedSrvPrefDate));
		// a Friday about a year on: in the next year, and earlier in that year than today is in this one
		Calendar friday = nextDay(Calendar.FRIDAY);
		// nextDay gives 1 to 7 days ahead, and 357 more days keep the weekday. The result lands
		// 358 to 364 days ahead, always a Friday within a year.
		friday.add(Calendar.DATE, 51 * 7);
		pickDate(screen, R.id.etSchedSrvAltDate, friday);
		assertEquals(friday.get(Calendar.DAY_OF_MONTH) + "/" + (friday.get(Calendar.MONTH) + 1) + "/" + friday.get(Calendar.YEAR),
				text(screen, R.id.etSchedSrvAltDate));
		screen.findViewById(R.id.etSchedSrvPrefTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// The time shows in 12-hour form with a two-digit hour and AM/PM.
		assertEquals("09:30 AM", text(screen, R.id.etSchedSrvPrefTime));

		screen.findViewById(R.id.tvSchedServBtnSend).performClick();
		// The send starts a chooser, which wraps the ACTION_SEND intent as its EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The recipients are the dealer's address first, then the fixed copy address from the
		// resources.
		assertEquals(Arrays.asList("sandton@isuzu.example.co.za", screen.getString(R.string.sched_serv_mail_cc)),
				Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals(screen.getString(R.string.sched_serv_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Thabo Nkosi"));
		assertTrue(body, body.contains("D-MAX"));
		assertTrue(body, body.contains(screen.getString(R.string.sched_serv_service_oil)));
		// The preferred date and time appear in the body joined by a single space.
		assertTrue(body, body.contains(wednesdayText + " 09:30 AM"));
		assertTrue(body, body.contains("thabo@example.co.za"));
	}

	@Test
	public void callModeDialsTheChosenDealer() {
		saveProfile();
		addMailApp();
		ActivityController<ScheduleAService> controller = openScheduleAService();
		ScheduleAService screen = controller.get();
		// The negative button picks call mode, which shows the call button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertTrue(screen.findViewById(R.id.tvSchedServcall).isShown());

		screen.findViewById(R.id.tvSchedServcall).performClick();
		// Without a preferred dealer, the call button only shows a toast.
		assertEquals("Set Prefered Dealer", ShadowToast.getTextOfLatestToast());

		// made the preferred dealer on the dealer details screen
		onDealerDetails(dealer("ISUZU SANDTON", "ZA1001"), null, R.id.tvLocDlrDtlSetAsPref);
		controller.pause().resume();
		screen.findViewById(R.id.tvSchedServcall).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI carries the dealer's phone number as stored, spaces included.
		assertEquals("tel:011 555 0101", dial.getData().toString());
	}

	@Test
	public void mailOrCallScreenOpensWithoutAVehicleAndWithoutADefaultOne() throws Exception {
		ProfileTest.storeVehicleListInTheOlderCipher();
		ScheduleAService screen = openScheduleAService().get();
		// The screen still opens with only the vehicle list stored and no profile, and its dialog
		// asks for a vehicle profile.
		assertEquals(screen.getString(R.string.vehicle_profile_required_dialog_message), latestMessage());

		saveProfile();
		addMailApp();
		VehProfileVO second = new VehProfileVO();
		second.setNickName("Work");
		second.setModel("MU-X");
		ArrayList<VehProfileVO> vehicles = PreferenceUtils.readSavedVehPref(context);
		vehicles.add(second);
		// "none of them" names no stored vehicle, so there is no default. The screen must still
		// open and show the first vehicle.
		PreferenceUtils.saveVehicleProfiles(context, vehicles, "none of them");
		screen = openScheduleAService().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("D-MAX", text(screen, R.id.etSchedSrvvehicle));
	}

	@Test
	public void aFailedRequestDoesNotAnswerWithThePreviousReply() {
		SchedServRestful restful = new SchedServRestful(context);
		// A request that succeeds against the stub leaves a reply behind, so the failing call
		// below is the real check.
		assertTrue(restful.executeRequest(new HttpGet("http://127.0.0.1:" + StubServer.PORT + "/offers"), null).length() > 0);
		// Nothing listens on port 1, so the request fails and must return an empty result, not the
		// earlier reply.
		assertEquals("", restful.executeRequest(new HttpGet("http://127.0.0.1:1/offers"), null));
	}

	// ---- as the rest of the app does it

	/** Personal profile and one vehicle, stored as the profile screen stores them. */
	private void saveProfile() {
		try {
			PreferenceUtils.saveComplProfile(context, new PersProfileVO("Thabo", "Nkosi", "082 555 0123",
					"thabo@example.co.za", "By Email", "Mr", false, false), "Later");
		} catch (Exception e) {
			// Wraps the checked exception, so a failed save fails the test without each caller
			// declaring it.
			throw new AssertionError(e);
		}
		VehProfileVO vehicle = new VehProfileVO();
		vehicle.setNickName("Bakkie");
		vehicle.setMake("ISUZU");
		vehicle.setModel("D-MAX");
		vehicle.setYear("2014");
		vehicle.setEngineType("Diesel");
		// The last argument is the nickname of the default vehicle, matched against the stored
		// list.
		PreferenceUtils.saveVehicleProfiles(context, new java.util.ArrayList<VehProfileVO>(Arrays.asList(vehicle)), "Bakkie");
	}

	/**
	 * Builds a dealer fixture in capitals, as the form expects. Only the name and id vary between
	 * calls, so every fixture shares the address, phone and e-mail.
	 */
	private DealerVO dealer(String name, String id) {
		DealerVO dealer = new DealerVO();
		dealer.setDealerName(name);
		dealer.setDealerId(id);
		dealer.setAddressLine1("12 RIVONIA ROAD");
		dealer.setCity("SANDTON");
		dealer.setCityRegion("GAUTENG");
		dealer.setRegionCode("GP");
		dealer.setPostalCode("2196");
		dealer.setPhoneNumber("011 555 0101");
		dealer.setLatitude("-26.1076");
		dealer.setLongitude("28.0567");
		dealer.seteMail("sandton@isuzu.example.co.za");
		return dealer;
	}

	/** Opens the dealer details screen as the dealer search does (with the given extra) and taps the button. */
	private LocateDealerDetails onDealerDetails(DealerVO dealer, String extra, int button) {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The details screen is built with the GPS provider reported as enabled.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent(context, LocateDealerDetails.class).putExtra("objDealer", dealer);
		// "fromScreen" is the one extra with its own value. Any other extra uses its name as its
		// value, and null adds none.
		if ("fromScreen".equals(extra)) {
			intent.putExtra("fromScreen", "ScheduleService");
		} else if (extra != null) {
			intent.putExtra(extra, extra);
		}
		LocateDealerDetails details = Robolectric.buildActivity(LocateDealerDetails.class, intent).setup().get();
		details.findViewById(button).performClick();
		return details;
	}

	/** Picks the dealer for the booking form; returns the intent the dealer details screen answers with. */
	private Intent choose(DealerVO dealer) {
		// Opened from the booking form, set-as-preferred starts SchedServ carrying the dealer, and
		// that intent is what the form receives.
		LocateDealerDetails details = onDealerDetails(dealer, "fromScreen", R.id.tvLocDlrDtlSetAsPref);
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(SchedServ.class.getName(), back.getComponent().getClassName());
		return back;
	}

	/** The intent LocateDealerDetails starts the booking form with. */
	private Intent fromDealerDetails() {
		// CLEAR_TOP with SINGLE_TOP sends the intent to an open SchedServ through onNewIntent
		// rather than a new instance.
		return new Intent(context, SchedServ.class).putExtra("selectedDealer", true)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/**
	 * Opens ScheduleAService from a freshly built main menu, like Screens.openFromMainMenu but
	 * without touching its stack, and returns the controller so tests can drive its lifecycle.
	 */
	private ActivityController<ScheduleAService> openScheduleAService() {
		OwnershipMain main = Robolectric.buildActivity(OwnershipMain.class).setup().get();
		Screens.tapText(main.getWindow().getDecorView(), main.getString(R.string.lbl_main_mnu_sched_serv));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ScheduleAService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ScheduleAService.class, intent).setup();
	}

	/** A mail app on the device, so ScheduleAService offers the choice of mail or call. */
	private void addMailApp() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.mail";
		info.activityInfo.name = "com.example.mail.Compose";
		// Registers a handler for ACTION_SEND with type text/html, so the package manager reports
		// a mail app and the mail-or-call choice appears.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), info);
	}

	private void pickDate(Activity screen, int field, Calendar day) {
		screen.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Confirming runs the screen's date listener, and idle lets any toast or field update it
		// queues take place.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	/** The next such weekday after today. */
	private static Calendar nextDay(int dayOfWeek) {
		Calendar day = Calendar.getInstance();
		do {
			day.add(Calendar.DATE, 1);
		} while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
		return day;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String latestMessage() {
		// Fails the test when no dialog has been shown at all.
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}
}
