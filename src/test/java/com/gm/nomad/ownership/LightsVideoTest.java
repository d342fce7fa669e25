/*
 * Drives the warning-lights and video screens of the owner manual through Robolectric, from the
 * main menu to the page or player a tap opens. Each test first writes what the screens read. That
 * is the saved vehicle profiles and a cached manual reply with its light icons under an external
 * storage folder named after model and year. For the videos it is also a running StubServer, which
 * the HTTP proxy properties route requests to. The helpers openVideos and cacheLights build that
 * state in the order the screens need it. OwnerManualTest supplies the reply text, the file
 * writing and the settle loop that waits out background loading.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.youtube.models.Video;

import stubserver.StubServer;

/**
 * Warning lights (from the cached reply of an earlier download) and the vehicle videos (playlist
 * index and feed from the local replacement server, stubs/data/videos.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rZA")
public class LightsVideoTest {

	/**
	 * Runs before every test, the lights tests included, so any HTTP request the screens make goes
	 * to StubServer.PORT; the properties must be set before a screen starts loading.
	 */
	@Before
	public void setUp() {
		// the feed's host is fixed in the code: the proxy setting points it at this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StubServer.PORT));
	}

	/**
	 * System properties outlive the test, so clearing them keeps later test classes in the same
	 * JVM from sending their requests to this proxy.
	 */
	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The warning lights' cache of an earlier download: reply and icons, under the profile's model. */
	private static void cacheLights(String model, String year, String... icons) throws Exception {
		// The folder is external storage plus the fixed prefix, then model and year with no
		// separator, so each vehicle gets its own folder; unlike cacheManual this takes the
		// display model, not a service model name.
		File dir = new File(Environment.getExternalStorageDirectory(), "nomad/Isuzu" + model + year);
		// The reply names each light's images; the icon files written below must use those names
		// for the grid to find them.
		OwnerManualTest.write(new File(dir + Constants.XMLDIR, OwnerManualTest.responseName()),
				OwnerManualTest.reply(model, year, "MyLink&reg; Radio"));
		// ImageIO.write does not create folders, so the icon folder is made before any icon is
		// written.
		new File(dir + Constants.IMGDIR).mkdirs();
		for (String icon : icons) {
			// Each icon is a blank 170 by 170 RGB PNG; only its size matters, since the test
			// checks the decoded width.
			ImageIO.write(new BufferedImage(170, 170, BufferedImage.TYPE_INT_RGB), "png",
					new File(dir + Constants.IMGDIR, icon + ".png"));
		}
	}

	/**
	 * Collects titles in adapter order; a null adapter, as when no playlist loaded, yields an
	 * empty list instead of failing.
	 */
	private static List<String> videos(OwnerManualVideo screen) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((Video) adapter.getItem(i)).title);
		}
		return titles;
	}

	/**
	 * Order matters: the server, profiles and cached manual must all exist before the menu opens
	 * the contents, and settle is needed twice, once for the contents load and once for the video
	 * feed after the Videos row is tapped.
	 */
	private static OwnerManualVideo openVideos(String serviceModel, String model, String year) throws Exception {
		StubServer.start();
		OwnerManualTest.saveProfiles(model, year);
		OwnerManualTest.cacheManual(serviceModel, model, year);
		OwnerManualToc toc = Screens.openFromMainMenu(R.string.lbl_main_mnu_own_manual, OwnerManualToc.class);
		OwnerManualTest.settle();
		OwnerManualTest.tapRow(toc, "Videos");
		OwnerManualVideo videos = Screens.next(toc, OwnerManualVideo.class);
		OwnerManualTest.settle();
		return videos;
	}

	@Test
	public void theVideoSectionListsThePlaylistOfTheVehicleAndPlaysAVideo() throws Exception {
		// The cache sits under the service model name while the profile carries the display model,
		// so both must agree for the contents to load.
		OwnerManualVideo screen = openVideos("dmax", "D-MAX", "2014");
		assertEquals("2014 D-MAX", ((TextView) screen.findViewById(R.id.tvTocTitle1Video)).getText().toString());
		// the feed comes most viewed first
		assertEquals(Arrays.asList("Using four-wheel drive", "Getting to know your D-MAX", "Towing a trailer"), videos(screen));
		// Tapping position 1 must start a view of that video's watch URL, so both the list order
		// and the play target follow the feed.
		screen.getListView().performItemClick(screen.getListView().getAdapter().getView(1, null, screen.getListView()), 1, 1);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://www.youtube.com/watch?v=dmax14-intro", play.getDataString());
	}

	@Test
	public void noPlaylistForTheVehicleSaysThereAreNoVideos() throws Exception {
		// The server has no playlist for this vehicle, so the screen shows the no-videos alert
		// instead of a list.
		OwnerManualVideo screen = openVideos("kb", "KB", "2012");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.youtube_videos_not_exist_text), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs whatever the click queued on the main thread before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs; decoding files needs java.io opened
	public void warningLightsShowTheVehiclesLightsAndATapOpensItsPage() throws Exception {
		OwnerManualTest.saveProfiles("D-MAX", "2014");
		// Four icon files for the three lights in the reply, one of which names two images.
		cacheLights("D-MAX", "2014", "lowfuel", "glowplug", "4wd", "4wdlow");
		LightInd lights = Screens.openFromMainMenu(za.co.galdalia.myisuzu.R.string.lbl_main_mnu_light_indi, LightInd.class);
		OwnerManualTest.settle();
		GridView grid = (GridView) lights.findViewById(R.id.gvLightInd);
		assertEquals(4, grid.getAdapter().getCount()); // by position; the last light has two icons
		for (int i = 0; i < 4; i++) {
			// each icon is read from its cached file: 170 px decoded at half size fills the 85 px tile
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable();
			assertEquals("icon " + i, 85, icon.getBitmap().getWidth());
		}
		// Tile 0 opens the page of position 1 although the reply lists position 2 first, so the
		// grid follows position, not reply order; the page title is the shared lights title, not a
		// light's name.
		grid.performItemClick(null, 3, 3);
		OwnerManualWebview page = Screens.next(lights, OwnerManualWebview.class);
		assertEquals(lights.getString(R.string.lights_title), ((TextView) page.findViewById(R.id.tvOwnManWebView)).getText().toString());
		assertEquals("file:///android_asset/2015-4WD.html", OwnerManualTest.loadedUrl(page, R.id.wvOwnManWebView));
		grid.performItemClick(null, 0, 0);
		assertEquals("file:///android_asset/2015-LowFuel.html",
				OwnerManualTest.loadedUrl(Screens.next(lights, OwnerManualWebview.class), R.id.wvOwnManWebView));
	}

	@Test
	public void warningLightsWithNothingCachedSayTheyAreNotAvailable() throws Exception {
		// Nothing is cached for this vehicle, so the screen finds no reply and alerts.
		OwnerManualTest.saveProfiles("MU-X", "2016");
		LightInd lights = Screens.openFromMainMenu(za.co.galdalia.myisuzu.R.string.lbl_main_mnu_light_indi, LightInd.class);
		OwnerManualTest.settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(alert.isShowing());
		assertEquals(lights.getString(R.string.lights_not_avail_text), shadowOf(alert).getMessage());
	}

	@Test
	public void warningLightsOfTheVehiclePickedAfterOneWithoutLightsOrNickname() throws Exception {
		// The default vehicle has no nickname and no cache; only the second vehicle's lights are
		// written.
		OwnerManualTest.saveProfilesFirstUnnamed("MU-X", "2016", "D-MAX", "2014");
		cacheLights("D-MAX", "2014", "lowfuel", "glowplug", "4wd", "4wdlow");
		LightInd lights = Screens.openFromMainMenu(za.co.galdalia.myisuzu.R.string.lbl_main_mnu_light_indi, LightInd.class);
		OwnerManualTest.settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lights.getString(R.string.lights_not_avail_text), shadowOf(alert).getMessage());
		// The positive button dismisses the alert but keeps the screen open, so the car button can
		// then show the vehicle picker.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		lights.findViewById(R.id.ivLightIndCarBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Picking the cached vehicle by nickname reloads the grid; after settling the alert is
		// gone and all four tiles show.
		OwnerManualTest.pick((Spinner) lights.findViewById(R.id.spLightIndVehProf01), "My D-MAX");
		OwnerManualTest.settle();
		assertFalse(alert.isShowing());
		assertEquals(4, ((GridView) lights.findViewById(R.id.gvLightInd)).getCount());
	}

	@Test
	public void warningLightsWithUnreadableVehiclesLeadToTheProfile() throws Exception {
		// Leaves a vehicle list the screen cannot read, so it finishes at once and starts the
		// profile list instead of showing lights.
		ProfileTest.storeVehicleListInTheOlderCipher();
		LightInd lights = Screens.openFromMainMenu(za.co.galdalia.myisuzu.R.string.lbl_main_mnu_light_indi, LightInd.class);
		assertTrue(lights.isFinishing());
		assertEquals(CompleteProfileVehicleList.class.getName(),
				shadowOf(lights).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLightPageShowsItsBundledPageAndAnUnknownPositionNone() throws Exception {
		// Position 24 maps to the bundled 4WD page; opening the asset throws if that file is not
		// among the app's assets, and position 41 maps to no page, so nothing is loaded.
		LightsAndIndicatorsCommon page = lightPage(24);
		String url = OwnerManualTest.loadedUrl(page, R.id.test);
		assertEquals("file:///android_asset/2015-4WD.html", url);
		page.getAssets().open(url.substring("file:///android_asset/".length())).close();
		assertNull(OwnerManualTest.loadedUrl(lightPage(41), R.id.test));
	}

	/**
	 * Builds the page straight from a position extra, bypassing the grid, and runs setup so the
	 * activity is created and resumed before its web view is read.
	 */
	private static LightsAndIndicatorsCommon lightPage(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightsAndIndicatorsCommon.class).putExtra("position", position);
		return Robolectric.buildActivity(LightsAndIndicatorsCommon.class, intent).setup().get();
	}
}
