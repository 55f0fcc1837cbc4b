package com.Pelvadex.NPRStations.Deprecated;

//Clears the scheduled flag and loads a new ad for the last fix
class ResetAdRunnable implements Runnable
{
   final NPRMapActivity activity;
   
   ResetAdRunnable(NPRMapActivity activity)
   {
      this.activity = activity;
   }
   
   public void run()
   {
      // Cleared before loadAds, so that call schedules the next reset.
      activity.adScheduled = false;
      activity.loadAds(activity.locationOverlay.getLastFix());
   }
}
