/*
 * Drives the admin screens through Robolectric against a fresh copy of the tower database: the
 * editor list in portrait and in two-pane landscape, and the research search through a station
 * server set as the proxy. Each flow starts from the admin menu, whose started intent is captured
 * and used to build the target activity. Results are checked by reading stored rows back through
 * the tower content provider. Lists and searches finish asynchronously, so the checks poll the
 * visible state instead of assuming it.
 */
package com.Pelvadex.NPRStations.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.TestSupport;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StationServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class AdminTest {
	/**
	 * Started only by the research test. tearDown drops the proxy before stopping the server.
	 */
	private StationServer server;

	@Before
	public void setUp() throws Exception {
		// Places live in a static map, so each test must begin with none.
		GeocoderShadow.reset();
		// Each test starts from the same 30 rows, and the counts below depend on that.
		TestSupport.copyDatabase();
	}

	@After
	public void tearDown() {
		StationServer.clearProxy();
		if (server != null) server.stop();
	}

	/** Data editor, portrait: list, add (opens the editor), edit and save, cancel, delete with confirmation, share the file. */
	@Test
	public void editorListsAddsEditsDeletesAndShares() throws Exception {
		AdminMainActivity main = Robolectric.buildActivity(AdminMainActivity.class, fromMenu(R.id.edit_db, AdminMainActivity.class)).setup().get();
		DBListFragment list = (DBListFragment) main.getFragmentManager().findFragmentById(R.id.db_list);
		// Rows load asynchronously, so the count is polled instead of read once.
		TestSupport.waitFor(() -> list.getRowCount() == 30);
		View first = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("KQED (FM) 88.5 MHz", text(first, R.id.name) + " " + text(first, R.id.freq));

		// Adding inserts a row at once, hence 31 rows. It also starts the editor with that row's
		// id in cursor_id.
		main.findViewById(R.id.add_tower).performClick();
		TestSupport.waitFor(() -> list.getRowCount() == 31);
		Intent edit = shadowOf(main).getNextStartedActivity();
		long id = edit.getLongExtra("cursor_id", -1);

		// A fresh editor is built from the same intent for each step, so every action works on the
		// stored row and not on leftover screen state.
		AdminEditActivity editor = editor(edit);
		((TextView) editor.findViewById(R.id.station_name)).setText("KQEI (FM)");
		editor.findViewById(R.id.action_ok).performClick();
		assertEquals("KQEI (FM)", stationName(id));

		editor = editor(edit);
		editor.findViewById(R.id.action_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

		editor = editor(edit);
		editor.findViewById(R.id.action_delete).performClick();
		confirm();
		assertNull(stationName(id));
		// The editor's result is passed back to the main activity here, which makes the list
		// reload to 30 rows.
		shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		TestSupport.waitFor(() -> list.getRowCount() == 30);

		shadowOf(main).clickMenuItem(R.id.export);
		// Export goes through a chooser, and chosen unwraps the send intent inside it.
		Intent send = chosen(main);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The copy is private; the chosen app reads it through the export provider, by the share's grant.
		assertEquals(ExportProvider.EXPORT_URI, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The stream read through the provider must have the same length as the database file.
		try (InputStream shared = main.getContentResolver().openInputStream(ExportProvider.EXPORT_URI)) {
			assertEquals(main.getDatabasePath("NPRTowerLocations.db").length(), shared.readAllBytes().length);
		}
	}

	/** Data editor, landscape: a row opens in the side pane, is saved there and deleted after the dialog's yes. */
	@Test
	@Config(qualifiers = "land")
	public void twoPaneEditsAndDeletesTheChosenRow() throws Exception {
		// The land qualifier selects the two-pane layout, where the editor sits beside the list in
		// the same activity.
		AdminMainActivity main = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
		DBListFragment list = (DBListFragment) main.getFragmentManager().findFragmentById(R.id.db_list);
		TestSupport.waitFor(() -> list.getRowCount() == 30);
		ListView rows = list.getListView();
		// Position 2 holds the row with _id 3, which the stored checks below read.
		rows.performItemClick(null, 2, rows.getItemIdAtPosition(2));
		TextView station = (TextView) main.findViewById(R.id.station_name);
		TestSupport.waitFor(() -> "KALW (FM)".equals(station.getText().toString()));

		station.setText("KALW-HD (FM)");
		View ok = main.findViewById(R.id.action_ok);
		// Asks the enclosing scroll to bring OK fully into view before checking that it is
		// visible.
		ok.requestRectangleOnScreen(new Rect(0, 0, ok.getWidth(), ok.getHeight()), true);
		assertTrue("the pane scrolls its OK button on screen", ok.getGlobalVisibleRect(new Rect()));
		ok.performClick();
		assertEquals("KALW-HD (FM)", stationName(3));
		// stored reads a REAL as a double, so a column the edit did not touch must come back with
		// its four decimals intact.
		assertEquals("untouched longitude keeps its digits", "-122.4527", stored(3, "longitude"));
		TestSupport.waitFor(() -> "KALW-HD (FM)".equals(text(list.getListAdapter().getView(2, null, rows), R.id.name)));

		main.findViewById(R.id.action_delete).performClick();
		confirm();
		assertNull(stationName(3));
		// Deleting in the pane clears its fields instead of leaving the deleted row shown.
		assertEquals("", station.getText().toString());
		TestSupport.waitFor(() -> list.getRowCount() == 29);
	}

	/** Research: geocoded place and ZIP, FCC results with the stored-tower mark, menu actions, my location, pick a row and add it. */
	@Test
	public void researchFindsStationsAndAddsOne() throws Exception {
		// The server answers the station search as a proxy, and the geocoder knows only the place
		// added here.
		server = StationServer.start();
		server.useAsProxy();
		GeocoderShadow.addPlace("San Francisco, CA", "94103", 37.7749, -122.4194);
		Intent intent = fromMenu(R.id.research, AdminResearchMainActivity.class);
		AdminResearchMainActivity research = Robolectric.buildActivity(AdminResearchMainActivity.class, intent).setup().get();
		ResearchListFragment fragment = (ResearchListFragment) research.getFragmentManager().findFragmentById(R.id.research_list);
		ListView rows = fragment.getListView();
		// A place the geocoder does not know finds nothing, and the screen stays usable.
		((TextView) research.findViewById(R.id.location)).setText("Atlantis");
		research.findViewById(R.id.search).performClick();
		// An empty frequency is refused before any lookup, with a toast asking for one.
		assertEquals("no frequency: asked for one", research.getString(R.string.invalid_reported_freq), ShadowToast.getTextOfLatestToast());
		((TextView) research.findViewById(R.id.frequency)).setText("91.1");
		research.findViewById(R.id.search).performClick();
		// An unknown place finds nothing. The toast is polled because the search ends
		// asynchronously.
		TestSupport.waitFor(() -> "No stations found.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows.getCount());

		((TextView) research.findViewById(R.id.location)).setText("San Francisco, CA");
		research.findViewById(R.id.search).performClick();
		View screen = research.getWindow().getDecorView();
		// The ZIP field is filled from the geocoded place's postal code.
		assertEquals("94103", text(screen, R.id.zip_code));

		SiteCursorBinder binder = (SiteCursorBinder) ((SimpleCursorAdapter) fragment.getListAdapter()).getViewBinder();
		// Both the rows and the binder's points arrive asynchronously, so both are awaited before
		// any row is read.
		TestSupport.waitFor(() -> rows.getCount() == 2 && binder.getPoints() != null);
		// The fields follow the order used in row. The final number is the visibility of the
		// stored-tower mark: shown for the first result and gone for the second.
		assertEquals("KCSM|91.1 MHz|San Mateo, CA|Yes|28 km @ 165|2 kW|LIC|San Mateo County Community College District|" + View.VISIBLE, row(rows, 0));
		assertEquals("KRCB|91.1 MHz|Rohnert Park, CA|No|67 km @ 339|2.5 kW|LIC|Rural California Broadcasting Corporation|" + View.GONE, row(rows, 1));

		shadowOf(research).clickMenuItem(R.id.search_location);
		// The location menu item opens a maps query with the place name percent-encoded.
		assertEquals("http://maps.google.com/?q=San%20Francisco%2C%20CA", chosen(research).getDataString());
		shadowOf(research).clickMenuItem(R.id.search_npr);
		// The station-search menu item copies the ZIP to the clipboard before opening its page.
		ClipboardManager clipboard = (ClipboardManager) research.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals("94103", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("http://npr.org/templates/stations/stations/", chosen(research).getDataString());

		TestSupport.giveFix(TestSupport.fix(47.6062, -122.3321, 0));
		research.findViewById(R.id.set_my_location).performClick();
		// My location fills the field with the fix written as latitude,longitude.
		assertEquals("47.6062,-122.3321", text(screen, R.id.location));

		rows.performItemClick(null, 0, 0);
		// The fragment keeps its action mode private, so reflection reads it to drive the
		// contextual menu.
		Field field = ResearchListFragment.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		ActionMode mode = (ActionMode) field.get(fragment);
		mode.getMenu().performIdentifierAction(R.id.examine, 0);
		// Examine searches for the call sign, frequency and place of the chosen row.
		assertTrue(shadowOf(research).getNextStartedActivity().getDataString().endsWith("q=KCSM+91.1+San Mateo+CA"));
		mode.getMenu().performIdentifierAction(R.id.add, 0);
		Intent edit = shadowOf(research).getNextStartedActivity();
		assertEquals(AdminEditActivity.class.getName(), edit.getComponent().getClassName());
		// Add stores the chosen station and opens the editor on its new row.
		assertEquals("KCSM (FM)", stationName(edit.getLongExtra("cursor_id", -1)));
	}

	/**
	 * Joins the texts of one result row with '|' and ends with the stored-tower mark's visibility,
	 * for example 0 for VISIBLE.
	 */
	private static String row(ListView rows, int position) {
		View row = rows.getAdapter().getView(position, null, rows);
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.callsign, R.id.frequency, R.id.location, R.id.directional, R.id.bearing_and_distance, R.id.power, R.id.status, R.id.licensee })
			texts.append(text(row, id)).append('|');
		return texts.append(row.findViewById(R.id.duplicate).getVisibility()).toString();
	}

	/**
	 * Clicks a button in the admin menu, checks that it starts the expected activity, and returns
	 * that intent for building it.
	 */
	private Intent fromMenu(int button, Class<?> expected) {
		AdminMainMenuActivity menu = Robolectric.buildActivity(AdminMainMenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static AdminEditActivity editor(Intent intent) throws InterruptedException {
		AdminEditActivity editor = Robolectric.buildActivity(AdminEditActivity.class, intent).setup().get();
		TextView frequency = (TextView) editor.findViewById(R.id.frequency);
		// A non-empty frequency shows that the row has finished loading into the editor.
		TestSupport.waitFor(() -> frequency.length() > 0);
		return editor;
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the positive button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Intent chosen(Activity activity) {
		// The started activity is the chooser, and its EXTRA_INTENT holds the intent being shared.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String stationName(long id) {
		return stored(id, "station_name");
	}

	private static String stored(long id, String column) {
		// Returns null when no row has the id. The id is spliced into the selection.
		try (Cursor c = TestSupport.app().getContentResolver().query(TowerLocationContract.CONTENT_URI, new String[] { column }, "_id=" + id, null, null)) {
			if (!c.moveToFirst()) return null;
			// getString would round a REAL to six digits
			return c.getType(0) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(0)) : c.getString(0);
		}
	}
}
