/*
 * Shows a full-screen chart of one recorded route: altitude, smoothed speed and cumulative
 * distance against clock time, with optional timestamped messages as markers. onCreate reads the
 * route id from the intent, loads the track points and messages from the RouteData and RouteInfos
 * tables and hands them to the inner ChartView. The activity holds the view state that both sides
 * share: per-curve value ranges, the time window tMin/tMax and the plot size w/h. Until the first
 * touch, ChartView.onDraw recomputes those ranges from the data. After it, touchMode is set and
 * the touch handlers pan or zoom the ranges relative to values saved at touch-down, while onDraw
 * only reads them.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

public class ChartActivity extends Activity {
	
	/**
	 * Log tag; onCreate assigns it again.
	 */
	private static String TAG = "RouTrack";
	/**
	 * Class-name prefix put in front of log messages.
	 */
	private static final String CL = ChartActivity.class.getSimpleName() + " ";
	private ChartView chart;
	private SharedPreferences prefs;
	/**
	 * Curve indices into chartVisible, cols, curveNames, maxVals, minVals and midY.
	 */
	private static final int CHART_ALTITUDE = 0;
	private static final int CHART_SPEED = 1;
	private static final int CHART_DISTANCE = 2;
	/**
	 * Which curves are drawn. The curve-selection dialog writes into this array directly. The
	 * order of the visible entries decides which scale side each curve gets.
	 */
	private boolean[] chartVisible = {true,false,true};	
	private static final int[] cols = {Color.RED,Color.GREEN,Color.YELLOW};
	private static final String[] curveNames = {"Profil","km/h","km"};
	/**
	 * Current value range per curve. It is overwritten by calcMinMaxVal on every draw while
	 * touchMode is false; the touch handlers change it directly.
	 */
	private float[] maxVals = {1000f, 1000f, 1000f};
	private float[] minVals = {0f, 0f, 0f};
	/**
	 * These are copied from maxVals/minVals at touch-down, so every move is measured from the
	 * gesture start and not added up per event.
	 */
	private float[] maxValStarts = {1000f, 1000f, 1000f};			// startvalues after touch-event
	private float[] minValStarts = {0f, 0f, 0f};					// startvalues after touch-event
	/**
	 * Visible time window in epoch millis. The initial values are replaced on the first draw by
	 * calcMinMaxT.
	 */
	private long tMin = 12*RouTrackApplication.MILLIS_HOUR;
	private long tMax = 14*RouTrackApplication.MILLIS_HOUR;
	private long tMinStart = 12*RouTrackApplication.MILLIS_HOUR;							// startvalues after touch-event
	private long tMaxStart = 14*RouTrackApplication.MILLIS_HOUR;							// startvalues after touch-event
	/**
	 * Plot width and height in pixels without the margins. drawAxes sets them on each draw, and
	 * the touch math divides by them, so they are zero until the view has been drawn once.
	 */
	private int w, h;
	/**
	 * Set by every touch event and cleared only by the auto-scale menu item. While true, onDraw
	 * keeps the ranges the gestures produced.
	 */
	private boolean touchMode = false;
	/**
	 * Static copy of the "showInfosChart" preference, refreshed by initShowInfosFromPrefs.
	 */
	private static boolean showInfosOnChart = true;
	/**
	 * Gesture mode chosen at touch-down and read by each ACTION_MOVE; ACTION_UP resets it to NONE.
	 */
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int ZOOM = 2;
	private static final int MOVEXONLY = 3;
	private static final int MOVEYLEFT = 4;
	private static final int MOVEYRIGHT = 5;
	private static final int ZOOMXONLY = 6;
	private static final int ZOOMYLEFT = 7;
	private static final int ZOOMYRIGHT = 8;
	/**
	 * Screen regions returned by getArea and dispatched on ACTION_DOWN in onTouchEvent.
	 */
	private static final int AREA_ON_CURVE = 1;
	private static final int AREA_ON_XAXIS = 2;
	private static final int AREA_ON_YAXIS_LEFT = 3;
	private static final int AREA_ON_PLOTAREA = 4;
	private static final int AREA_BELOW_XAXIS_RIGHT = 5;
	private static final int AREA_BELOW_XAXIS_LEFT = 6;
	private static final int AREA_TOLEFT_YAXIS_UP = 7;
	private static final int AREA_TOLEFT_YAXIS_DOWN = 8;
	private static final int AREA_TORIGHT_YAXIS_UP = 9;
	private static final int AREA_TORIGHT_YAXIS_DOWN = 10;
	private static final int AREA_ON_YAXIS_RIGHT = 11;
	/**
	 * Reference distances captured when a zoom starts. Each zoom factor is the current distance
	 * divided by these.
	 */
	private float distX0 = 0;
	private float distY0 = 0;
	/**
	 * startMove holds the pointer position at touch-down. The LastDrawn offsets hold the offset of
	 * the last redraw, which the 10-pixel redraw threshold compares against.
	 */
	private float startMoveX, startMoveY, dXLastDrawn, dYLastDrawn;
	/**
	 * Zoom factors at the last redraw; a new redraw needs a change above 0.1.
	 */
	private float fXLastDrawn, fYLastDrawn;
	/**
	 * Per-curve value midpoint captured when a zoom starts; it stays fixed while zooming.
	 */
	private float[] midY = {0,0,0};
	/**
	 * Time centre and span captured when a zoom starts.
	 */
	private long midX;
	private long rangeX;
	/**
	 * Milliseconds between x-axis ticks, computed in drawScaleOnX.
	 */
	private int incTime;
	
	

	/**
	 * Sets up a full-screen window, reads the info preference, builds the chart view and, if a
	 * route id was passed, fills it with that route's points, name and messages before setting it
	 * as the content.
	 */
	@Override
    public void onCreate(Bundle icicle) {
		TAG = "RouTrack";
        super.onCreate(icicle);
        
        // requestWindowFeature must run before setContentView, so the window flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
        	WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// The static info flag must match the preference before the first onDraw reads it.
    	initShowInfosFromPrefs();
        
        chart = new ChartView(this);

        Bundle extras = getIntent().getExtras();
        // Without a route id the view keeps an empty point list, and onDraw then draws nothing at
        // all.
        if ( extras != null && extras.containsKey(RouTrackApplication.keyRouteID) ) {
            long routeID = extras.getLong(RouTrackApplication.keyRouteID);
            ArrayList<DataVal> data = loadData(routeID);
            chart.setRoutename(((RouTrackApplication)getApplication()).getRouteName(routeID));
            chart.setValues(data);
            ArrayList<DataInfo> infos = loadInfos(routeID);
            chart.setInfos(infos);
        } else {
        	Toast.makeText(this, "RouteID not available!", Toast.LENGTH_SHORT).show();
        }
        
        setContentView(chart);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.menuchart, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Runs before each menu display, so the grid item offers hiding while the preference says the
     * grid is drawn and offers drawing otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.menuChartGrid);
    	boolean drawThisGrid = prefs.getBoolean("drawGrid", false);
    	item.setTitle( drawThisGrid ? 
    			   getResources().getString(R.string.hideGrid) :
    			   getResources().getString(R.string.drawGrid) );
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * The toggle items flip a preference, commit it, then invalidate. onDraw rereads drawGrid from
     * the preferences and the info flag is reloaded, so the new value shows on the next draw.
     */
    @Override    
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
    	boolean drawThisGrid, showInfos;
    	Editor ed;
    	
    	switch(item.getItemId()) {
    		case R.id.menuChartGrid :
    	    	drawThisGrid = prefs.getBoolean("drawGrid", false);
    	    	drawThisGrid = drawThisGrid ? false : true;
    	    	ed = prefs.edit();
    	    	ed.putBoolean("drawGrid", drawThisGrid);
    	    	ed.commit();
		    	item.setTitle( drawThisGrid ? 
		    				   getResources().getString(R.string.drawGrid) :
		    			       getResources().getString(R.string.hideGrid) );
		    	chart.invalidate();
		    	break;
    		
    		case R.id.menuChartShowInfos :
    	    	showInfos = prefs.getBoolean("showInfosChart", false);
    	    	showInfos = showInfos ? false : true;
    	    	ed = prefs.edit();
    	    	ed.putBoolean("showInfosChart", showInfos);
    	    	ed.commit();
		    	item.setTitle( showInfos ? 
		    				   getResources().getString(R.string.switchOffRouteInfos) :
		    			       getResources().getString(R.string.switchOnRouteInfos) );
		    	// Reload the static flag so drawInfos follows the value just committed.
		    	initShowInfosFromPrefs();
		    	chart.invalidate();
		    	break;
		    	
    		case R.id.menuChartAutoScale :
    			// Clearing touchMode makes onDraw recompute the time window and value ranges from
    			// the data. The item also switches between rounding to whole hours and to whole
    			// minutes.
    			touchMode = false;
		    	boolean autoScale = chart.isFullHourScale() ? false : true;
		    	chart.setFullHourScale( autoScale );
		    	chart.invalidate();
		    	break;

    		case R.id.menuChartSelectCurves :
            	// The listener writes each checkbox change straight into chartVisible. OK only
            	// triggers the redraw, and Cancel has no listener.
            	new AlertDialog.Builder(this)
        			.setTitle("Kurvenauswahl")
        			.setMultiChoiceItems(
        					R.array.curves,
        					chartVisible,
        					new DialogInterface.OnMultiChoiceClickListener() {
        						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        							chartVisible[which] = isChecked;
        						}
        					}
        			)
        			.setPositiveButton(android.R.string.ok,
        			new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
		    				chart.invalidate();
		    			}
        			}).setNegativeButton(android.R.string.cancel, null)
        			.show();
        		break;

    		case R.id.menuChartList :
		    	// Starting the target and finishing this activity takes the chart off the back
		    	// stack.
		    	intent = new Intent(this, RouteListActivity.class);
		    	startActivity(intent);
		    	finish();
		    	break;
		    	
    		case R.id.menuChartHome :
		    	intent = new Intent(this, MainActivity.class);
		    	startActivity(intent);
		    	finish();
		    	break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    
    private void initShowInfosFromPrefs() {
    	showInfosOnChart = prefs.getBoolean("showInfosChart",false);
    }
    
    /**
     * Reads the route's rows ordered by Clock and turns each into a DataVal with altitude, a speed
     * averaged over the last four samples and the distance travelled so far in km. Each step is
     * measured flat: the degree differences are scaled by km per degree, and longitude degrees
     * depend on the latitude. Rows come back in ascending time order, so the distance never
     * decreases.
     */
    private ArrayList<DataVal> loadData(long routeID) {
    	ArrayList<DataVal> values;
    	SQLiteDatabase rdb;
    	Cursor res;
    	double d, speed;
    	long millis;
    	long time0 = 0;
    	double east, north;
    	// The -1000 sentinel is below any real longitude, so the first row is recognised by the
    	// east0 > -500 test and adds no distance.
    	double east0 = -1000;
    	double north0 = -1000;
    	float distance = 0;
    	int pos = 0;
    	// Ring buffer of the last four speed samples, all zero at the start.
    	double[] speeds = new double[4];
    	
    	if ( RouTrackApplication.DEBUG ) Log.d(TAG, CL + "loadData for RouteID " + routeID);
    	
    	values = new ArrayList<DataVal>();
    	RouTrackDB helper = new RouTrackDB(this);
    	rdb = helper.getReadableDatabase();
    	String[] columns = {"Clock","PosX","PosY","Alt","Speed"};
    	String where = "RouteID=?";		
    	String[] whereargs = {"" + routeID};
    	res = rdb.query("RouteData", columns, where, whereargs, null, null, "Clock ASC", null);
    	while(res.moveToNext()) {
    		millis = res.getLong(0);
    		east = res.getDouble(1);
    		north = res.getDouble(2);
    		if ( east0 > -500 ) {
    			double dx = (east - east0) * RouTrackApplication.getKmPerLongitudeDegree(north);
    			double dy = (north - north0) * RouTrackApplication.kmPerLatitudeDegree;
        		d = Math.sqrt(dx * dx + dy * dy);
    	    	// Steps of at most 0.001 km (1 m) add neither distance nor a speed sample.
    	    	double epsilon = .001;
    	    	if ( d > epsilon ) {
        			distance += d;
        			// The time difference is in seconds. Without a stored speed, speed is km
        			// per second times 3600, giving km/h. For example, 0.5 km in 60 s gives 30
        			// km/h.
        			double timeDiff = (millis - time0) / 1000.0;
        			// Column 4 is Speed. A stored value takes precedence over the one derived from
        			// the step.
        			if ( !res.isNull(4) ) {
        				speed = res.getDouble(4);
        			} else {
                    	// calc speed from segment distance
        				speed = (float)d / timeDiff * 3600;
        			}
					// pos cycles 0,1,2,3,0 so each new sample overwrites the oldest.
					speeds[pos] = speed;
					pos = ++pos % 4;			    	    				
    	    	}
    		}
    		
        	// The mean always divides by four, and unfilled slots count as zero. For example, a
        	// first sample of 20 km/h alone gives 20/4 = 5 km/h.
        	double speedSum = 0;
        	for ( double avg : speeds) {
        		speedSum += avg;
        	}
        	
    		// Each row yields a point, including rows whose step was skipped, and each carries the
    		// current running distance.
    		values.add( new DataVal(millis,
				                    (float)res.getDouble(3),
				                    (float)speedSum / speeds.length,
				                    distance) );
			// Every row becomes the reference for the next one, so distance is only measured
			// between consecutive rows.
			east0 = east;
			north0 = north;
    		time0 = millis;
    	}
    	// The cursor and the database are closed before the list is returned.
    	res.close();
    	rdb.close();
		return values;
    }
    
    /**
     * Reads the route's messages from RouteInfos, ordered by Clock, as (time, text) pairs for the
     * markers.
     */
    private ArrayList<DataInfo> loadInfos(long routeID) {
    	ArrayList<DataInfo> infos;
    	SQLiteDatabase rdb;
    	Cursor res;
    	long millis;
    	String msg;
    	
    	if ( RouTrackApplication.DEBUG ) Log.d(TAG, CL + "loadInfos for RouteID " + routeID);
    	infos = new ArrayList<DataInfo>();
    	RouTrackDB helper = new RouTrackDB(this);
    	rdb = helper.getReadableDatabase();
    	String[] columns = {"Clock","Msg"};
    	String where = "RouteID=?";		
    	String[] whereargs = {"" + routeID};
    	res = rdb.query("RouteInfos", columns, where, whereargs, null, null, "Clock ASC", null);
    	while(res.moveToNext()) {
    		millis = res.getLong(0);
    		msg = res.getString(1);
    		infos.add( new DataInfo(millis, msg) );
    	}
    	res.close();
    	rdb.close();
		return infos;
    }
    
	/**
	 * Variant handler that also supports a two-finger pinch. A second pointer going down captures
	 * the finger spans and the centres of the time and value ranges, and ACTION_MOVE in ZOOM mode
	 * scales both axes through zoomCurves.
	 */
	public boolean onTouchEvent_IncludingTouchZoom(MotionEvent event) {
		touchMode = true;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
	        case MotionEvent.ACTION_UP:
	        	mode = NONE;
	        	break;
	        case MotionEvent.ACTION_DOWN:
	        	touchOnPlotArea(x,y);
	        	break;
	        case MotionEvent.ACTION_POINTER_UP:
	        	mode = NONE;
	        	break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            mode = ZOOM;
	            // Signed differences between pointer 0 and pointer 1, which zoomCurves later
	            // divides into.
	            distX0 = event.getX(0) - event.getX(1);
	            distY0 = event.getY(0) - event.getY(1);
				// Here rangeX is the full span, whereas touchBelowXAxis stores half the span.
				midX = (tMax - tMin) / 2 + tMin;
				rangeX = tMax - tMin;
	            for (int i=0; i<maxVals.length; ++i) {
					midY[i] = (maxVals[i] - minVals[i]) / 2 + minVals[i];
				}
	            fXLastDrawn = 1;
	            fYLastDrawn = 1;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (mode == MOVE) {
	            	moveCurves(x,y);
	            }
	            if (mode == ZOOM) {
	            	zoomCurves(event);
	            }
	            break;
	    }
	    return super.onTouchEvent(event);
	}

	/**
	 * Every event sets touchMode. ACTION_DOWN classifies the position with getArea and the
	 * matching touch… method saves the start values and picks a mode. ACTION_MOVE applies that
	 * mode, and ACTION_UP resets it.
	 */
	@Override    
	public boolean onTouchEvent(MotionEvent event) {
		touchMode = true;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	// The area decides the gesture. The plot area pans both axes, an axis band pans
	        	// only that axis, and the regions outside an axis zoom it.
	        	int areaID = getArea(x,y);
	        	if ( RouTrackApplication.DEBUG ) Log.d(TAG, CL + "ACTION_DOWN on areaID " + area2string(areaID));
	        	switch ( areaID ) {
	        		case AREA_ON_CURVE			: break;
	        		case AREA_ON_XAXIS			: touchOnXAxis(x);
	        									break;
	        		case AREA_ON_YAXIS_LEFT		: touchOnYAxisLeft(y);
	        									break;
	        		case AREA_ON_PLOTAREA		: touchOnPlotArea(x,y);
	        									break;
	        		// Both halves below the x-axis start the same horizontal zoom.
	        		case AREA_BELOW_XAXIS_RIGHT	: touchBelowXAxis(x);
	        									break;
	        		case AREA_BELOW_XAXIS_LEFT	: touchBelowXAxis(x);
	        									break;
	        		case AREA_TOLEFT_YAXIS_UP	: touchOutsideLeftYAxis(y);
	        									break;
	        		case AREA_TOLEFT_YAXIS_DOWN	: touchOutsideLeftYAxis(y);
	        									break;
	        		case AREA_TORIGHT_YAXIS_UP	: touchOutsideRightYAxis(y);
	            								break;
	            	case AREA_TORIGHT_YAXIS_DOWN: touchOutsideRightYAxis(y);
	            								break;
	            	case AREA_ON_YAXIS_RIGHT	: touchOnYAxisRight(y);
	            								break;
	        	}
	        	break;
	        case MotionEvent.ACTION_UP:
	        	mode = NONE;
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	if ( RouTrackApplication.DEBUG ) Log.d(TAG, CL + "ACTION_MOVE, modeID= " + mode2string(mode));
	            // In NONE, or any mode without a case, a move does nothing.
	            switch (mode) {
		            case MOVE:
		            	moveCurves(x,y);
		            	break;
		            case ZOOM:
		            	zoomCurves(event);
		            	break;
	            	case MOVEXONLY:
	            		moveCurvesX(x);
	            		break;
	                case MOVEYLEFT:
	                	moveCurvesYLeft(y);
	                	break;
	            	case MOVEYRIGHT:
	            		moveCurvesYRight(y);
	            		break;
	                case ZOOMXONLY:
	                	zoomCurvesX(x);
	                	break;
	                case ZOOMYLEFT:
	                	zoomCurvesYLeft(y);
	                	break;
	                case ZOOMYRIGHT:
	                	zoomCurvesYRight(y);
	                	break;
	            }
	            break;
	    }
	    return super.onTouchEvent(event);
	}

	/**
	 * Saves start ranges only for curves on the right scale, which are the only ones
	 * moveCurvesYRight reads.
	 */
	private void touchOnYAxisRight(float y) {
		dYLastDrawn = 0;
		startMoveY = y;
		for (int i=0; i<maxVals.length; ++i) {
			if ( !isCurveOnLeftScale(i) ) {
				maxValStarts[i] = maxVals[i];
				minValStarts[i] = minVals[i];
			}
		}
		mode = MOVEYRIGHT;
	}

	/**
	 * Same as the right-axis case, for curves on the left scale.
	 */
	private void touchOnYAxisLeft(float y) {
		dYLastDrawn = 0;
		startMoveY = y;
		for (int i=0; i<maxVals.length; ++i) {
			if ( isCurveOnLeftScale(i) ) {
				maxValStarts[i] = maxVals[i];
				minValStarts[i] = minVals[i];
			}
		}
		mode = MOVEYLEFT;
	}

	/**
	 * Saves the time window and the start x for a horizontal-only pan.
	 */
	private void touchOnXAxis(float x) {
		dXLastDrawn = 0;
		startMoveX = x;				
		tMinStart = tMin;
		tMaxStart = tMax;				
		mode = MOVEXONLY;
	}

	/**
	 * Saves every curve's range and the time window, since MOVE pans all of them at once.
	 */
	private void touchOnPlotArea(float x, float y) {
		dXLastDrawn = 0;
		dYLastDrawn = 0;
		startMoveX = x;
		startMoveY = y;
		for (int i=0; i<maxVals.length; ++i) {
			maxValStarts[i] = maxVals[i];
			minValStarts[i] = minVals[i];
		}
		tMinStart = tMin;
		tMaxStart = tMax;				
		mode = MOVE;
	}

	/**
	 * Prepares a horizontal zoom around the window centre. distX0 is the finger's distance from
	 * the left plot edge and rangeX is half the span. For example, with 12:00–14:00, a touch 200
	 * px from the edge dragged to 400 px gives factor 2 and half-span 1 h / 2 = 30 min, so the
	 * window becomes 12:30–13:30.
	 */
	private void touchBelowXAxis(float x) {
		mode = ZOOMXONLY;
		distX0 = x - chart.offsetX;
		midX = (tMax - tMin) / 2 + tMin;
		rangeX = (tMax - tMin) / 2;
        fXLastDrawn = 1;
		Log.d(TAG, "touchBelowXAxis: " + String.format("tMin=%s / tMax=%s / midX=%s",
				   RouTrackApplication.millis2TimeString(tMin,true),
				   RouTrackApplication.millis2TimeString(tMax,true),
				   RouTrackApplication.millis2TimeString(midX,true) ) );
	}

	/**
	 * Prepares a vertical zoom of the left-scale curves. distY0 is the finger's distance from the
	 * top of the plot, and each curve's midpoint and start range are saved.
	 */
	private void touchOutsideLeftYAxis(float y) {
		mode = ZOOMYLEFT;
		distY0 = y - chart.offsetY;
		for (int i=0; i<maxVals.length; ++i) {
			if ( isCurveOnLeftScale(i) ) {
				midY[i] = (maxVals[i] - minVals[i]) / 2 + minVals[i];
				maxValStarts[i] = maxVals[i];
				minValStarts[i] = minVals[i];
				if ( RouTrackApplication.DEBUG ) Log.d(TAG, "touchOutsideLeftYAxis " + i + ": " +
							   String.format("minY=%2f / maxY=%2f / midY=%2f",
									   		 minVals[i],
									   		 maxVals[i],
									   		 midY[i]) );
			}
		}
        fYLastDrawn = 1;
	}
	
	/**
	 * Same as touchOutsideLeftYAxis, for the right-scale curves.
	 */
	private void touchOutsideRightYAxis(float y) {
		mode = ZOOMYRIGHT;
		distY0 = y - chart.offsetY;
		for (int i=0; i<maxVals.length; ++i) {
			if ( !isCurveOnLeftScale(i) ) {
				midY[i] = (maxVals[i] - minVals[i]) / 2 + minVals[i];
				maxValStarts[i] = maxVals[i];
				minValStarts[i] = minVals[i];
				if ( RouTrackApplication.DEBUG ) Log.d(TAG, "touchOutsideLeftYAxis " + i + ": " +
							   String.format("minY=%2f / maxY=%2f / midY=%2f",
									   		 minVals[i],
									   		 maxVals[i],
									   		 midY[i]) );
			}
		}
        fYLastDrawn = 1;
	}

	/**
	 * Pans all curves and time together. A redraw happens only once the drag has changed by more
	 * than 10 px on either axis since the last redraw.
	 */
	private void moveCurves(float x, float y) {
		float dX = x - startMoveX;
		float dY = y - startMoveY;
		if (    Math.abs( dX - dXLastDrawn) > 10
			 || Math.abs( dY - dYLastDrawn) > 10 ) {
			for (int i=0; i<maxVals.length; ++i) {
				// The shift is the range at touch-down times the dragged fraction of the plot
				// height.
				// Dragging down raises the value range, so curves follow the finger.
				maxVals[i] = maxValStarts[i] +
										  (int)( (maxValStarts[i] - minValStarts[i]) * dY / h );
				minVals[i] = minValStarts[i] +
										  (int)( (maxValStarts[i] - minValStarts[i]) * dY / h );
			}
			// Dragging right moves the window earlier, so the data follows the finger. For
			// example, a 2 h span, w = 400 and dX = 100 shift both ends back by 7,200,000 × 100 /
			// 400 ms = 30 min.
			tMax = tMaxStart - (int)( (tMaxStart - tMinStart) * dX / w );
			tMin = tMinStart - (int)( (tMaxStart - tMinStart) * dX / w );
			chart.invalidate();
        	dXLastDrawn = dX;
        	dYLastDrawn = dY;
        }
	}
	
	/**
	 * Horizontal-only pan with the same formula and 10-pixel threshold as moveCurves.
	 */
	private void moveCurvesX(float x) {
		float dX = x - startMoveX;
		if (Math.abs(dX - dXLastDrawn) > 10){
			tMax = tMaxStart - (int)( (tMaxStart - tMinStart) * dX / w );
			tMin = tMinStart - (int)( (tMaxStart - tMinStart) * dX / w );
			chart.invalidate();
        	dXLastDrawn = dX;
        }
	}

	/**
	 * Vertical pan of left-scale curves only. The cast truncates the shift to whole units: range
	 * 0–1000, h = 400 and dY = 40 give +100, so 100–1100.
	 */
	private void moveCurvesYLeft(float y) {
		float dY = y - startMoveY;
		if (Math.abs(dY - dYLastDrawn) > 10){
			for (int i=0; i<maxVals.length; ++i) {
				if ( isCurveOnLeftScale(i) ) {
					maxVals[i] = maxValStarts[i] +
					  				 	      (int)( (maxValStarts[i] - minValStarts[i]) * dY / h );
					minVals[i] = minValStarts[i] +
					  				 	      (int)( (maxValStarts[i] - minValStarts[i]) * dY / h );
				}
			}
			chart.invalidate();
        	dYLastDrawn = dY;
		}
	}

	/**
	 * Vertical pan of right-scale curves only, with the same formula as the left side.
	 */
	private void moveCurvesYRight(float y) {
		float dY = y - startMoveY;
		if (Math.abs(dY - dYLastDrawn) > 10){
			for (int i=0; i<maxVals.length; ++i) {
				if ( !isCurveOnLeftScale(i) ) {
					maxVals[i] = maxValStarts[i] +
					  				 	      (int)( (maxValStarts[i] - minValStarts[i]) * dY / h );
					minVals[i] = minValStarts[i] +
					  				 	      (int)( (maxValStarts[i] - minValStarts[i]) * dY / h );
				}
			}
			chart.invalidate();
        	dYLastDrawn = dY;
		}
	}

	/**
	 * Horizontal zoom. The factor is the finger's current distance from the left edge over its
	 * distance at touch-down, and the new half-span is the saved half-span divided by it, so
	 * dragging away from the edge narrows the window around midX.
	 */
	private void zoomCurvesX(float x) {
		float distX = x - chart.offsetX;
		float fX = distX / distX0;
		if ( Math.abs(fX - fXLastDrawn) > .1 ) {
			if ( RouTrackApplication.DEBUG ) Log.d(TAG, "************************** ZOOM-redraw x, " + String.format("fX=%.2f",fX));
			long deltaX = (long)(rangeX / fX);
			if ( RouTrackApplication.DEBUG ) Log.d(TAG, String.format("   tMin=%s / tMax=%s / deltaX=%s",
										RouTrackApplication.millis2TimeString(tMin,true),
										RouTrackApplication.millis2TimeString(tMax,true),
										RouTrackApplication.millis2TimeString(deltaX,true) ) );
			tMax = midX + deltaX;
			tMin = midX - deltaX;
			chart.invalidate();
			fXLastDrawn = fX;
		}
	}

	/**
	 * Vertical zoom of left-scale curves. Here the factor multiplies the half-range, so moving
	 * away from the top widens it. For example, 0–1000 with midpoint 500, dragged from 100 px to
	 * 200 px below the top, gives fY = 2 and a range of -500 to 1500.
	 */
	private void zoomCurvesYLeft(float y) {
		float distY = y - chart.offsetY;
		float fY = distY / distY0;
		if ( Math.abs(fY - fYLastDrawn) > .1 ) {
			if ( RouTrackApplication.DEBUG ) Log.d(TAG, "************************** ZOOM-redraw y left, " + String.format("fY=%.2f",fY));
			for (int i=0; i<maxVals.length; ++i) {
				if ( isCurveOnLeftScale(i) ) {
					// The midpoint saved at touch-down stays fixed. Only the half-range at
					// touch-down is scaled.
					float rangeY = (maxValStarts[i] - minValStarts[i]) / 2f;
					float deltaY = rangeY * fY;
					maxVals[i] = midY[i] + deltaY; 
					minVals[i] = midY[i] - deltaY;
					if ( RouTrackApplication.DEBUG ) Log.d(TAG, "   " +
								   i + ": " + String.format(i+": minVal=%.2f / maxVal=%2f / dY=%2f",
								   		 minVals[i], maxVals[i], deltaY) );
				}
			}
			chart.invalidate();
			fYLastDrawn = fY;
		}
	}

	/**
	 * Right-scale counterpart of zoomCurvesYLeft, with the same threshold and formula.
	 */
	private void zoomCurvesYRight(float y) {
		float distY = y - chart.offsetY;
		float fY = distY / distY0;
		if ( Math.abs(fY - fYLastDrawn) > .1 ) {
			if ( RouTrackApplication.DEBUG ) Log.d(TAG, "************************** ZOOM-redraw y left, " + String.format("fY=%.2f",fY));
			for (int i=0; i<maxVals.length; ++i) {
				if ( !isCurveOnLeftScale(i) ) {
					float rangeY = (maxValStarts[i] - minValStarts[i]) / 2;
					float deltaY = rangeY * fY;
					maxVals[i] = midY[i] + deltaY; 
					minVals[i] = midY[i] - deltaY;
					if ( RouTrackApplication.DEBUG ) Log.d(TAG, "   " +
								   i + ": " + String.format(i+": minVal=%.2f / maxVal=%2f / dY=%2f",
								   		 minVals[i], maxVals[i], deltaY) );
				}
			}
			chart.invalidate();
			fYLastDrawn = fY;
		}
	}

	/**
	 * Pinch zoom of both axes from the pointer spans. Time becomes midX ± rangeX / fX, and each
	 * curve becomes its saved midpoint ± midY / fY. A redraw needs either factor to change by more
	 * than 0.1.
	 */
	private void zoomCurves(MotionEvent event) {
        float fX = (event.getX(0) - event.getX(1)) / distX0;
        float fY = (event.getY(0) - event.getY(1)) / distY0;
        if ( Math.abs(fX - fXLastDrawn) > .1 || Math.abs(fY - fYLastDrawn) > .1 ) {
			long dX = (long)(rangeX / fX);
            for (int i=0; i<maxVals.length; ++i) {
				float dY = midY[i] / fY;
				maxVals[i] = midY[i] + dY; 
				minVals[i] = midY[i] - dY;
			}
			tMax = midX + dX;
			tMin = midX - dX;
			chart.invalidate();
            fXLastDrawn = fX;
            fYLastDrawn = fY;
        }
	}    
    
	/**
	 * Maps a touch point to a region; the first matching test wins. The x-axis band is the 30 px
	 * just above the axis line, and anything lower counts as below the axis. Example: offsetX 25,
	 * offsetY 15, h 290 put the axis at y = 305. A touch at (40, 100) is not in 275–305 and not
	 * below it, but its x lies in 25–55, so it is on the left y-axis.
	 */
	private int getArea(float x, float y) {
		int area;
		int posXaxis = h + chart.offsetY;
		int posYaxisLeft = chart.offsetX;
		int posYaxisRight = w + chart.offsetX;
		int deltaAxisInside = 30;
		int deltaAxisOutside = 0;
		
		area = AREA_ON_PLOTAREA;
		// test area near x-axis
		if (    y >= posXaxis - deltaAxisInside
			 && y <= posXaxis + deltaAxisOutside ) {
			area = AREA_ON_XAXIS;
		} else if (  y > h + chart.offsetY + deltaAxisOutside ) {
			// Points below the axis are split at the horizontal middle of the plot into left and
			// right.
			if ( x > chart.offsetX + w/2 )
				area = AREA_BELOW_XAXIS_RIGHT;
			else
				area = AREA_BELOW_XAXIS_LEFT;
		// test area near y-axis left
		} else if (    x >= posYaxisLeft - deltaAxisOutside
					&& x <= posYaxisLeft + deltaAxisInside ) {
			area = AREA_ON_YAXIS_LEFT;
		// test area near y-axis right
		} else if (    x >= posYaxisRight - deltaAxisInside
				    && x <= posYaxisRight + deltaAxisOutside) {
			area = AREA_ON_YAXIS_RIGHT;
		// test area left of y-axis left
		} else if (    x < posYaxisLeft - deltaAxisOutside ) {
			// Points beside an axis are split at the vertical middle of the plot into up and down.
			if ( y < (chart.offsetY + h/2) )
				area = AREA_TOLEFT_YAXIS_UP;
			else
				area = AREA_TOLEFT_YAXIS_DOWN;
		// test area right of y-axis right 
		} else if (    x > posYaxisRight + deltaAxisOutside) {
			if ( y < (chart.offsetY + h/2) )
				area = AREA_TORIGHT_YAXIS_UP;
			else
				area = AREA_TORIGHT_YAXIS_DOWN;
		} 
		return area;
	}
    
	/**
	 * Visible curves alternate left, right, left in index order, the same as onDraw's scaleLeft
	 * toggling. The side is found by counting the visible curves before idx. With all three
	 * visible, altitude and distance are on the left and speed on the right. If idx is not
	 * visible, the result follows the count of all visible curves.
	 */
	private boolean isCurveOnLeftScale(int idx) {
		boolean scaleLeft = true;
		for (int i=0; i<chartVisible.length; ++i) {
			if (chartVisible[i]) {
				if ( i == idx )
					break;
				scaleLeft = (scaleLeft ? false : true);
			}
		}
		if ( RouTrackApplication.DEBUG ) Log.d(TAG, "isCurveOnLeftScale " + idx + " --> " + scaleLeft);
		return scaleLeft;	
	}
    
    /**
     * Debug label for a mode. Modes without a case, such as NONE and ZOOM, print as "Unknown mode"
     * with their number.
     */
    private String mode2string(int mode) {
		String modeStr;
		switch (mode) {
    		case MOVE			: modeStr = "MOVE";
    							  break;
  			case MOVEXONLY		: modeStr = "MOVEXONLY";
    							  break;
    		case MOVEYLEFT		: modeStr = "MOVEYLEFT";
    							  break;
    		case MOVEYRIGHT		: modeStr = "MOVEYRIGHT";
    							  break;
			case ZOOMXONLY		: modeStr = "ZOOMXONLY";
    							  break;
    		case ZOOMYLEFT		: modeStr = "ZOOMYLEFT";
    							  break;
    		case ZOOMYRIGHT		: modeStr = "ZOOMYRIGHT";
    							  break;
    		default				: modeStr = "Unknown mode " + mode;
								  break;
		}
		return modeStr;
	}

    /**
     * Debug label for an area code from getArea.
     */
    private String area2string(int area) {
    	String areaStr;
    	switch (area) {
    		case AREA_ON_CURVE			: areaStr = "AREA_ON_CURVE";
    								  	  break;
    		case AREA_ON_XAXIS			: areaStr = "AREA_ON_XAXIS";
    								  	  break;
    		case AREA_ON_YAXIS_LEFT		: areaStr = "AREA_ON_YAXIS_LEFT";
    								  	  break;
    		case AREA_ON_PLOTAREA		: areaStr = "AREA_ON_PLOTAREA";
    								  	  break;
    		case AREA_BELOW_XAXIS_RIGHT	: areaStr = "AREA_BELOW_XAXIS_RIGHT";
    								  	  break;
    		case AREA_BELOW_XAXIS_LEFT	: areaStr = "AREA_BELOW_XAXIS_LEFT";
    								  	  break;
    		case AREA_TOLEFT_YAXIS_UP	: areaStr = "AREA_TOLEFT_YAXIS_UP";
    								  	  break;
    		case AREA_TOLEFT_YAXIS_DOWN	: areaStr = "AREA_TOLEFT_YAXIS_DOWN";
    								  	  break;
    		case AREA_TORIGHT_YAXIS_UP	: areaStr = "AREA_TORIGHT_YAXIS_UP";
    								  	  break;
    		case AREA_TORIGHT_YAXIS_DOWN: areaStr = "AREA_TORIGHT_YAXIS_DOWN";
    								  	  break;
    		case AREA_ON_YAXIS_RIGHT	: areaStr = "AREA_ON_YAXIS_RIGHT";
    								  	  break;
    		default						: areaStr = "Unknown area " + area;
    								  	  break;
    	}
    	return areaStr;
    }
	
	
	/**
	 * Draws the chart from the activity's shared state. It sets w and h while drawing and reads
	 * tMin/tMax, the per-curve ranges and chartVisible, which the touch code changes.
	 */
	private class ChartView extends View {

    	private Paint paintChart = new Paint();
    	private Paint paintChartLabel = new Paint();
    	private Paint paintAxes = new Paint();
    	private Paint paintTitle = new Paint();
    	private Paint paintGridVertical = new Paint();
    	private Paint paintButtons = new Paint();
    	private Paint paintInfos = new Paint();
    	/**
    	 * Margins in pixels. They are public so the activity's area tests and zoom distances use
    	 * the same origin as the drawing.
    	 */
    	public int offsetX = 25;
    	public int offsetY = 15;
    	private ArrayList<DataVal> points = new ArrayList<DataVal>();
    	private ArrayList<DataInfo> infos;
    	/**
    	 * Range of the curve currently being drawn. onDraw sets it per curve before drawCurveOnY,
    	 * and val2y reads it.
    	 */
    	private float minVal, maxVal;
    	/**
    	 * Count of whole hours or minutes in the window, set by calcMinMaxT and used for the tick
    	 * count and spacing.
    	 */
    	private int nrPeriods;
    	private String routename = "Unknown";
    	/**
    	 * Replaced from the "drawGrid" preference at the start of every draw.
    	 */
    	private boolean drawGrid = true;
    	/**
    	 * Chooses hours and power-of-ten value ranges when true, and minutes and exact data ranges
    	 * when false.
    	 */
    	private boolean fullHourScale = false;

        public ChartView(Context context) {
            super(context);
            initPaints();
        }

        public ChartView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaints();
        }

        /**
         * Text sizes are raw pixel values. The chart, label and axes colours are overwritten per
         * curve in onDraw.
         */
        private void initPaints() {
        	paintChart.setStyle(Paint.Style.STROKE);
        	paintChart.setColor(Color.RED);
        	paintChart.setStrokeWidth(1);
        	
        	paintChartLabel.setStyle(Paint.Style.FILL);
        	paintChartLabel.setColor(Color.RED);
        	paintChartLabel.setTextSize(8);

        	paintAxes.setStyle(Paint.Style.FILL);
        	paintAxes.setColor(Color.WHITE);
        	
        	paintTitle.setStyle(Paint.Style.FILL);
        	paintTitle.setColor(Color.WHITE);
        	
        	paintButtons.setStyle(Paint.Style.FILL);
        	paintButtons.setColor(Color.LTGRAY);
        	
        	paintInfos.setStyle(Paint.Style.FILL);
        	paintInfos.setColor(Color.WHITE);
        	paintInfos.setTextSize(8);
        	
        	paintAxes.setTextSize(8);
        	paintTitle.setTextSize(16);

        	// Dashes of 5 px drawn, 5 px skipped.
        	DashPathEffect dashPath = new DashPathEffect(new float[]{5,5}, 1);
        	paintGridVertical.setPathEffect(dashPath);
        	paintGridVertical.setStrokeWidth(1);
        	paintGridVertical.setColor(Color.DKGRAY);
        }

        public void setValues(ArrayList<DataVal> values) {
        	points = values;
        }

        public void setInfos(ArrayList<DataInfo> infos) {
        	this.infos = infos;
        }

        public void setRoutename(String routename) {
        	this.routename = routename;
        }

        public boolean isFullHourScale() {
    		return fullHourScale;
		}

		public void setFullHourScale(boolean autoScale) {
			this.fullHourScale = autoScale;
		}

        /**
         * Order matters: drawAxes sets w and h, which the title, scales and curves all use. In
         * auto mode the time window and each visible curve's range are recomputed from the data
         * first. Curve scales alternate sides, with scaleOffset 0 on the left and w on the right.
         */
        @Override
        protected void onDraw(Canvas canvas) {
        	super.onDraw(canvas);
        	if ( RouTrackApplication.DEBUG ) Log.d(TAG, "onDraw");
        	drawGrid = prefs.getBoolean("drawGrid", false);
            // With no points nothing is drawn, not even the axes.
            if ( !points.isEmpty() ) {
            	long tFrom = points.get(0).millis;
            	long tTo = points.get(points.size()-1).millis;
            	if ( !touchMode ) {
            		calcMinMaxT(tFrom, tTo);
            	}
        		drawAxes(canvas);
        		drawTitle(canvas, routename, tFrom, tTo);
        		// The previous draw left the last curve's colour on paintAxes, so the x scale is
        		// reset to white.
        		paintAxes.setColor(Color.WHITE);
        		drawScaleOnX(canvas);
            	int scaleOffset = 0;
            	boolean scaleLeft = true;
            	for (int i=0; i<chartVisible.length; ++ i) {
            		int col = cols[i];
            		if ( chartVisible[i] ) {
            			if ( !touchMode ) calcMinMaxVal(i);
            			maxVal = maxVals[i];
            			minVal = minVals[i];
            			paintChart.setColor(col);
            			paintChartLabel.setColor(col);
            			paintAxes.setColor(col);
                		drawCurveOnY(canvas, scaleOffset, curveNames[i], i, scaleLeft);
                		scaleLeft = (scaleLeft ? false : true);
            			scaleOffset = (scaleOffset == 0 ? w : 0);
                	}
            	}
            	// Points are non-empty only when onCreate found a route id, and that same branch
            	// set infos.
            	if (showInfosOnChart) drawInfos(canvas);
            }
        }
        
        /**
         * The plot size is the clip bounds minus a margin on each side. The x-axis line runs along
         * the bottom of the plot.
         */
        private void drawAxes(Canvas canvas) {
	        Rect r = canvas.getClipBounds();
	        w = r.width() - offsetX * 2;
	        h = r.height() - offsetY * 2;
	        canvas.drawLine(offsetX, offsetY+h, offsetX+w, offsetY+h, paintAxes);
        }
        
        /**
         * Centres the route name at the top, with a second line showing the time of the first and
         * last data point rather than the visible window.
         */
        private void drawTitle(Canvas g, String title, long tFrom, long tTo) {
        	Rect rect = new Rect();
        	String s = title;
        	paintTitle.getTextBounds(s, 0, s.length(), rect);
        	g.drawText(s, offsetX + w/2 - rect.exactCenterX(), offsetY + rect.height(), paintTitle);
        	
        	int offset = rect.height();
        	s =   RouTrackApplication.millis2TimeString(tFrom,true)
        		+ " - "
        		+ RouTrackApplication.millis2TimeString(tTo,true);
        	paintTitle.getTextBounds(s, 0, s.length(), rect);
        	g.drawText(s, offsetX + w/2 - rect.exactCenterX(), offsetY + rect.height() + offset + 4, paintTitle);
        }
        
        /**
         * Draws ticks and time labels along the x-axis. In auto mode there are 12 ticks for more
         * than one period and 6 otherwise, across nrPeriods units. For example, a window of
         * 10:03–10:48 in minutes gives 45 periods and 45 × 60000 / 12 = 225000 ms per tick. During
         * touch there are 10 ticks across tMin..tMax.
         */
        private void drawScaleOnX(Canvas g) {
            if ( RouTrackApplication.DEBUG ) Log.d(TAG, CL + "drawScaleOnX: "
            		+ RouTrackApplication.millis2TimeString(tMin,true) + " - "
            		+ RouTrackApplication.millis2TimeString(tMax,true));
            long tTick = tMin;
            int nrTicks;
            if ( nrPeriods > 1 ) {
            	nrTicks = 12;
            } else {
            	nrTicks = 6;
            }

            if ( touchMode ) {
            	nrTicks = 10;
            	incTime = (int)((tMax - tMin) / nrTicks);
            } else {
                incTime = (fullHourScale ? nrPeriods * RouTrackApplication.MILLIS_HOUR / nrTicks :
			    						   nrPeriods * RouTrackApplication.MILLIS_MINUTE / nrTicks);
            } 
		    float xDelta = (float)w / nrTicks;
		    Rect rect = new Rect();
		    for (int i=0; i<=nrTicks; ++i) {
		    	float x = offsetX + i * xDelta;
		    	g.drawLine(x, offsetY+h, x, offsetY+h+5, paintAxes);
		    	String s = RouTrackApplication.millis2TimeStringShort(tTick,true);
		    	paintAxes.getTextBounds(s, 0, s.length(), rect);
		    	// The label baseline sits in the bottom margin, one offsetY below the axis.
		    	g.drawText(s, x - rect.width() / 2, offsetY+h+offsetY, paintAxes);
                if ( drawGrid ) g.drawLine(x, offsetY, x, offsetY + h, paintGridVertical);
		    	tTick += incTime;
		    }
        }
        
        /**
         * Draws one curve's vertical axis at offsetX + scaleOffset with its title and ten rounded
         * value labels, then the data as a line with a dot at every point. For example, a range of
         * 0–1000 gives labels 100, 200, … 1000 at every tenth of h.
         */
        private void drawCurveOnY( Canvas g,
        						   int scaleOffset,
        						   String title, 
        						   int valIndex,
        						   boolean scaleLeft ) {
            if ( RouTrackApplication.DEBUG ) Log.d(TAG, 
            		   CL + "drawCurveOnY " + valIndex + " "  + title + ": "
            		 + RouTrackApplication.millis2TimeString(tMin,true) + " - "
            		 + RouTrackApplication.millis2TimeString(tMax,true)
            		 + " --> values: " + String.format("%.2f / %.2f", minVal, maxVal)
            		 + " --> scaleOffset=" + scaleOffset);
            int x = offsetX + scaleOffset;
            g.drawLine(x, offsetY, x, offsetY+h, paintAxes);
            int posY = h + offsetY;
            if (scaleLeft) {
                g.drawText(title, scaleOffset, posY, paintAxes);
            } else {
                g.drawText(title, x+2, posY, paintAxes);
            }
            int nrTicks = 10;

            // display values and ticks
    		Rect rect = new Rect();
            for (int i=1; i<=nrTicks; ++i){
            	// Adding 0.5 before the int cast rounds positive values to the nearest whole
            	// number.
            	String s = "" + (int)(minVal + i * (maxVal - minVal)/ nrTicks + .5);
                paintAxes.getTextBounds(s, 0, s.length(), rect);
                int y = offsetY + h - h*i/10;
                // Horizontal grid lines are drawn once per visible curve, at the same ten heights.
                if (drawGrid) g.drawLine(offsetX + 5, y, offsetX + w + 5, y, paintGridVertical);
                if (scaleLeft) {
	                g.drawLine(x-5, y, x, y, paintChartLabel);
	                g.drawText(s, scaleOffset, rect.height()/2 + y, paintChartLabel);
                } else {
	                g.drawLine(x+5, y, x, y, paintChartLabel);
	                g.drawText(s, x + 5, rect.height()/2 + y, paintChartLabel);
                }
            }

			// draw chart
			Path path = new Path();
			int j = 0;
			for ( DataVal record : points) {
				long clock = record.millis;
				float xx = clock2x(clock);
				float yy = 0;
				if (valIndex == CHART_ALTITUDE){
					yy = val2y(record.altitude);
				}
				if (valIndex == CHART_SPEED){
					yy = val2y(record.speed);
				}
				if (valIndex == CHART_DISTANCE){
					yy = val2y(record.distance);
				}
				// Points outside the time window or below the plot are skipped, and the line
				// bridges them. Only the lower edge is checked on y.
				if ( xx < offsetX || xx > offsetX + w || yy > offsetY + h) continue;
				// j counts the points drawn, so the first point inside the window starts the path.
				if (j == 0) {
					path.moveTo(xx, yy);
				} else {
					path.lineTo(xx, yy);
				}
				g.drawPoint(xx, yy, paintChart);
				++j;
			}
			g.drawPath(path,paintChart);
        }
        
        /**
         * For each message inside the time window, draws a vertical line from 50 px below the top
         * margin to the axis and centres the text just above it.
         */
        private void drawInfos(Canvas g) {
    		Rect rect = new Rect();
        	for ( DataInfo info : this.infos) {
        		long clock = info.millis;
        		if ( clock < tMin || clock > tMax ) continue;
        		String s = info.info;
        		float x = clock2x(clock);
        		g.drawLine(x, offsetY + 50, x, offsetY + h, paintInfos);
        		paintInfos.getTextBounds(s, 0, s.length(), rect);
        		g.drawText(s, x - rect.width() / 2, offsetY + 45, paintInfos);
        	}
        }
        
        /**
         * Rounds the first clock down and the last clock up to a whole hour or minute; the full
         * unit is added even when the last clock is already exact. For example, 10:03:20–10:47:10
         * in minutes gives 10:03–10:48 and nrPeriods 45.
         */
        private void calcMinMaxT(long tFrom, long tTo) {
        	int i;
        	i = (fullHourScale ? RouTrackApplication.MILLIS_HOUR : RouTrackApplication.MILLIS_MINUTE);
        	tMin = tFrom - tFrom % i;
        	tMax = tTo - tTo % i + i;
        	nrPeriods = (int)((tMax - tMin) / i);
            if ( RouTrackApplication.DEBUG ) Log.d(TAG, CL 
            		+ "tMin=" + RouTrackApplication.millis2TimeString(tMin,true) 
            		+ " - tMax=" + RouTrackApplication.millis2TimeString(tMax,true)
            		+ " - nrPeriods=" + nrPeriods);        	
        }
        
        /**
         * Finds the min and max of the chosen field over all points, not just the visible window,
         * and stores them in minVals/maxVals so later gestures start from them.
         */
        private void calcMinMaxVal(int valIndex) {
            maxVal = -Float.MAX_VALUE;
            minVal = Float.MAX_VALUE;
            for (DataVal p : points) {
            	float val = p.altitude;
            	if ( valIndex == CHART_SPEED ) val = p.speed;
            	if ( valIndex == CHART_DISTANCE ) val = p.distance;
                if (val > maxVal) maxVal = val;
                if (val < minVal) minVal = val;
            }
            
            // full hour scale: value range starts at 0, max rounded up to a power of ten
            if ( fullHourScale ) {
            	// Rounds the maximum up to the next power of ten: 347 gives log10 of 2.54,
            	// truncated to 2, so 10^3 = 1000. A maximum of exactly 1000 gives 10^4.
            	maxVal = (int) Math.pow(10, (int)Math.log10(maxVal)+1);
            	minVal = 0;
                if ( RouTrackApplication.DEBUG )
                	Log.d(TAG, CL + "minVal = " + maxVal + " / maxVal = " + maxVal);
            }
            
            minVals[valIndex] = minVal;
            maxVals[valIndex] = maxVal;
        }
        
        /**
         * Linear map of time to pixels, with tMin at offsetX and tMax at offsetX + w. For example,
         * the window midpoint lands at offsetX + w/2.
         */
        private float clock2x(long clock) {
            return offsetX + (float) w * (clock - tMin) / (tMax - tMin); 
        }
        
        /**
         * minVal maps to the bottom of the plot and maxVal to the top. When maxVal is 0 every
         * value maps to y = 0.
         */
        private float val2y(double val) {
        	return ( maxVal != 0 ? 
        			   offsetY + h - (float) h * (float)((val - minVal) / (maxVal - minVal)) : 
        			   0 );
        }
        
    }
	
    /**
     * One track point: its clock time, altitude, averaged speed and cumulative distance from
     * loadData.
     */
    private class DataVal {
		public long millis;
		public float altitude;
		public float speed;
		public float distance;
		
		public DataVal(long millis, float altitude, float speed, float distance) {
			this.millis = millis;
			this.altitude = altitude;
			this.speed = speed;
			this.distance = distance;
		}
		
	}

    /**
     * One route message and its clock time, drawn as a marker by drawInfos.
     */
    private class DataInfo {
		public long millis;
		public String info;
		
		public DataInfo(long millis, String info) {
			this.millis = millis;
			this.info = info;
		}
		
	}
	
}
