/*
 * Shows one or more stored routes on a Google map. onCreate reads a route id from the intent
 * extras. loadRoute then reads that route's points and loadRouteInfo its messages from the
 * database, and the bounding box of the points sets the map's start center and zoom. drawRoute
 * adds a single RouteOverlay that draws every loaded route on each redraw. routes and routeInfos
 * are parallel lists with one entry per route, and the overlay's index into them also picks the
 * route's line color. Menu items add a route via RouteMapSubListActivity, drop the last route,
 * clear all, or toggle satellite view, info markers and the own-location overlay, and touching the
 * map marks the nearest point.
 */
package at.elnotec.routrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

/**
 * Activity displaying a route on a map.
 * 
 */
public class RouteMapActivity extends MapActivity implements GestureDetector.OnDoubleTapListener {
	
	private static String TAG = "RouTrack";
	private static final String CL = RouteMapActivity.class.getSimpleName() + " ";

	private MapView mapView;
	private MapController mapController;
	private GeoPoint center;
	private int zoomSpanLat;
	private int zoomSpanLon;
	private SharedPreferences prefs;
	/**
	 * One inner list per displayed route, in load order; index k here belongs with index k of
	 * routeInfos and paintLines.
	 */
	private ArrayList<ArrayList<RouteData>> routes = new ArrayList<ArrayList<RouteData>>();
	private ArrayList<ArrayList<RouteInfo>> routeInfos = new ArrayList<ArrayList<RouteInfo>>();
	private boolean showInfos = true;
	/**
	 * Point nearest to the last touch, set by RouteOverlay.onTouchEvent and compared by reference
	 * when drawing.
	 */
	RouteData foundPoint = null;
	/**
	 * Limits routes added from the menu and sizes the overlay's paint array.
	 */
	private static final int maxRoutesDisplayed = 3;
	private boolean showMyLocation = false;
	private MyLocationOverlay myLocationOverlay = null;
	private boolean drawCircleMarks = true;
	private int strokeWidthLine = 1;
	
	@Override
    public void onCreate(Bundle icicle) {
		TAG = "RouTrack";
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "onCreate");
		super.onCreate(icicle);
        setContentView(R.layout.showmap);

		Bundle extras = getIntent().getExtras();
		// Stays -1 without extras; the route queries then match no rows and an empty route is
		// added.
		long routeID = -1;
		if (extras != null) routeID = extras.getLong(RouTrackApplication.keyRouteID);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String routeName = ((RouTrackApplication)getApplication()).getRouteName(routeID);
		setTitle(routeName);
        
		// Must run before initMapView, which animates to the center and span this computes, and
		// after prefs is set.
		loadRoute(routeID);
		
        initMapView();
        drawRoute();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			long routeID = data.getLongExtra(RouTrackApplication.keyRouteID, 0);
			// Only positive ids are loaded; the new route is appended to both lists and invalidate
			// makes the existing overlay draw it.
			if (routeID > 0) {
				loadRoute(routeID);
				mapView.invalidate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menumap, menu);
        return (super.onCreateOptionsMenu(menu));
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem item = menu.findItem(R.id.menuMapMode);
		boolean satelliteMode = prefs.getBoolean("satelliteView", false);
		// The title names the mode the item switches to, not the current one.
		item.setTitle(satelliteMode?getResources().getString(R.string.mapModeStreet):getResources().getString(R.string.mapModeSatellite));
		
		item = menu.findItem(R.id.menuMapShowInfos);
		// Refreshes the field from preferences every time the menu opens.
		showInfos = prefs.getBoolean("showInfos", false);
		item.setTitle(showInfos?getResources().getString(R.string.switchOffRouteInfos):getResources().getString(R.string.switchOnRouteInfos));
		
		item = menu.findItem(R.id.menuMapMyLocation);
		String s = getResources().getString(R.string.menuMapMyLocation);
		s += " " + (showMyLocation?getResources().getString(R.string.off):getResources().getString(R.string.on));
		item.setTitle(s);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case R.id.menuMapAddRoute:{
				Intent i = new Intent(this, RouteMapSubListActivity.class);
				// The check uses the count before any result arrives, so with 3 routes loaded
				// nothing is opened and the item is disabled.
				if (routes.size()<maxRoutesDisplayed) startActivityForResult(i, 0);

				item.setEnabled(routes.size()<maxRoutesDisplayed?true:false);
				
				break;
			}
			case R.id.menuMapRevert:{
				// Both lists lose their last entry together so their indexes stay aligned.
				if (!routes.isEmpty()) {
					routes.remove(routes.size()-1);
					routeInfos.remove(routeInfos.size()-1);
				}
				break;
			}
			case R.id.menuMapClear:{
				routes.clear();
				routeInfos.clear();
				break;
			}
			case R.id.menuMapMode:{
				
				// The flipped value is committed before initMapModeFromPrefs reads it back and
				// applies it.
				boolean satelliteMode = prefs.getBoolean("satelliteView", false);
				if (satelliteMode) satelliteMode = false;
				else satelliteMode = true;
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("satelliteView", satelliteMode);
				ed.commit();

				item.setTitle(satelliteMode?getResources().getString(R.string.mapModeStreet):getResources().getString(R.string.mapModeSatellite));

				initMapModeFromPrefs();

				break;
			}
			case R.id.menuMapShowInfos:{
				
				// This local shadows the field; the field is updated afterwards by
				// initShowInfosFromPrefs.
				boolean showInfos = prefs.getBoolean("showInfos", false);
				if (showInfos) showInfos = false;
				else showInfos = true;
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("showInfos", showInfos);
				ed.commit();

				item.setTitle(showInfos?getResources().getString(R.string.switchOffRouteInfos):getResources().getString(R.string.switchOnRouteInfos));

				initShowInfosFromPrefs();
				
				break;
			}
			
			case R.id.menuMapMyLocation:{
				
				showMyLocation = !showMyLocation?true:false;
				handleMyLocation();
				
				break;
			}
		}
		
		// Every menu action ends with a redraw so the overlay reflects the changed lists or flags.
		mapView.invalidate();
		return(super.onOptionsItemSelected(item));
	}

	private void handleMyLocation() {
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "handleMyLocation - showMyLocation=" + showMyLocation);

        // Created lazily on first toggle and reused afterwards; hiding removes it from the
        // overlays but keeps the object.
        if (myLocationOverlay==null) {
            if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "Creating MyLocationOverlay");

            // Follows the current position on the map
            myLocationOverlay = new MyLocationOverlay(this, mapView){
                @Override
                public void onLocationChanged(Location loc) {
                    super.onLocationChanged(loc);
                    // GeoPoint takes microdegrees, e.g. 48.2 degrees becomes 48200000.
                    GeoPoint currPos = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
                    mapController.animateTo(currPos);
                }
            };            
        }
        
        if (showMyLocation) {
            if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "showMyLocation");
            mapView.getOverlays().add(myLocationOverlay);
            myLocationOverlay.enableMyLocation();
        } else {
            if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "hideMyLocation");
            myLocationOverlay.disableMyLocation();
            mapView.getOverlays().remove(myLocationOverlay);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// showMyLocation only becomes true through the menu, which calls handleMyLocation and so
		// creates the overlay first.
		if (showMyLocation) myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		if (showMyLocation) myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	/**
	 * @see com.google.android.maps.MapActivity#isRouteDisplayed()
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}
    
    private void initMapView(){
        
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "initMapView");

		mapView = (MapView)findViewById(R.id.mapView);
		mapController = mapView.getController();
		mapView.setBuiltInZoomControls(true);
		
		initMapModeFromPrefs();
		initShowInfosFromPrefs();
		
		// center and the spans come from the most recent loadRoute call.
		mapController.animateTo(center);
		mapController.zoomToSpan(zoomSpanLat, zoomSpanLon);
	}
    
    private void initMapModeFromPrefs(){
		boolean satelliteView = prefs.getBoolean("satelliteView", false);
		mapView.setSatellite(satelliteView);
    }

    private void initShowInfosFromPrefs(){
    	showInfos = prefs.getBoolean("showInfos", false);
    }
    
    private void loadRoute(long routeID){
        
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "loadRoute " + routeID);

        ArrayList<RouteData> route = new ArrayList<RouteData>(); 
        // Added before querying so routes and routeInfos stay aligned even when the route has no
        // points.
        routes.add(route);
        
		SQLiteDatabase db = new RouTrackDB(this).getReadableDatabase();
		
		// PosX is read as longitude and PosY as latitude; points are ordered by Clock so lines
		// join them in recorded order.
		Cursor res = db.query("RouteData", new String[]{"PosX", "PosY", "Clock"}
			, "RouteID=?", new String[]{"" + routeID}, null, null, "Clock ASC", null);
		
		// Bounding box in microdegrees; e.g. latitudes 48100000 and 48300000 give center latitude
		// 48200000 and a latitude span of 200000.
		int minLat = Integer.MAX_VALUE, minLon = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, maxLon = Integer.MIN_VALUE;
		
		while (res.moveToNext()) {
			int lat = (int)(res.getDouble(1) * 1E6);
			int lon = (int)(res.getDouble(0) * 1E6);
			if (lat<minLat) minLat = lat;
			if (lat>maxLat) maxLat = lat;
			if (lon<minLon) minLon = lon;
			if (lon>maxLon) maxLon = lon;
			route.add(new RouteData(new GeoPoint(lat, lon), res.getLong(2)));
		}

		center = new GeoPoint((maxLat+minLat)/2, (maxLon+minLon)/2);
		zoomSpanLat = Math.abs(maxLat-minLat);
		zoomSpanLon = Math.abs(maxLon-minLon);
		
		res.close();
		db.close();

		// Appends the matching info list so routeInfos gets one entry for each entry of routes.
		loadRouteInfo(routeID);
    }
    
	private void loadRouteInfo(long routeID) {

        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "loadRouteInfo " + routeID);

		ArrayList<RouteInfo> routeInfo = new ArrayList<RouteInfo>(); 
		routeInfos.add(routeInfo);
		
		SQLiteDatabase db = new RouTrackDB(this).getReadableDatabase();
		
		// Uses the same PosX/PosY to longitude/latitude mapping as loadRoute.
		Cursor res = db.query("RouteInfos", new String[]{"PosX", "PosY", "Msg", "Clock"}
			, "RouteID=?", new String[]{"" + routeID}, null, null, "Clock ASC", null);
		
		while (res.moveToNext()) {
			int lat = (int)(res.getDouble(1) * 1E6);
			int lon = (int)(res.getDouble(0) * 1E6);
			String msg = res.getString(2);
			long clock = res.getLong(3);
			routeInfo.add(new RouteInfo(lat, lon, msg, clock));
		}
		
		res.close();
		db.close();
	}

	private void drawRoute(){
        
        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "drawRoute");

		drawCircleMarks = prefs.getBoolean("showCircles", false);
		// The preference is stored as a string and must parse as an integer.
		strokeWidthLine = Integer.parseInt(prefs.getString("lineStrokeWidth", "2"));
		
		// strokeWidthLine must be set before this constructor runs because the constructor copies
		// it into each line paint.
		RouteOverlay overlay = new RouteOverlay();
		mapView.getOverlays().add(overlay);
		mapView.postInvalidate();
	}

	public class RouteOverlay extends Overlay {
		
		private Point p = new Point(0, 0);
		private Point lastP = new Point(0, 0);
        private Paint paintPoint = new Paint();
        /**
         * One paint per displayable route, colored by the first maxRoutesDisplayed entries of
         * lineColors.
         */
        private Paint[] paintLines = new Paint[maxRoutesDisplayed];
		private Paint paintStart = new Paint();
		private Paint paintFinish = new Paint();
		private RectF rect = new RectF();
        /**
         * Only as many entries are used as paintLines has slots.
         */
        private int[] lineColors = {Color.RED, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};
		
		public RouteOverlay() {
            paintPoint.setStyle(Paint.Style.STROKE);
            paintPoint.setColor(Color.BLACK);
            paintPoint.setStrokeWidth(0);
            
            for (int i = 0; i < paintLines.length; i++) {
                Paint paintLine = new Paint(); 
                paintLine.setStyle(Paint.Style.FILL);
                paintLine.setColor(lineColors[i]);
                paintLine.setStrokeWidth(strokeWidthLine);
                paintLines[i] = paintLine;
            }
        
			paintStart.setStyle(Paint.Style.FILL);
			paintStart.setColor(Color.BLACK);
			paintFinish.setStyle(Paint.Style.FILL);
			paintFinish.setColor(Color.DKGRAY);
		}
		
		@Override 
		public void draw(Canvas canvas, MapView map, boolean shadow) {
			
			int h = canvas.getHeight();
			int w = canvas.getWidth();
			
	        if (RouTrackApplication.DEBUG) Log.d(TAG, CL + "draw");
	        super.draw(canvas, map, shadow);
	        
	        int i = 0;

	        // i counts routes and selects both the line paint and the matching info list.
	        for(ArrayList<RouteData> route:routes) {
		        
		        boolean isFirst = true;
				for(RouteData data:route){
					map.getProjection().toPixels(data.p, p);
					// A point off the canvas is skipped and resets isFirst, so the next visible
					// point gets a start mark instead of a line across the gap.
					if (p.x<0 || p.y<0 || p.x>w || p.y>h) {
						isFirst = true;
						continue;
					}
					if (isFirst) {
						isFirst = false;
						rect.set(p.x-5, p.y+5, p.x+5, p.y-5);
						canvas.drawOval(rect, paintStart);
						int px = p.x, py = p.y;
						// Within 15 pixels of the right edge the label is shifted left by its own
						// width to stay readable.
						if (px > w-15) {
							px -= paintStart.measureText(data.toString());
						}
						canvas.drawText(data.toString(), px, py, paintStart);
					}
					else {
						if (drawCircleMarks) canvas.drawCircle(p.x, p.y, 2, paintPoint);
	                    // Connects to the previous visible point, whose pixel position lastP
	                    // keeps.
	                    canvas.drawLine(p.x, p.y, lastP.x, lastP.y, paintLines[i]);
					}
					lastP.x = p.x;
					lastP.y = p.y;
					// Reference comparison, so only the exact RouteData picked by the last touch
					// is circled and labeled.
					if (foundPoint == data) {
						rect.set(p.x-10, p.y+10, p.x+10, p.y-10);
						canvas.drawOval(rect, paintLines[i]);
						int px = p.x+10, py = p.y;
						if (px > w-15) {
							px -= paintLines[i].measureText(data.toString());
						}
						canvas.drawText(data.toString(), px, py, paintLines[i]);
					}
				}
				// The finish mark is drawn at p, the pixel position computed for the last point
				// processed, and labeled with the last point's time.
				if (!route.isEmpty()) {
					rect.set(p.x-5, p.y+5, p.x+5, p.y-5);
					canvas.drawOval(rect, paintFinish);
					canvas.drawText(route.get(route.size()-1).toString(), p.x-5, p.y-5, paintFinish);
				}
				
				// The size check keeps indexing within routeInfos.
				if (showInfos && i<routeInfos.size()) {
					ArrayList<RouteInfo> routeInfo = routeInfos.get(i);
					for (RouteInfo info:routeInfo) {
						map.getProjection().toPixels(info.p, p);
						if (p.x<0 || p.y<0 || p.x>w || p.y>h) {
							continue;
						}
						rect.set(p.x-5, p.y+5, p.x+5, p.y-5);
						canvas.drawRect(rect, paintLines[i]);
						canvas.drawText(info.toString(), p.x-5, p.y-5, paintLines[i]);
					}
				}
				i++;
			}
		}        
		
		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			// Converts the touch position to map coordinates so it can be compared with route
			// points.
			GeoPoint selectedPoint = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY()); 
			double minDist = Double.MAX_VALUE;
			for(ArrayList<RouteData> route:routes) {
				for(RouteData data:route){
					GeoPoint dataPoint = data.p;
					double d = calcDistance(selectedPoint, dataPoint);
					if (d<minDist) {
						minDist = d;
						foundPoint = data;
						// An exact hit stops scanning the current route only; later routes are
						// still checked.
						if (minDist<=0) break; 
					}
				}
			}
			// Returns the superclass result, so the map still handles the touch itself.
			return super.onTouchEvent(e, mapView);
		}
	}

	/**
	 * A route point with its timestamp; toString gives the formatted time used as its map label.
	 */
	public class RouteData {
		public GeoPoint p;
		public long millis;
		
		public RouteData(GeoPoint p, long millis) {
			super();
			this.p = p;
			this.millis = millis;
		}
		
		@Override
		public String toString() {
			return RouTrackApplication.millis2TimeString(millis, true);
		}
	}
	
	/**
	 * A message recorded at a position and time; toString prepends the message to the formatted
	 * time for the marker label.
	 */
	public class RouteInfo {
		public GeoPoint p;
		public String msg;
		public long millis;
		public RouteInfo(int lat, int lon, String msg, long millis) {
			super();
			this.p = new GeoPoint(lat, lon);
			this.msg = msg;
			this.millis = millis;
		}

		@Override
		public String toString() {
			return msg + " - " + RouTrackApplication.millis2TimeString(millis, true);
		}
	}

	/**
	 * Planar distance in microdegree units, used only to compare candidates; e.g. differences of 3
	 * and 4 give 5.
	 */
	private double calcDistance(GeoPoint p1, GeoPoint p2) {
	    double dx = p1.getLongitudeE6() - p2.getLongitudeE6();
	    double dy = p1.getLatitudeE6() - p2.getLatitudeE6();
		return Math.sqrt(dx*dx+dy*dy);
	}

	/**
	 * Reports a double tap as handled, while the next two callbacks report no handling.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
