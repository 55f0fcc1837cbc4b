package com.Pelvadex.NPRStations;

import android.widget.TextView;

import com.Pelvadex.NPRStations.CustomViews.PointerView;

/**
 * Caches the row views of the StationListAdapter
 *
 */
class ViewHolder {
	/**
	 * Filled once when a row is inflated and stored as that row's tag.
	 */
	TextView frequencyView;
	TextView stationNameView;
	TextView locationNameView;
	PointerView bearingView;
}
