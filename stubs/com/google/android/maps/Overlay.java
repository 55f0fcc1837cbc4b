// Stand-in for the Maps v1 Overlay: something drawn over the map that may take taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the tap was consumed. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
