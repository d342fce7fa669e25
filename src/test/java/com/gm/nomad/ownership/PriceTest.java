/*
 * Drives the price screen end to end under Robolectric, with the stub server started once for the
 * class and the device prepared before each test by DealerLocatorTest.setUpDevice. One test saves
 * a vehicle, chooses a dealer through the dealer search and then asks for prices: first with
 * missing choices, then for a listed car line, then for one with no price. The other test opens
 * the screen over a stored vehicle list it cannot read.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import za.co.galdalia.myisuzu.R;

/** The service price lookup from the local price list, for a dealer chosen through the dealer search. */
@RunWith(RobolectricTestRunner.class)
public class PriceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		DealerLocatorTest.setUpDevice();
	}

	@Test
	public void showsThePriceOfTheDealerChosenInTheSearchOrSaysThereIsNone() {
		// Stores a vehicle so that the screen fills its VID and engine fields from it, and the
		// later price lookup has a vehicle to price.
		OwnershipRequestTest.saveVehicle();
		PriceInformation price = Screens.openFromMainMenu(R.string.lbl_main_mnu_price, PriceInformation.class);
		assertEquals("Vehicle 1", DealerLocatorTest.text(price, R.id.tvPriceVIDInput));
		assertEquals("Diesel", DealerLocatorTest.text(price, R.id.tvPriceEngineInput));

		DealerLocatorTest.click(price, R.id.btnPriceChangeDealer);
		// The locator screen is opened from the change-dealer button, searched by city and taken
		// to the details of the dealer that search returns.
		LocateDealerDetails details = DealerLocatorTest.openDealer(Screens.next(price, LocateDealer.class),
				R.id.locDlrBtnsearchCity, "Pretoria");
		DealerLocatorTest.click(details, R.id.tvLocDlrDtlSelectDeal);
		// Selecting the dealer finishes the locator screens, so going back returns the same price
		// activity instance, which must now show the chosen dealer's name.
		assertSame(price, Screens.back());
		assertEquals("Pretoria East Motors", DealerLocatorTest.text(price, R.id.tvPriceDealerNameInput));

		ProfileTest.pick(ProfileTest.spinner(price, R.id.spMaintenanceYearEdit), "Year 2");
		// With a year chosen but no car line, the get-price button shows the all-fields error
		// toast and no price.
		ProfileTest.tap(price, R.id.btnPriceGetPrice);
		assertEquals(price.getString(R.string.price_info_all_fields_error), ShadowToast.getTextOfLatestToast());

		ProfileTest.pick(ProfileTest.spinner(price, R.id.spCarLineEdit), "Cruze");
		ProfileTest.tap(price, R.id.btnPriceGetPrice);
		// The trailing space is part of the text the screen sets, so the expected value keeps it.
		assertEquals("R3200.00 ", DealerLocatorTest.text(price, R.id.etPriceInput));

		ProfileTest.pick(ProfileTest.spinner(price, R.id.spCarLineEdit), "Spark");
		ProfileTest.tap(price, R.id.btnPriceGetPrice);
		// A car line with no entry for this choice gives the no-price toast rather than a price.
		assertEquals(price.getString(R.string.price_info_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensWhenTheStoredVehicleListCannotBeRead() throws Exception {
		// With the vehicle list unreadable, the VID stays empty and the screen still opens instead
		// of failing.
		ProfileTest.storeVehicleListInTheOlderCipher();
		PriceInformation price = Screens.openFromMainMenu(R.string.lbl_main_mnu_price, PriceInformation.class);
		assertEquals("", DealerLocatorTest.text(price, R.id.tvPriceVIDInput));
	}
}
