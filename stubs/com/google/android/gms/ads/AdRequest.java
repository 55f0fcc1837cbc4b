// Stand-in for the Mobile Ads request (com.google.android.gms.ads.AdRequest).
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keywords, location and test devices of one ad request, as the builder set them.
 */
public class AdRequest {
	/** The id that marks the emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR-TEST-DEVICE-0000000000";

	private final Set<String> keywords;
	private final Location location;
	private final Set<String> testDevices;

	AdRequest(Set<String> keywords, Location location, Set<String> testDevices) {
		this.keywords = Collections.unmodifiableSet(new LinkedHashSet<String>(keywords));
		this.location = location;
		this.testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(testDevices));
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public Location getLocation() {
		return location;
	}

	public Set<String> getTestDevices() {
		return testDevices;
	}

	public static class Builder {
		private final Set<String> keywords = new LinkedHashSet<String>();
		private final Set<String> testDevices = new LinkedHashSet<String>();
		private Location location;

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(keywords, location, testDevices);
		}
	}
}
