package com.Pelvadex.NPRStations.Analytics;

import android.app.Application;
import android.content.Context;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Initializes Google Analytics according to user preferences.
 */
public class AnalyticsApplication extends Application {
	/**
	 * One Tracker per TrackerType, created on first request and reused afterwards.
	 */
	HashMap trackers = new HashMap();
	
	/**
	 * Create and return appropriate GA tracker for this application.
	 * @param trackerId
	 * @return Fully initialized Tracker
	 */
	synchronized public Tracker getTracker(TrackerType trackerId) {
		if(!trackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context)this);
			analytics.a(AppLog.alphaDebugEnabled);
			// The analytics preference is read only when the tracker is first created. The cached
			// tracker is not updated if the setting changes later.
			analytics.b(!Preferences.loadSettings(this).analyticsEnabled);
			Tracker t = analytics.newTracker(R.xml.app_analytics_tracker);
			t.c(true);
			trackers.put(trackerId,t);
		}
		
		return (Tracker) trackers.get(trackerId);
	}
}
