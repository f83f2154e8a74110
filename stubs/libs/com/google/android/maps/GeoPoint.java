/*
 * Stand-in for the class com.google.android.maps.GeoPoint of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); only what GPSeMapView calls
 * (new GeoPoint(latE6, lonE6)).
 */
package com.google.android.maps;

/**
 * A position in microdegrees, e.g. 45.123456 degrees is 45123456.
 */
public class GeoPoint {

	public GeoPoint(int latitudeE6, int longitudeE6) {
	}
}
