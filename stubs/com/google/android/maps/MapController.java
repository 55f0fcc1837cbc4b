// Stand-in for the Maps v1 MapController: keeps the map's centre and spans, moving at once.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	// Starts on the whole world.
	int latitudeSpanE6 = 180000000;
	int longitudeSpanE6 = 360000000;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Zooms so that the spans, in microdegrees, fit the view; the sign of a span is ignored. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		// Keeps the spans exactly, unlike Maps v1, whose discrete zoom levels only approximate
		// them.
		latitudeSpanE6 = Math.abs(latSpanE6);
		longitudeSpanE6 = Math.abs(lonSpanE6);
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
