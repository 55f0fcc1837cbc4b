package com.Pelvadex.NPRStations.Setup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.h;

public class NewFeaturesPagerAdapter extends h {
	
	public NewFeaturesPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/**
	 * The count follows pageLayouts.
	 */
	@Override
	public int b() {
		return NewFeaturesActivity.pageLayouts.length;
	}

	/**
	 * Positions past the end of pageLayouts yield null instead of throwing.
	 */
	@Override
	public Fragment a(int position) {
		return position < NewFeaturesActivity.pageLayouts.length ? 
				FeaturePageFragment.newInstance(NewFeaturesActivity.pageLayouts[position]) : 
				null;
	}
	
	
}
