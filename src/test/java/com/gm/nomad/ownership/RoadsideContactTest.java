/*
 * Tests the roadside assistance, contact-us and connect screens. A Geocoder shadow answers every
 * lookup with one fixed address, and before each test GPS is given a fresh cached fix. The
 * AsyncTask executor is replaced with WAIT_PASSES, which runs tasks on the test thread with their
 * sleep cut short. The tap helper returns the intent a click started, so each test checks actions,
 * data and extras directly.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import za.co.galdalia.myisuzu.R;

/** Roadside assistance, the contact us lines and the connect-with links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoadsideContactTest.KnownPlaceGeocoder.class)
public class RoadsideContactTest {

	/** The device's geocoder, which knows the street the phone is in. */
	@Implements(Geocoder.class)
	public static class KnownPlaceGeocoder {
		/**
		 * Ignores the coordinates and maxResults and always returns a list with this one address,
		 * which the roadside header turns into lines.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setFeatureName("12");
			address.setThoroughfare("Main Road");
			address.setLocality("Johannesburg");
			address.setAdminArea("Gauteng");
			address.setPostalCode("2001");
			address.setCountryName("South Africa");
			List<Address> found = new ArrayList<Address>();
			found.add(address);
			return found;
		}
	}

	/** Runs a background task at once, its fixed wait (a sleep) cut short as if the time had passed. */
	private static final Executor WAIT_PASSES = new Executor() {
		// Setting the interrupt flag makes a sleep inside the task throw at once;
		// Thread.interrupted then clears the flag, so later code on the test thread does not see
		// it.
		public void execute(Runnable task) {
			Thread.currentThread().interrupt();
			task.run();
			Thread.interrupted();
		}
	};

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-26.2041);
		here.setLongitude(28.0473);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// From here on, every AsyncTask in the test runs through WAIT_PASSES unless the test
		// overrides the executor again.
		ShadowPausedAsyncTask.overrideExecutor(WAIT_PASSES);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns what it started. */
	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void roadsideShowsWhereYouAreAndItsButtonsCallOrOpenCustomerCare() {
		RoadsideAssist roadside = Screens.openFromMainMenu(R.string.lbl_main_mnu_roadside_assist, RoadsideAssist.class);
		// Idling the looper delivers the task's result, so the address and marker are in place
		// before the asserts.
		ShadowLooper.idleMainLooper();

		assertEquals(app.getString(R.string.contact_us_txt), text(roadside, R.id.tvRoadsideAssistHeader));
		// The feature name and thoroughfare are joined by a space, while locality, region and the
		// postal code with country each start a new line.
		assertEquals(app.getString(R.string.con_us_curr_loc) + "\n12 Main Road,\nJohannesburg,\nGauteng 2001, South Africa",
				text(roadside, R.id.tvRoadsideAssistCurLocHdr));
		MapView map = (MapView) roadside.findViewById(R.id.myMapView2);
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// The longitude is stored in microdegrees: 28.0473 multiplied by 1,000,000 gives 28047300.
		assertEquals(28047300, marker.getItem(0).getPoint().getLongitudeE6());

		// The local button places an ACTION_CALL to a "tel:" URI of contact_us_phone_local, the
		// other button calls contact_us_phone, and customer care views contact_us_URL.
		Intent local = tap(roadside, R.id.tvBtnRoadsideAssistLocal);
		assertEquals(Intent.ACTION_CALL, local.getAction());
		assertEquals(Uri.parse("tel:" + app.getString(R.string.contact_us_phone_local)), local.getData());
		assertEquals(Uri.parse("tel:" + app.getString(R.string.contact_us_phone)), tap(roadside, R.id.tvBtnRoadsideAssist).getData());
		Intent care = tap(roadside, R.id.tvBtnRoadsideAssistCustCare);
		assertEquals(Intent.ACTION_VIEW, care.getAction());
		assertEquals(Uri.parse(app.getString(R.string.contact_us_URL)), care.getData());
	}

	@Test
	public void leavingRoadsideDuringTheWaitEndsTheWait() {
		final List<Runnable> waits = new ArrayList<Runnable>();
		// This executor only records tasks, so the wait cannot run until the test runs it by hand.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable wait) {
				waits.add(wait);
			}
		});
		RoadsideAssist roadside = Screens.openFromMainMenu(R.string.lbl_main_mnu_roadside_assist, RoadsideAssist.class);
		roadside.findViewById(R.id.ivRoadsideAssistHdrWLogo).performClick();
		// The activity is destroyed before the recorded wait runs.
		Screens.controller(roadside).pause().stop().destroy();
		WAIT_PASSES.execute(waits.get(0));
		ShadowLooper.idleMainLooper();
		// The wait finishing after destruction adds no marker to the map.
		assertTrue(((MapView) roadside.findViewById(R.id.myMapView2)).getOverlays().isEmpty());
	}

	@Test
	public void eachContactLineOpensTheCallScreenWithItsNumbers() {
		ContactUs contact = Screens.openFromMainMenu(R.string.lbl_main_mnu_contact_us, ContactUs.class);
		// The three arrays are parallel: index i pairs a button with its number and heading, while
		// the local number and URL extras are the same for every line.
		int[] lines = { R.id.ContUsBtnRAAM, R.id.ContUsBtnRACC, R.id.ContUsBtnCAAM, R.id.ContUsBtnCACC };
		int[] numbers = { R.string.contact_us_RAAM, R.string.contact_us_RACC, R.string.contact_us_CAAM, R.string.contact_us_CACC };
		int[] headings = { R.string.contact_us_txt_RAAM, R.string.contact_us_txt_RACC, R.string.contact_us_txt_CAAM,
				R.string.contact_us_txt_CACC };
		for (int i = 0; i < lines.length; i++) {
			Intent call = tap(contact, lines[i]);
			assertEquals(RoadsideAssist.class.getName(), call.getComponent().getClassName());
			assertEquals(app.getString(numbers[i]), call.getStringExtra("PHNO"));
			assertEquals(app.getString(headings[i]), call.getStringExtra("HName"));
			assertEquals(app.getString(R.string.contact_us_phone_local), call.getStringExtra("PHNOL"));
			assertEquals(app.getString(R.string.contact_us_URL), call.getStringExtra("CustURL"));
		}
	}

	@Test
	public void eachVisibleConnectIconOpensItsLink() {
		ConnectWithHolden connect = Screens.openFromMainMenu(R.string.lbl_main_mnu_connect_with, ConnectWithHolden.class);
		// The icons and links are parallel; with nothing resolving the links, each intent stays
		// implicit with a null component, and icons 5 and 6 are hidden.
		int[] icons = { R.id.cwhIcon1, R.id.cwhIcon2, R.id.cwhIcon3, R.id.cwhIcon4 };
		int[] links = { R.string.holden_facebook_url, R.string.holden_youtube_url, R.string.holden_twitter_url,
				R.string.holden_mobile_site };
		for (int i = 0; i < icons.length; i++) {
			Intent view = tap(connect, icons[i]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(app.getString(links[i])), view.getData());
			assertNull(view.getComponent());
		}
		assertEquals(View.GONE, connect.findViewById(R.id.cwhIcon5).getVisibility());
		assertEquals(View.GONE, connect.findViewById(R.id.cwhIcon6).getVisibility());
	}

	@Test
	public void theYouTubeIconOpensTheYouTubeAppWhenInstalled() {
		ResolveInfo youTube = new ResolveInfo();
		youTube.activityInfo = new ActivityInfo();
		youTube.activityInfo.packageName = "com.google.android.youtube";
		youTube.activityInfo.name = "com.google.android.youtube.UrlActivity";
		Uri link = Uri.parse(app.getString(R.string.holden_youtube_url));
		// Registering a resolver for the view intent makes the package manager report the app as
		// installed, so the tap targets its activity by component while keeping the same link.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), youTube);

		ConnectWithHolden connect = Screens.openFromMainMenu(R.string.lbl_main_mnu_connect_with, ConnectWithHolden.class);
		Intent view = tap(connect, R.id.cwhIcon2);
		assertEquals(link, view.getData());
		assertEquals("com.google.android.youtube.UrlActivity", view.getComponent().getClassName());
	}
}
