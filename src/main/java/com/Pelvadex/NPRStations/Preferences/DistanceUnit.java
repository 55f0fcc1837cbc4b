package com.Pelvadex.NPRStations.Preferences;

/**
 * Distance units offered by the unit setting.
 */
public enum DistanceUnit {
	KILOMETER, STATUTE_MILE, NAUTICAL_MILE, FURLONG, LEAGUE, SMOOT
}
