/*
 * Checks the main screen through a shared start helper that installs StandInBillingStore, gives a
 * San Francisco location of the given age, builds the launcher activity and waits until the list
 * has rows. The tests cover the order, units and pointer of the station rows, the stale-location
 * warning and its analytics hit, the database copy and tutorial on first start only, and the
 * rotating tip. Before each test, reflection clears the comparator cached in a static field of
 * ReceptionUtils. Without that, a comparator built under one test's settings would sort the next
 * test's list.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.CustomViews.PointerView;
import com.Pelvadex.NPRStations.Data.NearbyStationLoader;
import com.Pelvadex.NPRStations.Data.TowerDatabaseHelper;
import com.Pelvadex.NPRStations.Setup.NewFeaturesActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: nearest stations, stale fix, first start, tips. */
@RunWith(RobolectricTestRunner.class)
public class StationListActivityTest {
	/** The list's comparator is cached for the process; drop it so it follows this test's (default) settings. */
	@Before
	public void forgetCachedComparator() throws Exception {
		// cachedComparator is a private static field, so it is reached by reflection, and set with
		// a null receiver.
		Field cached = ReceptionUtils.class.getDeclaredField("cachedComparator");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	/** Gives a San Francisco fix of the given age, starts the launcher activity and waits for its rows. */
	private static StationListActivity start(long fixAgeMillis) throws InterruptedException {
		TestSupport.installStore();
		TestSupport.giveFix(TestSupport.fix(37.7749, -122.4194, fixAgeMillis));
		// The activity is started from the package's launch intent, the way the launcher starts
		// it.
		Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
		StationListActivity activity = Robolectric.buildActivity(StationListActivity.class, launch).setup().get();
		ListView list = activity.stationListFragment.getListView();
		TestSupport.waitFor(() -> list.getCount() > 0);
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void freshFixListsSevenStationsByReceptionInChosenUnit() throws Exception {
		// commit writes synchronously, so the unit is stored before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("unit", "Statute Mile").commit();
		StationListActivity activity = start(0);
		ListView list = activity.stationListFragment.getListView();
		String[] rows = new String[list.getCount()];
		View kpfa = null;
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows[i] = text(row, R.id.frequency) + " " + text(row, R.id.station_name);
			// Row 2 is KPFA in the expected order; it is kept for its location, bearing and
			// distance checks.
			if (i == 2) kpfa = row;
		}
		// The order comes from the reception comparator, not from distance alone, so it only holds
		// with the default settings restored by the @Before method.
		assertArrayEquals(new String[] { "88.5 MHz KQED (FM)", "90.3 MHz KDFC (FM)", "94.1 MHz KPFA (FM)", "91.7 MHz KALW (FM)",
				"91.1 MHz KCSM (FM)", "90.7 MHz KALX (FM)", "91.1 MHz KRCB (FM)" }, rows);
		assertEquals("Berkeley, CA", text(kpfa, R.id.location_name));
		PointerView pointer = (PointerView) kpfa.findViewById(R.id.bearing);
		assertEquals(58, pointer.getBearing(), 1);
		// Distance is held in kilometres: 20 km times the mile conversion is about 12.4, which the
		// int cast turns into 12.
		assertEquals(20, pointer.getDistance(), 0);
		assertEquals(12, (int) (pointer.getDistance() * pointer.getDistanceConversion()));
		// A fresh location shows the tip and hides the stale warning;
		// staleFixShowsWarningInsteadOfTipAndIsTracked checks the reverse.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.stale_data_warning).getVisibility());

		// A reload fills a new list; the one the screen was given stays as it is.
		NearbyStationLoader loader = (NearbyStationLoader) activity.stationListFragment.onCreateLoader(StationListFragment.NEARBY_ID, null);
		List<?> shown = loader.loadStations();
		// Each call builds a new list, so a reload cannot change the list already handed to the
		// adapter.
		assertNotSame(shown, loader.loadStations());
		assertEquals(7, shown.size());
	}

	@Test
	public void staleFixShowsWarningInsteadOfTipAndIsTracked() throws Exception {
		// 20 × 60 × 1000 = 1,200,000 ms, a location twenty minutes old.
		StationListActivity activity = start(20 * 60 * 1000L);
		TextView warning = (TextView) activity.findViewById(R.id.stale_data_warning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		// The fix ages while the screen starts, so some seconds may follow the minutes.
		assertTrue(warning.getText().toString().matches("Location is 20 m( \\d+ s)? old; the list may be out of date\\."));
		assertEquals(View.GONE, activity.findViewById(R.id.tip).getVisibility());
		List<Map<String, String>> hits = ((AnalyticsApplication) TestSupport.app()).getTracker(TrackerType.APP_TRACKER).hits;
		// anyMatch is used because other hits may be sent during start; the stale one carries
		// category Error, action Old location and label Medium.
		assertTrue(hits.stream().anyMatch(hit -> "Error".equals(hit.get("&ec")) && "Old location".equals(hit.get("&ea"))
				&& "Medium".equals(hit.get("&el"))));
	}

	@Test
	public void firstStartCopiesDatabaseAndOpensTutorialButLaterStartDoesNot() throws Exception {
		File database = TestSupport.app().getDatabasePath(TowerDatabaseHelper.DATABASE);
		// The database must be absent at first, so that the first start is the one that copies it.
		assertFalse(database.exists());
		StationListActivity first = start(0);
		// Version 1 in the default preferences marks the import as done; TestSupport.copyDatabase
		// waits on the same key.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).getInt("version", 0));
		assertTrue(database.length() > 0);
		// The first start must have launched the tutorial.
		Intent tutorial = shadowOf(first).getNextStartedActivity();
		assertEquals(NewFeaturesActivity.class.getName(), tutorial.getComponent().getClassName());

		long copiedAt = database.lastModified();
		// The file's time is moved back a minute so the second start can be checked for a new
		// copy: an unchanged time means nothing was copied.
		database.setLastModified(copiedAt - 60000);
		StationListActivity later = start(0);
		// Both starts share the same preferences and files within this test, so the second start
		// sees version 1 and opens no tutorial.
		assertNull(shadowOf(later).getNextStartedActivity());
		assertEquals(copiedAt - 60000, database.lastModified());
	}

	@Test
	public void tipMovesOnEveryFifteenSecondsAndOnTap() throws Exception {
		StationListActivity activity = start(0);
		List<String> tips = Arrays.asList(activity.getResources().getStringArray(R.array.tips));
		String shown = activity.tipView.getText().toString();
		assertTrue(tips.contains(shown));
		// idleFor advances the looper's fake clock: after 14 seconds the tip is unchanged, and at
		// 15 seconds it has moved on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertEquals(shown, activity.tipView.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String next = activity.tipView.getText().toString();
		assertNotEquals(shown, next);
		assertTrue(tips.contains(next));
		// A tap must also move to a tip different from the one shown, drawn from the same array.
		activity.tipView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(next, activity.tipView.getText().toString());
		assertTrue(tips.contains(activity.tipView.getText().toString()));
	}
}
