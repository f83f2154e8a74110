/*
 * Stand-in for the class com.google.android.maps.MapController of the Google Maps v1 add-on (a
 * system library of old devices, not served by any registry); written from the app's calls
 * (mapView.getController(), setZoom(int), animateTo(GeoPoint)).
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept between 1 and 21. Returns the level set. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	/** Centres the map on the point. */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
