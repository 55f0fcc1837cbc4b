package com.Pelvadex.NPRStations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.Pelvadex.NPRStations.Data.StationLoader;
import com.Pelvadex.NPRStations.Preferences.AppSettings;
import com.Pelvadex.NPRStations.Preferences.Preferences;
import com.Pelvadex.NPRStations.ads.AdRequestFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends PlayServicesActivity implements LocationListener {
	Location lastLocation;
	boolean centerOnConnect;
	private Bitmap markerIcon;
	private GoogleMap map;

	/**
	 * Loads a bitmap to use as the marker icon.
	 * 
	 * @param context
	 *            The context to use for loading resources
	 * @param resourceID
	 *            The ID of the drawable to load
	 * @return The marker icon bitmap
	 */
	private static Bitmap loadMarkerBitmap(Context context, int resourceID) {
		Bitmap marker = null;

		Drawable drawable = context.getResources().getDrawable(resourceID);
		if (drawable instanceof BitmapDrawable) {
			// If it's already a bitmap just cast and retrieve it
			marker = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// We didn't get a bitmap, rasterize the drawable
			int markerSize = context.getResources().getDimensionPixelSize(R.dimen.marker_size);
			// Non-bitmap drawables are drawn into a square of marker_size pixels; ARGB_8888 keeps
			// transparent edges.
			marker = Bitmap.createBitmap(markerSize, markerSize,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(marker);
			drawable.setBounds(0, 0, marker.getWidth(), marker.getHeight());
			drawable.draw(canvas);
		}

		return marker;
	}
	
	/**
	 * Adds markers for the nearest stations
	 * @param location a Location or LatLng object to add markers near
	 * @param snumMarkers the number of stations to add markers for
	 * @return A LatLngBounds object covering the markers that were added, or null when none were
	 */
	private LatLngBounds addStationMarkers(Object location, int snumMarkers)
	{
		LatLngBounds bounds = null;
		// Only a Location or a LatLng is accepted; null or any other type is logged and returns
		// null bounds, so refreshMarkers then leaves the camera alone.
		if (location != null && (location instanceof LatLng || location instanceof Location)) {
			Location loc;
			if (location instanceof Location)
			{
				loc = (Location)location;
			}
			else
			{
				// A LatLng is wrapped in a Location because StationLoader takes a Location; the
				// provider name only labels it.
				loc = new Location(LocationManager.GPS_PROVIDER);
				loc.setLatitude(((LatLng)location).latitude);
				loc.setLongitude(((LatLng)location).longitude);
			}

			Station[] stations = StationLoader.loadNearest(this, loc, snumMarkers);
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			if (stations != null) {
				// One descriptor is built per refresh and shared by every marker.
				BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markerIcon);
				for (Station nearbyStation : stations) {
					// Add a marker
					LatLng coordinate = new LatLng(nearbyStation.location.getLatitude(), 
							nearbyStation.location.getLongitude());
					map.addMarker(new MarkerOptions().position(coordinate).anchor(0.5f, 0.5f)
							.icon(icon).flat(false).title(nearbyStation.frequency)
							.snippet(nearbyStation.stationName));
							
					// Add this station's location to the LatLngBounds
					boundsBuilder.include(coordinate);
				}
			}

			// Produce a bounding rect for the added markers; with none, bounds stay null
			if (stations != null && stations.length > 0) {
				bounds = boundsBuilder.build();
			}
		} else {
			Log.d("NPRStations", "Attempted to add station markers to the map, but location was "
							+ (location == null ? "null." : "an invalid type: "
									+ location.getClass().getName() + "."));
		}
		return bounds;
	}

	void refreshMarkers(Object location, boolean overrideZoom)
	{
		// Clear current markers
		map.clear();
		
		// Add the station markers and zoom to the resulting bounds
		LatLngBounds bounds = addStationMarkers(location, 7);
		// The camera moves only when asked to, so routine location updates refresh markers without
		// moving the user's view.
		if (bounds != null && overrideZoom) {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_marker_padding)));
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// TODO: handle suspension events		
	}
	
	@Override
	public void onLocationChanged(Location location) {		
		Log.d("NPRStations", "New location received.");
		lastLocation = location;
		// Passing false keeps the current zoom on every new fix.
		refreshMarkers(location, false);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Connected to Google Play services!
		Log.d("NPRStations", "Google API services connected.");
		
		// The fused last location may be null; refreshMarkers and the ad request must both
		// tolerate that.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(getApiClient());

		// Subscribe for further location updates
		LocationServices.FusedLocationApi.requestLocationUpdates(getApiClient(), Preferences
				.createLocationRequest(this), this);
		
		// Markers are placed and zoomed on connect only when centerOnConnect is set.
		if (centerOnConnect) {
			refreshMarkers(lastLocation, true);
		}
		
		// Load user settings
		AppSettings settings = Preferences.loadSettings(this);
		
		// Show ads when they are enabled
		if (settings.adsEnabled)
		{
			// The ad request is built from lastLocation, which may be null here.
			AdRequest request = AdRequestFactory.buildRequest(lastLocation);
			
			// Load the ad into the AdView
			AdView adView = (AdView)findViewById(R.id.adview);
			adView.loadAd(request);
		}
	}
	
	@Override
	protected List getApis() {
		List requestedAPIs = new ArrayList();
		// Only the location services API is requested.
		requestedAPIs.add(LocationServices.API);
		return requestedAPIs;
	}
	@Override
	protected List getScopes() {
		return null; // Not currently using any scopes
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		// Settings are read once at creation, so a keepScreenOn change takes effect only when the
		// activity is recreated.
		AppSettings settings = Preferences.loadSettings(this);
		
		// Keep the display on while this activity is active, if appropriate
		if (settings.keepScreenOn) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AdView adView = (AdView)findViewById(R.id.adview);
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdView adView = (AdView)findViewById(R.id.adview);
		adView.resume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The icon and map are set up in onStart, before any connect or location callback can call
		// refreshMarkers, which needs both.
		markerIcon = loadMarkerBitmap(this, R.drawable.npr_tower_dot);
		MapFragment mf = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
		map = mf.getMap();

		map.setOnMapClickListener(new MapClickListener(this));
		map.setOnMapLoadedCallback(new MapLoadedListener(this));
		map.setMyLocationEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setOnMarkerClickListener(new MarkerClickListener(this));
	} // End onStart()	
	
	@Override
	protected void onStop() {
		// Stop location updates
		GoogleApiClient api = getApiClient();
		// Updates are removed only when a client exists, and before super.onStop() runs.
		if (api != null && api.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(api, this);
		}
		super.onStop();
	}
}
