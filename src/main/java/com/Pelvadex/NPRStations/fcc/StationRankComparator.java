/*
 * Orders stations by distance cubed divided by power, ascending, so nearer and stronger stations
 * sort first when passed to fetchStations.
 */
package com.Pelvadex.NPRStations.fcc;

import java.util.Comparator;

public class StationRankComparator implements Comparator {
	public StationRankComparator() {
	}
	
    // Rank = distance^3 / power; a lower rank sorts first.
     public int compareByRank(FccStation s1, FccStation s2) {
         return Float.compare((s1.distance * s1.distance * s1.distance)/s1.power,
                 (s2.distance * s2.distance * s2.distance)/s2.power);
     }

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByRank((FccStation) lhs, (FccStation) rhs);
	}
}
