// Stand-in for the fused location request (com.google.android.gms.location.LocationRequest).
package com.google.android.gms.location;

/**
 * Priority and intervals for location updates; each setter returns this request.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;
	public static final int PRIORITY_NO_POWER = 105;

	int priority;
	long interval;
	long fastestInterval;

	/** Creates a request. */
	public static LocationRequest create() {
		// Every field starts at zero here, while the real create() defaults to balanced priority
		// and nonzero intervals.
		return new LocationRequest();
	}

	/** Sets the priority. */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/** Sets the interval in milliseconds. */
	public LocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	/** Sets the fastest interval in milliseconds. */
	public LocationRequest setFastestInterval(long fastestInterval) {
		this.fastestInterval = fastestInterval;
		return this;
	}
}
