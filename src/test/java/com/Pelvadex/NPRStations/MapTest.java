/*
 * Covers the map screens: the premium notice that precedes the toolbar's map item, MapActivity's
 * markers for the nearest towers, and the older NPRMapActivity with its overlay, centring, tap
 * bubble and ad refresh. Every test starts from the copied tower database and a fix at the same
 * coordinates, both set in @Before before any activity is built. Later fixes are pushed through
 * TestSupport, and the main looper is idled so listeners run before the map is read. Deleting
 * every tower through the content provider then checks how both screens handle a fix that finds
 * nothing.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Toolbar;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.Data.StationLoader;
import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.Deprecated.NPRMapActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map screen and the menu that opens it, and the old map screen. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Start fix, also compared against the location extra of the map intent.
	 */
	private final Location sf = TestSupport.fix(37.7749, -122.4194, 0);

	@Before
	public void setUp() throws Exception {
		TestSupport.copyDatabase();
		TestSupport.giveFix(sf);
	}

	@Test
	public void mapMenuShowsPremiumNoticeOnceThenOpensMap() {
		// With premium set, the map item shows a notice first; ticking don't-show-again and
		// confirming starts the map, and the second click goes straight to it.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("premium", true).commit();
		StationListActivity main = Robolectric.buildActivity(StationListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);

		toolbar.getMenu().performIdentifierAction(R.id.map_mode, 0);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment notice = (DialogFragment) main.getFragmentManager().findFragmentByTag(DialogTag.PREMIUM_MAP_MODE_NOTIFICATION.name());
		// No activity yet: the map waits until the notice is confirmed.
		assertNull(shadowOf(main).getNextStartedActivity());
		((CheckBox) notice.getDialog().findViewById(R.id.dont_show_again)).setChecked(true);
		((AlertDialog) notice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertMapStarted(shadowOf(main).getNextStartedActivity());

		toolbar.getMenu().performIdentifierAction(R.id.map_mode, 0);
		assertMapStarted(shadowOf(main).getNextStartedActivity());
	}

	private void assertMapStarted(Intent intent) {
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		// The fix travels as a Location extra named "location"; its latitude must match to within
		// 1e-9.
		assertEquals(sf.getLatitude(), ((Location) intent.getParcelableExtra("location")).getLatitude(), 1e-9);
	}

	@Test
	public void mapShowsNearestTowersFollowsFixesAndTracksMarkerTaps() throws Exception {
		// The fix goes in as the "location" extra, the same way the menu path sends it.
		Intent intent = new Intent(TestSupport.app(), MapActivity.class).putExtra("location", sf);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Markers arrive after a background load, so the test waits for a camera and all 7
		// markers.
		TestSupport.waitFor(() -> map.getCamera() != null && map.getMarkers().size() == 7);
		// Marker snippets are station names, listed in the same nearest-first order as the
		// distance query.
		assertEquals(Arrays.asList("KQED (FM)", "KDFC (FM)", "KPFA (FM)", "KALW (FM)", "KCSM (FM)", "KALX (FM)", "KRCB (FM)"), snippets(map));
		// The camera bounds must enclose every marker.
		LatLngBounds bounds = map.getCamera().getBounds();
		for (Marker marker : map.getMarkers()) {
			assertTrue(marker.getPosition().latitude >= bounds.southwest.latitude && marker.getPosition().latitude <= bounds.northeast.latitude);
			assertTrue(marker.getPosition().longitude >= bounds.southwest.longitude && marker.getPosition().longitude <= bounds.northeast.longitude);
		}
		// Kept so later checks can show that fixes and clicks leave the same camera object in
		// place rather than repositioning it.
		Object camera = map.getCamera();

		// A fix in another city reloads seven markers, now for towers near the new fix.
		TestSupport.giveFix(TestSupport.fix(47.6062, -122.3321, 0));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> seattle = snippets(map);
		assertEquals(7, seattle.size());
		assertTrue(seattle.contains("KUOW (FM)"));
		assertSame(camera, map.getCamera());

		List<Map<String, String>> hits = ((AnalyticsApplication) activity.getApplication()).getTracker(TrackerType.APP_TRACKER).hits;
		int before = hits.size();
		// Tapping a marker records exactly one hit, whose action is the map-tower string.
		map.clickMarker(map.getMarkers().get(0));
		assertEquals(before + 1, hits.size());
		assertEquals(activity.getString(R.string.action_map_tower), hits.get(before).get("&ea"));

		// A click on the map away from any marker changes neither the markers nor the camera.
		map.click(new LatLng(42.3601, -71.0589));
		assertEquals(seattle, snippets(map));
		assertSame(camera, map.getCamera());

		// With no towers stored, the next fix (past the update interval) leaves an empty map.
		activity.getContentResolver().delete(TowerLocationContract.CONTENT_URI, null, null);
		// Same place, but with an elapsed time one hour later, so the fix counts as new past the
		// update interval.
		Location later = TestSupport.fix(37.7749, -122.4194, 0);
		later.setElapsedRealtimeNanos(Duration.ofHours(1).toNanos());
		TestSupport.giveFix(later);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map.getMarkers().size());
	}

	private static List<String> snippets(GoogleMap map) {
		List<String> names = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) names.add(marker.getSnippet());
		return names;
	}

	@Test
	public void oldMapShowsTowersCentresOnFirstFixShowsBubbleAndReloadsAds() {
		NPRMapActivity activity = Robolectric.buildActivity(NPRMapActivity.class,
				new Intent(TestSupport.app(), NPRMapActivity.class)).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map_view);
		AdView adView = (AdView) activity.findViewById(R.id.adview);
		TestSupport.giveFix(sf);
		shadowOf(Looper.getMainLooper()).idle();

		// Keeps the last ItemizedOverlay among the map's overlays; that overlay holds the towers.
		ItemizedOverlay stations = null;
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) stations = (ItemizedOverlay) overlay;
		}
		assertEquals(7, stations.size());
		// The first fix centres the map between the fix and the middle of the 7 nearest towers.
		Station[] nearest = StationLoader.loadNearest(activity, sf, 7);
		int lat = 0, lon = 0;
		Station southmost = nearest[0];
		for (Station station : nearest) {
			lat += (int) (station.location.getLatitude() * 1E6) / 7;
			lon += (int) (station.location.getLongitude() * 1E6) / 7;
			if (station.location.getLatitude() < southmost.location.getLatitude()) southmost = station;
		}
		Point middle = mapView.getProjection().toPixels(new GeoPoint((lat + (int) (sf.getLatitude() * 1E6)) / 2,
				(lon + (int) (sf.getLongitude() * 1E6)) / 2), null);
		// The projected midpoint must fall within 2 pixels of the view's centre.
		assertEquals(mapView.getWidth() / 2, middle.x, 2);
		assertEquals(mapView.getHeight() / 2, middle.y, 2);

		// A tap far from every tower is not handled and draws nothing new; a tap on the southmost
		// tower is handled and adds a bubble that changes the drawing.
		Bitmap before = draw(mapView);
		assertFalse(mapView.tap(new GeoPoint(42360100, -71058900)));
		assertTrue(draw(mapView).sameAs(before));
		assertTrue(mapView.tap(new GeoPoint((int) (southmost.location.getLatitude() * 1E6), (int) (southmost.location.getLongitude() * 1E6))));
		assertFalse(draw(mapView).sameAs(before));

		// The first ad request carries the fix's location; after two minutes of looper time a new
		// request is made with the expected keyword.
		AdRequest first = adView.getRequest();
		assertNotNull(first);
		assertEquals(sf.getLatitude(), first.getLocation().getLatitude(), 1e-9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertNotSame(first, adView.getRequest());
		assertTrue(adView.getRequest().getKeywords().contains("npr"));

		// After the tap, a fix that finds fewer towers drops the bubble of one that is gone.
		activity.getContentResolver().delete(TowerLocationContract.CONTENT_URI, null, null);
		TestSupport.giveFix(sf);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stations.size());
		// Drawing still completes with the overlay empty, and two draws in a row give identical
		// bitmaps.
		assertTrue(draw(mapView).sameAs(draw(mapView)));
	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap of its own size, for pixel comparison with
	 * sameAs.
	 */
	private static Bitmap draw(MapView mapView) {
		Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		return bitmap;
	}
}
