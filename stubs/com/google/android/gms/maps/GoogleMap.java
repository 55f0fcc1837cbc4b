// Stand-in for the Google Maps v2 GoogleMap: keeps markers, map type, camera and listeners.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.e;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<e> markers = new ArrayList<e>();
	private int mapType;
	private boolean myLocationEnabled;
	private CameraUpdate camera;
	private g clickListener;
	private h loadedCallback;
	private i markerClickListener;
	private View view;
	private boolean loaded;

	GoogleMap() {
	}

	/** Calls the loaded callback once the map's view has first been laid out. */
	void attach(final View mapView) {
		view = mapView;
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				loaded = true;
				if (loadedCallback != null) loadedCallback.a();
			}
		});
	}

	public e addMarker(MarkerOptions options) {
		e marker = new e(options);
		markers.add(marker);
		return marker;
	}

	/** Clears all markers. */
	public void b() {
		markers.clear();
	}

	/** Moves the camera. */
	public void a(CameraUpdate update) {
		camera = update;
	}

	/** Sets the map click listener. */
	public void a(g listener) {
		clickListener = listener;
	}

	/** Sets the loaded callback; if the map has already loaded it is called at once (posted). */
	public void a(final h callback) {
		loadedCallback = callback;
		if (loaded && callback != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					callback.a();
				}
			});
		}
	}

	/** Turns the my-location layer on or off. */
	public void a(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/** Sets the marker click listener. */
	public void a(i listener) {
		markerClickListener = listener;
	}

	public List<e> getMarkers() {
		return markers;
	}

	public int getMapType() {
		return mapType;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The last camera update, or null. */
	public CameraUpdate getCamera() {
		return camera;
	}

	/** Test hook: the user taps the map at point. */
	public void click(LatLng point) {
		if (clickListener != null) clickListener.a(point);
	}

	/** Test hook: the user taps a marker; returns the listener's answer. */
	public boolean clickMarker(e marker) {
		return markerClickListener != null && markerClickListener.a(marker);
	}
}
