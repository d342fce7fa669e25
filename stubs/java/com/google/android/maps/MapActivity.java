/*
 * Stand-in for Google Maps v1 (com.google.android.maps), an SDK add-on no registry serves: a plain
 * map without tiles or network that keeps centre and zoom, draws its overlays and passes taps to
 * them. Only the members this app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/** An Activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
