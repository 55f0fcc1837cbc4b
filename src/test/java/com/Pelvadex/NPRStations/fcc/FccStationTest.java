/*
 * Checks FccStation's query building, record parsing, filtering and fetching, plus
 * StationRankComparator, the admin SiteCursorBinder and the list's web-service loader. Network
 * tests run against a local StationServer, which startServer sets as the HTTP proxy. tearDown
 * clears that proxy and stops any server a test left running, so neither leaks into the next test.
 * Private static FccStation helpers are reached through call by reflection. RECORD is a
 * pipe-separated template whose CALL, POWER and ID placeholders are filled in by record.
 */
package com.Pelvadex.NPRStations.fcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Pelvadex.NPRStations.Admin.GeoPoint2;
import com.Pelvadex.NPRStations.Admin.SiteCursorBinder;
import com.Pelvadex.NPRStations.Data.StationApiLoader;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.ReceptionUtils;
import com.Pelvadex.NPRStations.Station;
import com.Pelvadex.NPRStations.StationListActivity;
import com.Pelvadex.NPRStations.StationListFragment;
import com.Pelvadex.NPRStations.TestSupport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StationServer;

@RunWith(RobolectricTestRunner.class)
public class FccStationTest {
	/**
	 * Fields sit between pipes, with empty first and last fields. The latitude is given as S 33 52
	 * 12 and the longitude as W 76 30 36, which parsing turns into -33.87 and -76.51. The record
	 * ends with km, miles, degrees and a compass point.
	 */
	private static final String RECORD = "|CALL|88.1   MHz|FM|-|DA|-|-|-|LIC|Oswego|NY|US|-|POWER|-|-|-|ID|S|33|52|12|W|76|30|36|Licensee|12.34 km|7.67 mi|45.6 deg|NE|";
	private StationServer server;

	@After
	public void tearDown() {
		StationServer.clearProxy();
		if (server != null) server.stop();
	}

	/** The list's web-service loader gives the stations near the fix with FCC bearing, distance and power, best first, cut to 7. */
	@Test
	@SuppressWarnings("unchecked")
	public void webServiceStationsAreFilledFromTheFcc() throws Exception {
		startServer();
		TestSupport.installStore();
		TestSupport.giveFix(TestSupport.fix(38.11, -121.85, 0));
		// The activity is built without a launch intent, and the list fragment is then found by
		// its layout id.
		StationListActivity activity = Robolectric.buildActivity(StationListActivity.class).setup().get();
		StationListFragment list = (StationListFragment) activity.getFragmentManager().findFragmentById(R.id.station_list);
		TestSupport.waitFor(() -> list.getListView().getCount() > 0);
		// Loader id 2 gives the web-service loader; loadInBackground runs here on the test thread
		// and reaches StationServer through the proxy.
		StationApiLoader loader = (StationApiLoader) list.onCreateLoader(2, null);
		List<Station> stations = (List<Station>) loader.loadInBackground();
		assertEquals(7, stations.size());
		// A refresh fills a new list and leaves the delivered one as it was.
		assertNotSame(stations, loader.loadInBackground());
		assertEquals(7, stations.size());
		Station kxjz = stations.stream().filter(s -> "KXJZ".equals(s.stationName)).findFirst().get();
		// One string checks frequency, location, bearing, distance and signal together, in that
		// order.
		assertEquals("90.9 Sacramento, CA 61.2 35.84 50.0", kxjz.frequency + " " + kxjz.locationName + " " + kxjz.bearing + " " + kxjz.distance + " " + kxjz.signal);
		for (int i = 0; i < stations.size(); i++) {
			// KPFA must never appear; the station name is the failure message.
			assertFalse(stations.get(i).stationName, "KPFB".equals(stations.get(i).stationName));
			// Each neighbouring pair is compared with the app's own comparator, so the list must
			// be in its best-first order.
			if (i > 0) assertTrue(ReceptionUtils.getComparator(activity).compare(stations.get(i - 1), stations.get(i)) <= 0);
		}
	}

	@Test
	public void queryWritesDegreesMinutesSecondsAndPicksTheBand() throws Exception {
		Class<?>[] types = { float.class, float.class, float.class, float.class, int.class };
		// The arguments are the low and high bounds, latitude, longitude and a distance. -33.8688
		// splits into -33 degrees and 52 minutes, since 0.8688 × 60 = 52.128, then 7.68 seconds,
		// since 0.128 × 60 = 7.68, with the sign kept only on the degrees. The float arithmetic
		// gives the remaining digits.
		assertEquals("freq=88.5&fre2=108&dlat2=-33&mlat2=52&slat2=7.684021&dlon2=151&mlon2=12&slon2=33.497314&dist=81",
				call("buildQuery", types, 88.5f, 108f, -33.8688f, 151.2093f, 81));

		startServer();
		List<FccStation> fm = fetch(37.7749, -122.4194, 88.5f);
		assertEquals("KQED 88.5 MHz", fm.get(0).callsign + " " + fm.get(0).frequency);
		// Equal bounds keep only stations on that frequency, here just KQED.
		assertEquals(1, fm.size());
		// The full 88 to 108 band is accepted with a null comparator and still reaches the FM
		// service.
		List<FccStation> band = FccStation.fetchStations(TestSupport.app(), TestSupport.fix(37.7749, -122.4194, 0), 88.0f, 108.0f, 200, null);
		assertTrue("the whole FM band asks the FM service", band.stream().anyMatch(s -> s.callsign.equals("KQED")));
		// 1340 is treated as an AM frequency and comes back in kHz, with the town and state
		// joined.
		List<FccStation> am = fetch(47.0, -122.9, 1340f);
		assertEquals("KUOW 1340 kHz Tumwater, WA", am.get(0).callsign + " " + am.get(0).frequency + " " + am.get(0).location);
		// A null location gives null instead of a list.
		assertNull(FccStation.fetchStations(TestSupport.app(), null, 88.5f, 88.5f, 200, null));
		server.stop();
		server = null;
		// With the server stopped, the fetch gives an empty list, not null, unlike the
		// missing-location case.
		assertTrue(fetch(37.7749, -122.4194, 88.5f).isEmpty());
	}

	@Test
	public void parsingKeepsFullRecordsAndFilteringMatchesFrequencyAndCallSign() throws Exception {
		List<FccStation> stations = new ArrayList<>();
		// The response holds a header line, a full record, a short record, a record whose power is
		// "-" and a record whose id is "x". Only WRVO and WBAD are kept.
		String response = "header\n" + record("WRVO", "50.0 kW", "123") + "\n|SHORT|88.1 MHz|FM|\n" + record("WBAD", "-", "124") + "\n" + record("WNUM", "1 kW", "x");
		call("parseRecords", new Class<?>[] { String.class, List.class }, response, stations);
		assertEquals(2, stations.size());
		FccStation s = stations.get(0);
		// The repeated spaces in "88.1   MHz" become one, DA gives directional true, the town and
		// state are joined, and the km and degree fields keep only their numbers.
		assertEquals("WRVO|88.1 MHz|true|LIC|Oswego, NY|50.0|123|-33.87|-76.51|Licensee|12.34|45.6", s.callsign + "|" + s.frequency + "|" + s.directional + "|"
				+ s.status + "|" + s.location + "|" + s.power + "|" + s.fccId + "|" + s.latitude + "|" + s.longitude + "|" + s.licensee + "|" + s.distance + "|" + s.bearing);
		// A power of "-" parses to -1.
		assertEquals(-1f, stations.get(1).power, 0f);

		// "88" matches both 88.1 stations. A lower-case call sign matches none, so that match is
		// case-sensitive. An empty frequency matches nothing, while null leaves that field
		// unfiltered.
		assertEquals(2, FccStation.filterStations(stations, "88", null).size());
		assertTrue(FccStation.filterStations(stations, null, "wrvo").isEmpty());
		assertTrue(FccStation.filterStations(stations, "", null).isEmpty());
		List<FccStation> both = FccStation.filterStations(stations, "88.1", "WBAD");
		assertEquals("WBAD", both.get(0).callsign);
		// The result holds new objects, not the parsed ones.
		assertNotSame(stations.get(1), both.get(0));
		assertEquals(1, both.size());
	}

	@Test
	public void rankPutsTheBetterDistanceCubedOverPowerFirst() {
		// The score is distance cubed over power: a = 1000/1 = 1000, b = 27000/20 = 1350 and c =
		// 8000/10 = 800, so ascending order is c, a, b.
		FccStation a = station(10f, 1f), b = station(30f, 20f), c = station(20f, 10f);
		List<FccStation> list = new ArrayList<>(Arrays.asList(a, b, c));
		list.sort(new StationRankComparator());
		assertEquals(Arrays.asList(c, a, b), list);
	}

	@Test
	public void binderMarksRowsNearAStoredTowerAndFormatsNumbers() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "latitude", "longitude", "power", "bearing", "distance" });
		cursor.addRow(new Object[] { 40f, -75f, 1234.56f, 44.7f, 12345.6f });
		cursor.moveToFirst();
		SiteCursorBinder binder = new SiteCursorBinder();
		ImageView mark = new ImageView(TestSupport.app());
		mark.setId(R.id.duplicate);
		// With no stored points set, the duplicate mark is hidden.
		binder.setViewValue(mark, cursor, 0);
		assertEquals(View.GONE, mark.getVisibility());
		// A tower 0.008 degrees off in both latitude and longitude counts as near; 0.009 off in
		// latitude alone does not.
		binder.setPoints(new ArrayList<>(Arrays.asList(point(40.008f, -74.992f))));
		binder.setViewValue(mark, cursor, 0);
		assertEquals(View.VISIBLE, mark.getVisibility());
		binder.setPoints(new ArrayList<>(Arrays.asList(point(40.009f, -75f))));
		binder.setViewValue(mark, cursor, 0);
		assertEquals(View.GONE, mark.getVisibility());

		TextView text = new TextView(TestSupport.app());
		text.setId(R.id.bearing_and_distance);
		binder.setViewValue(text, cursor, 3);
		// 12345.6 is grouped and rounded to "12,346 km", and bearing 44.7 rounds to 45.
		assertEquals("12,346 km @ 45", text.getText().toString());
		text.setId(R.id.power);
		binder.setViewValue(text, cursor, 2);
		// Power keeps one decimal with grouping: 1234.56 becomes "1,234.6 kW".
		assertEquals("1,234.6 kW", text.getText().toString());
	}

	private void startServer() throws Exception {
		server = StationServer.start();
		server.useAsProxy();
	}

	@SuppressWarnings("unchecked")
	private static List<FccStation> fetch(double latitude, double longitude, float frequency) {
		return FccStation.fetchStations(TestSupport.app(), TestSupport.fix(latitude, longitude, 0), frequency, frequency, 200, new StationRankComparator());
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = FccStation.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		// A null receiver works because the helpers are static; checked exceptions come back
		// wrapped by invoke.
		return method.invoke(null, args);
	}

	private static String record(String call, String power, String id) {
		return RECORD.replace("CALL", call).replace("POWER", power).replace("ID", id);
	}

	private static FccStation station(float distance, float power) {
		FccStation station = new FccStation();
		station.distance = distance;
		station.power = power;
		return station;
	}

	private static GeoPoint2 point(float latitude, float longitude) {
		GeoPoint2 point = new GeoPoint2();
		point.latitude = latitude;
		point.longitude = longitude;
		return point;
	}
}
