/*
 * Power levels for location updates, ordered so each ordinal matches a stored priority number.
 */
package com.Pelvadex.NPRStations.Preferences;

public enum LocationPriority {
	NONE, LOW, MODERATE, HIGH
}
