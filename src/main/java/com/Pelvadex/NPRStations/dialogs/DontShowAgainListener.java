package com.Pelvadex.NPRStations.dialogs;

import android.app.Fragment;

/**
 * The activity that an instance of
 * {@link DontShowAgainDialogFragment} is attached to must implement
 * this interface in order to receive event callbacks.
 * Each method passes the DialogFragment as a convenience
 * to easily access its extra arguments (like the title, message, etc.),
 * if any.
 */
public interface DontShowAgainListener {
    /**
     * showAgain receives the checkbox's checked state, as saved just before this call.
     */
    public void onDontShowAgainPositive(Fragment target, boolean showAgain);
    /**
     * Only called when the dialog was built with showCancelOption.
     */
    public void onDontShowAgainNegative(Fragment target);
}
