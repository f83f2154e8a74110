/*
 * Stand-in for the class com.google.android.maps.MapView of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); only what GPSeMapView calls (inflated from
 * the layout; getController(), setBuiltInZoomControls(true), getOverlays().add(overlay)).
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A blank view in place of the map: it keeps its overlays but draws no tiles and no overlays.
 */
public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** No zoom controls are shown. */
	public void setBuiltInZoomControls(boolean on) {
	}
}
