/*
 * Refreshes the MapActivity's markers around a tapped map point when the map-click setting is on
 * or the alpha UI is enabled. Settings are reloaded on every tap.
 */
package com.Pelvadex.NPRStations;

import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements GoogleMap.OnMapClickListener {
	final MapActivity activity;
					
	MapClickListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMapClick(LatLng point) {
		AppSettings settings = Preferences.loadSettings(activity.getApplicationContext());
		if(settings.mapClickEnabled || AppLog.alphaUiEnabled) activity.refreshMarkers(point, true);
	}
}
