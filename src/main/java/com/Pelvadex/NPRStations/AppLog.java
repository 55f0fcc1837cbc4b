/*
 * Holds fixed build flags and a small logging front end. With buildType set to PRODUCTION, every
 * flag here is false, so debug and error write nothing.
 */
package com.Pelvadex.NPRStations;

import android.util.Log;

public final class AppLog {
	
	public final static BuildType buildType = BuildType.PRODUCTION;
	/**
	 * Each flag is true only for an ALPHA build.
	 */
	public final static boolean logEnabled = (buildType == BuildType.ALPHA);
	public final static boolean alphaFeatureEnabled = (buildType == BuildType.ALPHA);
	public final static boolean alphaUiEnabled = (buildType == BuildType.ALPHA);
	public final static boolean alphaDebugEnabled = (buildType == BuildType.ALPHA);
	
	public static final String TAG = "NPRStations";
	
	public static final void debug(String message) {
		if(logEnabled) Log.d(TAG, message);
	}
	
	public static final void error(String message) {
		if(logEnabled) Log.e(TAG, message);
	}
}
