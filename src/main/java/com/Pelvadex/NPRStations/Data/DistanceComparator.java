package com.Pelvadex.NPRStations.Data;

import android.content.Context;
import android.location.Location;

import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.ReceptionUtils;
import com.Pelvadex.NPRStations.Station;

import java.util.Comparator;

/**
 * Compares two {@link TowerEntry} objects as stations seen from an origin point, using
 * the search radius from the loaded settings.
 */
class DistanceComparator implements Comparator
{
   /**
    * Reused for every comparison so no Location is allocated per call; one instance must not run
    * two comparisons at the same time.
    */
   private double radius;
   private Location firstLocation;
   private Location secondLocation;
   private Location origin;
   
   /**
    * Creates a comparator measuring distances from the given origin.
    * @param context the context used to load the settings
    * @param origin the point from where the comparator gauges distance
    */
   public DistanceComparator(Context context, Location origin)
   {
      // The radius is read once, so settings changed later do not affect an existing comparator.
      AppSettings settings = Preferences.loadSettings(context);
      radius = settings.powerExponent;
      firstLocation = new Location("gps");
      secondLocation = new Location("gps");
      this.origin = origin;
   }
   
   /**
    * Compares two towers by building stations with their distance to the origin and their power.
    * @param tower1 the first tower
    * @param tower2 the second tower
    * @return the result of the station comparison, or 0 if no origin is set
    */
   public int compareStations(TowerEntry tower1, TowerEntry tower2)
   {
      int compareValue = 0;
      // Without an origin all towers compare equal, so a stable sort keeps their input order.
      if(origin == null)
      {
         compareValue = 0;
      }
      else
      {
         firstLocation.setLatitude(tower1.latitude);
         firstLocation.setLongitude(tower1.longitude);
         secondLocation.setLatitude(tower2.latitude);
         secondLocation.setLongitude(tower2.longitude);
         Station station1 = new Station();
         station1.distance = origin.distanceTo(firstLocation);
         station1.signal = tower1.power;
         Station station2 = new Station();
         station2.distance = origin.distanceTo(secondLocation);
         station2.signal = tower2.power;
         // Only distance and power are filled in; the reception comparator sees every other
         // station field at its default.
         compareValue = ReceptionUtils.getComparator((float) radius).compareStations(station1, station2);
      }
      return compareValue;
   }
  
   /**
    * Sets the point the comparator will measure distance to.
    * @param origin the new point of reference
    */
   public void setOrigin(Location origin)
   {
      this.origin = origin;
   }

   @Override
   public int compare(Object object1, Object object2)
   {
      // Raw Comparator: any element that is not a TowerEntry throws ClassCastException.
      return compareStations((TowerEntry) object1, (TowerEntry) object2);
   }
}
