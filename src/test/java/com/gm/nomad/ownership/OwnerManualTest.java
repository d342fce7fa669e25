/*
 * Tests the owner manual's contents, section, page, search and result screens, and also holds the
 * helpers the other test classes call. A test stores vehicle profiles with saveProfiles and writes
 * a cached reply, built by reply, under the vehicle's folder. It then opens the contents from the
 * main menu and calls settle, which waits until the loading progress dialog is gone. rows and
 * tapRow read and tap list entries by their visible label. loadedUrl reads the URL that a page's
 * web view last loaded.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.FileUtilities;
import com.gm.nomad.ownership.util.OwnManXmlUtil;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.vo.VehProfileVO;

/**
 * The owner manual from the main menu. No manual server is reached (its address is hidden), so each
 * screen reads the reply an earlier download cached for the vehicle, which the tests write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rZA")
public class OwnerManualTest {

	/**
	 * Must equal the URL subsection builds for the Engine oil page: the fixed prefix, the
	 * engine-oil slug and .html.
	 */
	static final String DMAX_PAGE_OIL = "https://manual.example/dmax/2014/engine-oil.html";

	/** A manual service reply for the vehicle, with its warning lights. */
	static String reply(String model, String year, String radio) {
		// Three sections with pages, a Videos section with none, then three lights listed out of
		// position order; the caller picks the radio section name, which lets a test put an entity
		// such as &reg; in it.
		return "<ns:OwnerAppServiceProcessResponse xmlns:ns=\"http://xmlns.oracle.com/OwnerAppService\">"
				+ "<ns:errorCode>0</ns:errorCode><ns:ownerManualContent><ns:modelYear>" + year
				+ "</ns:modelYear><ns:make>Isuzu</ns:make><ns:model>" + model
				+ "</ns:model><ns:pubVersion>3</ns:pubVersion><ns:appVersion>1</ns:appVersion><ns:section>"
				+ subsection("S1", "Instruments and Controls", "Oil pressure light", "oil-pressure", "Fuel gauge", "fuel-gauge")
				+ subsection("S2", "Vehicle Care", "Engine oil", "engine-oil", "Tyre pressure", "tyres")
				+ subsection("S3", radio, "Pairing a phone", "pairing")
				+ "<ns:subsection><ns:subsectionID>VIDEOS</ns:subsectionID><ns:subsectionName>Videos</ns:subsectionName></ns:subsection>"
				+ "</ns:section></ns:ownerManualContent><ns:lightsandindicators>"
				+ light("L2", "2", "2015-GlowPlug.html", "glowplug")
				+ light("L1", "1", "2015-LowFuel.html", "lowfuel")
				+ light("L3", "3", "2015-4WD.html", "4wd", "4wdlow")
				+ "</ns:lightsandindicators></ns:OwnerAppServiceProcessResponse>";
	}

	/**
	 * pages alternates name and URL slug, so its length must be even; page ids are the section id
	 * plus the even index, so S2 gives S20 and S22.
	 */
	private static String subsection(String id, String name, String... pages) {
		StringBuilder sb = new StringBuilder("<ns:subsection><ns:subsectionID>" + id + "</ns:subsectionID><ns:subsectionName>"
				+ name + "</ns:subsectionName>");
		for (int i = 0; i < pages.length; i += 2) {
			sb.append("<ns:servinfo><ns:servinfoID>" + id + i + "</ns:servinfoID><ns:servinfoName>" + pages[i]
					+ "</ns:servinfoName><ns:url>https://manual.example/dmax/2014/" + pages[i + 1] + ".html</ns:url></ns:servinfo>");
		}
		return sb.append("</ns:subsection>").toString();
	}

	/**
	 * Images become image1, image2 and so on in argument order; the page URL always points into
	 * the app's assets.
	 */
	private static String light(String id, String position, String page, String... images) {
		StringBuilder sb = new StringBuilder("<ns:servinfo><ns:servinfoID>" + id + "</ns:servinfoID><ns:position>" + position
				+ "</ns:position><ns:url>file:///android_asset/" + page + "</ns:url>");
		for (int i = 0; i < images.length; i++) {
			sb.append("<ns:image" + (i + 1) + ">" + images[i] + "</ns:image" + (i + 1) + ">");
		}
		return sb.append("</ns:servinfo>").toString();
	}

	/** Stores the vehicles as the profile screen does; the first one is the default. */
	static void saveProfiles(String... modelYears) {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<VehProfileVO> list = new ArrayList<VehProfileVO>();
		// Arguments come as model and year pairs, and an odd count throws on the missing year; the
		// nickname is My plus the model, and each VIN ends in the pair's even index 0, 2, 4, so
		// the VINs differ.
		for (int i = 0; i < modelYears.length; i += 2) {
			VehProfileVO vo = new VehProfileVO();
			vo.setNickName("My " + modelYears[i]);
			vo.setMake(context.getString(R.string.makeName));
			vo.setModel(modelYears[i]);
			vo.setYear(modelYears[i + 1]);
			vo.setDesc(modelYears[i] + " " + modelYears[i + 1]);
			vo.setVin("MPATFS86JET00000" + i);
			vo.setIsDefaultVehicle(i == 0);
			list.add(vo);
		}
		// Passes the first vehicle's nickname along with the list; with no arguments modelYears[0]
		// throws.
		PreferenceUtils.saveVehicleProfiles(context, list, "My " + modelYears[0]);
	}

	/** As {@link #saveProfiles}, but the first (default) vehicle has no nickname. */
	static void saveProfilesFirstUnnamed(String... modelYears) throws Exception {
		// Saves normally, then reads the list back, clears the first nickname and saves again with
		// an empty name where the nickname was passed.
		saveProfiles(modelYears);
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<VehProfileVO> list = PreferenceUtils.readSavedVehPref(context);
		list.get(0).setNickName(null);
		PreferenceUtils.saveVehicleProfiles(context, list, "");
	}

	/** The manual's cache file for a vehicle (service model name), as OwnerManualToc names it. */
	static void cacheManual(String serviceModel, String model, String year) throws Exception {
		// Unlike cacheLights, the folder comes from FileUtilities.getCacheDir and uses the service
		// model name, while the reply inside carries the display model.
		File dir = FileUtilities.getCacheDir(RuntimeEnvironment.getApplication(), "nomad/Isuzu" + serviceModel + year);
		write(new File(dir + Constants.XMLDIR, responseName()), reply(model, year, "MyLink&reg; Radio"));
	}

	static String responseName() {
		// Language and country are lower-cased with Constants.LOCALE, so a language EN and country
		// ZA would give response-en_za.xml.
		return "response-" + Constants.LANGUAGE.toLowerCase(Constants.LOCALE) + "_"
				+ Constants.COUNTRY.toLowerCase(Constants.LOCALE) + ".xml";
	}

	static void write(File file, String text) throws Exception {
		// Parent folders are created first, since FileOutputStream does not create them; the text
		// is written as UTF-8.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Lets background work and the main looper run until no progress dialog shows. */
	static void settle() throws Exception {
		// Polls every 20 ms for up to 10 s: each round sleeps so background threads can progress,
		// runs the queued main-thread work, then returns once the latest dialog is not a showing
		// ProgressDialog, which also covers no dialog or an alert.
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (!(latest instanceof ProgressDialog && latest.isShowing())) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		// Failing here keeps a load that never ends from passing as an empty screen.
		throw new AssertionError("still busy");
	}

	/**
	 * Builds each row view from the adapter and reads its ownmantoctext label; a null adapter
	 * gives an empty list.
	 */
	static List<String> rows(ListActivity screen) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView row = (TextView) adapter.getView(i, null, screen.getListView()).findViewById(R.id.ownmantoctext);
			names.add(row.getText().toString());
		}
		return names;
	}

	/**
	 * Finds the first row with exactly that label, fails if there is none, and clicks it passing
	 * the index as both position and id.
	 */
	static void tapRow(ListActivity screen, String name) {
		int position = rows(screen).indexOf(name);
		assertTrue(name + " not listed", position >= 0);
		AdapterView<?> list = screen.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Null when the view has loaded no URL, as the unknown light position shows.
	 */
	static String loadedUrl(Activity page, int webView) {
		return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
	}

	private OwnerManualToc openManual() throws Exception {
		OwnerManualToc toc = Screens.openFromMainMenu(R.string.lbl_main_mnu_own_manual, OwnerManualToc.class);
		settle();
		return toc;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		// Idling runs whatever the text change queued on the main thread before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contentsListTheSectionsOfTheVehiclesCachedManual() throws Exception {
		saveProfiles("D-MAX", "2014");
		cacheManual("dmax", "D-MAX", "2014");
		OwnerManualToc toc = openManual();
		assertEquals("2014 D-MAX", ((TextView) toc.findViewById(R.id.tvTocTitle)).getText().toString());
		// the reply's &reg; shows as the registered sign
		assertEquals(Arrays.asList("Instruments and Controls", "Vehicle Care", "MyLink\u00AE Radio", "Videos"), rows(toc));
	}

	@Test
	public void contentsWithNothingCachedSayTheManualIsNotAvailable() throws Exception {
		// A profile exists but nothing is cached, so an alert shows and the list stays empty.
		saveProfiles("MU-X", "2016");
		OwnerManualToc toc = openManual();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(toc.getString(R.string.own_man_not_avail_text), shadowOf(alert).getMessage());
		assertEquals(0, rows(toc).size());
	}

	@Test
	public void contentsWithoutAVehicleLeadToTheProfile() throws Exception {
		// With no profile saved, the alert's positive button finishes the contents and starts the
		// profile list.
		OwnerManualToc toc = openManual();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(toc.getString(R.string.ownManProfileAlert), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toc.isFinishing());
		assertEquals(CompleteProfileVehicleList.class.getName(),
				shadowOf(toc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePickerChoosesAnotherVehicle() throws Exception {
		saveProfiles("D-MAX", "2014", "KB", "2013");
		// Both vehicles are cached under their service model names so switching can load either
		// one.
		cacheManual("dmax", "D-MAX", "2014");
		cacheManual("kb", "KB", "2013");
		OwnerManualToc toc = openManual();
		assertEquals("2014 D-MAX", ((TextView) toc.findViewById(R.id.tvTocTitle)).getText().toString());
		toc.findViewById(R.id.ivOwnManBtnCar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Spinner picker = (Spinner) toc.findViewById(R.id.spVehProfLst);
		assertEquals(3, picker.getCount()); // "Not set", then the vehicles
		assertEquals("My KB", picker.getItemAtPosition(2));
		// Selecting position 2 loads the second vehicle; typing a query and clearing it must then
		// restore this vehicle's four sections, not the first vehicle's.
		picker.setSelection(2);
		settle();
		assertEquals("2013 KB", ((TextView) toc.findViewById(R.id.tvTocTitle)).getText().toString());
		assertEquals(4, rows(toc).size());
		type(toc, R.id.etOwnManSearch, "x");
		type(toc, R.id.etOwnManSearch, "");
		assertEquals(4, rows(toc).size()); // the search restores this vehicle's sections only
	}

	@Test
	public void aVehicleWithoutNicknameOpensAndThePickerLoadsTheVehicleChosen() throws Exception {
		// First with a single unnamed vehicle, then with two, where the picker must still load the
		// second one by its nickname.
		saveProfilesFirstUnnamed("D-MAX", "2014");
		cacheManual("dmax", "D-MAX", "2014");
		assertEquals(4, rows(openManual()).size());

		saveProfilesFirstUnnamed("D-MAX", "2014", "KB", "2013");
		cacheManual("kb", "KB", "2013");
		OwnerManualToc toc = openManual();
		toc.findViewById(R.id.ivOwnManBtnCar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pick((Spinner) toc.findViewById(R.id.spVehProfLst), "My KB");
		settle();
		assertEquals("2013 KB", ((TextView) toc.findViewById(R.id.tvTocTitle)).getText().toString());
	}

	/** Selects the spinner entry with that text, as a tap in its list does. */
	static void pick(Spinner spinner, String text) {
		// Compares toString of each item, so any adapter item type works; throws when no entry
		// matches.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void aSectionListsItsPagesAndAPageOpensAtItsUrl() throws Exception {
		saveProfiles("D-MAX", "2014");
		cacheManual("dmax", "D-MAX", "2014");
		OwnerManualToc toc = openManual();
		// The section screen titles itself with the section name, repeats year and model, and
		// lists the section's pages in reply order.
		tapRow(toc, "Vehicle Care");
		OwnerManualSubsection section = Screens.next(toc, OwnerManualSubsection.class);
		assertEquals("Vehicle Care", ((TextView) section.findViewById(R.id.tvTocTitleSubSect)).getText().toString());
		assertEquals("2014 D-MAX", ((TextView) section.findViewById(R.id.tvTocTitle1SubSect)).getText().toString());
		assertEquals(Arrays.asList("Engine oil", "Tyre pressure"), rows(section));
		tapRow(section, "Engine oil");
		OwnerManualWebview page = Screens.next(section, OwnerManualWebview.class);
		assertEquals(DMAX_PAGE_OIL, loadedUrl(page, R.id.wvOwnManWebView));
	}

	@Test
	public void searchFiltersThePagesByNameAndClearingRestoresTheList() throws Exception {
		saveProfiles("D-MAX", "2014");
		cacheManual("dmax", "D-MAX", "2014");
		OwnerManualToc toc = openManual();
		// The query matches page names in any letter case across all sections, in reply order: OIL
		// finds the pressure light in the first section and Engine oil in the second.
		type(toc, R.id.etOwnManSearch, "OIL");
		assertEquals(Arrays.asList("Oil pressure light", "Engine oil"), rows(toc));
		type(toc, R.id.etOwnManSearch, "xyz");
		assertEquals(0, rows(toc).size());
		type(toc, R.id.etOwnManSearch, "");
		assertEquals(4, rows(toc).size());
		type(toc, R.id.etOwnManSearch, "oil");
		// Tapping a search result opens the page directly, skipping its section.
		tapRow(toc, "Engine oil");
		assertEquals(DMAX_PAGE_OIL, loadedUrl(Screens.next(toc, OwnerManualWebview.class), R.id.wvOwnManWebView));

		type(toc, R.id.etOwnManSearch, "");
		type(toc, R.id.etOwnManSearch, "oi"); // too short to search: the sections stay and open as sections
		assertEquals(4, rows(toc).size());
		tapRow(toc, "Instruments and Controls");
		OwnerManualSubsection section = Screens.next(toc, OwnerManualSubsection.class);
		// The section screen's search spans the whole manual too, so pre also finds Tyre pressure
		// from another section; clearing it returns this section's own pages.
		type(section, R.id.etOwnManSearchSubSect, "pre");
		assertEquals(Arrays.asList("Oil pressure light", "Tyre pressure"), rows(section));
		type(section, R.id.etOwnManSearchSubSect, "");
		assertEquals(Arrays.asList("Oil pressure light", "Fuel gauge"), rows(section));
	}

	@Test
	public void theSearchResultScreenListsEveryPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnerManualSrchResult.class);
		// The parsed reply is handed over as objNewRow, so no cache or profile is needed; the
		// result lists every page of every section, and the Videos section adds none.
		intent.putExtra("objNewRow", OwnManXmlUtil.parseOwnerManualXml(reply("D-MAX", "2014", "Radio")));
		OwnerManualSrchResult result = Robolectric.buildActivity(OwnerManualSrchResult.class, intent).setup().get();
		settle();
		assertEquals(Arrays.asList("Oil pressure light", "Fuel gauge", "Engine oil", "Tyre pressure", "Pairing a phone"),
				rows(result));
		tapRow(result, "Engine oil");
		assertEquals(DMAX_PAGE_OIL, loadedUrl(Screens.next(result, OwnerManualWebview.class), R.id.wvOwnManWebView));
	}
}
