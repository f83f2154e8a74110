/*
 * Stand-in for the class com.google.android.maps.GeoPoint of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); written from the app's calls
 * (new GeoPoint(latE6, lonE6)).
 */
package com.google.android.maps;

/**
 * A position in microdegrees, e.g. 45.123456 degrees is 45123456.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
