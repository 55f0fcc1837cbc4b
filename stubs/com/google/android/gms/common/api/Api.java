// Stand-in for a Google Play services API token (com.google.android.gms.common.api.Api).
package com.google.android.gms.common.api;

/**
 * A named API that a client can be built with.
 */
public class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
