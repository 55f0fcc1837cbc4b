// Stand-in for the location services entry point (com.google.android.gms.location.LocationServices).
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class LocationServices {
	public static final a_2 API = new a_2("LocationServices.API");
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
