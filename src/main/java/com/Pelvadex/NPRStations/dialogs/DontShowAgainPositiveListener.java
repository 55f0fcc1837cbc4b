package com.Pelvadex.NPRStations.dialogs;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The checkbox state is saved before the listener is called, so the listener already sees the
 * updated preference.
 */
class DontShowAgainPositiveListener implements DialogInterface.OnClickListener {
	
	final DontShowAgainDialogFragment fragment;
	private final Bundle arguments;
	private final Fragment target;
	
	DontShowAgainPositiveListener(DontShowAgainDialogFragment fragment, Bundle arguments, Fragment target)
	{
		this.fragment = fragment;
		this.arguments = arguments;
		this.target = target;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Save dont show again state
		final boolean dontShowAgain = DontShowAgainDialogFragment.isCheckedDontShowAgain(fragment.dialog);
		// Keyed by the message resource id, which is the id callers pass to isDontShowAgain.
		DontShowAgainDialogFragment.saveDontShowAgain(fragment.getActivity().getBaseContext(), arguments.getInt(DontShowAgainDialogFragment.MESSAGE_KEY), dontShowAgain);

		// Notify positive event
        // Trigger the listener immediately and allow
        // the parent activity to handle it.
        fragment.listener.onDontShowAgainPositive(target, dontShowAgain);
	}	
}
