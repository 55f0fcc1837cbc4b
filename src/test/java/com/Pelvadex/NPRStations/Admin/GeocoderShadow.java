/*
 * Replaces Geocoder.getFromLocationName with a lookup in a static map, which tests fill through
 * addPlace and empty through reset.
 */
package com.Pelvadex.NPRStations.Admin;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoder for tests: answers place names a test has added; activate with @Config(shadows). */
@Implements(Geocoder.class)
public class GeocoderShadow {
	/**
	 * Static, so its contents persist across tests until reset is called.
	 */
	private static final Map<String, Address> places = new HashMap<>();

	public static void addPlace(String name, String zip, double latitude, double longitude) {
		Address address = new Address(Locale.US);
		address.setPostalCode(zip);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		places.put(name, address);
	}

	public static void reset() {
		places.clear();
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<>();
		// Names must match exactly. An unknown name, or a maxResults of 0, returns an empty list
		// and never null.
		if (places.containsKey(name) && maxResults > 0) found.add(places.get(name));
		return found;
	}
}
