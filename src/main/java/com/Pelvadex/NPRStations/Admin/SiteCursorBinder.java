/*
 * Formats station rows from a cursor for the admin list and marks rows that lie near previously
 * stored points. The stored points are GeoPoint2 objects; getPoints and setPointsFromBundles
 * convert them to and from Bundles with "latitude" and "longitude" floats, so a host can keep them
 * in saved state and restore them later. setViewValue handles four view ids: power, duplicate
 * marker, directional flag, and bearing with distance. It returns false for any other view so that
 * SimpleCursorAdapter binds it the default way.
 */
package com.Pelvadex.NPRStations.Admin;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.Pelvadex.NPRStations.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binds station cursor columns to the views of the admin list.
 */
public class SiteCursorBinder implements SimpleCursorAdapter.ViewBinder {
	/**
	 * Holds GeoPoint2 objects. When it is null or empty, every duplicate marker is hidden.
	 */
	private ArrayList points;
	/**
	 * Power and distance both use this formatter, so its pattern is applied again before each use.
	 */
	private DecimalFormat numberFormat = new DecimalFormat();
	private DecimalFormat bearingFormat = new DecimalFormat();
	
	/**
	 * Returns the stored points as bundles
	 * @return ArrayList of Bundles holding latitude/longitude floats, or null if no points are set
	 */
	public ArrayList getPoints() {
		// Builds a new Bundle for each point, so callers get a fresh list on every call.
		ArrayList newList = null;
		if(points!=null) {
			newList = new ArrayList();
			Iterator i = points.iterator();
			while(i.hasNext()) {
				GeoPoint2 point = (GeoPoint2) i.next();
				Bundle bundle = new Bundle();
				bundle.putFloat("latitude", point.latitude);
				bundle.putFloat("longitude",point.longitude);
				newList.add(bundle);
			}
		}
		return newList;
	}
	
	/**
	 * Set points
	 * @param points list of GeoPoint2 objects
	 */
	public void setPoints(ArrayList points) {
		this.points = points;
	}
	
	/**
	 * Set points using list of Bundles
	 * @param bundles of latitude/longitude floats
	 */
	public void setPointsFromBundles(List bundles) {
		// A null argument leaves the current points in place rather than clearing them.
		if(bundles!=null) {
			points = new ArrayList(bundles.size());
			Iterator i = bundles.iterator();
			while(i.hasNext()) {
				Bundle bundle = (Bundle) i.next();
				GeoPoint2 point = new GeoPoint2();
				point.latitude = bundle.getFloat("latitude");
				point.longitude = bundle.getFloat("longitude");
				points.add(point);
			}
		}
	}
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		switch (view.getId()) {
		case R.id.power:
			// For example, 1234.56 kW becomes "1,234.6" followed by the kilowatt string.
			numberFormat.applyPattern("#,###.#");
			((TextView)view).setText(new StringBuilder()
				.append(numberFormat.format(cursor.getFloat(columnIndex)))
				.append(" ")
				.append(view.getContext().getText(R.string.kilowatt))
				.toString()
				);
			return true;

		case R.id.duplicate:
			if(points==null||points.size()==0) {
				view.setVisibility(View.GONE);
				return true;
			}
			// Reads these by column name rather than columnIndex, so the cursor must include
			// latitude and longitude columns.
			float latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
			float longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
			
			//visible if a stored point lies within about 30 arc seconds
			Iterator i = points.iterator();
			while(i.hasNext()) {
				GeoPoint2 point = (GeoPoint2)i.next();
				// Both axes must be close. A stored point at 45.0000 and a row at 45.0050 differ
				// by 0.005, which counts as a match if the longitudes are also that close.
				if(Math.abs(point.latitude-latitude)<0.00833f&&Math.abs(point.longitude-longitude)<0.00833f) {
					view.setVisibility(View.VISIBLE);
					return true;
				}
			}
			view.setVisibility(View.GONE);
			return true;

		case R.id.directional:
			((TextView)view).setText(cursor.getInt(columnIndex)==1?"Yes":"No");
			return true;

		case R.id.bearing_and_distance:
			// Distance comes from the "distance" column, and bearing comes from the bound column.
			// For example, 1234.6 and 87.6 give "1,235 <kilometre text> @ 88".
			numberFormat.applyPattern("#,###");
			bearingFormat.applyPattern("###");
			((TextView)view).setText(new StringBuilder()
				.append(numberFormat.format(cursor.getFloat(cursor.getColumnIndex("distance")))) //distance
				.append(" ")
				.append(view.getContext().getText(R.string.admin_kilometer))
				.append(" @ ")
				.append(bearingFormat.format(cursor.getFloat(columnIndex))) //bearing
				.toString()
				);
			return true;
		default:
			return false;
		}
	}
}
