// Stand-in for the Mobile Ads request builder (com.google.android.gms.ads.AdRequest.Builder).
package com.google.android.gms.ads;

import android.location.Location;

import java.util.LinkedHashSet;
import java.util.Set;

public class d_2 {
	private final Set<String> keywords = new LinkedHashSet<String>();
	private final Set<String> testDevices = new LinkedHashSet<String>();
	private Location location;

	/** Adds a test device id. */
	public d_2 b(String deviceId) {
		testDevices.add(deviceId);
		return this;
	}

	/** Adds a keyword. */
	public d_2 a(String keyword) {
		keywords.add(keyword);
		return this;
	}

	/** Sets the location. */
	public d_2 a(Location location) {
		this.location = location;
		return this;
	}

	/** Builds the request. */
	public AdRequest a() {
		return new AdRequest(keywords, location, testDevices);
	}
}
