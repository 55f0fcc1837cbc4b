/*
 * Holds what the tests need of a phone: the Robolectric application, StandInBillingStore bound to
 * the billing intent, aged network locations delivered through the shadow location manager, and a
 * wait that pumps the main looper while background loaders run. Tests call installStore and
 * giveFix before building an activity, then waitFor to block until results reach the UI.
 * copyDatabase builds on waitFor to wait for the first-start import.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.Pelvadex.NPRStations.Data.DatabaseUpdater;
import com.android.vending.billing.StandInBillingStore;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests need of a phone: the store installed, location fixes, waiting for background work. */
public final class TestSupport {
	private TestSupport() {}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the stand-in store for the store's billing bind intent, as an installed store would be. */
	public static StandInBillingStore installStore() {
		StandInBillingStore store = new StandInBillingStore(app());
		// Mapping the billing bind intent to a component and the store object lets the app's
		// bindService on that intent connect instead of failing.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				store);
		return store;
	}

	public static Location fix(double latitude, double longitude, long ageMillis) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The time is set ageMillis in the past, so code that compares it with now sees that age;
		// 0 gives a fresh location.
		fix.setTime(System.currentTimeMillis() - ageMillis);
		return fix;
	}

	/** Enables the network provider and makes the fix its last known location, delivering it to listeners. */
	public static void giveFix(Location fix) {
		LocationManager locationManager = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
		// The provider is enabled first, so the simulated location counts as coming from an
		// enabled network provider.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(fix);
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 seconds; each loop sleeps 10 ms, so background threads can post
		// results, and then idles the looper to run them.
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so a timeout fails with this message
		// instead of returning quietly.
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** Copies the tower database from the assets as a first start does. */
	public static void copyDatabase() throws InterruptedException {
		DatabaseUpdater.importDatabaseIfUpgraded(app(), null);
		// The import sets version 1 in the default preferences when it finishes, so waiting on
		// that key waits for the copy.
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app()).getInt("version", 0) == 1);
	}
}
