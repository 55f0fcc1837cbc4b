/*
 * Handles the neutral button of SimpleDialogFragment: with a listener bound, it sends an otherwise
 * empty Intent marked with the "neutral" extra, which isPositiveResult reports as false.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

class NeutralButtonListener implements DialogInterface.OnClickListener {

    final SimpleDialogFragment dialog;
	
	NeutralButtonListener(SimpleDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.listener != null)
        {
        	final Intent result = new Intent();
        	
            // Trigger the listener immediately and allow
            // the parent activity to handle it.
        	result.putExtra("neutral", true);
        	dialog.listener.onResult(dialog, result);
        }
	}	
}
