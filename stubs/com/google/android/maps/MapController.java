// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves:
// sets the centre and the span that the MapView shows.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;
    GeoPoint center = new GeoPoint(0, 0);
    int latSpanE6 = 1;
    int lonSpanE6 = 1;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        center = point;
        mapView.invalidate();
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        // A span of 0 (a route of one point) is shown as 1 microdegree.
        this.latSpanE6 = Math.max(latSpanE6, 1);
        this.lonSpanE6 = Math.max(lonSpanE6, 1);
        mapView.invalidate();
    }
}
