package com.Pelvadex.NPRStations;

import android.util.Log;

class MapLoadedListener implements com.google.android.gms.maps.h {
	final MapActivity activity;
	MapLoadedListener(MapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a() {
		// Logs in every build, unlike AppLog.debug.
		Log.d("NPRStations", "Map loaded.");
		activity.centerOnConnect = true;
		activity.refreshMarkers(activity.lastLocation, true);
	}
}
