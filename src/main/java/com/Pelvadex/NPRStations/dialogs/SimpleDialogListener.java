/*
 * Click callback for SimpleDialogFragment: the positive and neutral buttons call onResult with an
 * Intent, and the negative button calls onNegativeResult.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.app.Fragment;
import android.content.Intent;

public interface SimpleDialogListener {

	public void onResult(Fragment dialog, Intent result);
	
    public void onNegativeResult(Fragment target);
}
