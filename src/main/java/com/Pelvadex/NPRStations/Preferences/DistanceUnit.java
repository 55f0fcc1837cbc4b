/*
 * Units the distance setting can pick, each carrying its display label.
 */
package com.Pelvadex.NPRStations.Preferences;

/**
 * Distance units offered by the unit setting. Each reads as the short label that follows a number,
 * e.g. "12 km".
 */
public enum DistanceUnit {
	KILOMETER("km"), STATUTE_MILE("mi"), NAUTICAL_MILE("nmi"), FURLONG("fur"), LEAGUE("lea"), SMOOT("smoot");

	private final String label;

	DistanceUnit(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Returns the label, so a unit concatenated after a number prints as shown.
		return label;
	}
}
