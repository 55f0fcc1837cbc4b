/*
 * Plain mutable holder of the user settings loaded from storage. Only unit and unitScale carry
 * defaults, so every other field starts at zero, false or null until it is loaded.
 */
package com.Pelvadex.NPRStations.Preferences;

/**
 * Settings as Preferences.loadSettings reads them from storage. An unknown unit keeps kilometers.
 */
public class AppSettings {
	/**
	 * Paired with unitScale 1, so a default object turns kilometers into kilometers.
	 */
	public DistanceUnit unit = DistanceUnit.KILOMETER;
	/** How many of the unit make one kilometer. */
	public double unitScale = 1;
	public int fontColor;
	public int backgroundColor;
	public boolean gpsEnabled;
	public boolean downloadEnabled;
	public boolean keepScreenOn;
	public LocationPriority priority;
	public int updateDistanceMeters;
	public int updateIntervalMillis;
	public long downloadFrequency;
	public long lastUpdate;
	public int powerExponent;
	public boolean adsEnabled;
	public boolean premium;
	public int launchCount;
	public boolean analyticsEnabled;
	/** No setting enables these; map taps stay behind alpha UI. */
	public boolean mapClickEnabled;
	public boolean tapEnabled;
}
