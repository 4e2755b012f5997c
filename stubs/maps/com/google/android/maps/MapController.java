// Stand-in for the maps library (draws no tiles): sets the map's zoom and centre.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.moveTo(mapView.getMapCenter(), Math.max(1, Math.min(21, zoom)));
	}

	// The largest zoom at which the span fits in the view.
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = 21;
		while (zoom > 1 && (lonSpanE6 * Projection.scale(zoom) > mapView.getWidth()
				|| latSpanE6 * Projection.scale(zoom) > mapView.getHeight()))
			zoom--;
		setZoom(zoom);
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}
}
