/*
 * Shows a one-message dialog with an optional "don't show again" checkbox and remembers the
 * checkbox state for each message. newInstance packs resource IDs and flags into the fragment
 * arguments, and onAttach binds the host activity as the listener. onCreateDialog reads those
 * arguments to build the AlertDialog. Its button listeners read the checkbox through the stored
 * dialog field, persist it with saveDontShowAgain under the message resource ID, and then call the
 * activity. isDontShowAgain reads the saved flag back for the same message ID, so a caller can
 * check it before showing the dialog.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Pelvadex.NPRStations.R;

public class DontShowAgainDialogFragment extends DialogFragment {

    // The parent activity must implement this interface so
    // it can be notified of the user selected result.
    DontShowAgainListener listener;

    /**
     * Private preference file holding one boolean per message; a key is KEY_PREFIX followed by the
     * decimal ID, so ID 42 is stored under KEY_PREFIX + "42".
     */
    private static final String PREFS_NAME = DontShowAgainDialogFragment.class.getName() + "_preferences";
    private static final String KEY_PREFIX = DontShowAgainDialogFragment.class.getName() + "_";
    /**
     * Argument and saved-state keys are prefixed with the class name so they are unlikely to
     * collide with other entries in the same Bundle.
     */
    private static final String TITLE_KEY = DontShowAgainDialogFragment.class.getName() + "_title";
    private static final String OK_TEXT_KEY = DontShowAgainDialogFragment.class.getName() + "_ok_text";
    /**
     * Package-visible because both button listeners read the message ID from the arguments and use
     * it as the preference key.
     */
    static final String MESSAGE_KEY = DontShowAgainDialogFragment.class.getName() + "_message";
    private static final String DONT_SHOW_AGAIN_KEY = DontShowAgainDialogFragment.class.getName() + "_dont_show_again";
    private static final String ALLOW_NOT_SHOW_AGAIN_KEY = DontShowAgainDialogFragment.class.getName() + "_allow_user_to_not_show_again";
    private static final String SHOW_CANCEL_KEY = DontShowAgainDialogFragment.class.getName() + "_show_cancel";

	/**
	 * Set only in onCreateDialog, so it is null until the dialog is built; onSaveInstanceState
	 * checks for that, and the button listeners read the checkbox through it.
	 */
	Dialog dialog;

    /**
     * A titleResId of -1 leaves the title argument out, so the dialog gets an empty title. An
     * okTextResId of -1 is stored as-is and is replaced by the platform OK string when the dialog
     * is built.
     */
    public static DontShowAgainDialogFragment newInstance(Context context, int titleResId, 
    												 int messageResId, 
    												 int okTextResId,
    												 boolean allowUserToNotShowAgain,
    												 boolean showCancelOption) 
    {
    	if (context == null) { throw new NullPointerException("Context cannot be null in " + DontShowAgainDialogFragment.class.getName()); }
        DontShowAgainDialogFragment f = new DontShowAgainDialogFragment();

        // Init arguments
        Bundle args = new Bundle();
        if (titleResId != -1) { args.putInt(TITLE_KEY, titleResId); }
        args.putInt(OK_TEXT_KEY, okTextResId);
        args.putInt(MESSAGE_KEY, messageResId);
        args.putBoolean(ALLOW_NOT_SHOW_AGAIN_KEY, allowUserToNotShowAgain);
        args.putBoolean(SHOW_CANCEL_KEY, showCancelOption);
        f.setArguments(args);

        return f;
    }


    /**
     * Writes the flag under the ID and commits synchronously. The button listeners pass the
     * checkbox state, so a stored true means the box was checked when a button was pressed.
     */
    public static void saveDontShowAgain(Context context, int id, boolean showMessage) {
		if (context == null) { throw new NullPointerException("Context cannot be null."); }
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_PREFIX + id, showMessage);
		editor.commit();		
    }

    public static boolean isDontShowAgain(Context context, int id) {
		if (context == null) { throw new NullPointerException("Context cannot be null."); }
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// An ID that was never saved reads as false, so a message counts as not suppressed until a
		// button press records otherwise.
		boolean showMessage = settings.getBoolean(KEY_PREFIX + id, false);
		return showMessage;
    }

    /**
     * Finds the checkbox even when it is hidden; in that case it keeps its default or restored
     * check state, and that value is what gets saved.
     */
    static final boolean isCheckedDontShowAgain(final Dialog dialog) {
		CheckBox checkbox = (CheckBox)dialog.findViewById(R.id.dont_show_again);
		return checkbox.isChecked();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure the parent activity implements the listener
        try {
            // The cast is what binds the host. An activity that does not implement the interface
            // fails here at attach time with a descriptive message, rather than later at the first
            // click.
            this.listener = (DontShowAgainListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + DontShowAgainListener.class.getName());
        }            
    }

    // Build the dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.dont_show_again_message_dialog_fragment, null);

    	// Set message field
    	final Bundle args = getArguments();
    	TextView message = (TextView)view.findViewById(R.id.message);
    	message.setText(args.getInt(MESSAGE_KEY));

    	// Set checked boolean (if there is one)
    	if (savedInstanceState != null && savedInstanceState.containsKey(DONT_SHOW_AGAIN_KEY))
    	{
    		CheckBox dontShowAgain = (CheckBox)view.findViewById(R.id.dont_show_again);
    		dontShowAgain.setChecked(savedInstanceState.getBoolean(DONT_SHOW_AGAIN_KEY));
    	}
    	
    	// Hide checkbox if it doesn't apply
    	final boolean allowUserToNotShowAgain = args.getBoolean(ALLOW_NOT_SHOW_AGAIN_KEY);
    	if (!allowUserToNotShowAgain)
    	{
    		CheckBox dontShowAgain = (CheckBox)view.findViewById(R.id.dont_show_again);
    		dontShowAgain.setVisibility(View.GONE);    		
    	}
		String title = "";
		if (args.containsKey(TITLE_KEY)) {
			title = getActivity().getBaseContext().getResources().getString(args.getInt(TITLE_KEY));
		}
			
		
		int okTextRes = args.getInt(OK_TEXT_KEY);
		if (okTextRes == -1)
		{
			okTextRes = android.R.string.ok; 
		}
		final boolean showCancelOption = args.getBoolean(SHOW_CANCEL_KEY);

		AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setView(view)
    		.setPositiveButton(okTextRes, new DontShowAgainPositiveListener(this, args, this));

		if (showCancelOption)
    	{		
			// The cancel button also saves the checkbox state, so a user can suppress the message
			// without confirming it.
			builder.setNegativeButton(android.R.string.cancel, new DontShowAgainNegativeListener(this, args, this));
    	}
		dialog = builder.create();
		return dialog;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save whether the user has selected "Don't Show Again"
		if (dialog != null)
		{
			// Pairs with the restore step in onCreateDialog, so recreating the dialog keeps the
			// user's checkbox choice.
			outState.putBoolean(DONT_SHOW_AGAIN_KEY, isCheckedDontShowAgain(dialog));
		}
	}    
}
