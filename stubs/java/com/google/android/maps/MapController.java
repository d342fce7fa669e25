/*
 * Stand-in for Google Maps v1 (com.google.android.maps), an SDK add-on no registry serves: a plain
 * map without tiles or network that keeps centre and zoom, draws its overlays and passes taps to
 * them. Only the members this app calls.
 */
package com.google.android.maps;

/** Keeps the centre and zoom of a MapView; moves happen at once (no animation). */
public class MapController {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MIN_ZOOM;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom, kept between 1 and 21, and returns it. */
	public int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
