/*
 * Stand-in for the class com.google.android.maps.MapController of the Google Maps v1 add-on (a
 * system library of old devices, not served by any registry); only what GPSeMapView calls
 * (mapView.getController(), setZoom(int), animateTo(GeoPoint)).
 */
package com.google.android.maps;

/**
 * Would move and zoom its MapView; the stand-in's map shows nothing, so both do nothing.
 */
public class MapController {

	MapController() {
	}

	/** Returns the zoom level asked for. */
	public int setZoom(int zoomLevel) {
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
	}
}
