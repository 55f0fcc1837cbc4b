package com.Pelvadex.NPRStations.Analytics;

/**
 * Kinds of GA trackers used by the application.
 */
public enum TrackerType {
    /**
     * Each value gets its own cached Tracker in AnalyticsApplication.
     */
    APP_TRACKER, // Tracker used only by this app.
}
