/*
 * Stand-in for Google Maps v1 (com.google.android.maps), an SDK add-on no registry serves: a plain
 * map without tiles or network that keeps centre and zoom, draws its overlays and passes taps to
 * them. Only the members this app calls.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Maps points to view pixels with Web Mercator: the world is 256 * 2^zoom pixels wide and the
 * controller's centre sits in the middle of the view.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixel of the point in the view; fills and returns out, or a new Point when out is null. */
	public Point toPixels(GeoPoint in, Point out) {
		MapController c = mapView.getController();
		double size = worldSize(c.zoom);
		double x = worldX(in, size) - worldX(c.center, size) + mapView.getWidth() / 2.0;
		double y = worldY(in, size) - worldY(c.center, size) + mapView.getHeight() / 2.0;
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(x), (int) Math.round(y));
		return out;
	}

	/** The point shown at a view pixel. */
	public GeoPoint fromPixels(int x, int y) {
		MapController c = mapView.getController();
		double size = worldSize(c.zoom);
		double wx = worldX(c.center, size) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c.center, size) + y - mapView.getHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	private static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, p.getLatitudeE6() / 1E6)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}
}
