package com.Pelvadex.NPRStations.Admin;

/**
 * Lightweight holder for a station's latitude and longitude in degrees.
 */
public class GeoPoint2 {
	/**
	 * There are no range checks, and a new point starts at 0,0.
	 */
	public float latitude;  
	public float longitude;
}
