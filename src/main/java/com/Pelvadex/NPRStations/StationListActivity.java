/*
 * Main screen activity that shows radio stations based on the device's location. When the Google
 * API client connects, onConnected takes the last known fix and shows or hides the stale-data
 * warning. It then passes the fix to the station list fragment, loads ads and subscribes to fused
 * location updates, which repeat the warning-and-fragment path in onLocationChanged until onStop
 * unsubscribes. The lastLocation field is shared state read by the map launch, ad requests and
 * frequency reports. Toolbar clicks and dialog callbacks are routed by fragment tag to analytics
 * events, the billing purchase flow, the map screen or an email report.
 */
package com.Pelvadex.NPRStations;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Pelvadex.NPRStations.Admin.AdminMainMenuActivity;
import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.CustomViews.CompassPointer;
import com.Pelvadex.NPRStations.Data.DatabaseUpdater;
import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.Preferences.SettingsActivity;
import com.Pelvadex.NPRStations.Setup.NewFeaturesActivity;
import com.Pelvadex.NPRStations.ads.AdRequestFactory;
import com.Pelvadex.NPRStations.billing.BillingHelper;
import com.Pelvadex.NPRStations.dialogs.DontShowAgainDialogFragment;
import com.Pelvadex.NPRStations.dialogs.DontShowAgainListener;
import com.Pelvadex.NPRStations.dialogs.SimpleDialogBuilder;
import com.Pelvadex.NPRStations.dialogs.SimpleDialogFragment;
import com.Pelvadex.NPRStations.dialogs.SimpleDialogListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationListActivity extends PlayServicesActivity
                       implements Toolbar.OnMenuItemClickListener,
                                  View.OnClickListener,
                                  DontShowAgainListener,
                                  SimpleDialogListener,
                                  OrientationListener,
                                  LocationListener  {

	/**
	 * Refers to this activity; used to build intents inside the menu switch.
	 */
	final Context activityContext = this;       
    StationListFragment stationListFragment;

	TextView tipView;


		
	/**
	 * Most recent fix, or null until a connection supplies one; read by openMap, updateAds and
	 * sendFrequencyReport, so any of them may see null.
	 */
	private Location lastLocation;
	
	/**
	 * Snapshot replaced by each applyPreferences call; onCreate fills it before the menu, onResume
	 * and click handlers dereference it.
	 */
	private AppSettings preferences;

	private CompassSensor compassSensor;

	private CompassPointer compassPointer;		

	/**
	 * Created in onCreate, disposed and set to null in onDestroy; onActivityResult checks it for
	 * null before use.
	 */
	BillingHelper billingHelper;
	
	/**
	 * Writes a debug line only for a non-null location; an empty operation gives "Location recv'd
	 * at ...", otherwise "<operation>; location recv'd at ...".
	 */
	private static final void logLocation(String operation, Location location) {
		if(location != null) {
			String message = ((TextUtils.isEmpty(operation)) ? "Location" : operation+"; location") + " recv'd at "
					+ DateFormat.getInstance().format(new Date(location.getTime())) 
					+ " from provider: " + location.getProvider()
					+ ", Lat/Long: " + location.getLatitude() + "," + location.getLongitude();
							 
			Log.d("NPRStations", message);
		}
	}
		
	/**
	 * Age is wall-clock time minus the fix time, and a fix is stale above 15 minutes (900,000 ms).
	 * For a 20-minute-old fix, elapsed is 1,200,000, so the warning shows, the tip hides and an
	 * analytics event is sent. For a 5-minute-old fix, the warning hides and the tip shows. A null
	 * location leaves both views as they were.
	 */
	private void updateStaleWarning(Location location) {
		int visibility = View.GONE;
		if(location != null) {
			long elapsed = System.currentTimeMillis() - location.getTime();
            String duration = DurationFormatter.formatDuration(elapsed, 3, 2);
            boolean stale = elapsed > 1000 * 60 * 15;
			// An empty formatted duration is logged as "under a second".
			String message = "Location data is " + (TextUtils.isEmpty(duration) ? "under a second" : duration) + " old. Data is "+ ((stale) ? "" : "not ")+"stale";
			Log.d("NPRStations", message);
			
			TextView warning = (TextView) findViewById(R.id.stale_data_warning);
			warning.setText(getString(R.string.stale_data_warning, duration));
			visibility = (stale) ? View.VISIBLE : View.GONE;
			warning.setVisibility(visibility);

			visibility = (stale) ? View.GONE : View.VISIBLE;
			findViewById(R.id.tip).setVisibility(visibility);
			
			if(stale) {
				AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
				Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(getString(R.string.cat_error), getString(R.string.action_old_location));
				
				// Settings are reloaded from storage here rather than read from the preferences
				// field, so the label matches the saved accuracy priority.
				AppSettings settings  = Preferences.loadSettings(this);
				switch (settings.priority) {
				case NONE:
                    event.setLabel(getString(R.string.label_accuracy_off));
                    break;

				case LOW:
					event.setLabel(getString(R.string.label_accuracy_low));
                    break;

				case MODERATE:
					event.setLabel(getString(R.string.label_accuracy_medium));
                    break;

				case HIGH:
					event.setLabel(getString(R.string.label_accuracy_high));
                    break;
                // Any other priority value sends the event with no label.
                default:
                    break;					
				}				
				
				tracker.send(event.build());			
			}
		}
	}

	/**
	 * Turns free text typed in the report dialog into an email. It extracts a frequency, tries to
	 * geocode the last fix to a postal code, and looks for a tower row with the same frequency
	 * near the fix. It then opens an email chooser. A null argument does nothing, and text with no
	 * recognizable number shows a toast instead.
	 */
	void sendFrequencyReport(String frequency) {
		if(frequency != null) {
			// Captures the first dotted number with 2–3 whole digits and 1–2 decimals, or else a
			// 2–4 digit integer. For example, "hearing 88.5 here" gives "88.5", and "KXYZ 1010 AM"
			// gives "1010" because "101" is not followed by a dot. A lone "7" does not match.
			Pattern FreqPattern = Pattern.compile("^.*?\\s*(\\d{2,3}\\.\\d{1,2}|\\d{2,4})\\s*.*?$");
			Matcher matcher = FreqPattern.matcher(frequency);
			if(matcher.matches()) {
                frequency = matcher.group(1);                
                if(frequency != null) {
					// - try to resolve ZIP code based on user's location
                	Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                	List<Address> addresses = null;
                  
                	try {
                		if(lastLocation != null) {
                			// Asks for at most one address. An IOException leaves addresses null,
                			// so the report falls back to latitude and longitude.
                			addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                		}
                	} catch (IOException e) { }
                  
                	String postalCode = null;
                	if(addresses != null && addresses.size() > 0) {
                		postalCode = addresses.get(0).getPostalCode();
                	}
                  
                	// - try to find a local tower
                	Cursor cursor = null;
                 
                	if(lastLocation != null) {
                		// Rows come back in the order toSortOrder builds from the current fix, and
                		// the loop below stops at the first matching row, so this order decides
                		// which tower is used.
                		cursor = getContentResolver().query(TowerLocationContract.CONTENT_URI,
						                                    new String[] { "frequency", 
               			                                                   "latitude",
               			                                                   "longitude",
               			                                                   "station_name" },
               			                                    null,
               			                                    null,
               			                                    TowerLocationContract.toSortOrder(lastLocation, 20));
               	   }
                 	
                  	Location tower = null;
                  	if(cursor != null && cursor.moveToFirst()) {
                  		int freqIndex = cursor.getColumnIndex("frequency");
                  		int latIndex = cursor.getColumnIndex("latitude");
                  		int longIndex = cursor.getColumnIndex("longitude");
                  		
                  		do {
							// Each stored frequency goes through the same pattern, so a stored
							// "88.5 FM" compares equal to a reported "88.5".
							Matcher m = FreqPattern.matcher(cursor.getString(freqIndex));
							m.matches();

							if(frequency.equals(m.group(1))) {
								tower = new Location("gps");
								tower.setLatitude(cursor.getDouble(latIndex));
								tower.setLongitude(cursor.getDouble(longIndex));
								break;
                  			}
                  			
                  		} while (cursor.moveToNext());
                  	}
                  	// The cursor is closed whether or not a matching tower was found.
                  	if(cursor != null) {
                  		cursor.close();
                  	}
                  	
                  	// Formats the tower distance in kilometres with one decimal, e.g. 12,345 m
                  	// becomes 12.345 km, shown as "12.3".
                  	DecimalFormat frequencyFormatter = new DecimalFormat("#,###.#");
                  	// Keeps up to three decimals, e.g. 37.77493 becomes "37.775" and -122.41942
                  	// becomes "-122.419".
                  	DecimalFormat latLongFormatter = new DecimalFormat("###.###");
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("plain/text");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.feedback_email)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.frequency_report_subject));
                    // The location part prefers the postal code, then latitude/longitude, then the
                    // unknown-location text. The distance part appears only when a tower matched
                    // and a fix exists.
                    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.user_frequency_report, 
                                                                           frequency, 
                                                                           (postalCode != null) ? getString(R.string.zip_code)+" "+postalCode
                                                                        		                : (lastLocation != null) ? getString(R.string.lat_long)+" "+latLongFormatter.format(lastLocation.getLatitude())
                                                                        		                                   + "," + latLongFormatter.format(lastLocation.getLongitude())
                                                                        		                                 : getString(R.string.an_unknown_location),
                                                                        	((tower != null) && (lastLocation != null)) ? getResources().getString(R.string.is_x_distance_away,
                                                                        		     frequencyFormatter.format(lastLocation.distanceTo(tower) / 1000F))
                                                                        		                             : getString(R.string.is_not_nearby)));                  
                    startActivity(Intent.createChooser(i, getText(R.string.email)));
                 } else {
           			Toast.makeText(getApplicationContext(), R.string.invalid_reported_freq, Toast.LENGTH_LONG).show();
           		 }
			} else { // - display a message for the malformed report input
				Toast.makeText(getApplicationContext(), R.string.invalid_reported_freq, Toast.LENGTH_LONG).show();
			}			
		}		
	}

	/**
	 * Reloads settings and pushes screen-on, ad visibility and the fragment's own preferences.
	 * stationListFragment must already be assigned, which onCreate does before its first call.
	 */
	final void applyPreferences() {
		preferences = Preferences.loadSettings(this);
    	findViewById(R.id.root).setKeepScreenOn(preferences.keepScreenOn);
    	findViewById(R.id.adview).setVisibility((preferences.adsEnabled) ? View.VISIBLE : View.GONE);
		stationListFragment.loadPreferences();
	}
	
	/**
	 * Builds the ad request from lastLocation, which may be null, and loads it only when ads are
	 * enabled.
	 */
	private void updateAds() {
		AdView ads = (AdView) findViewById(R.id.adview);
		if(preferences.adsEnabled) {
			ads.loadAd(AdRequestFactory.buildRequest(lastLocation));
			ads.setVisibility(View.VISIBLE);
		} else {
			ads.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes lastLocation under the "location" extra even when it is null.
	 */
	private void openMap() {
		Intent intent = new Intent(getApplicationContext(), MapActivity.class);
		intent.putExtra("location", lastLocation);
		startActivity(intent);
	}	
	
	/**
	 * Static, so the same tips handler outlives one activity instance. onCreate rebinds it to the
	 * current activity, and onDestroy stops it.
	 */
	private static TipsHandler tipHelper;	    

	/**
	 * Each sensor reading rotates the compass pointer and forces a redraw.
	 */
	@Override
	public void onOrientationChanged(float bearing, float elevation, float roll) {
		compassPointer.setDeviceBearing(bearing);
		compassPointer.invalidate();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Other causes are not logged.
		switch (cause) {
		case CAUSE_SERVICE_DISCONNECTED:
			Log.d("NPRStations", "Google API suspended due to service disconnection.");
			break;
			
		case CAUSE_NETWORK_LOST:
			Log.d("NPRStations", "Google API suspended due to loss of network.");
			break;
		}
	}

	/**
	 * Routes a negative answer by dialog tag; onNegativeResult also sends non-report dialogs here.
	 * Declining the upgrade notice logs a cancel. Cancelling the pre-purchase dialog logs a cancel
	 * and shows a toast only for non-premium users. Dismissing the map-mode notice still opens the
	 * map.
	 */
	@Override
	public void onDontShowAgainNegative(Fragment fragment) {
		String tag = fragment.getTag();
		if(tag != null) {
			if(tag.equals(DialogTag.PREMIUM_UPGRADE_NOTIFICATION.name())) {
				AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
				Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_purchase), getString(R.string.action_canceled)).build());
				
			} else if(tag.equals(DialogTag.PRE_PURCHASE_DIALOG.name())) {
				if(!preferences.premium) {
					AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
					Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
					tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_purchase), getString(R.string.action_canceled)).build());
					Toast.makeText(this, R.string.pre_purchase_canceled, Toast.LENGTH_SHORT).show();
				}				
			} else if(tag.equals(DialogTag.PREMIUM_MAP_MODE_NOTIFICATION.name())) {
				openMap();
				
			}
		}		
	}

	@Override
	public void onResult(Fragment fragment, Intent result) {
		String tag = fragment.getTag();
		if(tag != null) {
			if(tag.equals(DialogTag.PRE_PURCHASE_DIALOG.name())) {
				AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
				Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_purchase), getString(R.string.action_started)).build());
				AppLog.debug("Upgrade button clicked; launching purchase flow for upgrade.");
				// Request code 10001 is not 0, so onActivityResult hands the purchase result to
				// billingHelper instead of reapplying preferences.
				billingHelper.launchPurchaseFlow(this, "premium", 10001, new PurchaseFinishedListener(this), null);
				
			} else if(tag.equals(DialogTag.POST_PURCHASE_DIALOG.name())) {
				
			} else if(tag.equals(DialogTag.REPORT.name())) {
				if(SimpleDialogFragment.isPositiveResult(result)) {
					AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
					Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
					tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_report), getString(R.string.action_started)).build());
					// The typed frequency travels back in the result intent under the REPORT_FREQ
					// key.
					sendFrequencyReport(result.getCharSequenceExtra(ExtraKey.REPORT_FREQ.name()).toString());
				} else {
					AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
					Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
					tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_report), getString(R.string.action_canceled)).build());					
				}				
			}			
		}
	}

	/**
	 * The report dialog's cancel is tracked by onResult; other negative results are sorted by tag
	 * in onDontShowAgainNegative.
	 */
	@Override
	public void onNegativeResult(Fragment fragment) {
		if(DialogTag.REPORT.name().equals(fragment.getTag())) {
			onResult(fragment, new Intent());
		} else {
			onDontShowAgainNegative(fragment);
		}
	}

	/**
	 * Positive on the map-mode notice opens the map. Positive on the upgrade notice logs a
	 * learn-more event and shows the pre-purchase dialog, whose tag routes its outcome back to
	 * onResult or onNegativeResult.
	 */
	@Override
	public void onDontShowAgainPositive(Fragment fragment, boolean dontShowAgain) {
		String tag = fragment.getTag();
		if(tag != null) {
			if(tag.equals(DialogTag.PREMIUM_MAP_MODE_NOTIFICATION.name())) {
				openMap();
			} else if(tag.equals(DialogTag.PREMIUM_UPGRADE_NOTIFICATION.name())) {
				AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
				Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_purchase), getString(R.string.action_learn_more)).build());

				new SimpleDialogBuilder(this).setTitle(R.string.premium_upgrade)
			                                 .setMessage(R.string.pre_purchase)
			                                 .setPositiveText(R.string.pre_purchase_positive)
			                                 .setNegativeText(android.R.string.cancel)
			                                 .build()
			                                 .show(getFragmentManager(), DialogTag.PRE_PURCHASE_DIALOG.name());				
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		logLocation("onLocationChanged", location);
		// The stale check runs on the new fix before it replaces lastLocation; the fragment then
		// receives the same fix.
		updateStaleWarning(location);

		// - save the location
		lastLocation = location;
		// The fragment is looked up again by id rather than read from stationListFragment.
		StationListFragment stationList = (StationListFragment)(getFragmentManager().findFragmentById(R.id.station_list));
		stationList.handleLocation(location);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		GoogleApiClient client = getApiClient();
        // Can be null when no fix is known yet; updateStaleWarning then changes nothing, and the
        // null still goes to the fragment.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
    	logLocation("onConnected - lastLocation", lastLocation);
		updateStaleWarning(lastLocation);    	
		
		StationListFragment stationList = (StationListFragment)(getFragmentManager().findFragmentById(R.id.station_list));
		stationList.handleLocation(lastLocation);           			
		// Updates are requested only after the initial fix is handed over; later fixes arrive at
		// onLocationChanged until onStop removes this listener.
		LocationServices.FusedLocationApi.requestLocationUpdates(client, Preferences.createLocationRequest(this), this);
        // Ads are loaded here once per connection, using the fix known at connect time.
        updateAds();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each item except admin sends a click event whose action names the item. The method
		// returns true for every id, including unknown ones.
		Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
		event.setCategory(getString(R.string.cat_click));
		switch (item.getItemId()) {
		case R.id.settings: {
			event.setAction(getString(R.string.settings));
			tracker.send(event.build());
			// Request code 0 makes onActivityResult reapply preferences when the settings screen
			// returns.
			startActivityForResult(new Intent(this, SettingsActivity.class), 0);
		    break;
		}
		
		case R.id.report: {
			event.setAction(getString(R.string.action_report));
			tracker.send(event.build());

			// The REPORT tag sends the dialog's outcome to onResult, which reads the typed
			// frequency from it.
			new SimpleDialogBuilder(this).setTitle(R.string.report_freq)
		                                 .setMessage(R.string.report_message)
		                                 .setPositiveText(R.string.report)
		                                 .setNegativeText(android.R.string.cancel)
		                                 .setView(R.layout.report, new ReportDialogListener(this))
		                                 .build()
		                                 .show(getFragmentManager(), DialogTag.REPORT.name());
			break;		
		}
		
		case R.id.feedback: {
			event.setAction(getString(R.string.action_feedback));
			tracker.send(event.build());

			Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.feedback_email)});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
            startActivity(Intent.createChooser(i, getText(R.string.email)));
		    break;
		}
		
		case R.id.rate: {
			event.setAction(getString(R.string.action_rate_this_app));
			tracker.send(event.build());

			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getApplicationInfo().packageName));
            startActivity(i);		
		    break;
		}
		
		case R.id.admin: {
			startActivity(new Intent(activityContext, AdminMainMenuActivity.class));
			break;
		}
		
		case R.id.upgrade: {
			event.setAction(getString(R.string.action_purchase));
			tracker.send(event.build());

			// Relies on the preferences snapshot, which can lag a purchase until applyPreferences
			// runs again.
			if(preferences.premium) { // - premium user
				Toast.makeText(getApplicationContext(), R.string.user_already_premium, Toast.LENGTH_LONG).show();
			} else { // - not a premium user
				new SimpleDialogBuilder(this).setTitle(R.string.premium_upgrade)
                                             .setMessage(R.string.pre_purchase)
                                             .setPositiveText(R.string.pre_purchase_positive)
                                             .setNegativeText(android.R.string.cancel)
                                             .build()
                                             .show(getFragmentManager(), DialogTag.PRE_PURCHASE_DIALOG.name());
			}
			break;
		}
		
		case R.id.tutorial: {
			event.setAction(getString(R.string.action_tutorial));
			tracker.send(event.build());

			startActivity(new Intent(activityContext, NewFeaturesActivity.class));
			break;
		}
		
		case R.id.map_mode: {
			event.setAction(getString(R.string.action_map_mode));
			tracker.send(event.build());

			// - determine if the user is in premium mode
			if(preferences.premium) {
				// Premium users see the map-mode notice until they choose not to see it again;
				// either answer on it opens the map. Non-premium users go straight to the map.
				if(!DontShowAgainDialogFragment.isDontShowAgain(this, R.string.premium_map_mode_notification)) {
					DontShowAgainDialogFragment.newInstance(this, 
					                                        R.string.premium_notification_title, 
					                                        R.string.premium_map_mode_notification, 
					                                        android.R.string.ok, 
					                                        true,
					                                        false)
					                           .show(getFragmentManager(), DialogTag.PREMIUM_MAP_MODE_NOTIFICATION.name());
				} else {
					openMap();					
				}
				                                                                                     
			} else {
				openMap();
			}
			break;
		}
		}
		
		return true;
	}

	@Override
	protected List getApis() {
		List apis = new ArrayList();
		// Location services is the only API requested for the client.
		apis.add(LocationServices.API);
		return apis;
	}

	@Override
	protected List getScopes() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 comes from the settings screen. Other codes go to the billing helper first, and
		// only those it does not claim reach the superclass.
		if(requestCode == 0) {
			applyPreferences();
		} else if (billingHelper != null) {			
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
               super.onActivityResult(requestCode, resultCode, data);
            } else {
                 AppLog.debug("onActivityResult handled by IABUtil.");
            }
		}
	}

	@Override
	public void onClick(View view) {
		Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
		event.setCategory(getString(R.string.cat_click));
		
		switch(view.getId()) {
		case R.id.tip: {
			event.setAction(getString(R.string.action_tip));
			tracker.send(event.build());

			// Tapping the tip takes the handler out of its running state and then shows a tip at
			// once.
			tipHelper.setRunning(false);
			tipHelper.showTip();
			break;
		}

		default:			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the toolbar, fragment, compass and tip views below are
		// looked up.
		setContentView(R.layout.main);

		AnalyticsApplication application = (AnalyticsApplication) getApplication(); 
		Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
		
		// - load up the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.inflateMenu(R.menu.menu);
		toolbar.setOnMenuItemClickListener(this);

		// The static handler survives recreation and is rebound to this instance rather than
		// rebuilt.
		if(tipHelper == null) {
			tipHelper = new TipsHandler(this);
		} else {
			tipHelper.setActivity(this);
		}	
		tipHelper.setRunning(true);

		// - Google Play billing public key
		billingHelper = new BillingHelper(this, "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER");
		
		billingHelper.enableDebugLogging(AppLog.logEnabled, "NPRStations");
		// Setup reports its outcome to BillingSetupHandler; the purchase flow in onResult uses the
		// same helper.
		billingHelper.startSetup(new BillingSetupHandler(this));
        // Must be assigned before applyPreferences, which calls into this fragment.
        stationListFragment = (StationListFragment)(getFragmentManager().findFragmentById(R.id.station_list));
		compassPointer = (CompassPointer) findViewById(R.id.compass);
		
		tipView = (TextView)findViewById(R.id.tip);
		tipView.setOnClickListener(this);
		tipHelper.showTip();
		
		// Sensor output is normalized and smoothed and delivered to onOrientationChanged; it is
		// started in onResume and stopped in onPause.
		compassSensor = new CompassSensorBuilder(this).setMode(CompassSensor.AZ_NORMALIZED)
                                                   	.addMode(CompassSensor.AZ_SMOOTHING)
                                                   	.setListener(this)
                                                   	.build();

		// Preferences are applied before the database import and launch increment, then again
		// after, so the second snapshot holds the incremented launchCount tested below.
		applyPreferences();
		DatabaseUpdater.importDatabaseIfUpgraded(this, new NewFeaturesDismissListener(this));
		Preferences.incrementLaunchCount(this);
		applyPreferences();

		if(!preferences.premium) {
			if(!DontShowAgainDialogFragment.isDontShowAgain(this, R.string.premium_solicitation)) {
				// The solicitation shows on launches 25, 50, 75 and so on; launch 26 leaves a
				// remainder of 1 and shows nothing.
				if(preferences.launchCount % 25 == 0) {
					tracker.send(new HitBuilders.EventBuilder(getString(R.string.cat_purchase), getString(R.string.action_solicit)).build());
					DontShowAgainDialogFragment.newInstance(this, 
				                                            R.string.premium_solicitation_title, 
				                                            R.string.premium_solicitation, 
				                                            R.string.upgrade_ok_button_text, 
				                                            true,
				                                            true)
			                                           .show(getFragmentManager(), DialogTag.PREMIUM_UPGRADE_NOTIFICATION.name());
				}
		
			}

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu, menu);
	    // The admin item stays only when the alpha UI flag is on, and premium users lose the
	    // upgrade item; both depend on preferences already loaded in onCreate.
	    if(!AppLog.alphaUiEnabled) {
	    	menu.removeItem(R.id.admin);
	    }
	    
	    if(preferences.premium) {
	    	menu.removeItem(R.id.upgrade);
	    }	    
	    return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling after dispose makes onActivityResult skip billing once the activity is
		// destroyed.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
		// The tips stop with this activity; the next onCreate binds the handler and starts them again.
		tipHelper.setRunning(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    switch (keyCode)
        {
        // Back sets RESULT_OK, finishes and consumes the key; every other key goes to the
        // superclass.
        case KeyEvent.KEYCODE_BACK:
        	setResult(RESULT_OK);
            finish();
            handled = true;
            break;
        }	    
		return (handled) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		((AdView) findViewById(R.id.adview)).pause();
		// Pairs with onResume so the compass sensor and ad run only while the activity is in the
		// foreground.
		compassSensor.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		((AdView) findViewById(R.id.adview)).resume();
		compassSensor.start();
		// onActivityResult runs before onResume, so a colour changed in settings is already in the
		// reloaded snapshot here.
		tipView.setTextColor(preferences.fontColor);
	}

	@Override
	protected void onStop() {
		// - cleanup
		GoogleApiClient client = getApiClient();
    	// Updates are removed only on a connected client, and before super.onStop.
    	if(client != null && client.isConnected()) {
    		Log.d("NPRStations", "Removing location updates and disconnecting Google Services.");
    		LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
    	}
		super.onStop();
	}

}
