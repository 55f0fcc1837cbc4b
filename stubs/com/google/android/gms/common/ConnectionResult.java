// Stand-in for the Google Play services connection result (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * The outcome of a failed connection: an error code and, when the user can fix it, a resolution.
 */
public class ConnectionResult {
	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	/** Whether a resolution can be started. */
	public boolean hasResolution() {
		return resolution != null;
	}

	/** Starts the resolution; its result comes back to the activity's onActivityResult. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution != null) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	/** The error code. */
	public int getErrorCode() {
		return errorCode;
	}
}
