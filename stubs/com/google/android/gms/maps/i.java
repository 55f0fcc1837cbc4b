// Stand-in for the Google Maps v2 marker click listener (short name i).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.e;

public interface i {
	/** Returns true when the tap was consumed. */
	boolean a(e marker);
}
