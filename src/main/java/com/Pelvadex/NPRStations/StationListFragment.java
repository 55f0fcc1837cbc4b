/*
 * Lists nearby stations and points each row at its station using a smoothed compass heading. A new
 * location restarts the loaders unless the fragment is paused. Each finished loader merges its
 * result into the shared stations list, which is sorted by reception and handed to the adapter.
 * Compass updates skip the adapter and repaint only the rows on screen. The fragment starts
 * paused, so nothing loads until it is unpaused with a location known.
 */
package com.Pelvadex.NPRStations;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Pelvadex.NPRStations.CustomViews.PointerView;
import com.Pelvadex.NPRStations.Data.NearbyStationLoader;
import com.Pelvadex.NPRStations.Data.StationApiLoader;
import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationListFragment extends ListFragment
	implements LoaderManager.LoaderCallbacks, OrientationListener {
	public static final int NEARBY_ID = 1;
	/**
	 * updateStations compares the pending count with this array's length to spot the first result
	 * after a restart.
	 */
	private static final int[] loaderIds = new int[] { NEARBY_ID };
	private StationListAdapter adapter;
	private CompassSensor compass;
	private AppSettings preferences;
	private List stations;
	/**
	 * Ids of loaders restarted but not yet finished.
	 */
	private List pendingLoaderIds;
	private Location location;
	private float deviceBearing;
	private boolean paused;
	/**
	 * Touches only the rows on screen, setting each pointer's device bearing and forcing a redraw.
	 * Each row root must be a RelativeLayout holding a PointerView with id bearing.
	 */
	private void updateBearings(float deviceBearing) {
		if(isVisible()) {
			ListView listView = getListView();
			if(listView != null) {
				for(int i = listView.getChildCount() - 1; i >= 0; --i) {
					RelativeLayout item = (RelativeLayout)getListView().getChildAt(i);
					PointerView bearingView = (PointerView)item.findViewById(R.id.bearing);
					bearingView.setDeviceBearing(deviceBearing);
					bearingView.invalidate();
				}
			}
		}
	}
	/**
	 * Marks every loader pending before restarting it, so results come back through onCreateLoader
	 * and onLoadFinished here.
	 */
	private void restartLoaders() {
		pendingLoaderIds.clear();
		for(int loaderId: loaderIds) {
			pendingLoaderIds.add(loaderId);
			getLoaderManager().restartLoader(loaderId, null, this);
		}
	}
	public void loadPreferences() {
		preferences = Preferences.loadSettings(getActivity().getApplicationContext());
		adapter.setPrimaryColor(preferences.backgroundColor);
		adapter.setDistanceConversion(preferences.unitScale);
		adapter.setAlternateColor(preferences.fontColor);
	}

	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
		deviceBearing = azimuth;
		updateBearings(deviceBearing);
	}
	
	@SuppressWarnings("unchecked")
	public void updateStations(Loader loader, List result) {
		// keep the list from scrolling when the station list updates
		int index = getListView().getFirstVisiblePosition();
		View indexView = getListView().getChildAt(0);
		int indexTop = (indexView == null ? 0 : indexView.getTop());
		// pass the latest device bearing to the adapter
		adapter.setDeviceBearing(deviceBearing);
		// the first loader to finish after a restart clears the old stations
		if(pendingLoaderIds.size() == loaderIds.length) {
			stations.clear();
		}
		// add the new stations to the list
		if(result != null && result.size() > 0) {
			stations.addAll(result);
			// Sorting uses the shared comparator, whose exponent was fixed when it was first
			// created.
			Collections.sort(stations, ReceptionUtils.getComparator(getActivity()));
		}
		// remove this loader from the list of pending loaders
		pendingLoaderIds.remove((Integer)loader.getId());
		// update the adapter
		adapter.setItems(stations);
		// Restores the first visible row and pixel offset captured at the top, after the adapter
		// has its new items.
		getListView().setSelectionFromTop(index, indexTop);
	}
	public void handleLocation(Location location) {
		if(AppLog.logEnabled) Log.d(AppLog.TAG, "Location update received from " + location.getProvider());
		// Ignored while the fragment is not attached. Otherwise the location is kept for later
		// loads, and loads restart now only if not paused.
		if(isAdded()) {
			this.location = location;
			
			if(! paused) restartLoaders();
		}
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
		if(! paused) {
			// Unpausing reloads only when a location has already been received.
			if(isAdded() && location != null) {
				restartLoaders();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts paused so no load runs until setPaused(false) is called.
		paused = true;
		adapter = new StationListAdapter(getActivity(), null);
		CompassSensorBuilder builder = new CompassSensorBuilder(getActivity());
		// setMode replaces the builder's default mode. AZ_NORMALIZED plus AZ_SMOOTHING delivers
		// the azimuth as smoothed degrees in [0, 360), matching the degrees the adapter and
		// pointers take.
		compass = builder.setMode(CompassSensor.AZ_NORMALIZED)
				.addMode(CompassSensor.AZ_SMOOTHING)
				.setListener(this)
				.build();
		stations = new ArrayList();
		pendingLoaderIds = new ArrayList();
		loadPreferences();
		
		setListAdapter(adapter);
	}
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Each loader is built with the location held at restart time.
		if(id == NEARBY_ID) return new NearbyStationLoader(getActivity(), location, 7);
		if(id == 2) return new StationApiLoader(getActivity(), location, 7);
		return null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.npr_list_fragment, null);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object result) {
		updateStations(loader, (List)result);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// A reset loader empties both the adapter and the merged station list.
		adapter.clear();
		stations.clear();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The compass listens only between onResume and onPause.
		compass.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Settings are reloaded on every resume, so color or unit changes made elsewhere apply.
		loadPreferences();
		compass.start();
		getListView().setBackgroundColor(Color.BLACK);
	}
}
