/*
 * Reuses the dealer details overlay unchanged for the parked car pin, anchoring the marker's
 * bottom centre on the point.
 */
package com.gm.nomad.ownership;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gm.nomad.ownership.map.LocateDealerDetailsOverlay;

/**
 * Parked car pin on the parking reminder map.
 */
public class ParkingRemindItemizedOverlay extends LocateDealerDetailsOverlay {

	public ParkingRemindItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker, context);
	}
}
