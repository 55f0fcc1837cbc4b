// Stand-in for the API client's connection callbacks (com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface o {
	void onConnected(Bundle connectionHint);
	void onConnectionSuspended(int cause);
}
