package com.Pelvadex.NPRStations.Admin;

/**
 * Callback interface for activities hosting the admin editor.
 */
public interface AdminListener {
	/**
	 * Deliver a station name
	 * @param stationName
	 */
	public void onStationNamed(String stationName);
	/**
	 * Called when the admin editor is dismissed
	 */
	public void onDismissed();
	/**
	 * Called when a station is to be removed
	 * @param stationName
	 */
	public void onStationRemoved(String stationName);
}
