// Stand-in for the Google Play services connection result (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * The outcome of a failed connection: an error code and, when the user can fix it, a resolution.
 */
public class a_2 {
	private final int errorCode;
	private final PendingIntent resolution;

	public a_2(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	/** Whether a resolution can be started. */
	public boolean a() {
		return resolution != null;
	}

	/** Starts the resolution; its result comes back to the activity's onActivityResult. */
	public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution != null) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	/** The error code. */
	public int c() {
		return errorCode;
	}
}
