/*
 * Runs on the first location fix: unless a tap has already chosen the origin, it loads and frames
 * stations around the fix, then queues an ad load if ads are on.
 */
package com.Pelvadex.NPRStations.Deprecated;

//Code to do when first fix is achieved
class FirstFixRunnable implements Runnable
{
   final NPRMapActivity activity;
   
   FirstFixRunnable(NPRMapActivity activity)
   {
      this.activity = activity;
   }
   
   public void run()
   {
      if(!activity.userTapped)
      {
         activity.updateStations(null, true,  true);
      }
      if(activity.preferences.adsEnabled)
      {
         activity.mapView.post(new CenterOnFixRunnable(this));
      }
   }
}
