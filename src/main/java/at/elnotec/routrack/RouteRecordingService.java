/*
 * Records a route while the service runs: a background RecorderThread wakes every few seconds,
 * reads the latest GPS fix, adds up distance, duration and speed, stores each fix in the RouteData
 * table and broadcasts the running totals. GPS updates are requested every 5 seconds, so the
 * provider keeps producing fixes for the thread to read. The thread writes the fields that
 * onLocationChanged also writes, and both methods synchronize on the service to keep those writes
 * apart. A status-bar notification shows the distance so far and opens StopRecordingActivity.
 * onDestroy stops the thread, removes the GPS updates, removes the notification and broadcasts the
 * stop.
 */
package at.elnotec.routrack;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class RouteRecordingService extends Service implements LocationListener {
	/**
	 * onCreate sets this to "RouTrack", so "MyService" appears only in logging done before the
	 * service is created.
	 */
	private static String TAG = "MyService";
	private static final String CL = RouteRecordingService.class.getSimpleName() + " ";

	private static final int NOTIFICATION_ID = 666;

	private SQLiteDatabase db;
	private SQLiteStatement stmt;

	/**
	 * Stays -1 until a start intent carries extras; if the route key is missing, getLong gives 0.
	 * The value goes into every RouteData row and into the stop intent.
	 */
	private long routeID=-1;
	private double  latitude=0;  // GPS values (of current position)
	private double longitude=0;
	private double altitude=0;
	private double speed=0;

	private NotificationManager manager=null;
	private Notification note=null;

	private RecorderThread recorder;

	private double dist = 0;
	private long dur = 0;
	/**
	 * -1000 is outside every valid coordinate and is tested with > -500, so it marks that there is
	 * no previous fix yet.
	 */
	private double lastLongitude = -1000;
	private double lastLatitude = -1000;
	private long lastMillis = 0;
	/**
	 * Set to -1 on each start, so the first fix sets it and the duration counts from that fix
	 * rather than from the start of the service.
	 */
	private long startMillis = 0;

	private SharedPreferences prefs;
	private LocationManager locMan;

	private String mode = "offline";
	private String sNotification = "";

	@Override
	public void onCreate() {
		TAG = "RouTrack";

		super.onCreate();
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onCreate");

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		recorder = new RecorderThread();

		sNotification = getResources().getString(R.string.notificationMessage);
	}

	@Override
	public IBinder onBind(Intent i) { return null; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		super.onStartCommand(intent, flags, startID);
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onStartCommand");

		// Request location updates from the Location Manager
		locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);

		// A Thread can be started only once, so while the recorder runs a repeated start command
		// only renews the GPS request.
		if (!recorder.isAlive()) {
			Bundle extras = null;
			if (intent!=null) extras = intent.getExtras();
			if (extras != null) {
				routeID = extras.getLong(RouTrackApplication.keyRouteID, 0);
				showInStatusBar("Route " + ((RouTrackApplication)getApplication()).getRouteName(routeID, RouTrackApplication.RouteNameFormat.NameOnly)+" start");
			}
	
			// Totals and baselines are reset before each new recording, so values from an earlier
			// route are not carried over.
			dist = 0;
			dur = 0;
			lastLongitude = -1000;
			lastLatitude = -1000;
			lastMillis = 0;
			startMillis = -1;

			RouTrackApplication.routeIDRecording = routeID;
			recorder.start();
		}

		// Tell Android what to do if the service stops running
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, CL+"onDestroy - stopping Route Recording");

		// The interrupt wakes the thread from its sleep; the thread clears the recording flag and
		// closes the database itself as it exits.
		recorder.interrupt();
		recorder = null;
		RouTrackApplication.routeIDRecording = -1;
		locMan.removeUpdates(this);

		if (manager!=null) manager.cancel(NOTIFICATION_ID);

		Intent i = new Intent(RouTrackApplication.filterStop);
		sendBroadcast(i);
	}

	private void showInStatusBar(String msg) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"showInStatusBar");

		if (manager==null) manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// A single Notification object is reused, and notifying with the same NOTIFICATION_ID
		// replaces the one already shown.
		if (note==null) note = new Notification(R.drawable.routrack_logo_round, msg, System.currentTimeMillis());

		Intent i = new Intent(this, StopRecordingActivity.class);
		i.putExtra(RouTrackApplication.keyRouteID, routeID);
		// FLAG_UPDATE_CURRENT puts the new extras into the existing PendingIntent, so the stop
		// screen gets the current routeID.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		note.when = System.currentTimeMillis();
		
		note.setLatestEventInfo(this, msg, sNotification, pendingIntent);
		manager.notify(NOTIFICATION_ID,note);
	}

	private class RecorderThread extends Thread {

		public RecorderThread() {
			super("Recorder");
		}

		@Override
		public void run() {
			Log.i(TAG, CL+"RouteRecorder-Thread starting");
			RouTrackApplication.isRecording = true;

			// The database and the compiled insert are created on this thread, and
			// recordCurrentLocation then uses them from the same thread.
			db = new RouTrackDB(getApplicationContext()).getWritableDatabase();
			stmt = db.compileStatement("INSERT INTO RouteData(RouteID,PosX,PosY,Alt,Clock,Speed) VALUES (?,?,?,?,?,?)");
			
			while (!isInterrupted()) {
				try {
					recordCurrentLocation();

					// Read in seconds on every pass (default "30"), so a changed setting takes
					// effect at the next cycle.
					int period = Integer.parseInt( prefs.getString("recordingPeriod", "30") );
					Thread.sleep( period * 1000 );

				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag; setting it again
					// makes the while condition end the loop.
					interrupt();
				}
			}

			Log.i(TAG, CL+"RouteRecorder-Thread stopping");
			RouTrackApplication.isRecording = false;
			db.close();
		}
	}

	private synchronized void recordCurrentLocation() {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"recordCurrentLocation");

		try {
			mode = "offline";
      		// This reads the provider's last fix rather than the fields set by onLocationChanged,
      		// and it gives null before any fix exists, which leaves the mode "offline".
      		Location loc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      		speed = 0;
      		if (loc != null) {
      			mode = "online";
      			longitude = loc.getLongitude();
      			latitude = loc.getLatitude();
      			altitude = loc.getAltitude();

	     		long millis = System.currentTimeMillis();
				if (startMillis<0) startMillis = millis;

	     		// Whole seconds since the first fix; for example, 125400 ms after it gives 125.
	     		dur = ((millis - startMillis)/1000);

	     		if (lastLongitude>-500) {
	     			// x and y are the east and north offsets in km. For example, a latitude change
	     			// of 0.0009° with no change in longitude gives y = 0.0009 ×
	     			// kmPerLatitudeDegree and d = |y|.
	     			double x = ((longitude-lastLongitude)* RouTrackApplication.getKmPerLongitudeDegree(latitude));
	     			double y = ((latitude-lastLatitude)*RouTrackApplication.kmPerLatitudeDegree);
	     			double d = Math.sqrt(x*x+y*y);

	     			// Moves of 1 m (0.001 km) or less leave dist unchanged and speed at 0, but the
	     			// row is still inserted below.
	     			if (d>0.001) {
	     				dist += d;
	     				if (loc.hasSpeed())
	     					speed = loc.getSpeed() * 3.6;
	     				else {
	     					double t = (millis - lastMillis) / 1000.0;
	     					// d km over t seconds gives km/h: 0.05 km in 10 s gives 0.005 × 3600 =
	     					// 18 km/h.
	     					speed = (d/t) * 3600.0;
	     				}
	     			}
	     			
	     			// A row is written for every fix except the first one, which only sets the
	     			// baseline.
	     			insertLocation2DB();
	     		}
	        	lastLongitude = longitude;
	        	lastLatitude = latitude;
	        	lastMillis = millis;
			}
			
        	// Sent on every pass, even without a fix; in that case it carries speed 0 and the last
        	// totals.
        	Intent i = new Intent(RouTrackApplication.filterStat);
        	i.putExtra(RouTrackApplication.keySpeed, speed);
        	i.putExtra(RouTrackApplication.keyDistance, dist);
        	i.putExtra(RouTrackApplication.keyDuration, dur);
			sendBroadcast(i);

			if (RouTrackApplication.DEBUG) {
				String pos = String.format("Route %d %s: Position = %8.4f/%8.4f, Höhe=%4.0f", routeID, mode, longitude, latitude, altitude);
				Log.d(TAG, CL+pos);
			}

			showInStatusBar(String.format("%.2f km", dist));
		}
		catch (Exception exc) {
			Log.e(TAG, CL+"************************* Exception: "+exc.getMessage());
		}
	}

	private void insertLocation2DB() {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"insertNewRoute2DB");

		// If any bind or the insert throws, setTransactionSuccessful is skipped and endTransaction
		// rolls back that single row.
		db.beginTransaction();
		try {
			stmt.bindLong(1,routeID);
			stmt.bindDouble(2, longitude); 
			stmt.bindDouble(3, latitude); 
			stmt.bindDouble(4, altitude);

			// Clock is the time of the insert, not the time of the GPS fix.
			stmt.bindLong(5, System.currentTimeMillis());
			stmt.bindDouble(6, speed);
			stmt.executeInsert();

			db.setTransactionSuccessful();
		} catch(Exception exc) {
			Log.e( TAG, CL+"**************"+exc.getMessage() );
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public synchronized void onLocationChanged(Location loc) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onLocationChanged");

		if (loc != null) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();

			if (RouTrackApplication.DEBUG) {
				String pos = String.format("    New Position = %6.2f/%6.2f", longitude, latitude);
				Log.d(TAG, CL+pos);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onStatusChanged "+provider+" --> "+status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onProviderEnabled "+provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onProviderDisabled "+provider);
	}
}
