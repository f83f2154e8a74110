/*
 * Stand-in for the class com.google.android.maps.MapActivity of the Google Maps v1 add-on (a
 * system library of old devices, not served by any registry); only what GPSeMapView calls (it
 * extends it and overrides isRouteDisplayed()).
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the activity is showing route information. */
	protected abstract boolean isRouteDisplayed();
}
