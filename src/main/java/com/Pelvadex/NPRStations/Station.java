/*
 * Plain data holder for one station's names, frequency, bearing, distance, signal and location.
 */
package com.Pelvadex.NPRStations;

import android.location.Location;

public class Station {
	public String locationName;
	public String stationName;
	public String frequency;
	public float bearing;
	public float distance;
	public float signal;
	public Location location;
}
