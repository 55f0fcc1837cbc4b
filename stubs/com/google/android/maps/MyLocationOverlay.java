// Stand-in for the Maps v1 MyLocationOverlay: follows the device fix through LocationManager.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location lastFix;
	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(Color.BLUE);
	}

	/** Listens to every enabled provider except the passive one; false when there is none. */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		myLocationEnabled = false;
		for (String provider : manager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				myLocationEnabled = true;
			}
		}
		return myLocationEnabled;
	}

	public void disableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		myLocationEnabled = false;
	}

	public void enableCompass() {
		// Only sets a flag; Maps v1 reads the orientation sensor and draws a compass.
		compassEnabled = true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	/** Keeps the fix; the first fix runs the runnables queued by runOnFirstFix. */
	@Override
	synchronized public void onLocationChanged(Location location) {
		lastFix = location;
		List<Runnable> queued = new ArrayList<Runnable>(firstFixRunnables);
		firstFixRunnables.clear();
		for (Runnable runnable : queued) {
			runnable.run();
		}
		mapView.postInvalidate();
	}

	/** Runs the runnable now and returns true if a fix exists, else queues it for the first fix. */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (lastFix != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	public synchronized Location getLastFix() {
		return lastFix;
	}

	/** The last fix in microdegrees, or null before the first fix. */
	public synchronized GeoPoint getMyLocation() {
		return lastFix == null ? null
				: new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	/** Draws a dot at the last fix. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint point = getMyLocation();
		if (shadow || point == null) return;
		Point pixel = mapView.getProjection().toPixels(point, null);
		// Only a fixed-size dot; Maps v1 also draws a circle for the fix's accuracy.
		canvas.drawCircle(pixel.x, pixel.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
	}
}
