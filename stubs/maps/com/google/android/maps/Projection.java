// Stand-in for the Google Maps add-on (no registry serves it): screen pixels to points, as a
// Mercator tile map of 256 pixels at zoom 0 would place them around the view's centre.
package com.google.android.maps;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public GeoPoint fromPixels(int x, int y) {
        // Latitude scales linearly here like longitude, unlike the add-on's Mercator projection.
        double degreesPerPixel = 360.0 / (256 << mapView.zoom);
        double dx = (x - mapView.getWidth() / 2.0) * degreesPerPixel;
        double dy = (y - mapView.getHeight() / 2.0) * degreesPerPixel;
        return new GeoPoint(mapView.center.getLatitudeE6() - (int) (dy * 1E6),
                mapView.center.getLongitudeE6() + (int) (dx * 1E6));
    }
}
