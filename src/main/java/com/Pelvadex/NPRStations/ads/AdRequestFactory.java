/*
 * Builds a Google Mobile Ads request that always carries a fixed keyword list and attaches the
 * caller's location only when one is given. The emulator and the listed device IDs are registered
 * as test devices only while AppLog.alphaFeatureEnabled is set.
 */
package com.Pelvadex.NPRStations.ads;

import android.location.Location;

import com.Pelvadex.NPRStations.AppLog;
import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

	public final static String[] TEST_DEVICE_IDS = new String[] {"7D8FCB166C387AC102DF1A013DFB317E", "71EC088D5631C0795A3B1535B27EE1AD"};

	public final static String[] KEYWORDS = new String[] {
		"npr", "radio", "travel", "gas", "hotel", "news", "fast food"
	};

	public static AdRequest buildRequest(Location location)
	{
		AdRequest.Builder builder = new AdRequest.Builder();

		// Only use test ads when alpha features are enabled
		if (AppLog.alphaFeatureEnabled)
		{		
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			for (String testDeviceId : TEST_DEVICE_IDS) {
				builder.addTestDevice(testDeviceId);
			}
		}
	
		for (String keyword : KEYWORDS)
		{
			builder.addKeyword(keyword);
		}
		// Assign location if available
		if (location != null) {
			// A null location simply leaves the request without location targeting.
			builder.setLocation(location);
		}
		return builder.build();

	}
}
