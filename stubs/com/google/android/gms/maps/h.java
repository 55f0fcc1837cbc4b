// Stand-in for the Google Maps v2 map loaded callback (short name h).
package com.google.android.gms.maps;

public interface h {
	void a();
}
