// Stand-in for the analytics event hit builder under its short name (com.google.android.gms.analytics.HitBuilders.EventBuilder).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event hit: "&t" is "event", with "&ec" category, "&ea" action, "&el" label and
 * "&ev" value.
 */
public class g {
	private final Map<String, String> fields = new HashMap<String, String>();

	public g() {
		fields.put("&t", "event");
	}

	public g(String category, String action) {
		this();
		a(category);
		b(action);
	}

	/** Sets the category. */
	public g a(String category) {
		fields.put("&ec", category);
		return this;
	}

	/** Sets the action. */
	public g b(String action) {
		fields.put("&ea", action);
		return this;
	}

	/** Sets the label. */
	public g c(String label) {
		fields.put("&el", label);
		return this;
	}

	/** Sets the value. */
	public g a(long value) {
		fields.put("&ev", Long.toString(value));
		return this;
	}

	/** Builds the hit. */
	public Map<String, String> a() {
		return new HashMap<String, String>(fields);
	}
}
