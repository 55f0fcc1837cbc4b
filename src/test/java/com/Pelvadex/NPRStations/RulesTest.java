/*
 * Checks ReceptionComparator and DurationFormatter directly on hand-built Station objects and
 * fixed millisecond values, without starting any activity. The comparator ranks stations by
 * distance raised to an exponent over signal, lowest first. Stations missing a bearing or signal
 * come after those with both, and nulls come last. The exponent comes from the constructor or from
 * the power_exponent preference. The duration cases show how the two precision arguments choose
 * units and spelling.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the station list and the stale warning rest on: reception order and duration text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static Station station(String name, float distance, float signal, float bearing) {
		// Sets only the fields the comparator reads.
		Station station = new Station();
		station.stationName = name;
		station.distance = distance;
		station.signal = signal;
		station.bearing = bearing;
		return station;
	}

	/**
	 * Sorts a copy and maps it to names, keeping null entries as null so their position can be
	 * checked.
	 */
	private static List<String> sorted(ReceptionComparator comparator, Station... stations) {
		List<Station> list = new ArrayList<Station>(Arrays.asList(stations));
		list.sort(comparator);
		List<String> names = new ArrayList<String>();
		for (Station station : list) names.add(station == null ? null : station.stationName);
		return names;
	}

	@Test
	public void receptionOrdersByDistanceToTheExponentOverPower() {
		Station far = station("far strong", 10, 10, 0);
		Station near = station("near weak", 2, 1, 0);
		// exponent 1: 10/10 = 1 beats 2/1 = 2; exponent 2: 4/1 = 4 beats 100/10 = 10
		assertEquals(Arrays.asList("far strong", "near weak"), sorted(new ReceptionComparator(1f), near, far));
		assertEquals(Arrays.asList("near weak", "far strong"), sorted(new ReceptionComparator(2f), far, near));
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("power_exponent", "1").commit();
		assertEquals(Arrays.asList("far strong", "near weak"), sorted(new ReceptionComparator(TestSupport.app()), near, far));
	}

	@Test
	public void stationsWithUnknownBearingOrSignalSortLast() {
		ReceptionComparator comparator = new ReceptionComparator(2f);
		Station known = station("known", 500, 0.1f, 90);
		Station noBearing = station("no bearing", 1, 100, Float.NaN);
		Station noSignal = station("no signal", 1, Float.NaN, 90);
		// No bearing and no signal compare equal to each other, and both sort after a known
		// station however near or strong they are.
		assertEquals(Arrays.asList("known", "no bearing", "no signal", null),
				sorted(comparator, noBearing, noSignal, null, known));
		assertTrue(comparator.compare(noBearing, known) > 0);
		assertTrue(comparator.compare(known, null) < 0);
		assertEquals(0, comparator.compare(noBearing, noSignal));
		// Equal distance and signal tie whatever the bearing: 500 squared over 0.1 on both sides.
		assertEquals(0, comparator.compare(known, station("same", 500, 0.1f, 10)));
	}

	@Test
	public void durationsUseTheLargestUnitsThePrecisionAllows() {
		long day = 86400000L, hour = 3600000L, minute = 60000L;
		// The same span of a day and an hour reads as whole hours with full words under 3,0, and
		// splits into a day and an abbreviated hour under 0,1.
		assertEquals("25 hours", DurationFormatter.formatDuration(day + hour, 3, 0));
		assertEquals("1 day 1 hr", DurationFormatter.formatDuration(day + hour, 0, 1));
		// Twenty minutes and 1999 ms drop the 999 ms that fall below a whole second.
		assertEquals("20 m 1 s", DurationFormatter.formatDuration(20 * minute + 1999, 3, 2));
		assertEquals("150 secs", DurationFormatter.formatDuration(150000, 1, 1));
		// 392 days read as 1 year 1 month 2 days, so a year counts 360 days and a month 30 (360 +
		// 30 + 2).
		assertEquals("1 year 1 month 2 days", DurationFormatter.formatDuration(360 * day + 32 * day, 6, 0));
		// Anything under one second gives an empty string.
		assertEquals("", DurationFormatter.formatDuration(999, 3, 0));
		assertEquals("2 minutes", DurationFormatter.formatDuration(2 * minute, 3, 0));
	}
}
