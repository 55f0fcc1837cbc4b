package com.Pelvadex.NPRStations;

/**
 * Azimuth is in degrees when the sensor normalizes it, otherwise in radians.
 */
public interface OrientationListener {
	/**
	 * Device orientation changed
	 * 
	 * @param azimuth Azimuth rotation
	 * @param pitch Pitch rotation in radians
	 * @param roll Roll rotation in radians
	 */
	public void onOrientationChanged(float azimuth, float pitch, float roll);
}
