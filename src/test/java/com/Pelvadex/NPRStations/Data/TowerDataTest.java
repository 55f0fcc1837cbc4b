/*
 * Exercises the tower content provider through the application's ContentResolver. The sort-order
 * argument doubles as a "latitude,longitude,limit" string that turns a query into a nearest-towers
 * search, while a null sort order gives a plain SQL query. Most tests first copy the bundled
 * database into place with TestSupport.copyDatabase, so queries run against its fixed rows. The
 * import test instead drives DatabaseUpdater and checks that the saved "version" preference
 * decides whether the asset is copied. A @Before hook clears a static comparator cache in
 * ReceptionUtils through reflection, so every test sorts with default settings.
 */
package com.Pelvadex.NPRStations.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.Pelvadex.NPRStations.ReceptionUtils;
import com.Pelvadex.NPRStations.TestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tower provider's queries and edits, and the import of the tower database against the saved version. */
@RunWith(RobolectricTestRunner.class)
public class TowerDataTest {
	/**
	 * Prefix of the distance sort order: latitude, longitude and a trailing comma, so appending a
	 * number supplies the limit; SAN_FRANCISCO + 3 gives "37.7749,-122.4194,3".
	 */
	private static final String SAN_FRANCISCO = "37.7749,-122.4194,";

	/** The list's comparator is cached for the process; drop it so it follows this test's (default) settings. */
	@Before
	public void forgetCachedComparator() throws Exception {
		// Reflection is needed because the field is not reachable from here; for a static field
		// the first argument of set is ignored, and the second, null, empties the cache.
		Field cached = ReceptionUtils.class.getDeclaredField("cachedComparator");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	/**
	 * Provider calls go through the Robolectric application's resolver, which routes
	 * TowerLocationContract.CONTENT_URI to the tower provider.
	 */
	private static ContentResolver resolver() {
		return TestSupport.app().getContentResolver();
	}

	/**
	 * Collects one column's string from every row and then closes the cursor, so a query can be
	 * passed in directly; an empty cursor gives an empty list because moveToFirst returns false,
	 * and a missing column throws.
	 */
	private static List<String> column(Cursor cursor, String name) {
		List<String> values = new ArrayList<String>();
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
		}
		cursor.close();
		return values;
	}

	@Test
	public void distanceQueryReturnsNearestDistinctTowersWithBearingAndDistance() throws Exception {
		TestSupport.copyDatabase();
		// Limit 3 asks for the three nearest towers, nearest first; the result carries computed
		// bearing and distance columns, checked here to within 1 and 0.5.
		Cursor cursor = resolver().query(TowerLocationContract.CONTENT_URI, null, null, null, SAN_FRANCISCO + 3);
		assertEquals(3, cursor.getCount());
		assertEquals("KQED (FM)", cursor.getString(cursor.getColumnIndex("station_name")));
		assertEquals(237, cursor.getFloat(cursor.getColumnIndex("bearing")), 1);
		cursor.moveToPosition(2);
		assertEquals("KPFA (FM)", cursor.getString(cursor.getColumnIndex("station_name")));
		assertEquals(20.5, cursor.getDouble(cursor.getColumnIndex("distance")), 0.5);
		cursor.close();

		// KQED is stored twice a few hundred metres apart: one row is kept, and the limit counts distinct towers.
		List<String> all = column(resolver().query(TowerLocationContract.CONTENT_URI, new String[] { "station_name" }, null, null,
				SAN_FRANCISCO + 30), "station_name");
		// Equal first and last indexes prove that the doubled tower's name appears only once among
		// the results.
		assertEquals(29, all.size());
		assertEquals(all.indexOf("KQED (FM)"), all.lastIndexOf("KQED (FM)"));
	}

	@Test
	public void sortOrderIsParsedAsLatitudeLongitudeLimit() throws Exception {
		TestSupport.copyDatabase();
		Uri uri = TowerLocationContract.CONTENT_URI;
		// No sort order: a plain SQL query that applies the selection and keeps both KQED rows.
		assertEquals(2, column(resolver().query(uri, null, "station_name = ?", new String[] { "KQED (FM)" }, null), "_id").size());
		// Two values with no limit make the provider return null instead of throwing.
		assertNull(resolver().query(uri, null, null, null, "37.7749,-122.4194"));
		// Only the first three fields are read: the trailing ",ignored" changes nothing, and limit
		// 2 still applies.
		assertEquals(2, column(resolver().query(uri, null, null, null, SAN_FRANCISCO + "2,ignored"), "_id").size());
		// A latitude that is not a number throws a RuntimeException whose message names the
		// expected latitude,longitude,limit format.
		try {
			resolver().query(uri, null, null, null, "north,-122.4194,7");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("latitude,longitude,limit"));
		}
	}

	@Test
	public void insertUpdateAndDeleteGoThroughTheProvider() throws Exception {
		TestSupport.copyDatabase();
		Uri uri = TowerLocationContract.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("latitude", 37.7750);
		values.put("longitude", -122.4195);
		values.put("new_row", 1);
		// The new id is parsed from the returned row URI and then used as the selection argument
		// for the later query, update and delete.
		long id = ContentUris.parseId(resolver().insert(uri, values));
		String[] byId = { Long.toString(id) };
		Cursor row = resolver().query(uri, null, "_id = ?", byId, null);
		assertTrue(row.moveToFirst());
		// Columns the insert left unset come back filled with placeholder frequency and station
		// name values.
		assertEquals("XX.X MHz", row.getString(row.getColumnIndex("frequency")));
		assertEquals("CALL (FM)", row.getString(row.getColumnIndex("station_name")));
		row.close();
		// A new row stays out of distance queries until it is updated.
		assertFalse(column(resolver().query(uri, null, null, null, SAN_FRANCISCO + 30), "_id").contains(Long.toString(id)));

		values = new ContentValues();
		values.put("station_name", "KNEW (FM)");
		values.put("power", 500f);
		values.put("new_row", 1);
		// After the update sets name and power, the row, which lies about 14 m from the fix
		// (0.0001 degrees in each axis), is the nearest tower, so a limit-1 distance query returns
		// it first.
		assertEquals(1, resolver().update(uri, values, "_id = ?", byId));
		assertEquals("KNEW (FM)", column(resolver().query(uri, null, null, null, SAN_FRANCISCO + 1), "station_name").get(0));

		assertEquals(1, resolver().delete(uri, "_id = ?", byId));
		assertEquals(0, column(resolver().query(uri, null, "_id = ?", byId, null), "_id").size());
		// A path appended to the content URI is not a recognised URI, so delete rejects it with
		// IllegalArgumentException.
		try {
			resolver().delete(Uri.withAppendedPath(uri, "other"), null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void importCopiesOnlyWhenTheSavedVersionIsOlder() throws Exception {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
		File database = TestSupport.app().getDatabasePath(TowerDatabaseHelper.DATABASE);
		List<Boolean> checked = new ArrayList<Boolean>();
		// Saved versions 1 and 2 are not older than the bundled one, so each run reports false and
		// no database file is created.
		for (int saved : new int[] { 1, 2 }) {
			preferences.edit().putInt("version", saved).commit();
			// The import runs in the background and reports through the callback, hence the wait
			// for one result; removing it empties the list for the next round.
			DatabaseUpdater.importDatabaseIfUpgraded(TestSupport.app(), checked::add);
			TestSupport.waitFor(() -> checked.size() == 1);
			assertFalse(checked.remove(0));
			assertFalse(database.exists());
		}

		// Saved version 0 is older: the callback receives true, the stored version becomes 1, and
		// the copied file has the same length as the asset.
		preferences.edit().putInt("version", 0).commit();
		DatabaseUpdater.importDatabaseIfUpgraded(TestSupport.app(), checked::add);
		TestSupport.waitFor(() -> checked.size() == 1);
		assertTrue(checked.get(0));
		assertEquals(1, preferences.getInt("version", 0));
		byte[] asset = TestSupport.app().getAssets().open(TowerDatabaseHelper.DATABASE).readAllBytes();
		assertEquals(asset.length, database.length());
	}
}
