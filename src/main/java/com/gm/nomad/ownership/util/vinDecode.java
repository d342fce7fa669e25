/*
 * Maps the first three characters of a VIN to a vehicle type label and logs that label.
 */
package com.gm.nomad.ownership.util;

import android.util.Log;

public class vinDecode {
	private static final String TAG = vinDecode.class.getSimpleName();
	
	// The first three VIN characters are the World Manufacturer Identifier (WMI)
	public String getVehDesc(String argVin ) {
		String retVinDesc = "";
		String sVehType = "";
		// The VIN must have at least three characters; a shorter one throws
		// StringIndexOutOfBoundsException.
		String sWMI = argVin.substring(0, 3);		
		
		if (sWMI.equals("1G1")) {
			sVehType="CAR";
		}
		else if (sWMI.equals("1GC")) {
			sVehType="TRUCK"; 			
		}
		else if (sWMI.equals("1GN")) {
			sVehType="MPV";
		}
		else 
			System.out.println("Unable to determine Vehicle Type Based on: " + sWMI );
		// An unmatched prefix logs an empty label.
		Log.d(TAG,sVehType);
		return retVinDesc;
	}
	
		
}
