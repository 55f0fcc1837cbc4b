/*
 * Hands out one shared ReceptionComparator and finds the lowest and highest frequency in a station
 * list.
 */
package com.Pelvadex.NPRStations;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class ReceptionUtils {
	/**
	 * Whichever getComparator overload runs first builds this comparator. Later calls return it
	 * unchanged and ignore their exponent or context, so a changed powerExponent setting does not
	 * reach it.
	 */
	private static ReceptionComparator cachedComparator;
	
	public static ReceptionComparator getComparator(float exponent) {
		if(cachedComparator == null) {
			cachedComparator = new ReceptionComparator(exponent);
			Log.d(AppLog.TAG, "Created default ReceptionComparator.");
		}
		return cachedComparator;
	}
	public static ReceptionComparator getComparator(Context context) {
		if(cachedComparator == null) {
			cachedComparator = new ReceptionComparator(context);
			Log.d(AppLog.TAG, "Created default ReceptionComparator.");
		}
		return cachedComparator;
	}
	/**
	 * Writes the lowest frequency to result[0] and the highest to result[1]. With a null or empty
	 * list, or a result shorter than 2, result is left untouched.
	 */
	public static final void computeRange(List stations, float[] result) {
		if(stations != null && stations.size() != 0 && result != null && result.length >= 2) {
			result[0] = Float.NaN;
			result[1] = Float.NaN;
			Station station;
			int stationCount = stations.size();
			for (int i = 0; i < stationCount; ++i) {
				station = (Station)stations.get(i);
				// Both slots start as NaN, so the first station's frequency sets both. Frequencies
				// are parsed from strings, so "88.5" and "91.1" give a range of 88.5 to 91.1.
				if(Float.compare(result[0], Float.NaN) == 0 || Float.compare(result[0], Float.parseFloat(station.frequency)) > 0) {
					result[0] = Float.parseFloat(station.frequency);
				}
				if(Float.compare(result[1], Float.NaN) == 0 || Float.compare(result[1], Float.parseFloat(station.frequency)) < 0) {
					result[1] = Float.parseFloat(station.frequency);
				}
			}
		}
	}
}
