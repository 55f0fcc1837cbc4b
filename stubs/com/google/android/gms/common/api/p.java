// Stand-in for the API client's failure listener (com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener).
package com.google.android.gms.common.api;

public interface p {
	void a(com.google.android.gms.common.a_2 result);
}
