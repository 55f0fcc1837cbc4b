/*
 * Generic alert dialog built entirely from argument-Bundle entries, normally filled by
 * SimpleDialogBuilder. onAttach chooses where clicks report. It uses the target fragment if that
 * fragment implements SimpleDialogListener, otherwise an adapter that forwards to the target's
 * onActivityResult. With no target, it uses the host activity if the activity implements the
 * interface. onCreateDialog reads the arguments, inflates the optional custom view and wires the
 * button listeners, which read the listener and viewListener fields at click time.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

public class SimpleDialogFragment extends DialogFragment {
				
		private static final String ICON_KEY = SimpleDialogFragment.class.getName() + "_icon";
		static final String TITLE_KEY = SimpleDialogFragment.class.getName() + "_title";
		static final String MESSAGE_KEY = SimpleDialogFragment.class.getName() + "_message";
		static final String POSITIVE_KEY = SimpleDialogFragment.class.getName() + "_positive";
		private static final String NEUTRAL_KEY = SimpleDialogFragment.class.getName() + "_neutral";
		static final String NEGATIVE_KEY = SimpleDialogFragment.class.getName() + "_negative";
		
		// Layout resource for an optional custom view
		static final String VIEW_KEY = SimpleDialogFragment.class.getName() + "_view";
		        
        // Listener used for results
        SimpleDialogListener listener;
        /**
         * Assigned directly by SimpleDialogBuilder rather than read from the arguments; it fills
         * the custom view and adds that view's state to the positive result.
         */
        SimpleDialogViewListener viewListener;

		/**
		 * True only for an Intent carrying the "positive" extra; null, neutral and negative
		 * results all give false.
		 */
		public static boolean isPositiveResult(Intent result)
		{
	        return result != null && result.getBooleanExtra("positive", false);
		}
	    
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);

	        // If no branch matches, listener stays null and every button listener skips its
	        // callback, so a click only closes the dialog.
	        Fragment target = this.getTargetFragment();
	       	if (target  != null)
	        {
	        	if (target instanceof SimpleDialogListener)
	        	{	        	
	        		listener = (SimpleDialogListener)target;
	        	} else
	        	{
	        		// Forward results to the target fragment's onActivityResult
		        	listener = new SimpleDialogTargetListener(this);	        		
	        	}
	        } 
	        else if (activity instanceof SimpleDialogListener)
	        {
	        	listener = (SimpleDialogListener)activity;
	        }
	    }

    // Build the dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Bundle arguments = getArguments();

		final int iconResId = arguments.getInt(ICON_KEY);
		final CharSequence title = arguments.getCharSequence(TITLE_KEY);
		final CharSequence positiveText = arguments.getCharSequence(POSITIVE_KEY);
		final CharSequence neutralText = arguments.getCharSequence(NEUTRAL_KEY);
		final CharSequence negativeText = arguments.getCharSequence(NEGATIVE_KEY);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(title);
		// The message is set only when present, because the builder removes the key for empty
		// text.
		if (arguments.containsKey(MESSAGE_KEY))
		{
			builder.setMessage(getArguments().getCharSequence(MESSAGE_KEY));
		}

    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView;
		if (arguments.containsKey(VIEW_KEY))
		{
			customView = inflater.inflate(arguments.getInt(VIEW_KEY), null);		
		} else
		{
			customView = null;
		}		
		if (customView != null)
		{
			builder.setView(customView);
		}
		// The positive button is always added, and it receives the custom view or null so its
		// listener can gather the view's state.
		builder.setPositiveButton(positiveText, new PositiveButtonListener(this, customView));

		if (iconResId != -1)
		{
			builder.setIcon(iconResId);
		}
		if (!TextUtils.isEmpty(neutralText))
		{
			builder.setNeutralButton(neutralText, new NeutralButtonListener(this));
		}
		if (!TextUtils.isEmpty(negativeText))
		{
			builder.setNegativeButton(negativeText, new NegativeButtonListener(this));
		}
		AlertDialog dialog = builder.create();
		// onCustomView runs once the dialog exists and before it is returned for showing, and only
		// when both a view and a view listener exist.
		if (viewListener != null && customView != null)
		{
			viewListener.onCustomView(customView);
		}
		return dialog;
    }
}
