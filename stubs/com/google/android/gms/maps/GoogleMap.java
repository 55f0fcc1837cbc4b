// Stand-in for the Google Maps v2 GoogleMap: keeps markers, map type, camera and listeners.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType;
	private boolean myLocationEnabled;
	private CameraUpdate camera;
	private OnMapClickListener clickListener;
	private OnMapLoadedCallback loadedCallback;
	private OnMarkerClickListener markerClickListener;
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
				// Here "loaded" means laid out once, while the real callback waits until the map
				// has rendered.
				loaded = true;
				if (loadedCallback != null) loadedCallback.onMapLoaded();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Clears all markers. */
	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		// The update is only stored, while the real map moves its view and throws for a bounds
		// update made before layout.
		camera = update;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/** If the map has already loaded, the callback is called at once (posted). */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded && callback != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		// This is just a flag here, while the real map throws SecurityException without location
		// permission.
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public List<Marker> getMarkers() {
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
		if (clickListener != null) clickListener.onMapClick(point);
	}

	/** Test hook: the user taps a marker; returns the listener's answer. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		/** Returns true when the tap was consumed. */
		boolean onMarkerClick(Marker marker);
	}
}
