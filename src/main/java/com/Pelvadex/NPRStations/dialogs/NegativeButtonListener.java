package com.Pelvadex.NPRStations.dialogs;

import android.content.DialogInterface;

/**
 * No Intent is built here. SimpleDialogTargetListener creates one with "negative" when forwarding.
 */
class NegativeButtonListener implements DialogInterface.OnClickListener {

    final SimpleDialogFragment dialog;
	
	NegativeButtonListener(SimpleDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.listener != null)
        {
            // Trigger the listener immediately and allow
            // the parent activity to handle it.
        	dialog.listener.onNegativeResult(dialog);
        }
	}	
}
