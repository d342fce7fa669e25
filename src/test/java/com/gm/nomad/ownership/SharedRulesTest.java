package com.gm.nomad.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.vo.VehProfileVO;

/** Rules the screens rest on: the stored profile is encrypted and reads back whole. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

	@Test
	public void vehicleProfilesAreStoredEncryptedAndReadBackWithTheChosenDefault() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<VehProfileVO> vehicles = new ArrayList<VehProfileVO>();
		for (String name : new String[] { "Work bakkie", "Family car" }) {
			VehProfileVO vehicle = new VehProfileVO();
			vehicle.setNickName(name);
			vehicle.setModel("D-MAX");
			vehicles.add(vehicle);
		}
		PreferenceUtils.saveVehicleProfiles(context, vehicles, "family car");

		String stored = context.getSharedPreferences(context.getString(R.string.profile_vehicle_name),
				Context.MODE_PRIVATE).getString("preference", "");
		assertFalse(stored.contains("Work bakkie") || stored.contains("D-MAX"));

		ArrayList<VehProfileVO> back = PreferenceUtils.readSavedVehPref(context);
		assertEquals(2, back.size());
		assertEquals("Work bakkie", back.get(0).getNickName());
		assertEquals("D-MAX", back.get(0).getModel());
		assertFalse(back.get(0).isDefaultVehicle());
		assertTrue(back.get(1).isDefaultVehicle());
	}
}
