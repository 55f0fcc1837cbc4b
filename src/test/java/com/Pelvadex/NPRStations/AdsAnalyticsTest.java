/*
 * Starts the main list activity with a fixed location, then checks the banner's ad request and the
 * analytics hits sent when the tutorial is opened. Hits are read from the app tracker's list,
 * which keeps every hit of the run, so the tests compare its size before and after an action.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toolbar;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.Setup.NewFeaturesActivity;
import com.Pelvadex.NPRStations.ads.AdRequestFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad banner and the analytics hits on the main screen, and the settings that turn them off. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
	/**
	 * The location that the ad request must carry.
	 */
	private final Location sf = TestSupport.fix(37.7749, -122.4194, 0);

	@Before
	public void setUp() throws Exception {
		TestSupport.copyDatabase();
		// Given before the activity starts, so the first ad request already has the fix.
		TestSupport.giveFix(sf);
	}

	@Test
	public void bannerLoadsRequestWithKeywordsAndFixAndMenuClicksAreTracked() {
		StationListActivity main = start();
		AdView banner = (AdView) main.findViewById(R.id.adview);
		assertEquals(View.VISIBLE, banner.getVisibility());
		AdRequest request = banner.getRequest();
		// The keywords must match the factory's array, in the same order.
		assertEquals(Arrays.asList(AdRequestFactory.KEYWORDS), new ArrayList<String>(request.getKeywords()));
		assertEquals(sf.getLatitude(), request.getLocation().getLatitude(), 1e-9);
		// The request must have no test devices set.
		assertTrue(request.getTestDevices().isEmpty());

		List<Map<String, String>> hits = openTutorial(main);
		Map<String, String> hit = hits.get(hits.size() - 1);
		// The last hit is the tutorial click, checked by its event category and action.
		assertEquals(main.getString(R.string.cat_click), hit.get("&ec"));
		assertEquals(main.getString(R.string.action_tutorial), hit.get("&ea"));

		// Opting out in the same run stops the hits from the next one on.
		int sent = hits.size();
		// commit writes at once, so the very next click already sees analytics turned off.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("enable_analytics", false).commit();
		assertEquals(sent, openTutorial(main).size());
	}

	@Test
	public void adsAndAnalyticsSettingsTurnThemOff() {
		// Both settings are off before the activity starts, so no ad request is built at all.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
				.putBoolean("prefs_enable_ads", false).putBoolean("enable_analytics", false).commit();
		StationListActivity main = start();
		AdView banner = (AdView) main.findViewById(R.id.adview);
		assertEquals(View.GONE, banner.getVisibility());
		assertNull(banner.getRequest());
		assertTrue(openTutorial(main).isEmpty());
	}

	private static StationListActivity start() {
		StationListActivity main = Robolectric.buildActivity(StationListActivity.class).setup().get();
		// Runs whatever startup posted to the main thread before the checks begin.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Picks the tutorial menu item and returns every hit sent so far. */
	private static List<Map<String, String>> openTutorial(StationListActivity main) {
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.tutorial, 0);
		// Also confirms that the tutorial item opened the tutorial screen.
		assertEquals(NewFeaturesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return ((AnalyticsApplication) main.getApplication()).getTracker(TrackerType.APP_TRACKER).hits;
	}
}
