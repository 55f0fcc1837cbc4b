// Stand-in for the Google Play services API client under its short name (com.google.android.gms.common.api.GoogleApiClient).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.List;

public class m extends GoogleApiClient {
	m(Context context, List<o> callbacks) {
		super(context, callbacks);
	}
}
