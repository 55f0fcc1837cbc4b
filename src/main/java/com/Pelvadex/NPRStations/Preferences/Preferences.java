/*
 * Reads the default shared preferences into an AppSettings object, turning stored strings (unit
 * names, hex colors, numeric choices) into typed values, and writes a few flags of its own:
 * premium, launch count and a color-migration marker. loadSettings runs a one-time migration of
 * color names to hex values before it reads anything. As a screen it inflates the preferences XML
 * and listens for changes to several entries. On each change it posts a message to
 * PreferencesHandler, whose callback runs updateSummaries after the listener has returned, so
 * summaries are rebuilt from the stored values. createLocationRequest turns the stored priority
 * into a Play services LocationRequest.
 */
package com.Pelvadex.NPRStations.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.R;
import com.google.android.gms.location.LocationRequest;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements OnPreferenceChangeListener {
	/**
	 * Created in onCreate before any listener is registered, because onPreferenceChange sends to
	 * it unconditionally.
	 */
	private Handler handler;

	// Public static methods

	public static AppSettings loadSettings(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The check repeats on every load until transferOldPreferences writes the marker, so the
		// migration happens once per install.
		if (!preferences.getBoolean("com.Pelvadex.NPRStations.TransferredOldPreferences", false)) {
			transferOldPreferences(context);
		}

		Resources res = context.getResources();
		AppSettings appSettings = new AppSettings();

		// Distance unit
		final String KILOMETER = res.getString(R.string.kilometer);
		final String STATUTE_MILE = res.getString(R.string.statute_mile);
		final String NAUTICAL_MILE = res.getString(R.string.nautical_mile);
		final String FURLONG = res.getString(R.string.furlong);
		final String LEAGUE = res.getString(R.string.league);
		final String SMOOT = res.getString(R.string.smoot);

		// If the stored string matches none of the six names, unit and unitScale are left as
		// AppSettings initializes them.
		String networkUnit = preferences.getString(res.getString(R.string.prefs_unit),
				res.getString(R.string.prefs_unit_default));
		if (networkUnit.equals(KILOMETER)) {
			appSettings.unit = DistanceUnit.KILOMETER;
			// unitScale is the number of chosen units per kilometer, so 10 km becomes 10 *
			// 0.621371192 = 6.21 statute miles, or 10 * 587.613116 = 5876 smoots.
			appSettings.unitScale = 1;
		} else if (networkUnit.equals(STATUTE_MILE)) {
			appSettings.unit = DistanceUnit.STATUTE_MILE;
			appSettings.unitScale = 0.621371192;
		} else if (networkUnit.equals(NAUTICAL_MILE)) {
			appSettings.unit = DistanceUnit.NAUTICAL_MILE;
			appSettings.unitScale = 0.539956803;
		} else if (networkUnit.equals(FURLONG)) {
			appSettings.unit = DistanceUnit.FURLONG;
			appSettings.unitScale = 4.97096954;
		} else if (networkUnit.equals(LEAGUE)) {
			appSettings.unit = DistanceUnit.LEAGUE;
			appSettings.unitScale = 0.179985601;
		} else if (networkUnit.equals(SMOOT)) {
			appSettings.unit = DistanceUnit.SMOOT;
			appSettings.unitScale = 587.613116;
		}

		// Color
		appSettings.fontColor = (int)Long.parseLong(preferences.getString(res.getString(R.string.prefs_font_color),
				res.getString(R.string.prefs_font_color_default)), 16);
		// Colors are parsed as long and then cast so that values with the top bit set still fit:
		// "ff000000" gives 4278190080, which becomes the int -16777216. Integer.parseInt would
		// throw on that string.
		appSettings.backgroundColor = (int)Long.parseLong(preferences.getString(res.getString(R.string.prefs_bg_color),
				res.getString(R.string.prefs_bg_color_default)), 16);

		// Web
		appSettings.gpsEnabled = preferences.getBoolean(res.getString(R.string.prefs_gps),
				Boolean.parseBoolean(res.getString(R.string.prefs_gps_default)));
		appSettings.downloadEnabled = preferences.getBoolean(res.getString(R.string.prefs_download),
				Boolean.parseBoolean(res.getString(R.string.prefs_download_default)));

		// Screen
		appSettings.keepScreenOn = preferences.getBoolean(res.getString(R.string.prefs_keep_screen_on),
				Boolean.parseBoolean(res.getString(R.string.prefs_keep_screen_on_default)));

		// Location priority
		appSettings.priority = LocationPriority.values()[Integer.parseInt(preferences.getString("priority", "2"))];

		// Update distance in meters
		float updateDistanceSeekerValue = (float)preferences.getInt(res.getString(R.string.prefs_accuracy),
				Integer.parseInt(res.getString(R.string.prefs_accuracy_default))) / 100;
		// The slider value is stored as an int and divided by 100 to give a fraction, which
		// interpolates linearly between the min and max resources. If min were 10 and max 110, a
		// stored 50 would give 0.5 * 100 + 10 = 60 meters. The same fraction also sets the update
		// interval below, so one slider drives both values.
		appSettings.updateDistanceMeters = (int)(updateDistanceSeekerValue *
				(res.getInteger(R.integer.update_meters_max) - res.getInteger(R.integer.update_meters_min)) +
				res.getInteger(R.integer.update_meters_min));

		// Update time in milliseconds
		appSettings.updateIntervalMillis = (int)(updateDistanceSeekerValue *
				(res.getInteger(R.integer.update_milliseconds_max) - res.getInteger(R.integer.update_milliseconds_min)) +
				res.getInteger(R.integer.update_milliseconds_min));

		// Download frequency
		appSettings.downloadFrequency = Long.parseLong(preferences.getString(res.getString(R.string.prefs_download_frequency),
				res.getString(R.string.prefs_download_frequency_default)));

		// Time of last update
		appSettings.lastUpdate = preferences.getLong("last_update", 0L);

		// Power exponent
		appSettings.powerExponent = Integer.parseInt(preferences.getString(res.getString(R.string.prefs_power_exponent),
				res.getString(R.string.prefs_power_exponent_default)));

		// These keys are literal strings rather than resources, and setPremium,
		// incrementLaunchCount and SettingsFragment use the same literals.
		appSettings.adsEnabled = preferences.getBoolean("prefs_enable_ads", true);
		appSettings.premium = preferences.getBoolean("premium", false);

		appSettings.launchCount = preferences.getInt("launch_count", 0);

		appSettings.analyticsEnabled = preferences.getBoolean("enable_analytics", true);

		return appSettings;
	}

	// Returns null if no match is found.
	public static String colorToName(int color, Resources res) {
		// The two arrays are read as parallel lists: a match at index i in the values returns the
		// display name at the same index.
		String colorValues[] = res.getStringArray(R.array.prefs_color_values);
		String colorOptions[] = res.getStringArray(R.array.prefs_color_options);

		// toHexString gives lowercase text with no leading zeros, for example 0xFF000000 becomes
		// "ff000000". An entry in the values array matches only if it is written in that same
		// form.
		String colorString = Integer.toHexString(color);
		for (int i = 0; i < colorValues.length; ++i) {
			if (colorValues[i].equals(colorString)) {
				return colorOptions[i];
			}
		}

		return null;
	}

	/**
	 * Reverse of colorToName. It returns null when the name is not among the options, for example
	 * when the stored value is already a hex string.
	 */
	private static String colorNameToValue(String name, Resources res) {
		String colorOptions[] = res.getStringArray(R.array.prefs_color_options);
		String colorValues[] = res.getStringArray(R.array.prefs_color_values);

		for (int i = 0; i < colorOptions.length; ++i) {
			if (colorOptions[i].equals(name)) {
				return colorValues[i];
			}
		}

		return null;
	}

	public static void setPremium(Context context, boolean premium) {
		// With a null context the call does nothing.
		if (context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = preferences.edit();

			editor.putBoolean("premium", premium);
			// Losing premium forces ads back on. Gaining premium leaves the ads setting unchanged.
			if (!premium) {
				editor.putBoolean("prefs_enable_ads", true);
			}

			editor.commit();
		}
	}

	/**
	 * Rewrites the font and background colors from display names to hex values, using the white
	 * and dark gray names when a key is absent. A name that is not among the options maps to null,
	 * which the editor treats as removing the key, so loadSettings then falls back to the default
	 * color.
	 */
	public static void transferOldPreferences(Context context) {
		Resources res = context.getResources();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();

		String oldFontColor = preferences.getString(res.getString(R.string.prefs_font_color), res.getString(R.string.white));
		String oldBackgroundColor = preferences.getString(res.getString(R.string.prefs_bg_color), res.getString(R.string.dark_gray));

		if (AppLog.logEnabled) {
			Log.d("NPRStations", "Transferring old preferences to the new version...");
			Log.d("NPRStations", String.format("\tForeground color from %1$s to %2$s.", oldFontColor, colorNameToValue(oldFontColor, res)));
			Log.d("NPRStations", String.format("\tBackground color from %1$s to %2$s.", oldBackgroundColor, colorNameToValue(oldBackgroundColor, res)));
		}

		editor.putString(res.getString(R.string.prefs_font_color), colorNameToValue(oldFontColor, res));
		editor.putString(res.getString(R.string.prefs_bg_color), colorNameToValue(oldBackgroundColor, res));

		// This marker is written in the same commit as the colors, so the colors and the flag are
		// saved together.
		editor.putBoolean("com.Pelvadex.NPRStations.TransferredOldPreferences", true);

		editor.commit();
	}

	// Non-static methods

	final void updateSummaries() {
		// Reloads the settings from storage, so the summaries show what is saved rather than what
		// is pending.
		AppSettings appSettings = loadSettings(getApplicationContext());

		Preference preference = findPreference(getText(R.string.prefs_unit));
		if (preference != null) {
			switch (appSettings.unit) {
			case KILOMETER:
				preference.setSummary("Kilometer");
				break;
			case STATUTE_MILE:
				preference.setSummary("Statute Mile");
				break;
			case NAUTICAL_MILE:
				preference.setSummary("Nautical Mile");
				break;
			case FURLONG:
				preference.setSummary("Furlong");
				break;
			case LEAGUE:
				preference.setSummary("League");
				break;
			case SMOOT:
				preference.setSummary("Smoot");
				break;
			}

			// These lookups run only when the unit preference was found. A color missing from the
			// color list gives a null summary.
			preference = findPreference(getText(R.string.prefs_font_color));
			preference.setSummary(colorToName(appSettings.fontColor, getResources()));

			preference = findPreference(getText(R.string.prefs_bg_color));
			preference.setSummary(colorToName(appSettings.backgroundColor, getResources()));

			preference = findPreference("prefs_enable_ads");
			// The premium flag picks the summary template, and the on/off text is passed into it
			// as a format argument.
			preference.setSummary(getString(
					appSettings.premium ? R.string.prefs_enables_ads_summary_premium : R.string.prefs_enable_ads_summary,
							getString(appSettings.adsEnabled ? R.string.prefs_enable_ads_true : R.string.prefs_enable_ads_false)));

			// This only ever enables the ads entry. Non-premium users keep whatever enabled state
			// the XML gives it.
			if (appSettings.premium) {
				preference.setEnabled(true);
			}
		}
	}

	// Public static methods

	public static void incrementLaunchCount(Context context) {
		// Read, add one, then commit. A missing count starts at 0, so the first call stores 1.
		if (context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int launchCount = preferences.getInt("launch_count", 0);

			Editor editor = preferences.edit();
			editor.putInt("launch_count", launchCount + 1);
			editor.commit();
		}
	}

	public static LocationRequest createLocationRequest(Context context) {
		LocationRequest request = LocationRequest.create();
		AppSettings appSettings = loadSettings(context);

		// Each enum value maps to one Play services priority constant. With the stored default
		// "2", loadSettings gives MODERATE, which maps to balanced power.
		switch (appSettings.priority) {
		case NONE:
			request.setPriority(LocationRequest.PRIORITY_NO_POWER);
			break;
		case LOW:
			request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
			break;
		case MODERATE:
			request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			break;
		case HIGH:
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			break;
		}

		// The intervals are fixed: updates arrive no faster than every 30 s and are requested
		// every 5 minutes.
		request.setFastestInterval(30000L);
		request.setInterval(300000L);

		return request;
	}

	// PreferenceActivity methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be inflated before findPreference can return the entries below.
		addPreferencesFromResource(R.xml.preferences);

		// Must exist before the onPreferenceChange call two steps below, which sends to it.
		handler = new PreferencesHandler(this);

		findPreference(getText(R.string.prefs_unit)).setOnPreferenceChangeListener(this);
		findPreference(getText(R.string.prefs_font_color)).setOnPreferenceChangeListener(this);
		findPreference(getText(R.string.prefs_bg_color)).setOnPreferenceChangeListener(this);

		findPreference("prefs_enable_ads").setOnPreferenceChangeListener(this);

		findPreference("priority").setOnPreferenceChangeListener(this);
		// Passing null makes onPreferenceChange fill the priority summary from the stored setting
		// instead of from a new value.
		onPreferenceChange(findPreference("priority"), null);

		updateSummaries();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The message is only queued, so updateSummaries runs after this method returns true and
		// the new value has been saved.
		handler.sendEmptyMessage(0);

		// This still reads the old values, since the change has not been stored yet. Only the
		// null-value path below uses it.
		AppSettings appSettings = Preferences.loadSettings(this);

		if (preference.getKey().equals("priority")) {
			if (newValue != null) {
				// The new value is the index as a string, so "3" shows the fourth summary.
				preference.setSummary(getResources().getStringArray(R.array.prefs_location_priority_summaries)[Integer.parseInt(newValue.toString())]);
			} else {
				preference.setSummary(getResources().getStringArray(R.array.prefs_location_priority_summaries)[appSettings.priority.ordinal()]);
			}

		}

		// Returning true lets the framework store the new value.
		return true;
	}

}
