// Stand-in for the analytics hit builders (com.google.android.gms.analytics.HitBuilders).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	/**
	 * Builds an event hit: "&t" is "event", with "&ec" category, "&ea" action, "&el" label and
	 * "&ev" value.
	 */
	public static class EventBuilder {
		private final Map<String, String> fields = new HashMap<String, String>();

		public EventBuilder() {
			fields.put("&t", "event");
		}

		public EventBuilder(String category, String action) {
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category) {
			fields.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			fields.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			fields.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			fields.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}
}
