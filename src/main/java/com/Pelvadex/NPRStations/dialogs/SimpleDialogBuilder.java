/*
 * Fluent builder that collects the title, message, button labels and an optional custom layout
 * into one argument Bundle, then hands that Bundle to a new SimpleDialogFragment. Each resource-ID
 * setter turns -1 into null and delegates to its CharSequence form. That form removes the key for
 * null or empty text, so a later call can clear an earlier one. The view listener is not put in
 * the Bundle but assigned straight to the fragment's field.
 */
package com.Pelvadex.NPRStations.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class SimpleDialogBuilder {
	
	private Bundle arguments;
	private Context context;
	private SimpleDialogViewListener viewListener;

	public SimpleDialogBuilder(Context context)
    {
    	if (context == null) { throw new NullPointerException("Context cannot be null in " + SimpleDialogBuilder.class.getName()); }
    	this.context = context;
    	
    	arguments = new Bundle();
    }
	
	public SimpleDialogFragment build()
	{
		// With no target fragment, results go to the host activity if it implements
		// SimpleDialogListener.
		return build(null, -1);
	}
	
	public SimpleDialogFragment build(Fragment target, int requestCode)
	{
		SimpleDialogFragment f = new SimpleDialogFragment();
		f.setArguments(arguments);
		if (target != null)
		{
			f.setTargetFragment(target, requestCode);
		}
		// The view listener lives only in this field and not in the arguments, so a fragment the
		// system recreates from its arguments starts without one.
		f.viewListener = viewListener;
		
		return f;
	}
	
	public SimpleDialogBuilder setPositiveText(int resId)
	{
		// A resId of -1 clears the label instead of looking up a resource.
		return setPositiveText(resId == -1 ? null : context.getText(resId));
	}
	
	public SimpleDialogBuilder setView(int resId, SimpleDialogViewListener viewListener)
	{
		// Only the layout ID goes into the arguments; the fragment inflates it in onCreateDialog.
		arguments.putInt(SimpleDialogFragment.VIEW_KEY, resId);
		this.viewListener = viewListener;
		return this;
	}
    
    public SimpleDialogBuilder setPositiveText(CharSequence text)
    {
    	if (TextUtils.isEmpty(text))
    	{
    		arguments.remove(SimpleDialogFragment.POSITIVE_KEY);
    	} else
    	{    		
    		arguments.putCharSequence(SimpleDialogFragment.POSITIVE_KEY, text);
    	}
    	return this;
    }

	public SimpleDialogBuilder setNegativeText(int resId)
	{
		return setNegativeText(resId == -1 ? null : context.getText(resId));
	}
    
    public SimpleDialogBuilder setNegativeText(CharSequence text)
    {
    	if (TextUtils.isEmpty(text))
    	{
    		arguments.remove(SimpleDialogFragment.NEGATIVE_KEY);
    	} else
    	{    		
    		arguments.putCharSequence(SimpleDialogFragment.NEGATIVE_KEY, text);
    	}
    	return this;
    }
    
    
	public SimpleDialogBuilder setMessage(int resId)
	{
		return setMessage(resId == -1 ? null : context.getText(resId));
	}

	public SimpleDialogBuilder setMessage(CharSequence message)
    {
    	if (TextUtils.isEmpty(message))
    	{
    		arguments.remove(SimpleDialogFragment.MESSAGE_KEY);
    	} else
    	{    		
    		arguments.putCharSequence(SimpleDialogFragment.MESSAGE_KEY, message);
    	}
    	return this;
    }
	
	public SimpleDialogBuilder setTitle(int resId)
	{
		return setTitle(resId == -1 ? null : context.getText(resId));
	}

    public SimpleDialogBuilder setTitle(CharSequence title)
    {
    	if (TextUtils.isEmpty(title))
    	{
    		arguments.remove(SimpleDialogFragment.TITLE_KEY);
    	} else
    	{    		
    		arguments.putCharSequence(SimpleDialogFragment.TITLE_KEY, title);
    	}
    	return this;
    }
}
