/*
 * Keeps the home-screen widget showing the three stations nearest the device. startUpdates
 * schedules each widget either with a repeating alarm (passive) or with low-power coarse
 * LocationManager fixes (active), and both deliver an APPWIDGET_UPDATE broadcast back to this
 * provider. stopUpdates rebuilds the same PendingIntent to cancel that schedule. onReceive starts
 * scheduling for updates without the per-widget marker extra, and onUpdate redraws every widget
 * from the last passive location.
 */
package com.Pelvadex.NPRStations.Widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.Data.StationLoader;
import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.StationListActivity;
import com.Pelvadex.NPRStations.Station;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * Returns false and schedules nothing when the widget has no saved interval, otherwise true.
	 * The interval is used directly as milliseconds, both as the alarm period and as the minimum
	 * time between location fixes.
	 */
	public static boolean startUpdates(Context context, int widgetId){

		long interval = WidgetPrefs.getUpdateFrequency(context, widgetId);
		
		if(interval == -1){
			if(AppLog.logEnabled) { Log.d("NPRStations", String.format("No update frequency for widget id %1$d saved yet.", widgetId)); }
			return false;
		}
		
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
		// Marks the broadcast as one this scheduler sent, so onReceive does not call startUpdates
		// again when it arrives and pile up requests.
		intent.putExtra(WidgetPrefs.widgetKey(widgetId), true);
		// The widget ID is the request code, giving each widget its own PendingIntent;
		// FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
			context, 
			widgetId, 
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
		
		boolean passive = WidgetPrefs.isPassiveUpdate(context, widgetId);

		
		if(passive){
			if(AppLog.logEnabled) { Log.d("NPRStations", "Creating AlarmManager (passive) updates"); }
			// If requesting a passive update use the alarm manager
			// which will use updates as they become available from any app
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
			.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
		}else{
			if(AppLog.logEnabled) { Log.d("NPRStations", "Creating LocationManager (active) updates"); }
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	
			// A minimum distance of 0 leaves only the time interval limiting delivery; each fix
			// arrives as this broadcast with the location under KEY_LOCATION_CHANGED.
			locationManager.requestLocationUpdates(
				interval,
				0,
				criteria,
				pendingIntent);
		}
		
		if(AppLog.logEnabled) {
			DecimalFormat t = new DecimalFormat("###,###.##");
			Log.d("NPRStations", String.format(
					"Created location update request for NPR app (widget id# %1$d) which updates every %2$s minutes.", widgetId, t.format(interval/(1000*60))));
		}
		
		return true;
	}
	
	public static void stopUpdates(Context context, int widgetId) {
		
		//remove alarm when the widget is removed from it's host
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
		intent.putExtra(WidgetPrefs.widgetKey(widgetId), true);
		// The intent must match the one from startUpdates in component, action and request code,
		// or cancel and removeUpdates find no matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
			context, 
			widgetId, 
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The stored mode decides which service to cancel, so this must run while the widget's
		// prefs still exist.
		boolean passive = WidgetPrefs.isPassiveUpdate(context, widgetId);
		
		if(passive){
			if(AppLog.logEnabled) { Log.d("NPRStations", "Removing AlarmManager (passive) updates"); }
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
			.cancel(pendingIntent);
		}else{
			if(AppLog.logEnabled) { Log.d("NPRStations", "Removing LocationManager (active) updates"); }
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
			.removeUpdates(pendingIntent);
		}
		
		if(AppLog.logEnabled) {
			Log.d("NPRStations", String.format(
					"Removed location update request for NPR app (widget id# %1$d).", widgetId));
		}
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			// stopUpdates must run before clearPrefs: once cleared, the passive flag reads as
			// false and an alarm schedule could no longer be cancelled.
			stopUpdates(context, widgetId);
			WidgetPrefs.clearPrefs(context, widgetId);
		}
		super.onDeleted(context, appWidgetIds);
	}


	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The base class dispatches APPWIDGET_UPDATE to onUpdate, so widgets are redrawn before
		// the scheduling logic below runs.
		super.onReceive(ctx, intent);

		// Get all ids
		int[] extras = (intent.getExtras() == null) ? 
				null : intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		
        // Set only on broadcasts from the active LocationManager request; here it is just logged.
        Location newLoc = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);		
		if(newLoc != null){
			Log.d("NPRStations", "onReceive location recv'd at " + 
				DateFormat.getInstance().format(new Date(newLoc.getTime())) + 
				" from " + 
				newLoc.getProvider() + 
				" Lat: " + 
				newLoc.getLatitude() + 
				" Long: " + 
				newLoc.getLongitude()
			);
		}
		
		if(AppLog.logEnabled) { Log.d("NPRStations", String.format("In onReceiver with action: %1$s", intent.getAction())); }
		
		
		// Without widget IDs there is nothing to schedule.
		if (extras == null) {
			if(AppLog.logEnabled) { Log.e("NPRStations", "\tNo widget ids passed -- exiting early."); }
			return;
		}
				
		if(intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE")){
			for (int i : extras) {
				// A system update has no marker extra and starts scheduling; a broadcast sent by
				// startUpdates carries it and is ignored, so requests are not duplicated.
				if(!intent.getBooleanExtra(WidgetPrefs.widgetKey(i), false)){
					if(AppLog.logEnabled) { Log.d("NPRStations", "\tRequesting location update."); }
					startUpdates(ctx, i);
				}else{
					if(AppLog.logEnabled) { Log.d("NPRStations", "\tUpdate request passed, but location updates already requested -- doing nothing."); }
				}
			}
		}
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if(AppLog.logEnabled) {
			Log.d("NPRStations", String.format("Peforming update on %1$d NPR widgets.", appWidgetIds.length));
		}
		
		final int N = appWidgetIds.length;
		
		Location curLoc = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Takes whatever fix any app last obtained without starting a request; while it is null
		// every widget shows the waiting text.
		curLoc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		
		if(curLoc != null){

			Log.d("NPRStations", "onUpdate passive location recv'd at " + 
					DateFormat.getInstance().format(new Date(curLoc.getTime())) + 
					" from " + 
					curLoc.getProvider() + 
					" Lat: " + 
					curLoc.getLatitude() + 
					" Long: " + 
					curLoc.getLongitude()
				);
			
		}
		
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            
    		if(AppLog.logEnabled) { Log.d("NPRStations", String.format("\tUpdating app widget id# %1$d", appWidgetId)); }

            // Create an Intent to launch StationListActivity
            Intent intent = new Intent(context, StationListActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0 );

            // Get the layout for the App Widget and attach an on-click listener
            // to the root view
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.npr_widget);
            views.setOnClickPendingIntent(R.id.root, pendingIntent);
            AppSettings s = Preferences.loadSettings(context);
            // Requests the three stations nearest the current location; the branch below fills
            // three rows from the result.
            Station[] nearest = (curLoc == null) ? null : StationLoader.loadNearest(context, curLoc, 3);


            // Only the first frequency field gets the waiting text; names and distances keep their
            // layout defaults.
            if(nearest == null || nearest.length <= 0){
            	views.setTextViewText(R.id.freq1, context.getResources().getString(R.string.waiting_for_location));
            }else{
            	NumberFormat t = new DecimalFormat("###,###,###");

                views.setTextViewText(R.id.station_id_1, nearest[0].stationName);
	            views.setTextViewText(R.id.freq1, nearest[0].frequency);
	            // distanceTo gives metres, dividing by 1000 gives kilometres, and unitScale
	            // converts to the display unit; 12,400 m with unitScale 1 gives 12.4, which the
	            // format prints as "12".
	            double distance1 = (nearest[0].location.distanceTo(curLoc)/1000.0) * s.unitScale;
	            views.setTextViewText(R.id.distance1, t.format(distance1) + " " + s.unit);
	            
	            views.setTextViewText(R.id.station_id_2, nearest[1].stationName);
	            views.setTextViewText(R.id.freq2, nearest[1].frequency);
	            double distance2 = (nearest[1].location.distanceTo(curLoc)/1000.0) * s.unitScale;
	            views.setTextViewText(R.id.distance2,  t.format(distance2) + " " + s.unit);
	            
	            views.setTextViewText(R.id.station_id_3, nearest[2].stationName);
	            views.setTextViewText(R.id.freq3, nearest[2].frequency);
	            double distance3 = (nearest[2].location.distanceTo(curLoc)/1000.0) * s.unitScale;
	            views.setTextViewText(R.id.distance3, t.format(distance3) + " " + s.unit);
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}

}
