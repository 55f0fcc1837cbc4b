// Stand-in for the Mobile Ads banner view (com.google.android.gms.ads.AdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the last loaded request and whether it is paused; it shows no ad. With wrap_content it
 * is as tall as its minimum height.
 */
public class AdView extends View {
	private AdRequest request;
	private boolean paused;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Loads an ad for the request. */
	public void loadAd(AdRequest request) {
		// The request is only stored: no ad is fetched and no listener is called, unlike the real
		// view, which loads an ad.
		this.request = request;
	}

	/** The last loaded request, or null. */
	public AdRequest getRequest() {
		return request;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}
}
