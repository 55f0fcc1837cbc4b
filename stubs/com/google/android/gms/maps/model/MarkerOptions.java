// Stand-in for the Google Maps v2 MarkerOptions: the values a marker is built from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private BitmapDescriptor icon;
	private boolean flat;
	private String title;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** Sets the anchor, as fractions of the icon's width and height. */
	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Sets whether the marker lies flat on the map. */
	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isFlat() {
		return flat;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
