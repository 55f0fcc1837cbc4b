// Stand-in for the fused location provider (com.google.android.gms.location.FusedLocationProviderApi).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on to android.location.LocationManager of the client's context.
 */
public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> adapters =
			new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known location over all providers, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = manager(client);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/** Registers the listener on the provider matching the priority, replacing an earlier registration. */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		String provider;
		// Each priority picks one framework provider, and fastestInterval is never read, while the
		// real fused provider blends sources by priority.
		switch (request.priority) {
			case LocationRequest.PRIORITY_HIGH_ACCURACY:
				provider = LocationManager.GPS_PROVIDER;
				break;
			case LocationRequest.PRIORITY_NO_POWER:
				provider = LocationManager.PASSIVE_PROVIDER;
				break;
			default:
				provider = LocationManager.NETWORK_PROVIDER;
				break;
		}
		android.location.LocationListener adapter = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		adapters.put(listener, adapter);
		// Updates arrive on the main looper here, while the real method delivers them on the
		// calling thread's looper.
		manager(client).requestLocationUpdates(provider, request.interval, 0f, adapter, Looper.getMainLooper());
	}

	/** Unregisters the listener. */
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener adapter = adapters.remove(listener);
		if (adapter != null) {
			manager(client).removeUpdates(adapter);
		}
	}
}
