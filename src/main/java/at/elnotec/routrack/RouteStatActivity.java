/*
 * Shows distance, average speed, maximum speed and total time for one route. The figures are
 * cached as one StatData row per statistic, keyed by RouteID and StatID. If no rows exist for the
 * route, or the caller asks for a recalculation (the old rows are deleted first), the figures are
 * computed from that route's RouteData points and stored. They are then read back and shown in the
 * labels. The two buttons go to the route list or to the main screen and close this screen.
 */
package at.elnotec.routrack;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class RouteStatActivity extends Activity {
	private static String TAG = "RouTrack";
	private static final String CL = RouteStatActivity.class.getSimpleName()+" ";

	private TextView lblHeader;
	private TextView lblDistance;
	private TextView lblAvgSpeed;
	private TextView lblMaxSpeed;
	private TextView lblTotalTime;

	@Override
	public void onCreate(final Bundle icicle) {
		TAG = "RouTrack";

		super.onCreate(icicle);
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"onCreate");

		setContentView(R.layout.routestat);

		loadViewVariables();
		registerEvents();

		Bundle extras = getIntent().getExtras();
		// With the recalc flag set, the stored rows are deleted first, so the check in
		// showRouteStat finds none and computes them again.
		if (extras.containsKey(RouTrackApplication.keyRouteID)) {
			long routeID = extras.getLong(RouTrackApplication.keyRouteID);
			boolean recalc = extras.getBoolean(RouTrackApplication.keyRecalc);
			if(recalc) deleteRouteStat(routeID);
			showRouteStat(routeID);
		}
		else Toast.makeText(this, "RouteID not available!", Toast.LENGTH_SHORT).show();
	}

	private void showRouteStat(long routeID) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"showRouteStat for RouteID "+routeID);

		String routeName = ((RouTrackApplication)getApplication()).getRouteName(routeID);
		lblHeader.setText("Statistik f\u00fcr "+routeName);

		// Computing happens only when no cached rows exist, and the display always reads from the
		// table, so fresh and cached figures are shown the same way.
		if(!checkStatInDB(routeID)) calcAndInsertStatData2DB(routeID);
		loadAndDisplayStatDataFromDB(routeID);
	}

	private void loadViewVariables() {
		if (RouTrackApplication.DEBUG) Log.v(TAG, CL+"loadViewVariables");

		lblHeader = (TextView)findViewById(R.id.lblHeaderStat);
		lblDistance = (TextView)findViewById(R.id.lblDistance);
		lblAvgSpeed = (TextView)findViewById(R.id.lblAvgSpeed);
		lblMaxSpeed = (TextView)findViewById(R.id.lblMaxSpeed);
		lblTotalTime = (TextView)findViewById(R.id.lblTotalTime);
	}

	private void registerEvents() {
		if (RouTrackApplication.DEBUG) Log.v(TAG, CL+"registerEvents");

		// Dynamically register now the listener for button "back"
		Button btnBack2List = (Button) findViewById(R.id.btnBack2List);
		Button btnBack2Main = (Button) findViewById(R.id.btnBack2Main);

		btnBack2List.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back2ListClicked();
			}
		});

		btnBack2Main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back2MainClicked();
			}
		});
	}

	private void back2ListClicked() {
		startActivity(new Intent(this, RouteListActivity.class));
		finish();
	}

	private void back2MainClicked() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private boolean checkStatInDB(long routeID) {
		boolean found = true;
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"checkStatInDB RouteID "+routeID);

		RouTrackDB dbBridge = new RouTrackDB(this);
		SQLiteDatabase db = dbBridge.getReadableDatabase();
		String query = "select count(*) from StatData where RouteID=?";
		// count(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even
		// when there is no data.
		Cursor dataCount = db.rawQuery(query, new String[]{ ""+routeID });
		dataCount.moveToFirst();
		int nr = dataCount.getInt(0);
		dataCount.close();
		db.close();
		if(nr<=0) found = false;
		return found;
	}

	private void loadAndDisplayStatDataFromDB(long routeID) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"loadAndDisplayStatDataFromDB RouteID "+routeID);

		RouTrackDB dbBridge = new RouTrackDB(this);
		SQLiteDatabase db = dbBridge.getReadableDatabase();
		Cursor res = db.query( "StatData",
				new String[]{ "StatID", "Val" },
				"RouteID=?",
				new String[]{""+routeID},
				null, null, null, null);
		TextView lbl = null;
		while(res.moveToNext()) {
			long statID = res.getLong(0);
			double val = res.getDouble(1);
			String s="";
			// Each StatID selects its label and its format: distance in km to 3 decimals, speeds
			// in km/h to 1 decimal, and time formatted as a clock.
			switch((int)statID) {
			case RouTrackDB.idDistance:
				lbl = lblDistance;
				s = String.format("%.3f", val);
				break;
			case RouTrackDB.idAvgSpeed:
				lbl = lblAvgSpeed;
				s = String.format("%.1f", val);
				break;
			case RouTrackDB.idMaxSpeed:
				lbl = lblMaxSpeed;
				s = String.format("%.1f", val);
				break;
			case RouTrackDB.idTotalTime:
				// Total time is stored in hours and turned back into milliseconds with MILLIS_HOUR
				// for formatting; for example, 1.5 becomes 1.5 hours of milliseconds.
				s = RouTrackApplication.millis2TimeString((long)(val*RouTrackApplication.MILLIS_HOUR), false);
				lbl = lblTotalTime;
				break;
			}
			lbl.setText(s);
		}
		res.close();
		db.close();
	}

	private void calcAndInsertStatData2DB(long routeID) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"calcAndInsertStatData2DB RouteID "+routeID);

		RouTrackDB dbBridge = new RouTrackDB(this);
		SQLiteDatabase db = dbBridge.getReadableDatabase();
		// Ascending Clock order makes each row the next point in time, which the step-by-step
		// distance and duration need.
		Cursor res = db.query( "RouteData",
				new String[]{ "Clock",
				"PosX", "PosY",
				"Speed" },
				"RouteID=?",
				new String[]{""+routeID},
				null, null, "Clock ASC", null);

		double dist = 0;
		long dur = 0;
		double maxSpeed = 0;

		double lastPosX = -1000;
		double lastPosY = -1000;
		long lastMillis = 0;

		while(res.moveToNext()) {
			long millis = res.getLong(0);
			double posX = res.getDouble(1);
			double posY = res.getDouble(2);

			// The first row only sets the baseline, using the same -1000 sentinel that the
			// recording service uses.
			if(lastPosX>-500) {
				double x = ((posX-lastPosX)*RouTrackApplication.getKmPerLongitudeDegree(posY));
				double y = (posY-lastPosY)*RouTrackApplication.kmPerLatitudeDegree;
				double d = Math.sqrt(x*x+y*y);
				// Only steps longer than 1 m add to the distance and the duration, so time spent
				// standing still does not count toward dur or the average speed.
				if(d>0.001) {
					dist += d;
					long t = ((millis-lastMillis)/1000);
					dur += t;
					double speed;

					// A stored speed is used when present; otherwise the step speed is d/t × 3600
					// km/h, as in the recording service.
					if(res.isNull(3)) speed = (d/t) * 3600.0;
					else speed = res.getDouble(3);
					if(speed>maxSpeed) maxSpeed = speed;

					if (RouTrackApplication.DEBUG) {
						String sClock = RouTrackApplication.millis2TimeString(millis,true);
						Log.v(TAG, CL+String.format("   %s --> %2$3d sec / %3$9.1f m / %4$9.3f km/h",
								sClock, t, 1000.0*d, speed));
					}
				}
			}

			lastPosX = posX;
			lastPosY = posY;
			lastMillis = millis;
		}
		res.close();

		double durHours = dur/3600.0;
		// The average is km per second × 3600; for example, 2 km over 600 s gives 12 km/h, and
		// zero duration gives 0 instead of dividing.
		insertStatData2DB(db, routeID, dist, dur>0?(dist/dur)*3600:0, maxSpeed, durHours);
		db.close();
	}

	private void insertStatData2DB(SQLiteDatabase db, long routeID, double dist, double avgSpeed, double maxSpeed, double durHours) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"insertStatData2DB");

		SQLiteStatement stmt = db.compileStatement("INSERT INTO StatData(RouteID,StatID,Val) VALUES (?,?,?)");

		// The four inserts share one transaction, so either all of them are committed or none are.
		db.beginTransaction();
		int[] statIDs = {RouTrackDB.idDistance, RouTrackDB.idAvgSpeed, RouTrackDB.idMaxSpeed, RouTrackDB.idTotalTime};
		double[] statValues = {dist, avgSpeed, maxSpeed, durHours};
		try {
			for(int statID:statIDs) {
				stmt.bindLong(1,routeID);
				stmt.bindLong(2,statID);
				// Values are found by statID-1, so the ids must be 1 to 4 in the same order as
				// statValues.
				double val = statValues[statID-1];
				stmt.bindDouble(3,val);

				if(RouTrackApplication.DEBUG) Log.d(TAG, CL+"  RouteID/StatID/val = "+routeID+" / "+statID+" / "+val);

				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch(Exception exc) {
			Log.e( TAG, CL+"**************"+exc.getMessage() );
		} finally {
			db.endTransaction();
			stmt.close();
		}
	}

	private void deleteRouteStat(long routeID) {
		if (RouTrackApplication.DEBUG) Log.d(TAG, CL+"Statistik f\u00fcr ID "+routeID+" aus Datenbank l\u00f6schen");

		SQLiteDatabase db = new RouTrackDB(this).getWritableDatabase();
		try { 
			// routeID is a long, so putting it straight into the where clause produces a plain
			// number; any exception is ignored and the database is still closed.
			db.delete("StatData", "RouteID=" + routeID, null);
		} catch(Exception e) {
		} finally {
			db.close();
		}
	}
}
