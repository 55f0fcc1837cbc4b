// Stand-in for the Google Analytics entry point (com.google.android.gms.analytics.GoogleAnalytics).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process; it holds the dry-run and opt-out flags that its trackers obey.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	boolean dryRun;
	boolean optOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			// The context is ignored here, while the real instance keeps the application context.
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	/** Opted-out hits are dropped. */
	public void setAppOptOut(boolean optOut) {
		this.optOut = optOut;
	}

	/** A new tracker; the configuration resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}
}
