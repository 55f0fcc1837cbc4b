// Stand-in for the Maps v1 Projection: an equirectangular projection around the map's centre.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	// Metres in one degree of longitude at the equator.
	private static final double METERS_PER_DEGREE = 111319.49;
	// The closest zoom: one microdegree per pixel.
	private static final double MIN_SCALE = 1;
	private final GeoPoint center;
	private final int width;
	private final int height;
	// Microdegrees per pixel, the same on both axes.
	private final double scale;

	Projection(MapView mapView) {
		MapController controller = mapView.getController();
		center = controller.center;
		width = Math.max(1, mapView.getWidth());
		height = Math.max(1, mapView.getHeight());
		scale = Math.max(MIN_SCALE, Math.max((double) controller.latitudeSpanE6 / height,
				(double) controller.longitudeSpanE6 / width));
	}

	/** The pixel of point in the view, filled into out (a new Point when out is null). */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) out = new Point();
		// Both axes share one scale, unlike the Mercator projection of Maps v1, which stretches
		// latitude away from the equator.
		out.x = (int) Math.round(width / 2d + (point.getLongitudeE6() - center.getLongitudeE6()) / scale);
		out.y = (int) Math.round(height / 2d - (point.getLatitudeE6() - center.getLatitudeE6()) / scale);
		return out;
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / METERS_PER_DEGREE * 1E6 / scale);
	}
}
