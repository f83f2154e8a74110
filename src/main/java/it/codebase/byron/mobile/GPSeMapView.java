/*
 * Shows one location on a Google Maps MapView. It reads the lat, lng and acc extras, centres the
 * map on that point at zoom 20 with a single marker overlay, and fills labels with the coordinates
 * rounded to five decimals and the accuracy in whole metres.
 */
package it.codebase.byron.mobile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class GPSeMapView extends MapActivity {

	MapController mapController;
	private MapView mapView;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mappa);
	
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6, and intValue
		// truncates; 45.4642 becomes 45464200.
		Double lat = getIntent().getExtras().getDouble("lat")*1E6;
		Double lon = getIntent().getExtras().getDouble("lng")*1E6;
		
		mapView = (MapView) findViewById(R.id.mapView);
		
		mapController = mapView.getController();
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		
		mapController.setZoom(20);

        TextView tvLatitudine = (TextView) findViewById(R.id.tvLatitudine);
        TextView tvLongitudine = (TextView) findViewById(R.id.tvLongitudine);
        TextView tvVelocita = (TextView) findViewById(R.id.tvVelocita);
        TextView tvAccuratezza = (TextView) findViewById(R.id.tvAccuratezza);

		double latitudine = getIntent().getExtras().getDouble("lat");
		double longitudine = getIntent().getExtras().getDouble("lng");
		// getFloat returns 0 when acc is absent, which displays as "0 m".
		float accuratezza = getIntent().getExtras().getFloat("acc");

		GeoPoint point = new GeoPoint(lat.intValue(),lon.intValue());
		mapView.invalidate();

		mapController.animateTo(point);

		OverlayItem ol = new OverlayItem(point, "Attrezzatura", "sono qui");
		Drawable drawable = getResources().getDrawable(R.drawable.marker);
		// Overlay holding the single item, drawn with the marker drawable.
		HelloItemizedOverlay helloItemizedOverlay = new HelloItemizedOverlay(drawable, this);

		helloItemizedOverlay.addOverlay(ol);
		mapView.getOverlays().add(helloItemizedOverlay);
		tvLatitudine.setText(Double.toString(getRound(latitudine, 5)));
		tvLongitudine.setText(Double.toString(getRound(longitudine, 5)));
	    // The cast truncates, so 12.9 shows as "12 m".
	    tvAccuratezza.setText(Integer.toString((int) accuratezza) + " m");

		mapView.getOverlays();
		
	}

    /**
     * Rounds half up by scaling, rounding to a long and dividing back. With 5 places, 45.123456
     * becomes 4512345.6, rounds to 4512346, and returns 45.12346. Trailing zeros are lost when the
     * result is printed with Double.toString.
     */
    public static double getRound(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
     }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
