/*
 * Hosts the new-features walkthrough as swipeable ViewPager pages, one fragment per entry in
 * pageLayouts. A stopwatch created in onCreate times the session. When any page reports finished,
 * or back is pressed, its stopped value is sent as an analytics duration event and the activity
 * ends with RESULT_OK.
 */
package com.Pelvadex.NPRStations.Setup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.Stopwatch;
import com.google.android.gms.analytics.HitBuilders;

public class NewFeaturesActivity extends Activity implements OnFinishedListener {
	
	/**
	 * Package-private so NewFeaturesPagerAdapter can read it; the array order is the page order
	 * and its length is the page count.
	 */
	static final int pageLayouts[] = new int[] {
		R.layout.new_features_page_1,
		R.layout.new_features_page_2,
		R.layout.new_features_page_3,
		R.layout.new_features_page_4,
		R.layout.new_features_page_5
	};
	
	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	
	// Timing functions
	private Stopwatch setupStopwatch;

	@Override
	public void onFinished(){
		
		((AnalyticsApplication) getApplication()).getTracker(TrackerType.APP_TRACKER)
		.send(new HitBuilders.EventBuilder()
		.setCategory(getString(R.string.cat_duration))
		.setAction(getString(R.string.action_setup))
		.setLabel(getString(R.string.label_total_time))
		.setValue(setupStopwatch.stop())
		.build());
		
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		// Back is handled like finishing, so the duration is still logged and the caller still
		// receives RESULT_OK.
		onFinished();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_features);
		
		pager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new NewFeaturesPagerAdapter(getFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		setupStopwatch = new Stopwatch();
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
