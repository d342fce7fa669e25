/*
 * Drives the dealer locator screens end to end under Robolectric against a stub server: searches
 * by postcode, city, name and current location, then checks the map pins, the dealer details, the
 * stored preferred or selected dealer, and the way back to the booking screens. Helpers open
 * screens, fill the input form, wait for the service's answer by polling with a ten-second limit,
 * and tap pins where they are drawn. setUpDevice and the static helpers are shared with other
 * tests.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;

import stubserver.StubServer;

/** The dealer locator, from the main menu, against the local dealer service (stubs/data/dealers.csv). */
@RunWith(RobolectricTestRunner.class)
public class DealerLocatorTest {

	private Context context;
	private LocationManager locationManager;

	/**
	 * The stub server is started once for the whole class, before any test opens a screen that
	 * calls the dealer service.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Every test starts from the device state set below, which some tests then change.
		setUpDevice();
	}

	/** The device as the dealer search needs it: location on, the pin sound, no wait for a fix. */
	static void setUpDevice() {
		// The flag is static, so it is reset here; otherwise a value left by an earlier test would
		// carry over.
		ScheduleAService.dealerChosen = false;
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Both providers start enabled; tests that need location off switch them off again after
		// setUp.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// the pin sound plays as on a device
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// An empty MediaInfo is given for every data source, so any sound the screens load is
			// accepted by the shadow player.
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// LocateDealer waits 15 s for a fix in an AsyncTask; waking its thread ends that wait at once
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				// The interrupt is set right after start, so a sleep or wait in the task throws
				// InterruptedException as soon as it begins and the task moves on at once; because
				// tasks run on real threads, the tests poll for their results.
				Thread thread = new Thread(task);
				thread.start();
				thread.interrupt();
			}
		});
	}

	@Test
	public void nearMeSaysWhenLocationIsOffOrNotFound() {
		// With both providers off, near me must show the location-off dialog, and confirming it
		// finishes the menu.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		LocateDealer menu = openLocator();
		click(menu, R.id.locDlrBtnCurLoc);
		AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.park_remind_gps_prob_title), shadowOf(off).getTitle());
		off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(menu.isFinishing());

		// GPS is back on but no fix has been set, so the test expects the could-not-determine
		// message and no new screen.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		menu = openLocator();
		click(menu, R.id.locDlrBtnCurLoc);
		assertEquals(menu.getString(R.string.unable_to_determine_loc), awaitDialogMessage());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void inputChecksSayWhatIsMissing() {
		// Each bad input goes through its own search button; the form must start nothing and show
		// the matching error for a three-digit postcode, a name of spaces only and an empty city.
		assertEquals(context.getString(R.string.loc_dlr_input_postal_code_error_msg),
				submitRejected(R.id.locDlrBtnByZipCode, "200"));
		assertEquals(context.getString(R.string.loc_dlr_input_dealer_name_error_msg),
				submitRejected(R.id.locDlrBtnSearchName, "  "));
		assertEquals(context.getString(R.string.loc_dlr_input_city_name_error_msg),
				submitRejected(R.id.locDlrBtnsearchCity, ""));
	}

	@Test
	public void postcodeCityAndNameSearchesShowTheMatchingDealers() {
		// Results are compared in order; the city search still matches with surrounding spaces and
		// lower case, and a lower-case name fragment finds its dealer.
		assertEquals(Arrays.asList("Sandton Motor Centre"),
				names(pins(search(openLocator(), R.id.locDlrBtnByZipCode, "2196"), null)));
		assertEquals(Arrays.asList("Cape Peninsula Motors", "Bellville Auto Centre"),
				names(pins(search(openLocator(), R.id.locDlrBtnsearchCity, " cape town "), null)));
		assertEquals(Arrays.asList("Durban Coastal Motors"),
				names(pins(search(openLocator(), R.id.locDlrBtnSearchName, "coastal"), null)));
	}

	@Test
	public void aSearchWithoutMatchSaysNoResultsFound() {
		WhereAmI map = search(openLocator(), R.id.locDlrBtnByZipCode, "9999");
		// With no match, pins returns null once the change-search-terms message shows, and the
		// latest dialog's title must read no results found.
		assertNull(pins(map, null));
		assertEquals(context.getString(R.string.no_results_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	// near me, then another radius
	@Test
	public void anotherRadiusSearchesAgainWithThatDistance() {
		// Johannesburg; Pretoria is 54 km away
		WhereAmI map = nearMe(-26.2041, 28.0473, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
		// The first search's overlay is kept so the later call to pins can tell the new overlay
		// from this one.
		MyItemizedOverlay within50 = pins(map, null);
		assertEquals(Arrays.asList("Northgate Motors", "Sandton Motor Centre"), names(within50));

		// Touching the radius label brings up the spinner; entry 2 is 75, which reaches the dealer
		// 54 km away, so a third pin appears after the two nearer ones.
		touch(map.findViewById(R.id.tvAPRFirstDealerRadius));
		Spinner spinner = (Spinner) map.findViewById(R.id.spLocDealerByRadius01);
		assertEquals("75", spinner.getItemAtPosition(2));
		spinner.setSelection(2);
		assertEquals(Arrays.asList("Northgate Motors", "Sandton Motor Centre", "Pretoria East Motors"),
				names(pins(map, within50)));
	}

	@Test
	public void nearMeSearchesFromTheNetworkFixWhenGpsHasNone() {
		// Only the network provider has a fix here, yet the same two dealers are expected.
		WhereAmI map = nearMe(-26.2041, 28.0473, LocationManager.NETWORK_PROVIDER);
		assertEquals(Arrays.asList("Northgate Motors", "Sandton Motor Centre"), names(pins(map, null)));
	}

	@Test
	public void aRadiusPickedOfflineLeavesNoProgressShowing() {
		WhereAmI map = search(openLocator(), R.id.locDlrBtnByZipCode, "2196");
		pins(map, null);
		// A null active network makes the device look offline before the new radius is picked.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		touch(map.findViewById(R.id.tvAPRFirstDealerRadius));
		((Spinner) map.findViewById(R.id.spLocDealerByRadius01)).setSelection(2);
		Screens.idle();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The last dialog created must be a progress dialog, and it must not be left showing.
		assertTrue(latest instanceof ProgressDialog);
		assertFalse(latest.isShowing());
	}

	@Test
	public void tappingAPinTwiceOpensTheDealerWithDirections() {
		WhereAmI map = search(openLocator(), R.id.locDlrBtnByZipCode, "2196");
		MyItemizedOverlay pins = pins(map, null);
		MapView mapView = (MapView) map.findViewById(R.id.myMapView1);
		// The first tap only centres the pin, checked to within one pixel of the map's centre, and
		// opens nothing; the second tap opens the details.
		tapPin(map, pins, 0);
		Point pin = mapView.getProjection().toPixels(pins.getItem(0).getPoint(), null);
		assertTrue("the first tap centres the pin for its label",
				Math.abs(pin.x - mapView.getWidth() / 2) <= 1 && Math.abs(pin.y - mapView.getHeight() / 2) <= 1);
		assertNull(shadowOf(map).peekNextStartedActivity());
		LocateDealerDetails details = tapAgain(map);
		assertEquals("Sandton Motor Centre", text(details, R.id.tvLocDlrDtlName));
		assertEquals("45 Rivonia Road", text(details, R.id.tvLocDlrDtlStreetAddress));
		assertTrue(text(details, R.id.tvLocDlrDtlCityStateZip).startsWith("Sandton,"));
		assertEquals("011 555 0201", text(details, R.id.tvLocDlrDtlPhone));

		click(details, R.id.tvLocDlrDtlGetDir);
		Intent directions = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// Directions are a view intent to the maps address with the street and postcode as the
		// destination.
		assertEquals("http://maps.google.com/maps?daddr=45 Rivonia Road, 2196", directions.getDataString());
	}

	@Test
	public void eachPinOpensItsOwnDealer() {
		WhereAmI map = search(openLocator(), R.id.locDlrBtnsearchCity, "cape town");
		MyItemizedOverlay pins = pins(map, null);
		tapPin(map, pins, 1); // Bellville's label shows; Cape Peninsula Motors is the first result
		assertNull(shadowOf(map).peekNextStartedActivity());
		// Tapping the same pin again opens that pin's dealer, not the first result.
		tapPin(map, pins, 1);
		assertEquals("Bellville Auto Centre", text(Screens.next(map, LocateDealerDetails.class), R.id.tvLocDlrDtlName));
	}

	@Test
	public void thePreferredDealerIsStoredEncryptedOpenedFromTheMenuAndRemoved() throws Exception {
		LocateDealerDetails details = openDealer(openLocator(), R.id.locDlrBtnByZipCode, "2196");
		assertEquals(context.getString(R.string.lbl_set_as_preferred), text(details, R.id.tvLocDlrDtlSetAsPref));
		// Setting the preferred dealer returns to the main screen and stores it encrypted, so the
		// stored text must not contain the dealer's name in plain form.
		click(details, R.id.tvLocDlrDtlSetAsPref);
		assertEquals(OwnershipMain.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		String stored = dealerPrefs().getString("defaultDealer", null);
		assertFalse(stored.contains("Sandton"));
		assertEquals("ZA1002", stored("defaultDealer").getDealerId());

		LocateDealer menu = openLocator();
		// The menu button then opens the stored dealer, whose button now offers removal; removing
		// returns to the main screen and deletes the key.
		click(menu, R.id.locDlrBtnMyPrefDlr);
		LocateDealerDetails preferred = Screens.next(menu, LocateDealerDetails.class);
		assertEquals("Sandton Motor Centre", text(preferred, R.id.tvLocDlrDtlName));
		assertEquals(context.getString(R.string.lbl_remove_as_preferred), text(preferred, R.id.tvLocDlrDtlSetAsPref));
		click(preferred, R.id.tvLocDlrDtlSetAsPref);
		assertEquals(OwnershipMain.class.getName(), shadowOf(preferred).getNextStartedActivity().getComponent().getClassName());
		assertNull(dealerPrefs().getString("defaultDealer", null));

		menu = openLocator();
		// With no preferred dealer the button shows a not-specified message and starts nothing.
		click(menu, R.id.locDlrBtnMyPrefDlr);
		assertEquals(context.getString(R.string.default_dlr_not_specified),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void thePreferredDealerOpensWhenTheMenuHasOtherExtras() {
		LocateDealerDetails details = openDealer(openLocator(), R.id.locDlrBtnByZipCode, "2196");
		click(details, R.id.tvLocDlrDtlSetAsPref);
		assertEquals(OwnershipMain.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// The menu is started with a fromScreen extra, and the preferred dealer must still open
		// from it.
		LocateDealer menu = Robolectric.buildActivity(LocateDealer.class,
				new Intent(context, LocateDealer.class).putExtra("fromScreen", "OwnershipMain")).setup().get();
		click(menu, R.id.locDlrBtnMyPrefDlr);
		assertEquals("Sandton Motor Centre", text(Screens.next(menu, LocateDealerDetails.class), R.id.tvLocDlrDtlName));
	}

	@Test
	public void aDealerWithoutContactIsFoundAndItsVCodeIsStoredAsTheNextRCode() throws Exception {
		LocateDealerDetails details = openDealer(openLocator(), R.id.locDlrBtnsearchCity, "Kimberley");
		assertEquals("Kimberley Diamond Motors", text(details, R.id.tvLocDlrDtlName));
		// A dealer with no phone shows an empty phone field.
		assertEquals("", text(details, R.id.tvLocDlrDtlPhone));
		click(details, R.id.tvLocDlrDtlSetAsPref);
		assertEquals("1007R100", stored("defaultDealer").getDealerId()); // 1007V099
	}

	@Test
	public void theMailBookingGetsTheDealerChosenByNameAndTheSearchCloses() throws Exception {
		OwnershipRequestTest.saveVehicle();
		ResolveInfo mail = new ResolveInfo(); // a mail app, so the booking screen offers booking by e-mail
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mail);
		ScheduleAService booking = Screens.openFromMainMenu(R.string.lbl_main_mnu_sched_serv, ScheduleAService.class);
		// The booking screen opens with a dialog whose positive button is pressed before the form
		// is used.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();

		click(booking, R.id.etSchedSrvPrefDealer);
		LocateDealerDetails details = openDealer(Screens.next(booking, LocateDealer.class), R.id.locDlrBtnSearchName, "Bellville");
		// Reached from booking, the details screen hides the set-as-preferred button and offers
		// select instead.
		assertEquals(View.GONE, details.findViewById(R.id.tvLocDlrDtlSetAsPref).getVisibility());
		click(details, R.id.tvLocDlrDtlSelectDeal);
		// Selecting stores the dealer under selectedDealer only; defaultDealer stays empty, the
		// same booking instance is back on top, and dealerChosen is false.
		assertEquals("ZA1005", stored("selectedDealer").getDealerId());
		assertNull(dealerPrefs().getString("defaultDealer", null));
		assertSame(booking, Screens.back());
		assertEquals("Bellville Auto Centre", text(booking, R.id.etSchedSrvPrefDealer));
		assertFalse(ScheduleAService.dealerChosen);
	}

	@Test
	public void theBookingFormGetsTheDealerBackInSchedServ() throws Exception {
		OwnershipRequestTest.saveVehicle();
		PreferenceUtils.saveComplProfile(context, new PersProfileVO("Thabo", "Nkosi", "0821234567",
				"thabo@example.com", "By Email", "Mr", false, false), "Later");
		SchedServ form = Screens.openFromMainMenu(za.co.galdalia.myisuzu.R.string.lbl_schedule_service, SchedServ.class);
		touch(form.findViewById(R.id.etSchedSrvPrefDlr));
		LocateDealer menu = Screens.next(form, LocateDealer.class);
		// From this form the my-preferred-dealer button is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.locDlrBtnMyPrefDlr).getVisibility());
		LocateDealerDetails details = openDealer(menu, R.id.locDlrBtnByZipCode, "8001");
		assertEquals(context.getString(R.string.select_dealer), text(details, R.id.tvLocDlrDtlSetAsPref));
		click(details, R.id.tvLocDlrDtlSetAsPref);
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(SchedServ.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP with SINGLE_TOP reuses the form already in the stack instead of creating a new
		// one, which is why newIntent is delivered to it below.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertEquals("ZA1004", stored("selectedDealer").getDealerId());
		Screens.controller(form).newIntent(back); // the flags hand the intent to the form under the search
		// The form fills its dealer field with the name and then the street address, one per line.
		assertTrue(text(form, R.id.etSchedSrvPrefDlr).startsWith("Cape Peninsula Motors\n101 Strand Street\n"));
	}

	private LocateDealer openLocator() {
		return Screens.openFromMainMenu(R.string.lbl_main_mnu_loc_dealer, LocateDealer.class);
	}

	/** Near me, with a cached fix at that point for the given providers. */
	private WhereAmI nearMe(double latitude, double longitude, String... providers) {
		// One Location stamped with the current time is set as the last known fix of each given
		// provider.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		for (String provider : providers) {
			shadowOf(locationManager).setLastKnownLocation(provider, fix);
		}
		LocateDealer menu = openLocator();
		click(menu, R.id.locDlrBtnCurLoc);
		// Polls for up to ten seconds until the menu starts a screen, idling between checks so the
		// background location task can post its result.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(menu).peekNextStartedActivity() == null;) {
			assertTrue("no location search started", System.currentTimeMillis() < end);
			Screens.idle();
		}
		return Screens.next(menu, WhereAmI.class);
	}

	/**
	 * Package-visible for reuse by other tests: opens the input form for the chosen button, types
	 * the text and presses locate.
	 */
	static WhereAmI search(LocateDealer menu, int button, String input) {
		click(menu, button);
		LocateDealerInput form = Screens.next(menu, LocateDealerInput.class);
		((EditText) form.findViewById(R.id.etLocInput)).setText(input);
		click(form, R.id.tvLocDlrBtnLocate);
		return Screens.next(form, WhereAmI.class);
	}

	/**
	 * Returns the error dialog's message after checking that the form started no screen.
	 */
	private String submitRejected(int button, String input) {
		LocateDealer menu = openLocator();
		click(menu, button);
		LocateDealerInput form = Screens.next(menu, LocateDealerInput.class);
		((EditText) form.findViewById(R.id.etLocInput)).setText(input);
		click(form, R.id.tvLocDlrBtnLocate);
		assertNull(shadowOf(form).getNextStartedActivity());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The pin is tapped twice, since a single tap only centres it.
	 */
	static LocateDealerDetails openDealer(LocateDealer menu, int button, String input) {
		WhereAmI map = search(menu, button, input);
		tapPin(map, pins(map, null), 0);
		return tapAgain(map);
	}

	private static LocateDealerDetails tapAgain(WhereAmI map) {
		tapPin(map, pins(map, null), 0);
		return Screens.next(map, LocateDealerDetails.class);
	}

	/** Waits for the dealer service's answer: the new pins, or null when "no results" shows. */
	private static MyItemizedOverlay pins(WhereAmI map, MyItemizedOverlay old) {
		MapView mapView = (MapView) map.findViewById(R.id.myMapView1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Screens.idle();
			for (Overlay overlay : mapView.getOverlays()) {
				// The old overlay is skipped so a repeated search waits for fresh pins instead of
				// returning the previous ones.
				if (overlay instanceof MyItemizedOverlay && overlay != old) {
					return (MyItemizedOverlay) overlay;
				}
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A no-results answer is recognised by the change-search-terms message, and null is
			// returned for it.
			if (dialog != null && map.getString(R.string.change_srch_terms).equals(shadowOf(dialog).getMessage())) {
				return null;
			}
		}
		// Ten seconds without pins or that message fails the test.
		fail("no answer from the dealer service");
		return null;
	}

	/** Taps the pin of that result on the map where it is drawn. */
	private static void tapPin(WhereAmI map, MyItemizedOverlay pins, int index) {
		MapView mapView = (MapView) map.findViewById(R.id.myMapView1);
		assertTrue(mapView.getWidth() > 0 && mapView.getHeight() > 0);
		// The map is drawn onto a bitmap of its own size before the tap; the size is asserted
		// first because a bitmap of zero width or height cannot be created.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		OverlayItem pin = pins.getItem(index);
		Point at = mapView.getProjection().toPixels(pin.getPoint(), null);
		// The tap aims at the centre of the marker's bounds relative to the pin point; with no
		// marker a box 2 wide and 10 high above the point is assumed, so a pin at (100, 200) is
		// tapped at (100, 195).
		Rect marker = pin.getMarker(0) != null ? pin.getMarker(0).getBounds() : new Rect(-1, -10, 1, 0);
		long t = SystemClock.uptimeMillis();
		float x = at.x + marker.centerX();
		float y = at.y + marker.centerY();
		// Down and up share one time and position, so the map sees a tap, not a drag.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle();
	}

	private static List<String> names(MyItemizedOverlay pins) {
		List<String> names = new ArrayList<String>();
		// Titles are read in overlay order, which the tests compare with the expected result
		// order.
		for (int i = 0; i < pins.size(); i++) {
			names.add(pins.getItem(i).getTitle());
		}
		return names;
	}

	private String awaitDialogMessage() {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Screens.idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs are skipped because they are alert dialogs too, and only a showing
			// dialog with a message counts.
			if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
					&& !(dialog instanceof android.app.ProgressDialog)) {
				return shadowOf(dialog).getMessage().toString();
			}
		}
		fail("no dialog");
		return null;
	}

	private SharedPreferences dealerPrefs() {
		return context.getSharedPreferences(context.getString(R.string.profile_dealer_name), Context.MODE_PRIVATE);
	}

	private DealerVO stored(String key) throws Exception {
		String encrypted = dealerPrefs().getString(key, null);
		assertNotNull(key + " not stored", encrypted);
		// Decrypts the stored string with the app's AES cipher object and parses the JSON into a
		// DealerVO.
		return new Gson().fromJson(EncryptionSingleton.getInstance(context).aesCiph.decrypt(encrypted), DealerVO.class);
	}

	static void click(Activity screen, int id) {
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here.
		assertTrue(screen.findViewById(id).performClick());
		Screens.idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Touch events at (1, 1) reach views that react to touches rather than clicks.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Screens.idle();
	}
}
