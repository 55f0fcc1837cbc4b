package com.Pelvadex.NPRStations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Pelvadex.NPRStations.CustomViews.PointerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of Station rows, each showing frequency, station name and location name plus a
 * PointerView aimed at the station. setItems and clear change the held items and notify the list.
 * Colors, distance conversion and device bearing are plain fields that are only read when getView
 * next binds a row.
 */
public class StationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List items;
	private int alternateColor;
	/**
	 * Device bearing in degrees, passed to each row's pointer. Setting it does not notify the
	 * list, so only rows bound afterward use the new value.
	 */
	private float deviceBearing;
	private int primaryColor;
	private double distanceConversion;
	
	public StationListAdapter(Context context, List items) {
		initialize(context, items, 0.0f);
	}
	
	private void initialize(Context context, List items, float deviceBearing) {
		inflater = LayoutInflater.from(context);
		// Copies the given items into a new list, so later changes to the caller's list do not
		// show until setItems is called.
		this.items = new ArrayList();
		if(items != null) this.items.addAll(items);
		this.deviceBearing = deviceBearing;
	}
	
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	public void setDistanceConversion(double distanceUnit) {
		this.distanceConversion = distanceUnit;
	}
	public void setDeviceBearing(float degrees) {
		this.deviceBearing = degrees;
	}
	public void setPrimaryColor(int color) {
		this.primaryColor = color;
	}
	
	public void setItems(List items) {
		this.items.clear();
		if(items != null) this.items.addAll(items);
		notifyDataSetChanged();
	}
	public void setAlternateColor(int color) {
		this.alternateColor = color;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Gets a station from the list at the specified index
	 * 
	 * @param index Index in the station list
	 * @return a Station object or null if there is no station list
	 */
	@Override
	public Object getItem(int index) {
		return (items != null && items.size() >= index ? (Station)items.get(index) : null);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row when one is given. A new row is inflated once, and its child views
		// are cached in a ViewHolder tag so later binds skip findViewById.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row, null);
			holder = new ViewHolder();
			holder.frequencyView = (TextView)convertView.findViewById(R.id.frequency);
			holder.stationNameView = (TextView)convertView.findViewById(R.id.station_name);
			holder.locationNameView = (TextView)convertView.findViewById(R.id.location_name);
			holder.bearingView = (PointerView)convertView.findViewById(R.id.bearing);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		if(items != null && items.size() >= position) {
			Station station = (Station)items.get(position);
			holder.frequencyView.setText(station.frequency);
			// All three text views use alternateColor, while primaryColor goes only to the
			// pointer.
			holder.frequencyView.setTextColor(alternateColor);
			holder.stationNameView.setText(station.stationName);
			holder.stationNameView.setTextColor(alternateColor);
			holder.locationNameView.setText(station.locationName);
			holder.locationNameView.setTextColor(alternateColor);
			
			holder.bearingView.setDeviceBearing(deviceBearing);
			holder.bearingView.setBearing(station.bearing);
			// Distance is truncated to a whole number for the pointer, so 12.9 becomes 12.
			holder.bearingView.setDistance((int)station.distance);
			holder.bearingView.setDistanceConversion(distanceConversion);
			holder.bearingView.setPrimaryColor(primaryColor);
			holder.bearingView.setAlternateColor(alternateColor);
			// When bearing or distance is NaN, the pointer is hidden but keeps its space in the
			// row.
			holder.bearingView.setVisibility(Float.compare(station.bearing, Float.NaN) != 0 && Float.compare(station.distance, Float.NaN) != 0 ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}
}
