/*
 * Stand-in for Google Maps v1 (com.google.android.maps), an SDK add-on no registry serves: a plain
 * map without tiles or network that keeps centre and zoom, draws its overlays and passes taps to
 * them. Only the members this app calls.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** One pin: a point, a title, a snippet and an optional own marker. */
public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** The item's own marker, or null to use the overlay's default one (no states are kept). */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
