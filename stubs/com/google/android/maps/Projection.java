/*
 * Stand-in for the Google Maps add-on's Projection: a Web Mercator map, 256 pixels wide at zoom 0
 * and twice as wide at each further level, centred on the MapView's centre.
 */
package com.google.android.maps;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1L << zoom);
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize(mapView.zoom);
		double sinLat = Math.sin(Math.toRadians(mapView.center.getLatitudeE6() / 1E6));
		double centerX = (mapView.center.getLongitudeE6() / 1E6 + 180) / 360 * size;
		double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
		double worldX = centerX + x - mapView.getWidth() / 2.0;
		double worldY = centerY + y - mapView.getHeight() / 2.0;
		double lon = worldX / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
