// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves:
// follows the GPS fixes of the LocationManager and marks the last one on the map.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final MapView mapView;
    private final Paint paint = new Paint();
    private Location lastFix = null;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapView = mapView;
        paint.setColor(Color.BLUE);
    }

    /**
     * This stub requests only GPS and always returns true; the library also uses the network
     * provider and returns false when no provider can be enabled.
     */
    public boolean enableMyLocation() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        return true;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
        lastFix = null;
    }

    @Override
    public void onLocationChanged(Location loc) {
        lastFix = loc;
        mapView.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView map, boolean shadow) {
        if (lastFix == null) return;
        Point p = map.getProjection().toPixels(
                new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6)), null);
        canvas.drawCircle(p.x, p.y, 8, paint);
    }
}
