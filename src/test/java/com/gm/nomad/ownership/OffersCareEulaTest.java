/*
 * Covers the offers web page, the offer detail screens, the complete care topics and the legal
 * pages. Each screen is reached from the main menu or built directly with the extras it reads.
 * StubServer starts before every test so the offers URL and its links resolve. Dialogs are
 * answered through confirm, which clicks a button of the latest alert and idles the main looper.
 * The offers test fetches the served HTML itself to pick links, so it holds for whatever page the
 * server returns.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import stubserver.StubServer;

/** Offers page and offer screens, complete care, EULA / privacy / about. */
@RunWith(RobolectricTestRunner.class)
public class OffersCareEulaTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test, since the offers page and the links taken from it must resolve
		// when the test fetches them.
		StubServer.start();
	}

	@Test
	public void offersPageFromTheMenuDialsTelLinksOpensOtherLinksInPlaceAndReloads() throws Exception {
		CurrentOffersWebview screen = Screens.openFromMainMenu(R.string.lbl_main_mnu_offers, CurrentOffersWebview.class);
		WebView web = (WebView) screen.findViewById(R.id.wvCurOffWebView);
		String url = screen.getString(R.string.service_offers_mobile_url);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the page the view shows, as the local server serves it
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// The first pattern takes the first href starting with tel:; the second takes the first
		// href whose first character is not t, which excludes tel: links but would also skip a
		// relative link beginning with t.
		Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(page);
		Matcher other = Pattern.compile("href=\"([^\"t][^\"]*)\"").matcher(page);
		assertTrue(tel.find());
		assertTrue(other.find());

		// A true result means the client handled the link itself, here by starting a dial intent
		// that carries the tel URI unchanged.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1)));
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel.group(1), dial.getDataString());

		// The href may be relative, so it is resolved against the page URL; a page at .../a/b with
		// href next.html gives .../a/next.html.
		String link = new URL(new URL(url), other.group(1)).toString();
		// Any other link loads in the same view: the last loaded URL becomes the link and no
		// activity is started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The refresh button reloads the view once instead of loading the URL anew.
		screen.findViewById(R.id.ivCurOffWebViewRefresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void offerScreensShowWhatTheyAreHanded() {
		Context context = RuntimeEnvironment.getApplication();
		// The assertions below fix how layoutStyle 3 is shown: the first feature is a header row,
		// and each later row's pipe-separated cells are paired with those headers, so a row X|Y
		// becomes "Model: X", a blank line, then "Price: Y".
		String promotion = "{\"startDate\":\"2013-05-01\",\"endDate\":\"2013-06-30\",\"layoutStyle\":\"3\","
				+ "\"features\":{\"list\":[{\"feature\":\"Model|Price\"},{\"feature\":\"D-MAX|R 1 999\"},{\"feature\":\"MU-X|R 2 499\"}]},"
				+ "\"legalField1\":\"Prices include VAT.\",\"legalField2\":\"While stocks last.\"}";
		Intent intent = new Intent(context, CurrentOfferDetail.class).putExtra("text1", "Service special")
				.putExtra("text2", "Scheduled services").putExtra("text3", "Labour at a fixed price.").putExtra("promotion", promotion);
		CurrentOfferDetail detail = Robolectric.buildActivity(CurrentOfferDetail.class, intent).setup().get();
		assertEquals("Service special", text(detail.findViewById(R.id.text1)));
		assertEquals("Scheduled services", text(detail.findViewById(R.id.text2)));
		String body = text(detail.findViewById(R.id.text3));
		// Dates arrive as yyyy-MM-dd and show in long form, so 2013-05-01 reads May 1, 2013; they
		// follow text3 after a blank line, and the two legal fields close the text.
		assertTrue(body, body.startsWith("Labour at a fixed price.\n\nStarts: May 1, 2013\nEnds: June 30, 2013"));
		assertTrue(body, body.contains("Model: D-MAX\n\nPrice: R 1 999"));
		assertTrue(body, body.contains("Model: MU-X\n\nPrice: R 2 499"));
		assertTrue(body, body.endsWith("R 2 499\n\nPrices include VAT.\nWhile stocks last."));

		// The same intent is reused with layoutStyle 2, where features are plain lines and a pipe
		// splits one into separate lines with the spaces around it trimmed, so "Brakes | Tyres"
		// shows as Brakes then Tyres.
		promotion = promotion.replace("\"3\"", "\"2\"").replace("Model|Price", "Oil and filter").replace("D-MAX|R 1 999", "Brakes | Tyres");
		intent.putExtra("promotion", promotion);
		body = text(Robolectric.buildActivity(CurrentOfferDetail.class, intent).setup().get().findViewById(R.id.text3));
		assertTrue(body, body.contains("Ends: June 30, 2013\nOil and filter\n\nBrakes\nTyres\n"));

		// The exploded screen only echoes its model and zip extras into two text views.
		intent = new Intent(context, CurrentOffersExploded.class).putExtra("model", "D-MAX").putExtra("zip", "2196");
		CurrentOffersExploded exploded = Robolectric.buildActivity(CurrentOffersExploded.class, intent).setup().get();
		assertEquals("D-MAX", text(exploded.findViewById(R.id.tvCurOffExpl01)));
		assertEquals("2196", text(exploded.findViewById(R.id.tvCurOffExpl02)));

		CheckOffer check = Robolectric.buildActivity(CheckOffer.class).setup().get();
		TextView zip = (TextView) check.findViewById(R.id.etChkOffersZipInput);
		zip.setText("sw1a");
		// Submitting upper-cases the typed postcode in place, so sw1a reads back as SW1A.
		check.findViewById(R.id.tvCheckOffersSubmit).performClick();
		assertEquals("SW1A", text(zip));
	}

	@Test
	public void completeCareTopicsShowTheirTextsAndLinksOpenTheBrowserAfterConfirming() {
		CompleteCare care = Screens.openFromMainMenu(R.string.lbl_main_mnu_complete_care, CompleteCare.class);
		// Each row holds a topic's view id, then the title, text and link strings its topic page
		// must show.
		int[][] topics = {
				{ R.id.completecaretext, R.string.complete_care_roadside_title, R.string.complete_care_roadside_text, R.string.complete_care_roadside_link },
				{ R.id.completecaretext2, R.string.complete_care_warranty_title, R.string.complete_care_warranty_text, R.string.complete_care_warranty_link },
				{ R.id.completecaretext3, R.string.complete_care_service_title, R.string.complete_care_service_text, R.string.complete_care_service_link } };
		for (int[] topic : topics) {
			care.findViewById(topic[0]).performClick();
			CompleteCareText page = Screens.next(care, CompleteCareText.class);
			assertEquals(care.getString(topic[1]), text(page.findViewById(R.id.subtitle)));
			assertEquals(care.getString(topic[2]), text(page.findViewById(R.id.description)));
			assertEquals(care.getString(topic[3]), text(page.findViewById(R.id.link)));
			// A link tap first asks for confirmation; nothing may start until the positive button
			// is clicked.
			page.findViewById(R.id.link).performClick();
			assertBrowserOpensAfterConfirming(page, care.getString(topic[3]));
		}

		// The fourth entry asks the same question on the care screen itself: declining starts
		// nothing, and a second tap followed by accepting opens the subtitle link.
		care.findViewById(R.id.completecaretext4).performClick();
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(care).getNextStartedActivity());
		care.findViewById(R.id.completecaretext4).performClick();
		assertBrowserOpensAfterConfirming(care, care.getString(R.string.complete_care_subtitle_link));
	}

	@Test
	public void eulaPrivacyAndAboutShowTheirTextsAndTheDisclaimerStoresTheChoice() {
		// Each row pairs a menu label with the header string the Eula screen must show; privacy
		// and about use their menu label as header.
		int[][] pages = { { R.string.mnu_eula_txt, R.string.eula_title }, { R.string.mnu_privacy_txt, R.string.mnu_privacy_txt },
				{ R.string.mnu_about_txt, R.string.mnu_about_txt } };
		// Phrases each page's HTML must contain, in the same order as the rows of pages.
		String[] texts = { "licensed to you", "stored encrypted", "My Isuzu" };
		Eula eula = null;
		for (int i = 0; i < pages.length; i++) {
			eula = Screens.openFromMainMenu(pages[i][0], Eula.class);
			assertEquals(eula.getString(pages[i][1]), text(eula.findViewById(R.id.tvEulaHeader)));
			String shown = shadowOf((WebView) eula.findViewById(R.id.wvEulaWebView)).getLastLoadDataWithBaseURL().data;
			assertTrue(shown, shown.contains(texts[i]));
		}
		// eula now holds the last screen opened, About, whose HTML must have its version filled in
		// and no APPLICATION_NAME placeholder left.
		String about = shadowOf((WebView) eula.findViewById(R.id.wvEulaWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(about, about.contains("Version 1.0 (build 1)"));
		assertFalse(about, about.contains("APPLICATION_NAME"));

		Context context = RuntimeEnvironment.getApplication();
		// Positive stores selection true in the Push preferences and negative stores false; each
		// is read with the opposite default, so a missing key fails the check.
		Screens.tapText(eula.getWindow().getDecorView(), eula.getString(R.string.app_disclaimer_title));
		assertEquals(eula.getString(R.string.app_disclaimer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(context.getSharedPreferences("Push", Context.MODE_PRIVATE).getBoolean("selection", false));
		Screens.tapText(eula.getWindow().getDecorView(), eula.getString(R.string.app_disclaimer_title));
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(context.getSharedPreferences("Push", Context.MODE_PRIVATE).getBoolean("selection", true));
	}

	/**
	 * Nothing may have started before the dialog is answered, and the dialog title must be the
	 * browser-opening prompt.
	 */
	private static void assertBrowserOpensAfterConfirming(android.app.Activity screen, String link) {
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.connect_chevrolet_open_browser),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm(DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
	}

	/**
	 * Idling after the click lets the button's handler run before the caller checks its effects.
	 */
	private static void confirm(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Casts without checking, so it throws if the view is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
