// Stand-in for the analytics hit builders (com.google.android.gms.analytics.HitBuilders).
package com.google.android.gms.analytics;

import java.util.Map;

public class HitBuilders {
	/** The event builder; build() is a(). */
	public static class EventBuilder extends g {
		public EventBuilder(String category, String action) {
			super(category, action);
		}

		public Map<String, String> build() {
			return a();
		}
	}
}
