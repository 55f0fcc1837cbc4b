package com.Pelvadex.NPRStations.Data;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.Pelvadex.NPRStations.Station;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads stations from the database based on a location
 *
 */
public class StationLoader
{
   /**
    * Returns the stations of the tower database, sorted for the location provided
    * @param context the current application context
    * @param location the reference location used for the sort order
    * @param count the maximum number of stations to return (although less could be returned if there
    *              are fewer total stations in the database)
    * @return an array of length between zero and count of Station objects representing the results,
    *         or null if no database exists at the time of this call or the query returned no cursor.
    */
   public static Station[] loadNearest(Context context, Location location, int count)
   {
      Station[] results = null;
      
      // When the file does not exist the method returns null, not an empty array.
      File database = context.getDatabasePath("NPRTowerLocations.db");
      if(database.exists()) {
         ArrayList<Station> stations = new ArrayList<Station>();
      
         // Ordering is left to the provider through the sort string built from the location and
         // count.
         Cursor cursor = context.getContentResolver().query(TowerLocationContract.CONTENT_URI, null, null, null, TowerLocationContract.toSortOrder(location, count));
         if(cursor != null)
         {
            // Column indexes are looked up once by name, before the loop.
            int frequencyCol = cursor.getColumnIndex("frequency");
            int locationCol = cursor.getColumnIndex("location_name");
            int nameCol = cursor.getColumnIndex("station_name");
            int latitudeCol = cursor.getColumnIndex("latitude");
            int longitudeCol = cursor.getColumnIndex("longitude");
            int powerCol = cursor.getColumnIndex("power");
            int bearingCol = cursor.getColumnIndex("bearing");
            int distanceFCol = cursor.getColumnIndex("distance");
            // Stops at count or at the cursor's row count, whichever is smaller; a count of zero
            // or less gives an empty array.
            for(int i = 0; i < count && i < cursor.getCount(); i++)
            {
               Station tower = new Station();
               tower.frequency = cursor.getString(frequencyCol);
               tower.locationName = cursor.getString(locationCol);
               tower.stationName = cursor.getString(nameCol);
               tower.signal = cursor.getFloat(powerCol);
               tower.bearing = cursor.getFloat(bearingCol);
               tower.distance = cursor.getFloat(distanceFCol);
               double latitude = cursor.getDouble(latitudeCol);
               double longitude = cursor.getDouble(longitudeCol);
               // The provider name only labels the Location; the coordinates come from the row.
               tower.location = new Location(LocationManager.PASSIVE_PROVIDER);
               tower.location.setLatitude(latitude);
               tower.location.setLongitude(longitude);
               stations.add(tower);
               cursor.moveToNext();
            }
            // Every value has already been copied into the stations, so the cursor is no longer
            // needed.
            cursor.close();
            results = stations.toArray(new Station[0]);
         }
      }
      return results;
   }
}
