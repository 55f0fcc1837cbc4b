/*
 * Settings screen built from the same preferences XML as Preferences. On creation it walks every
 * key already in the default shared preferences. For each key that has a matching entry, it
 * registers itself as the change listener and replays the stored value through
 * applyPreferenceChange, which sets summaries. Later user changes go through the same method, so
 * the code that sets summaries and sends analytics events is shared. Replaying at creation also
 * sends those events, and entries with no stored value yet get no listener.
 */
package com.Pelvadex.NPRStations.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.R;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements OnPreferenceChangeListener {
	
	/**
	 * Dispatches on the key, which must match the literal keys in the XML. The type of newValue
	 * depends on the entry: switches give Boolean, so the casts below throw on anything else,
	 * while list and color entries give strings.
	 */
	private void applyPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		
		if (key.equals("gps")) {
			
		} else if (key.equals("enable_analytics")) {
			// The cast requires the application class to be AnalyticsApplication.
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_analytics))
			.setLabel(getString((Boolean)newValue ? R.string.label_on : R.string.label_off))
			.build());
		} else if (key.equals("unit")) {
			// Shows the stored unit string itself as the summary.
			preference.setSummary(newValue.toString());
			
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_unit))
			.setLabel(newValue.toString())
			.build());
		} else if (key.equals("keep_screen_on")) {
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_keep_screen_on))
			.setLabel(getString((Boolean)newValue ? R.string.label_on : R.string.label_off))
			.build());
		} else if (key.equals("priority")) {
			// Priority is stored as an index string, which picks both the summary and the
			// analytics label. Both arrays need entries for indices 0 to 3.
			int priority = Integer.parseInt(newValue.toString());
			
			preference.setSummary(getResources().getStringArray(R.array.prefs_location_priority_summaries)[priority]);
			
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_priority))
			.setLabel(getResources().getStringArray(R.array.prefs_location_priorities)[priority])
			.build());
		} else if (key.equals("prefs_enable_ads")) {
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_ads))
			.setLabel(getString((Boolean)newValue ? R.string.label_on : R.string.label_off))
			.build());
			
			// Settings are reloaded from storage. The ads entry is enabled only for premium users
			// or when the alpha UI is on, and it is never disabled here.
			AppSettings appSettings = Preferences.loadSettings(getActivity());
			if (appSettings.premium || AppLog.alphaUiEnabled) {
				preference.setEnabled(true);
			}
		} else if (key.equals("bg_color")) {
			// The hex string goes through a long and then an int so that colors with the top bit
			// set fit. It is then mapped to a display name, which is null if the color is not
			// listed, and that null becomes both the summary and the event label.
			String color = Preferences.colorToName((int)Long.parseLong(newValue.toString(), 16), getResources());
			preference.setSummary(color);
			
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_background_color))
			.setLabel(color)
			.build());
		} else if (key.equals("font_color")) {
			String color = Preferences.colorToName((int)Long.parseLong(newValue.toString(), 16), getResources());
			preference.setSummary(color);
			
			AnalyticsApplication application = (AnalyticsApplication)getActivity().getApplication();
			
			application.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.cat_setting))
			.setAction(getString(R.string.action_border_color))
			.setLabel(color)
			.build());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// getAll may return keys that have no entry on this screen, so the null check below skips
		// those keys.
		Map<String, ?> preferencesMap = sharedPreferences.getAll();
		
		for (String key : preferencesMap.keySet()) {
			Preference preference = findPreference(key);
			if (preference != null) {
				preference.setOnPreferenceChangeListener(this);
				// Replays the stored value so the summary is correct when the screen opens.
				applyPreferenceChange(preference, preferencesMap.get(key));
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d("NPRStations", "Preference "+preference.getKey()+" changed to "+newValue.toString());
		applyPreferenceChange(preference, newValue);
		
		// Returning true lets the framework save the new value.
		return true;
	}

}
