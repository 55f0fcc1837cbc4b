/*
 * Supplies the walkthrough pages: the count and each page's layout come from
 * NewFeaturesActivity.pageLayouts, with a new FeaturePageFragment per position and null past the
 * end.
 */
package com.Pelvadex.NPRStations.Setup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class NewFeaturesPagerAdapter extends FragmentPagerAdapter {
	
	public NewFeaturesPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return NewFeaturesActivity.pageLayouts.length;
	}

	@Override
	public Fragment getItem(int position) {
		return position < NewFeaturesActivity.pageLayouts.length ? 
				FeaturePageFragment.newInstance(NewFeaturesActivity.pageLayouts[position]) : 
				null;
	}
	
	
}
