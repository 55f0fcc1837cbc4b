/*
 * Handler that rebuilds the summaries of the Preferences screen it was built with, for any
 * message, on the thread that created it.
 */
package com.Pelvadex.NPRStations.Preferences;

import android.os.Handler;
import android.os.Message;

class PreferencesHandler extends Handler {
	final Preferences preferences;

	PreferencesHandler(Preferences preferences) {
		super();
		this.preferences = preferences;
	}
	
	@Override
	public void handleMessage(Message message) {
		preferences.updateSummaries();
	}
}
