// Stand-in for the analytics tracker (com.google.android.gms.analytics.Tracker).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker extends l {
	boolean exceptionReporting;

	Tracker(GoogleAnalytics analytics) {
		super(analytics);
	}

	/** Sets whether uncaught exceptions are reported; kept only. */
	public void c(boolean enabled) {
		exceptionReporting = enabled;
	}

	/** Sends a hit, as a(Map). */
	public void send(Map<String, String> hit) {
		a(hit);
	}
}
