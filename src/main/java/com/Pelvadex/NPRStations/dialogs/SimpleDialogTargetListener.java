/*
 * Turns SimpleDialogFragment callbacks into onActivityResult calls on the dialog's target
 * fragment, using the target request code. Results arrive as RESULT_OK with the button's Intent,
 * and negative clicks arrive as RESULT_CANCELED with an Intent carrying the "negative" extra.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

class SimpleDialogTargetListener implements SimpleDialogListener {

	final SimpleDialogFragment dialog;
	
	SimpleDialogTargetListener(SimpleDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onNegativeResult(Fragment target) {
		Fragment targetFragment = dialog.getTargetFragment();
        // With no target fragment, the result is dropped.
        if (targetFragment != null)
        {
        	final Intent result = new Intent();
        	result.putExtra("negative", true);
        	targetFragment.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, result);
        }
	}

	@Override
	public void onResult(Fragment target, Intent result) {
        Fragment targetFragment = dialog.getTargetFragment();
        if (targetFragment != null)
        {
        	targetFragment.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, result);
        }
	}	
}
