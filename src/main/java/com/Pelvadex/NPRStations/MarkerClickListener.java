/*
 * Sends an analytics click event to the app tracker each time a map marker is tapped.
 */
package com.Pelvadex.NPRStations;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
	final MapActivity activity;
	
	MarkerClickListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		((AnalyticsApplication)activity.getApplication()).getTracker(TrackerType.APP_TRACKER)
				.send(new HitBuilders.EventBuilder(activity.getString(R.string.cat_click),
				activity.getString(R.string.action_map_tower)).build());
		// Returning false leaves the tap unconsumed, so the map still runs its default marker
		// behavior, such as centering on the marker and opening its info window.
		return false;
	}
}
