/*
 * Drives StationListActivity's toolbar menu under Robolectric and inspects what it leaves behind:
 * dialog fragments found by their DialogTag name, started intents, toasts and analytics hits. The
 * static helpers here are shared with PremiumTest, and each step that posts work idles the main
 * looper before the next check. A Geocoder shadow registered through @Config answers reverse
 * lookups from a static list that @Before empties, so a ZIP code appears only in the test that
 * adds an address. Tests that need a location give a fix through TestSupport before the activity
 * is built.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.CustomViews.PointerView;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.Preferences.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The toolbar menu's report, feedback, rate and settings items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainMenuTest.ZipGeocoder.class)
public class MainMenuTest {
	/** The host's geocoder: answers reverse lookups with the addresses given. */
	@Implements(Geocoder.class)
	public static class ZipGeocoder {
		/**
		 * Static because the shadow is installed per class; every lookup returns a copy, so
		 * results already handed out do not change when the list is cleared.
		 */
		static final List<Address> addresses = new ArrayList<Address>();
		/**
		 * Ignores the coordinates and maxResults and returns every stored address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<Address>(addresses);
		}
	}

	@Before
	public void noAddresses() {
		// Cleared before each test so addresses added by one test never reach another.
		ZipGeocoder.addresses.clear();
	}

	/**
	 * Builds the activity and runs it through setup, first giving a fix at the test coordinates
	 * when withFix is true. It returns only after the background copy has saved version 1 and,
	 * with a fix, the list has drawn rows, so later assertions do not race the background work.
	 */
	static StationListActivity start(boolean withFix) throws InterruptedException {
		if (withFix) TestSupport.giveFix(TestSupport.fix(37.7749, -122.4194, 0));
		StationListActivity activity = Robolectric.buildActivity(StationListActivity.class).setup().get();
		ListView list = activity.stationListFragment.getListView();
		// The database copy runs in the background.
		TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("version", 0) == 1
				&& (!withFix || list.getChildCount() > 0));
		return activity;
	}

	/**
	 * Calls the activity's menu-item listener with the toolbar's real item, then idles the main
	 * looper so any dialog or started activity is in place.
	 */
	static void menu(StationListActivity activity, int itemId) {
		activity.onMenuItemClick(((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so a dialog fragment shown by an earlier step has been committed; the fragment
	 * must be showing, or the null lookup makes this throw.
	 */
	static AlertDialog dialog(Activity activity, DialogTag tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag.name())).getDialog();
	}

	/**
	 * Idles after the click so the button's handler and anything it posts have run.
	 */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity started with the action, skipping others (e.g. the tutorial), or null. */
	static Intent started(Activity activity, String action) {
		// Drains the shadow's queue of started activities until one with the action appears; the
		// intents skipped are consumed, so a later call sees only what came after.
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
			if (action.equals(i.getAction())) return i;
		}
		return null;
	}

	/** The mail inside the next chooser started. */
	static Intent mail(Activity activity) {
		// Unwraps the intent that the chooser carries in EXTRA_INTENT; this throws if no chooser
		// was started.
		return started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String text(Activity activity) {
		return mail(activity).getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * Searches the app tracker's recorded hits for one whose event category (&ec) and action (&ea)
	 * both match.
	 */
	static boolean hit(Activity activity, String category, String action) {
		return ((AnalyticsApplication) activity.getApplication()).getTracker(TrackerType.APP_TRACKER).hits.stream().anyMatch(
				h -> category.equals(h.get("&ec")) && action.equals(h.get("&ea")));
	}

	@Test
	public void reportSendsFrequencyZipAndDistance() throws Exception {
		// The shadow geocoder answers with this postal code, which the report text then quotes.
		Address address = new Address(Locale.US);
		address.setPostalCode("94103");
		ZipGeocoder.addresses.add(address);
		StationListActivity activity = start(true);

		menu(activity, R.id.report);
		// Cancelling the first report dialog records a Canceled hit and sends no mail.
		press(dialog(activity, DialogTag.REPORT), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(hit(activity, "Report", "Canceled"));

		menu(activity, R.id.report);
		// Only the number is taken from the typed text, so "88.5" is kept and the call sign and
		// band are dropped; the 3.0 km distance prints as "3 km".
		AlertDialog report = dialog(activity, DialogTag.REPORT);
		((EditText) report.findViewById(R.id.report_freq)).setText("KQED 88.5 FM");
		press(report, DialogInterface.BUTTON_POSITIVE);
		// The nearer of the two stored KQED towers is 3.0 km away, the other 3.7 km.
		assertEquals("I hear 88.5 near ZIP code 94103. The nearest stored tower on that frequency is 3 km away.",
				text(activity));
		assertTrue(hit(activity, "Report", "Started"));
	}

	@Test
	public void reportTextFallsBackAndRejectsTextWithoutFrequency() throws Exception {
		// Without a fix, both the location part and the tower part of the text fall back to fixed
		// phrases.
		StationListActivity activity = start(false);
		activity.sendFrequencyReport("88.5");
		assertEquals("I hear 88.5 near an unknown location. No stored tower on that frequency is nearby.", text(activity));

		// With a fix but no geocoder address, the location is given as latitude and longitude
		// rounded to three decimals: 37.7749 becomes 37.775 and -122.4194 becomes -122.419.
		TestSupport.giveFix(TestSupport.fix(37.7749, -122.4194, 0));
		shadowOf(Looper.getMainLooper()).idle();
		activity.sendFrequencyReport("1010 AM");
		assertEquals("I hear 1010 near lat/long 37.775,-122.419. No stored tower on that frequency is nearby.", text(activity));

		// Text with no number starts no chooser and shows the invalid-frequency toast instead.
		activity.sendFrequencyReport("KQED FM");
		assertNull(started(activity, Intent.ACTION_CHOOSER));
		assertEquals(activity.getString(R.string.invalid_reported_freq), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackMailAndRateInMarket() throws Exception {
		StationListActivity activity = start(false);
		// Feedback opens a chooser around an ACTION_SEND mail with its recipient and subject
		// filled in.
		menu(activity, R.id.feedback);
		Intent mail = mail(activity);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Nearby Stations feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Rate starts an ACTION_VIEW on the store's details URI for this package and records a
		// click hit.
		menu(activity, R.id.rate);
		assertEquals("market://details?id=com.Pelvadex.NPRStations", started(activity, Intent.ACTION_VIEW).getDataString());
		assertTrue(hit(activity, "Click", "Rate this app"));
	}

	/** Picks the entry of a list preference as a user does: its row, then the entry in its dialog. */
	static void choose(PreferenceFragment fragment, String key, int entry) {
		// Clicks the preference's row at the position given by its order, then the entry's item in
		// the dialog it opens; idling after each step ensures the dialog exists and the choice has
		// been saved.
		ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListPreference preference = (ListPreference) fragment.findPreference(key);
		rows.performItemClick(null, preference.getOrder(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) preference.getDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsChangeUnitAndColourAndListReappliesThem() throws Exception {
		// keep_screen_on starts as true so that clicking its row below turns it off.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("keep_screen_on", true).commit();
		StationListActivity activity = start(true);
		menu(activity, R.id.settings);
		// Settings opens for a result with request code 0; that result is fed back by hand further
		// down.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(0, request.requestCode);

		// Built from the captured intent so the settings screen receives the same extras it was
		// started with.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings");
		// Entry 1 of unit and entry 5 of font_color; the summaries checked below show that these
		// are statute miles and red.
		choose(fragment, "unit", 1);
		choose(fragment, "font_color", 5);
		ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
		rows.performItemClick(null, fragment.findPreference("keep_screen_on").getOrder(), 0);
		assertEquals("Statute Mile", fragment.findPreference("unit").getSummary());
		assertEquals("Red", fragment.findPreference("font_color").getSummary());
		assertTrue(hit(settings, "Setting", "Distance unit"));

		// Returning RESULT_OK makes the list reapply its settings: a fresh row view gets a
		// kilometre-to-mile factor of 0.621371192, red (0xffff0000) frequency text, and the root
		// no longer keeps the screen on.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		ListView list = activity.stationListFragment.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(0.621371192, ((PointerView) row.findViewById(R.id.bearing)).getDistanceConversion(), 1e-9);
		assertEquals(0xffff0000, ((TextView) row.findViewById(R.id.frequency)).getCurrentTextColor());
		assertFalse("keep screen on, turned off", activity.findViewById(R.id.root).getKeepScreenOn());

		// The older Preferences screen reads the same stored values, and the untouched priority
		// shows its default summary.
		Preferences old = Robolectric.buildActivity(Preferences.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Statute Mile", old.findPreference("unit").getSummary());
		assertEquals("Red", old.findPreference("font_color").getSummary());
		assertEquals("Balanced power and block-level accuracy", old.findPreference("priority").getSummary());
	}
}
