// Stand-in for the Google Maps v2 map click listener (short name g).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface g {
	void a(LatLng point);
}
