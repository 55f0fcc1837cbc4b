package com.Pelvadex.NPRStations.dialogs;

import android.content.Intent;
import android.view.View;

// Custom results are used for cases where there is a custom view in the SimpleDialogFragment
// Can store custom state in the result intent, which is passed back with the result
public interface SimpleDialogViewListener {
	/**
	 * Called on every onCreateDialog that has a custom view, before the dialog is shown.
	 */
	public void onCustomView(View view);
	/**
	 * Called only on a positive click.
	 */
	public void onCustomResult(View view, Intent result);
}
