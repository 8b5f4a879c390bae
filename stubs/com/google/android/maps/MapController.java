/*
 * Stand-in for the Google Maps add-on's MapController: it moves and zooms its MapView at once,
 * without animation.
 */
package com.google.android.maps;

public class MapController {

	static final int MAX_ZOOM = 21;
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}

	public void animateTo(GeoPoint point, Runnable whenDone) {
		setCenter(point);
		whenDone.run();
	}

	public int setZoom(int level) {
		mapView.zoom = Math.max(1, Math.min(MAX_ZOOM, level));
		return mapView.zoom;
	}

	// Takes the closest zoom at which both spans still fit inside the view.
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int level = 1;
		while (level < MAX_ZOOM
				&& Projection.worldSize(level + 1) * lonSpanE6 / 360E6 <= mapView.getWidth()
				&& Projection.worldSize(level + 1) * latSpanE6 / 360E6 <= mapView.getHeight())
			level++;
		mapView.zoom = level;
	}
}
