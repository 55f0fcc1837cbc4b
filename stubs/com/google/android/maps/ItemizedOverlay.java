// Stand-in for the Maps v1 ItemizedOverlay: draws one marker per item and finds the tapped item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that its centre is on 0,0, and returns it. */
	protected static Drawable boundCenter(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through createItem. */
	protected final void populate() {
		items.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			items.add(createItem(i));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// No shadow is drawn here, while the real overlay also paints marker shadows in this pass.
		if (shadow) return;
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			// Every item uses the default marker here, while the real overlay uses an item's own
			// marker when it has one.
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Whether x,y, relative to the item's point, falls on its marker. */
	protected boolean hitTest(Item item, Drawable marker, int x, int y) {
		return marker.getBounds().contains(x, y);
	}

	/** Offers the tap to the items, the last drawn (top-most) first. */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tapped = projection.toPixels(point, null);
		Point itemPoint = new Point();
		for (int index = items.size() - 1; index >= 0; index--) {
			projection.toPixels(items.get(index).getPoint(), itemPoint);
			if (hitTest(items.get(index), defaultMarker, tapped.x - itemPoint.x, tapped.y - itemPoint.y)) {
				return onTap(index);
			}
		}
		return false;
	}

	/** Called with the index of the tapped item; returns true when it was consumed. */
	protected boolean onTap(int index) {
		return false;
	}
}
