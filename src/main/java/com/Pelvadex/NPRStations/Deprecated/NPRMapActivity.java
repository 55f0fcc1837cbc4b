/*
 * Shows a map with the user's position, towers sorted around a reference point, and an optional ad
 * banner. onCreate builds the map and location overlay; onResume reloads settings and registers
 * FirstFixRunnable, which runs the first station query and ad load. Later fixes and taps reach
 * updateStations through LocationOverlay; it queries the tower content provider, fills or
 * refreshes the StationOverlay and moves the map. userTapped, adScheduled, preferences, mapView
 * and locationOverlay are package-visible state that the helper runnables and overlay read and
 * write.
 */
package com.Pelvadex.NPRStations.Deprecated;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.ads.AdRequestFactory;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value = { "rawtypes" })
public class NPRMapActivity extends MapActivity
{
   // True while a ResetAdRunnable is pending on the ad view; ResetAdRunnable and onPause clear it.
   boolean adScheduled;
   private final ResetAdRunnable resetAd = new ResetAdRunnable(this);
   // Reloaded on every onResume, so changed settings take effect when the activity returns.
   AppSettings preferences;
   
   private Cursor cursor;
   // Search origin for the station query: replaced by the overlay's last fix, or overwritten in
   // place with a tapped point's coordinates.
   private Location lastLocation;
   MapView mapView;
   private StationOverlay stationOverlay;
   private MapController mapController;
   private List overlays;
   
   // Reset only in onCreate, so once the user taps, location fixes no longer move the origin for
   // this activity instance.
   boolean userTapped; 
   LocationOverlay locationOverlay;
   
   
   final void loadAds(Location centerLocation)
   {
      AdView adView = (AdView) findViewById(R.id.adview);
      adView.loadAd(AdRequestFactory.buildRequest(centerLocation));
      // Only one delayed reset is pending at a time; ResetAdRunnable clears the flag after 120000
      // ms (two minutes), and its reload schedules the next one. onPause removes it.
      if(!adScheduled)
      {
         adScheduled = true;
         adView.postDelayed(resetAd, 120000);
      }
   }
   
   // Requeries the towers and redraws their markers. A null centerPoint means use the current fix,
   // otherwise the tapped point becomes the origin. With center false the map stays put; with sync
   // true the map zooms to fit the user and the stations, otherwise it animates to the origin.
   final void updateStations(GeoPoint centerPoint, boolean center,  boolean sync)
   {
      if(centerPoint == null)
      {
         lastLocation = locationOverlay.getLastFix();
      }
      else
      {
         // GeoPoint holds microdegrees, so dividing by 1000000.0 gives degrees: 38500000 becomes
         // 38.5.
         lastLocation.setLatitude(centerPoint.getLatitudeE6() / 1000000.0);
         lastLocation.setLongitude(centerPoint.getLongitudeE6() / 1000000.0);
      }

      // The contract builds the sort clause from the origin with a count of 7, so the markers
      // follow that ordering.
      cursor = getContentResolver().query(TowerLocationContract.CONTENT_URI, null, null, null, TowerLocationContract.toSortOrder(lastLocation, 7));
      
      // The overlay is created on the first query and added to the map once; later calls refill
      // the same overlay from the new cursor.
      if(stationOverlay == null)
      {
         stationOverlay = new StationOverlay(getResources().getDrawable(R.drawable.npr_tower_dot), cursor);
         overlays.add(stationOverlay);
      }
      else
      {
         stationOverlay.populateFromCursor(cursor);
      }
      
      // Portrait passes true, which makes StationOverlay stack bubble entries in one column;
      // landscape lays them out in a row.
      if(mapView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      {
         stationOverlay.setHorizontal(true);
      }
      else 
      {
         stationOverlay.setHorizontal(false);
      }
      
      if(center)
      {
         if(sync)
         {
            
            // Targets the midpoint between the stations' average position and the user, averaging
            // latitude and longitude separately in microdegrees: a station center at 38000000 and
            // a user at 39000000 give 38500000.
            GeoPoint centerOfStations = new GeoPoint((int) ((stationOverlay.getCenter().getLatitudeE6() + locationOverlay.getMyLocation().getLatitudeE6()) / 2d), (int) ((stationOverlay.getCenter().getLongitudeE6() + locationOverlay.getMyLocation().getLongitudeE6()) / 2d));
            List<Point> additionalPoints = new ArrayList<Point>();
            // The user's position is added as an extra point with x as longitude and y as
            // latitude, the axes expandBounds expects.
            additionalPoints.add(new Point(locationOverlay.getMyLocation().getLongitudeE6(), locationOverlay.getMyLocation().getLatitudeE6()));
            Rect currentSpan = new Rect();
            boolean changed = stationOverlay.expandBounds(currentSpan, additionalPoints);
            // expandBounds succeeds only when the overlay holds at least one station; otherwise
            // the zoom is left unchanged.
            if(changed)
            {
               mapController.zoomToSpan(currentSpan.height(), currentSpan.width());
            }
            mapController.animateTo(centerOfStations);
         }
         else
         {
            GeoPoint newCenter;
            if(centerPoint == null)
            {
               // Converts the fix back to truncated microdegrees: 38.5 becomes 38500000.
               newCenter = new GeoPoint((int) (lastLocation.getLatitude() *  1000000), (int) (lastLocation.getLongitude() *  1000000)); 
            }
            else
            {
               newCenter = centerPoint;
            }
            mapController.animateTo(newCenter);
         }
      }
   }

   protected boolean isRouteDisplayed()
   {
      return false;
   }

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.npr_map);
      mapView = (MapView) findViewById(R.id.map_view);
      mapController = mapView.getController();
      // An optional Location extra named "location" sets the initial map center before any fix
      // arrives.
      Location startPoint = this.getIntent().getParcelableExtra("location");
      if(startPoint != null)
      {
         mapController.setCenter(new GeoPoint((int) (startPoint.getLatitude() * 1E6), (int) (startPoint.getLongitude() * 1E6)));
      }
      userTapped = false;
      // Gives updateStations an object to write a tapped point into before any fix has been read.
      lastLocation = new Location(LocationManager.GPS_PROVIDER);
      mapView.setBuiltInZoomControls(true);
      locationOverlay = new LocationOverlay(this, getApplicationContext(), mapView);
      // The overlay list is kept so updateStations can add the station overlay to it later.
      overlays = mapView.getOverlays();
      overlays.add(locationOverlay);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // Compass and location updates, and the ad reloads, stop while paused and restart in
      // onResume (the ads through FirstFixRunnable).
      locationOverlay.disableCompass();
      locationOverlay.disableMyLocation();
      findViewById(R.id.adview).removeCallbacks(resetAd);
      adScheduled = false;
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      locationOverlay.enableMyLocation();
      locationOverlay.enableCompass();
      preferences = Preferences.loadSettings(getApplicationContext());
      
      AdView adView = (AdView) findViewById(R.id.adview);
      adView.setVisibility(preferences.adsEnabled ? View.VISIBLE : View.GONE);
      mapView.setKeepScreenOn(preferences.keepScreenOn);

      // Each resume registers a new first-fix action, which reruns the station query and restarts
      // the ad loads that onPause stopped.
      locationOverlay.runOnFirstFix(new FirstFixRunnable(this));
   }
}
