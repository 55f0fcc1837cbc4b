/*
 * Loads an ad for the location overlay's last fix; FirstFixRunnable posts it to the map view only
 * when ads are enabled.
 */
package com.Pelvadex.NPRStations.Deprecated;

class CenterOnFixRunnable implements Runnable
{
   final FirstFixRunnable parent;
   
   CenterOnFixRunnable(FirstFixRunnable parent)
   {
      this.parent = parent;
   }
   
   public void run()
   {
      parent.activity.loadAds(parent.activity.locationOverlay.getLastFix());
   }
}
