package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.vo.DealerVO;
import com.google.gson.Gson;

import za.co.galdalia.myisuzu.R;

/** The service price lookup from the local price list, for a dealer chosen through the dealer search. */
@RunWith(RobolectricTestRunner.class)
public class PriceTest {

	@BeforeClass
	public static void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void showsThePriceOfTheChosenDealerOrSaysThereIsNone() throws Exception {
		OwnershipRequestTest.saveVehicle();
		OwnershipMain main = Robolectric.buildActivity(OwnershipMain.class).setup().get();
		Screens.tapText(main.getWindow().getDecorView(), main.getString(R.string.lbl_main_mnu_price));
		ActivityController<PriceInformation> screen = Robolectric.buildActivity(PriceInformation.class,
				shadowOf(main).getNextStartedActivity()).setup();
		PriceInformation price = screen.get();
		assertEquals("Vehicle 1", text(price, R.id.tvPriceVIDInput));
		assertEquals("Diesel", text(price, R.id.tvPriceEngineInput));

		ProfileTest.tap(price, R.id.btnPriceChangeDealer);
		Intent search = shadowOf(price).getNextStartedActivity();
		assertEquals(LocateDealer.class.getName(), search.getComponent().getClassName());
		assertEquals("price", search.getStringExtra("price"));
		screen.pause().stop();
		selectDealer(price, "ZA1003", "Pretoria East Motors");
		screen.restart().start().resume();
		assertEquals("Pretoria East Motors", text(price, R.id.tvPriceDealerNameInput));

		ProfileTest.pick(ProfileTest.spinner(price, R.id.spMaintenanceYearEdit), "Year 2");
		ProfileTest.tap(price, R.id.btnPriceGetPrice);
		assertEquals(price.getString(R.string.price_info_all_fields_error), ShadowToast.getTextOfLatestToast());

		ProfileTest.pick(ProfileTest.spinner(price, R.id.spCarLineEdit), "Cruze");
		ProfileTest.tap(price, R.id.btnPriceGetPrice);
		assertEquals("R3200.00 ", text(price, R.id.etPriceInput));

		ProfileTest.pick(ProfileTest.spinner(price, R.id.spCarLineEdit), "Spark");
		ProfileTest.tap(price, R.id.btnPriceGetPrice);
		assertEquals(price.getString(R.string.price_info_no), ShadowToast.getTextOfLatestToast());
	}

	/** What the dealer details screen stores when a dealer is selected for the price lookup. */
	private static void selectDealer(Context context, String id, String name) throws Exception {
		DealerVO dealer = new DealerVO();
		dealer.setDealerId(id);
		dealer.setDealerName(name);
		context.getSharedPreferences(context.getString(R.string.profile_dealer_name), Context.MODE_PRIVATE).edit()
				.putString("selectedDealer", EncryptionSingleton.getInstance(context).aesCiph.encrypt(new Gson().toJson(dealer)))
				.commit();
		ScheduleAService.wassup = true;
	}

	private static String text(PriceInformation price, int id) {
		return ((TextView) price.findViewById(id)).getText().toString();
	}
}
