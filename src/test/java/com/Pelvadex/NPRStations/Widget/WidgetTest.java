/*
 * Exercises the home-screen widget through Robolectric's widget, alarm and location shadows: its
 * setup activity, its update and delete broadcasts, and the saved settings and StationLoader
 * behind them. setUp copies the tower database first, because updates and the loader read it, and
 * then keeps the shadows each test inspects. Each test creates a widget with createWidget and
 * drives the provider by sending its own broadcasts. It then idles the main looper so the receiver
 * runs, and reads the views Robolectric renders for that widget id.
 */
package com.Pelvadex.NPRStations.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.Pelvadex.NPRStations.Data.StationLoader;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.Station;
import com.Pelvadex.NPRStations.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;

/** The home-screen widget and the rules it rests on: update requests and Data.StationLoader. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Context app = TestSupport.app();
	private final ComponentName provider = new ComponentName(app, WidgetProvider.class);
	/**
	 * A fresh San Francisco location, the same point the list tests use.
	 */
	private final Location sf = TestSupport.fix(37.7749, -122.4194, 0);
	private ShadowAppWidgetManager widgets;
	private ShadowAlarmManager alarms;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		// The database must be in place before any update or loader call, or StationLoader returns
		// null.
		TestSupport.copyDatabase();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void setupSavesSettingsStartsPassiveUpdatesAndDeletingStopsThem() {
		int id = widgets.createWidget(WidgetProvider.class, R.layout.npr_widget);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(new ComponentName(app, WidgetSetupActivity.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetSetupActivity setup = Robolectric.buildActivity(WidgetSetupActivity.class, configure).setup().get();
		((Spinner) setup.findViewById(R.id.frequency)).setSelection(0);
		setup.findViewById(R.id.passive_updates).performClick();
		setup.findViewById(R.id.add_widget).performClick();

		assertEquals(900000L, WidgetPrefs.getUpdateFrequency(app, id));
		assertTrue(WidgetPrefs.isPassiveUpdate(app, id));
		assertEquals(900000L, alarms.getScheduledAlarms().get(0).getIntervalMs());
		// With passive updates, only the repeating alarm is scheduled at the chosen interval, and
		// no location update PendingIntent is registered.
		assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());
		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		// The result must carry the widget id back, as a widget configure activity has to.
		assertEquals(id, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// Deleting the widget must cancel its alarm and clear its settings, after which the saved
		// frequency reads -1.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(-1L, WidgetPrefs.getUpdateFrequency(app, id));
	}

	@Test
	public void updateShowsThreeNearestTowersOnceThereIsAFix() {
		int id = widgets.createWidget(WidgetProvider.class, R.layout.npr_widget);
		// Before any location is known, the first frequency slot shows the waiting message.
		assertEquals(app.getString(R.string.waiting_for_location), text(id, R.id.freq1));

		TestSupport.giveFix(sf);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("KQED (FM)", text(id, R.id.station_id_1));
		assertEquals("88.5 MHz", text(id, R.id.freq1));
		// Distances show as whole kilometres: KQED at 3 km and KPFA, third, at 20 km.
		assertEquals("3 km", text(id, R.id.distance1));
		assertEquals("KDFC (FM)", text(id, R.id.station_id_2));
		assertEquals("KPFA (FM)", text(id, R.id.station_id_3));
		assertEquals("20 km", text(id, R.id.distance3));
	}

	private String text(int id, int view) {
		View widget = widgets.getViewFor(id);
		return String.valueOf(((TextView) widget.findViewById(view)).getText());
	}

	@Test
	public void updateRequestsFollowTheSavedIntervalAndTheMarker() {
		int id = widgets.createWidget(WidgetProvider.class, R.layout.npr_widget);
		// With nothing saved for the widget, startUpdates returns false and requests no location
		// updates.
		assertFalse(WidgetProvider.startUpdates(app, id));
		assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());
		WidgetPrefs.savePrefs(app, id, 1800000L, false);

		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
		// The copy carries the widget's key as an extra; with that marker the update requests no
		// location updates, while the plain update below requests one.
		app.sendBroadcast(new Intent(update).putExtra(WidgetPrefs.widgetKey(id), true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());
		app.sendBroadcast(update);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, locations.getLocationUpdatePendingIntents().size());

		// stopUpdates removes both the location request and the alarm.
		WidgetProvider.stopUpdates(app, id);
		assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void stationLoaderNeedsTheDatabaseAndStopsAtTheCount() {
		Station[] nearest = StationLoader.loadNearest(app, sf, 3);
		assertEquals(3, nearest.length);
		assertEquals("88.5 MHz", nearest[0].frequency);
		assertEquals("San Francisco, CA", nearest[0].locationName);
		// The latitude is the stored tower's 37.76, not the 37.7749 of the location passed in.
		assertEquals(37.76, nearest[0].location.getLatitude(), 1e-9);
		assertEquals("KDFC (FM)", nearest[1].stationName);
		// A count of 0 gives an empty array, not null.
		assertEquals(0, StationLoader.loadNearest(app, sf, 0).length);
		assertTrue(app.getDatabasePath("NPRTowerLocations.db").delete());
		// Once the database file is gone, loadNearest returns null instead of an empty array, so
		// callers must tell the two apart.
		assertNull(StationLoader.loadNearest(app, sf, 3));
	}
}
