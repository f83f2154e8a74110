/*
 * Stand-in for the class com.google.android.maps.OverlayItem of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); written from the app's calls
 * (new OverlayItem(point, title, snippet); an ItemizedOverlay shows it and reads its title and
 * snippet when tapped).
 */
package com.google.android.maps;

/**
 * A marked point on the map, with a title and a short text.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
