/*
 * Shows the Google Play services error dialog for the code stored under errorCodeArg in its
 * arguments. The dialog's result goes back under PlayServicesActivity's resolve request code.
 */
package com.Pelvadex.NPRStations;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class ErrorDialogFragment extends DialogFragment {
	public static final String errorCodeArg = ErrorDialogFragment.class.getName() + "error";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the error code and retrieve the appropriate dialog
		int errorCode = getArguments().getInt(errorCodeArg);
		return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), PlayServicesActivity.errorResolveRequest);
	}
	
	/**
	 * The host must be a PlayServicesActivity, since dismissing the dialog casts to it and clears
	 * its resolving flag so later connection failures are handled again.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((PlayServicesActivity)getActivity()).clearResolvingError();
	}
}
