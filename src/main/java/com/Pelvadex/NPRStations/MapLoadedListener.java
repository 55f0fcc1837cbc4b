/*
 * Once the map finishes loading, tells the activity to center on connect and refreshes markers
 * around its last known location.
 */
package com.Pelvadex.NPRStations;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

class MapLoadedListener implements GoogleMap.OnMapLoadedCallback {
	final MapActivity activity;
	MapLoadedListener(MapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onMapLoaded() {
		Log.d("NPRStations", "Map loaded.");
		activity.centerOnConnect = true;
		activity.refreshMarkers(activity.lastLocation, true);
	}
}
