/*
 * Shows one page of the new-features walkthrough by inflating the layout ID given to newInstance
 * and wiring up whichever finished button and pointer views that page contains. A compass sensor,
 * built in onCreateView with this fragment as its listener, feeds azimuth to the pointers; onPause
 * stops it and onResume starts it again. The finished button reports to the host activity, which
 * onAttach requires to be an OnFinishedListener.
 */
package com.Pelvadex.NPRStations.Setup;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Pelvadex.NPRStations.CompassSensor;
import com.Pelvadex.NPRStations.CompassSensorBuilder;
import com.Pelvadex.NPRStations.CustomViews.PointerView;
import com.Pelvadex.NPRStations.OrientationListener;
import com.Pelvadex.NPRStations.R;

public class FeaturePageFragment extends Fragment implements View.OnClickListener, OrientationListener {
	
	private OnFinishedListener listener;
	
	private Button finishedButton;
	private PointerView compassPointer;
	private PointerView bearingPointer;
	
	private CompassSensor compassSensor;

	public FeaturePageFragment() {
		// Public for the framework, which recreates the fragment with it; the app uses newInstance
	}

	/**
	 * The layout ID goes in the arguments bundle under "layout" so it survives the framework
	 * recreating the fragment; onCreateView reads it back from there.
	 */
	public static Fragment newInstance(int pageLayout) {
		
		Fragment fragment = new FeaturePageFragment();
        Bundle args = new Bundle();
        args.putInt("layout", pageLayout);
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
		// Each pointer is optional in a page layout and stays null when the inflated page lacks
		// it; invalidate forces a redraw with the new azimuth.
		if(bearingPointer != null){
			bearingPointer.setDeviceBearing(azimuth);
			bearingPointer.invalidate();
		}
		if(compassPointer != null){
			compassPointer.setDeviceBearing(azimuth);
			compassPointer.invalidate();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Rethrown with a readable message so a host that doesn't implement the interface
			// fails at attach time instead of later in onClick.
			listener = (OnFinishedListener) activity;
		}catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFinishedListener.");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.finished){
			listener.onFinished();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		compassSensor = new CompassSensorBuilder(getActivity())
		.setMode(CompassSensor.AZ_NORMALIZED)
		.addMode(CompassSensor.AZ_SMOOTHING)
		.setListener(this)
		.build();
		
		compassSensor.start();
		
		View rootView;
		rootView = inflater.inflate(getArguments().getInt("layout"), container, false);
		
		finishedButton = (Button) rootView.findViewById(R.id.finished);
		// Not every page has a finished button, so the click listener is set only when the view
		// exists.
		if(finishedButton != null){
			finishedButton.setOnClickListener(this);
		}
		
		bearingPointer = (PointerView) rootView.findViewById(R.id.bearing_pointer);
		compassPointer = (PointerView) rootView.findViewById(R.id.compass);
		// Only the bearing pointer gets a fixed target, 90 degrees at distance 5.0; the compass
		// pointer receives just the device azimuth.
		if(bearingPointer != null){
			bearingPointer.setPrimaryColor(Color.DKGRAY);
			bearingPointer.setAlternateColor(Color.WHITE);
			bearingPointer.setDistance(5.0);
			bearingPointer.setBearing(90.0f);
		}

		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(compassSensor != null) compassSensor.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(compassSensor != null) compassSensor.start();
	}
}
