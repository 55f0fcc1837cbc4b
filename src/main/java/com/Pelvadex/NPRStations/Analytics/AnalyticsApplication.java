package com.Pelvadex.NPRStations.Analytics;

import android.app.Application;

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
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// The analytics preference is read on every request, so a change applies from the next hit.
		analytics.setAppOptOut(!Preferences.loadSettings(this).analyticsEnabled);
		if(!trackers.containsKey(trackerId)) {
			analytics.setDryRun(AppLog.alphaDebugEnabled);
			Tracker t = analytics.newTracker(R.xml.app_analytics_tracker);
			t.enableExceptionReporting(true);
			trackers.put(trackerId,t);
		}
		
		return (Tracker) trackers.get(trackerId);
	}
}
