/*
 * Stand-in for the class com.google.android.maps.ItemizedOverlay of the Google Maps v1 add-on (a
 * system library of old devices, not served by any registry); only what HelloItemizedOverlay calls
 * (it extends ItemizedOverlay<OverlayItem>: super(boundCenterBottom(marker)), populate(),
 * createItem(int), size(), onTap(int)).
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Markers for items given by size() and createItem(int). Nothing is drawn and no tap arrives.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Returns the marker as it is. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		return balloon;
	}

	/** Returns item i, 0 &lt;= i &lt; size(). */
	protected abstract Item createItem(int i);

	/** The number of items. */
	public abstract int size();

	/** Called after the items change; nothing reads them here. */
	protected final void populate() {
	}

	/** Called when the marker of item index is tapped; returns true if the tap was used. */
	protected boolean onTap(int index) {
		return false;
	}
}
