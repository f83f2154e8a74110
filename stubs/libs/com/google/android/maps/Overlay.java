/*
 * Stand-in for the class com.google.android.maps.Overlay of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); written from the app's calls
 * (MapView.getOverlays() holds them; ItemizedOverlay extends it).
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map.
 */
public abstract class Overlay {

	/** Draws the overlay on the map's canvas. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Handles a tap at the given view pixel; returns true if the tap was used. */
	boolean tapAt(int x, int y, MapView mapView) {
		return false;
	}
}
