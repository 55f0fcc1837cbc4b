// Stand-in for the location services entry point under its short name (com.google.android.gms.location.LocationServices).
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class h {
	/** LocationServices.API */
	public static final a_2 a = LocationServices.API;
	/** LocationServices.FusedLocationApi */
	public static final FusedLocationProviderApi b = LocationServices.FusedLocationApi;
}
