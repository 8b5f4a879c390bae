/*
 * Stand-in for the Google Maps add-on's OverlayItem: one marked point of an ItemizedOverlay.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
