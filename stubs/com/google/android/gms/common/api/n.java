// Stand-in for the API client builder (com.google.android.gms.common.api.GoogleApiClient.Builder).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class n {
	private final Context context;
	private final List<o> callbacks = new ArrayList<o>();

	public n(Context context) {
		this.context = context;
	}

	/** Adds connection callbacks. */
	public n a(o callback) {
		callbacks.add(callback);
		return this;
	}

	/** Adds a failure listener; connecting never fails here, so it is not called. */
	public n a(p listener) {
		return this;
	}

	/** Adds an API; every API is available here. */
	public n a(a_2 api) {
		return this;
	}

	/** Adds a scope; every scope is granted here. */
	public n a(v scope) {
		return this;
	}

	/** Builds the client. */
	public m b() {
		return new m(context, new ArrayList<o>(callbacks));
	}
}
