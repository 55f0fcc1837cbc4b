/*
 * Stores each home-screen widget's update interval and passive flag in the default shared
 * preferences, keyed per widget ID, and reads them back with defaults when nothing is saved.
 */
package com.Pelvadex.NPRStations.Widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetPrefs {
	/**
	 * A key is this prefix, then the widget ID, then a suffix, so widget 7's interval is stored
	 * under "com.Pelvadex.NPRStations.Widget.WidgetSetupActivity_7update_freq".
	 */
	private static final String keyPrefix = WidgetSetupActivity.class.getName() + "_";

	public static String widgetKey (int appWidgetId) {
        return keyPrefix + appWidgetId;
    }

	public static void clearPrefs(Context context, int appWidgetId){
		if(context == null) return;
		
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.remove(widgetKey(appWidgetId) + "update_freq");
        prefs.remove(widgetKey(appWidgetId) + "passive_update");
        // commit writes synchronously and applies both removals together.
        prefs.commit();
	}
	
	public static void savePrefs(Context context, int appWidgetId, long interval, boolean passive) {
		if(context == null) return;
		
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putLong(widgetKey(appWidgetId) + "update_freq", interval);
        prefs.putBoolean(widgetKey(appWidgetId) + "passive_update", passive);
        prefs.commit();
    }

    public static long getUpdateFrequency(Context context, int appWidgetId) {
    	// -1 means no interval has been saved; WidgetProvider.startUpdates checks for it and then
    	// schedules nothing.
    	if(context == null) return -1;
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long freq = prefs.getLong(widgetKey(appWidgetId) + "update_freq", -1);
        
        return freq;
    }
    
    public static boolean isPassiveUpdate(Context context, int appWidgetId) {
    	// Without a saved flag this reports active updates, so callers take the LocationManager
    	// path.
    	if(context == null) return false;
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean passive = prefs.getBoolean(widgetKey(appWidgetId) + "passive_update", false);
        
        return passive;
    }
}
