/*
 * Stand-in for the class com.google.android.maps.ItemizedOverlay of the Google Maps v1 add-on (a
 * system library of old devices, not served by any registry); written from the app's calls (the
 * app's HelloItemizedOverlay extends ItemizedOverlay<OverlayItem>: super(boundCenterBottom(marker)),
 * populate(), createItem(int), size(), onTap(int)).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a marker at the point of each item. Subclasses give the items through size() and
 * createItem(int), and call populate() whenever they change. A tap on a marker calls
 * onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private final Point point = new Point();
	private final Rect hitRect = new Rect();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds of the marker so that the middle of its bottom edge is the point, as for a
	 * pin. Returns the same drawable.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/** Returns item i, 0 &lt;= i &lt; size(). */
	protected abstract Item createItem(int i);

	/** The number of items. */
	public abstract int size();

	/** Reads all items again through createItem. */
	protected final void populate() {
		items.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			items.add(createItem(i));
		}
	}

	/** Called when the marker of item index is tapped; returns true if the tap was used. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		for (Item item : items) {
			mapView.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean tapAt(int x, int y, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		// The marker drawn last is on top, so it is tried first.
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.toPixels(items.get(i).getPoint(), point);
			hitRect.set(defaultMarker.getBounds());
			hitRect.offset(point.x, point.y);
			if (hitRect.contains(x, y) && onTap(i)) {
				return true;
			}
		}
		return false;
	}
}
