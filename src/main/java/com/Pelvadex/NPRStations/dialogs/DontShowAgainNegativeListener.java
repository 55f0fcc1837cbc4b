/*
 * Handles the cancel button of the don't-show-again dialog: it records the checkbox state under
 * the dialog's message resource ID, then tells the host activity that the dialog was declined.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

class DontShowAgainNegativeListener implements DialogInterface.OnClickListener {
	
	final DontShowAgainDialogFragment fragment;
	private final Bundle arguments;
	private final Fragment target;
	
	DontShowAgainNegativeListener(DontShowAgainDialogFragment fragment, Bundle arguments, Fragment target)
	{
		this.fragment = fragment;
		this.arguments = arguments;
		this.target = target;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Save dont show again state
		final boolean dontShowAgain = DontShowAgainDialogFragment.isCheckedDontShowAgain(fragment.dialog);
		// The save happens before the callback, so the activity already sees the updated
		// preference when it calls isDontShowAgain with the same message ID.
		DontShowAgainDialogFragment.saveDontShowAgain(fragment.getActivity().getBaseContext(), arguments.getInt(DontShowAgainDialogFragment.MESSAGE_KEY), dontShowAgain);
		
        // Trigger the listener immediately and allow
        // the parent activity to handle it.
        fragment.listener.onDontShowAgainNegative(target);
	}	
}
