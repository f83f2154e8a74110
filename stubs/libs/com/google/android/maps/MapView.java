/*
 * Stand-in for the class com.google.android.maps.MapView of the Google Maps v1 add-on (a system
 * library of old devices, not served by any registry); written from the app's calls (inflated from
 * the layout; getController(), setClickable(true), setBuiltInZoomControls(true), invalidate(),
 * getOverlays().add(overlay)).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: a plain background with the overlays drawn on it at their positions (Web
 * Mercator projection, 256 dp for the whole world at zoom 0, around the centre point). A tap is
 * passed to the overlays, topmost first, while the view is clickable. With the built-in zoom
 * controls, + and - change the zoom level by one.
 */
public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private ZoomControls zoomControls;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE5E3DF);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	/** The overlays, drawn in list order. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Shows or hides the + and - buttons at the bottom centre of the map. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoomLevel(zoomLevel + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoomLevel(zoomLevel - 1);
				}
			});
			addView(zoomControls);
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	int setZoomLevel(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoomLevel;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	/** The view pixel of the point, written to out. */
	void toPixels(GeoPoint point, Point out) {
		double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoomLevel);
		out.x = (int) Math.round((mercatorX(point) - mercatorX(center)) * worldSize + getWidth() / 2.0);
		out.y = (int) Math.round((mercatorY(point) - mercatorY(center)) * worldSize + getHeight() / 2.0);
	}

	/** Longitude as a fraction of the world width, 0 at 180 W. */
	private static double mercatorX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** Latitude as a fraction of the world height, 0 at the top. */
	private static double mercatorY(GeoPoint point) {
		double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
		double radians = Math.toRadians(latitude);
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + radians / 2)) / (2 * Math.PI);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (zoomControls != null) {
			int width = zoomControls.getMeasuredWidth();
			int height = zoomControls.getMeasuredHeight();
			int left = (r - l - width) / 2;
			int top = b - t - height;
			zoomControls.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).tapAt((int) event.getX(), (int) event.getY(), this)) {
						break;
					}
				}
				performClick();
			}
			return true;
		default:
			return true;
		}
	}
}
