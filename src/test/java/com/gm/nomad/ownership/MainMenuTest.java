/*
 * Checks the launcher entry and the main menu. The package's launch intent must name
 * OwnershipMain, whose menu layout holds 18 children. Tapping a menu label must start the matching
 * screen with its extras: roadside assistance gets the local contact number under PHNOL, and About
 * opens Eula with param1 set to 2.
 */
package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void startsAtTheMainMenuWhoseEntriesOpenTheirScreens() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(OwnershipMain.class.getName(), launch.getComponent().getClassName());
		OwnershipMain main = Robolectric.buildActivity(OwnershipMain.class, launch).setup().get();
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.llMainMenu);
		// getChildCount counts every direct child of the layout, not only tappable entries, so
		// adding any view to the menu changes this number.
		assertEquals(18, menu.getChildCount());

		Screens.tapText(menu, main.getString(R.string.lbl_main_mnu_roadside_assist));
		Intent roadside = shadowOf(main).getNextStartedActivity();
		assertEquals(RoadsideAssist.class.getName(), roadside.getComponent().getClassName());
		assertEquals(main.getString(R.string.contact_us_phone_local), roadside.getStringExtra("PHNOL"));

		Screens.tapText(menu, main.getString(R.string.mnu_about_txt));
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(Eula.class.getName(), about.getComponent().getClassName());
		assertEquals(2, about.getIntExtra("param1", -1));
	}
}
