// Stand-in for the Google Maps v2 MapFragment: a plain view that owns one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		map.attach(view);
		return view;
	}

	public GoogleMap getMap() {
		// This is never null here, while the real getMap can return null before the map is ready.
		return map;
	}
}
