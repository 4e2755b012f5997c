// Stand-in for the maps library (draws no tiles): equirectangular pixels around the map's centre,
// 256 * 2^zoom pixels per 360 degrees.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	// Pixels per microdegree at the given zoom.
	static double scale(int zoom) {
		return 256.0 * (1 << zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mapView.getMapCenter();
		double s = scale(mapView.getZoomLevel());
		out.x = mapView.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = mapView.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double s = scale(mapView.getZoomLevel());
		return new GeoPoint(c.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / s),
				c.getLongitudeE6() + (int) Math.round((x - mapView.getWidth() / 2) / s));
	}
}
