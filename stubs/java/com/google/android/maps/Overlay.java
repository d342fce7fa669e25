/*
 * Stand-in for Google Maps v1 (com.google.android.maps), an SDK add-on no registry serves: a plain
 * map without tiles or network that keeps centre and zoom, draws its overlays and passes taps to
 * them. Only the members this app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map that may take taps. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called with the tapped point; returns true when the tap was used. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
