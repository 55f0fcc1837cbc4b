// Stand-in for the Maps v1 MapView: a plain view that draws its overlays, with no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean enabled) {
		// Only records the flag; Maps v1 would show zoom buttons.
		builtInZoomControls = enabled;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int index = 0; index < overlays.size(); index++) {
			// One non-shadow pass per overlay; Maps v1 draws a shadow pass first.
			overlays.get(index).draw(canvas, this, false);
		}
	}

	/** Test hook: the user taps point; the top-most overlay first, until one takes it. */
	public boolean tap(GeoPoint point) {
		boolean handled = false;
		for (int index = overlays.size() - 1; index >= 0 && !handled; index--) {
			handled = overlays.get(index).onTap(point, this);
		}
		invalidate();
		return handled;
	}
}
