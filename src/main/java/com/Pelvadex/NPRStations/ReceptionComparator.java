/*
 * Orders stations best reception first. Stations with a known bearing and signal come before those
 * without, and the rest are ranked by distance raised to an exponent divided by signal, lowest
 * first.
 */
package com.Pelvadex.NPRStations;

import android.content.Context;

import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;

import java.util.Comparator;

public class ReceptionComparator implements Comparator {
	private float exponent;
	
	public ReceptionComparator(float exponent) {
		this.exponent = exponent;
	}
	/**
	 * Takes the exponent from the saved powerExponent setting.
	 */
	public ReceptionComparator(Context context) {
		AppSettings settings = Preferences.loadSettings(context);
		this.exponent = settings.powerExponent;
	}
	public int compareStations(Station lhs, Station rhs) {
		// A null station, or one whose bearing or signal is NaN, counts as out of range.
		boolean lhsInRange = lhs != null && Float.compare(lhs.bearing, Float.NaN) != 0 && Float.compare(lhs.signal, Float.NaN) != 0;
		boolean rhsInRange = rhs != null && Float.compare(rhs.bearing, Float.NaN) != 0 && Float.compare(rhs.signal, Float.NaN) != 0;
		
		// compare using distance^exponent / signal
		if(lhsInRange && ! rhsInRange) return -1;
		if(! lhsInRange && rhsInRange) return 1;
		if(! lhsInRange && ! rhsInRange) return 0;
		if(Float.compare(lhs.distance, rhs.distance) == 0 && Float.compare(lhs.signal, rhs.signal) == 0) return 0;
		// For example, with exponent 2, distance 10 and signal 50 score 2.0, while distance 20 and
		// signal 100 score 4.0, so the first station sorts ahead.
		return Double.compare(Math.pow(lhs.distance, exponent) / lhs.signal, Math.pow(rhs.distance, exponent) / rhs.signal);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareStations((Station)lhs, (Station)rhs);
	}
}
