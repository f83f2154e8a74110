/*
 * Stand-in for the class com.google.android.maps.Overlay of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); only what GPSeMapView and
 * HelloItemizedOverlay need (MapView.getOverlays() holds them; ItemizedOverlay extends it).
 */
package com.google.android.maps;

/**
 * Something shown over the map.
 */
public abstract class Overlay {
}
