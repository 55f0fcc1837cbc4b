/*
 * Ties location fixes and map taps to station refreshes: each new fix requeries stations without
 * moving the map, while a tap (if enabled in settings) makes the tapped point the search origin
 * and centers the map there.
 */
package com.Pelvadex.NPRStations.Deprecated;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

class LocationOverlay extends MyLocationOverlay
{
   final NPRMapActivity activity;
   
   public LocationOverlay(NPRMapActivity activity, Context context, MapView mapView)
   {
      super(context, mapView);
      this.activity = activity;
   }
   
   @Override
   synchronized public void onLocationChanged(Location location)
   {
      super.onLocationChanged(location);
      // After any tap, fixes stop replacing the tapped point as the origin.
      if(!activity.userTapped)
      {
         activity.updateStations(null, false, true);
      }
   }
   
   @Override
   public boolean onTap(GeoPoint p, MapView mapView)
   {
      if(activity.preferences.tapEnabled)
      {
         activity.userTapped = true;
         activity.updateStations(p, true, false);
      }
      // The tap still reaches MyLocationOverlay's own handling.
      return super.onTap(p, mapView);
   }
}
