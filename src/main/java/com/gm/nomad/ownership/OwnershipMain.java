/*
 * Builds the main menu at run time. After inflating the layout it calls
 * DataBaseHelper.createDataBase, then adds one button per screen to the llMainMenu container, in
 * the order of the addEntry calls. Each button holds a prebuilt Intent and starts that activity
 * when tapped. The roadside entry carries contact texts as extras, and the last three buttons all
 * open Eula with an index that tells them apart.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gm.nomad.ownership.db.DataBaseHelper;

import za.co.galdalia.myisuzu.R;

/**
 * The main menu: one entry per top-level screen. Screens return here with the extra
 * "reverseIntent".
 */
public class OwnershipMain extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		// A failure here is only printed to the log; the menu is still built either way.
		try {
			new DataBaseHelper(this).createDataBase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout llMainMenu = (LinearLayout) findViewById(R.id.llMainMenu);

		addEntry(llMainMenu, R.string.lbl_main_mnu_find_my_car, new Intent(this, ParkingRemind.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_loc_dealer, new Intent(this, LocateDealer.class));
		// The extra keys are read by the receiving screen, so renaming one here means renaming it
		// there as well.
		Intent roadside = new Intent(this, RoadsideAssist.class);
		roadside.putExtra("PHNO", getString(R.string.contact_us_phone));
		roadside.putExtra("PHNOL", getString(R.string.contact_us_phone_local));
		roadside.putExtra("HName", getString(R.string.contact_us_txt));
		roadside.putExtra("CustURL", getString(R.string.contact_us_URL));
		addEntry(llMainMenu, R.string.lbl_main_mnu_roadside_assist, roadside);
		addEntry(llMainMenu, R.string.lbl_main_mnu_contact_us, new Intent(this, ContactUs.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_connect_with, new Intent(this, ConnectWithHolden.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_profile, new Intent(this, CompleteProfileVehicleList.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_sched_serv, new Intent(this, ScheduleAService.class));
		addEntry(llMainMenu, R.string.lbl_schedule_service, new Intent(this, SchedServ.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_offers, new Intent(this, CurrentOffersWebview.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_complete_care, new Intent(this, CompleteCare.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_own_manual, new Intent(this, OwnerManualToc.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_light_indi, new Intent(this, LightInd.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_price, new Intent(this, PriceInformation.class));
		addEntry(llMainMenu, R.string.lbl_main_mnu_change_of_owner_or_add, new Intent(this, ChangeOfOwnershipOrAddress.class));
		addEntry(llMainMenu, R.string.new_owner, new Intent(this, NewOwnerRequestForChangeAddress.class));
		// Button i carries param1 = i, so the EULA entry passes 0, privacy passes 1 and about
		// passes 2.
		int[] info = { R.string.mnu_eula_txt, R.string.mnu_privacy_txt, R.string.mnu_about_txt };
		for (int i = 0; i < info.length; i++) {
			addEntry(llMainMenu, info[i], new Intent(this, Eula.class).putExtra("param1", i));
		}
	}

	/**
	 * The Intent is final so the anonymous listener can capture it, and every tap starts an
	 * activity from that same Intent; buttons appear in call order because addView appends.
	 */
	private void addEntry(LinearLayout llMainMenu, int label, final Intent intent) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		llMainMenu.addView(button);
	}
}
