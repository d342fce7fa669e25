/*
 * Reuses the dealer details overlay unchanged for the current location pin, anchoring the marker's
 * bottom centre on the point.
 */
package com.gm.nomad.ownership;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gm.nomad.ownership.map.LocateDealerDetailsOverlay;

/**
 * Current location pin on the roadside assistance map.
 */
public class RoadsideAssistItemizedOverlay extends LocateDealerDetailsOverlay {

	public RoadsideAssistItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker, context);
	}
}
