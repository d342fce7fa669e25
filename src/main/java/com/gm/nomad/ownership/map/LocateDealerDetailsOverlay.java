/*
 * Map overlay backed by a list. addOverlay appends an item and calls populate, and the base class
 * then reads the items back through size and createItem. Items are only ever added, and an item's
 * index is its position in the list.
 */
package com.gm.nomad.ownership.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Dealer pin on the dealer details map; the parking and roadside maps show their pins the same way.
 */
public class LocateDealerDetailsOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public LocateDealerDetailsOverlay(Drawable defaultMarker, Context context) {
		// the marker's bottom centre sits on the point
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow every change to the list, or the overlay keeps its previous set of
		// items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
