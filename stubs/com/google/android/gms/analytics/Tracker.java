// Stand-in for the analytics tracker (com.google.android.gms.analytics.Tracker).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sending a hit logs it and keeps it in hits, unless the app has opted out.
 */
public class Tracker {
	/** Every hit sent through this tracker, oldest first. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	final GoogleAnalytics analytics;
	boolean exceptionReporting;

	Tracker(GoogleAnalytics analytics) {
		this.analytics = analytics;
	}

	/** Sets whether uncaught exceptions are reported; kept only. */
	public void enableExceptionReporting(boolean enabled) {
		exceptionReporting = enabled;
	}

	public void send(Map<String, String> hit) {
		if (analytics.optOut) return;
		Map<String, String> copy = new HashMap<String, String>(hit);
		hits.add(copy);
		// No hit leaves the device here, while the real tracker sends hits unless dry run is on.
		Log.i("GAv4", (analytics.dryRun ? "Dry run hit: " : "Hit: ") + copy);
	}
}
