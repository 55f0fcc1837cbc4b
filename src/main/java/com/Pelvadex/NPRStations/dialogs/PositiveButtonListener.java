/*
 * Handles the positive button of SimpleDialogFragment: it builds a result Intent, lets the view
 * listener copy custom view state into it, marks it "positive", and passes it on.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

class PositiveButtonListener implements DialogInterface.OnClickListener {

    final SimpleDialogFragment dialog;
	private final View view;

	PositiveButtonListener(SimpleDialogFragment dialog, View customView)
	{
		this.dialog = dialog;
		this.view = customView;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.listener != null)
        {
        	final Intent result = new Intent();
    		// Custom state is gathered only when both a custom view and a view listener exist. The
    		// "positive" extra is added afterwards, so it overrides any value the view listener
    		// stored under that name.
    		if (view != null && dialog.viewListener != null)
    		{
    			dialog.viewListener.onCustomResult(view, result);
    		}
        	
        	result.putExtra("positive", true);
        	
        	// Trigger the listener immediately and allow
            // the parent activity to handle it.
        	dialog.listener.onResult(dialog, result);
        }	
	}
}
