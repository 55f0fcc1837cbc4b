// Stand-in for the Google Play services utility class (com.google.android.gms.common.GooglePlayServicesUtil).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
	/** A plain dialog naming the error code; the request code is not used. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// The real dialog offers a fix and is null for errors that have none.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
