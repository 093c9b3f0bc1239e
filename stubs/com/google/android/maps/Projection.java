// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves:
// maps microdegrees to the view's pixels and back, linearly from the controller's centre and span,
// north up.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) out = new Point();
        MapController c = mapView.getController();
        int w = mapView.getWidth(), h = mapView.getHeight();
        out.x = (int) Math.round(w / 2.0 + (double) (in.getLongitudeE6() - c.center.getLongitudeE6()) * w / c.lonSpanE6);
        out.y = (int) Math.round(h / 2.0 - (double) (in.getLatitudeE6() - c.center.getLatitudeE6()) * h / c.latSpanE6);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        MapController c = mapView.getController();
        int w = Math.max(mapView.getWidth(), 1), h = Math.max(mapView.getHeight(), 1);
        int lat = (int) Math.round(c.center.getLatitudeE6() - (y - h / 2.0) * c.latSpanE6 / h);
        int lon = (int) Math.round(c.center.getLongitudeE6() + (x - w / 2.0) * c.lonSpanE6 / w);
        return new GeoPoint(lat, lon);
    }
}
