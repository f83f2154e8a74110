/*
 * Stand-in for the class com.google.android.maps.OverlayItem of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); only what GPSeMapView and
 * HelloItemizedOverlay call (new OverlayItem(point, title, snippet), getTitle(), getSnippet()).
 */
package com.google.android.maps;

/**
 * A marked point on the map, with a title and a short text.
 */
public class OverlayItem {

	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
