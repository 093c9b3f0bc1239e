/*
 * Creates and upgrades the SQLite schema for recorded routes. Routes holds one header row per
 * route, RouteData holds its track points, RouteInfos holds free-text notes, and StatData holds
 * per-route statistic values keyed by the Stats lookup table. onCreate builds all five tables and
 * then seeds Stats. onUpgrade drops every table and reruns onCreate, so any version change leaves
 * an empty database.
 */
package at.elnotec.routrack;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class RouTrackDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "routrack.db";
	private static final int DB_VERSION = 3;
	
	/**
	 * Row IDs of the Stats entries seeded by insertStatsSetup. They match because the four
	 * descriptions are inserted in this order into a freshly created table, where SQLite hands out
	 * rowids 1, 2, 3 and 4.
	 */
	public static final int idDistance = 1;
	public static final int idAvgSpeed = 2;
	public static final int idMaxSpeed = 3;
	public static final int idTotalTime = 4;
	
	private static String TAG = "RouTrack";
	private static final String CL = RouTrackDB.class.getSimpleName() + " ";
	
	public RouTrackDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, CL + "onCreate");
		
		execSQLAndLog(db, "CREATE TABLE Routes(RouteID INTEGER PRIMARY KEY,Descr TEXT NOT NULL,Date INT NOT NULL)");
		execSQLAndLog(db, "CREATE TABLE Stats(StatID INTEGER PRIMARY KEY,Descr TEXT NOT NULL)");
		execSQLAndLog(db, "CREATE TABLE RouteData(RouteDataID INTEGER PRIMARY KEY,RouteID INT NOT NULL,PosX REAL NOT NULL,PosY REAL NOT NULL,Alt REAL,Clock INT NOT NULL,Speed REAL,FOREIGN KEY ( RouteID) REFERENCES Routes( RouteID ))");
		execSQLAndLog(db, "CREATE TABLE StatData(StatDataID INTEGER PRIMARY KEY,RouteID INT NOT NULL,StatID INT NOT NULL,Val REAL NOT NULL,FOREIGN KEY ( RouteID) REFERENCES Routes( RouteID ),FOREIGN KEY ( StatID) REFERENCES Stats( StatID ))");
		execSQLAndLog(db, "CREATE TABLE RouteInfos(RouteInfoID INTEGER PRIMARY KEY,RouteID INT NOT NULL,PosX REAL NOT NULL,PosY REAL NOT NULL,Alt REAL,Clock INT NOT NULL,Msg TEXT NOT NULL,FOREIGN KEY ( RouteID) REFERENCES Routes( RouteID ))");

		insertStatsSetup(db);
	}

	/**
	 * Every CREATE statement passes through here, so it is logged before it runs when debugging is
	 * on.
	 */
	private void execSQLAndLog(SQLiteDatabase db, String stmt) {
		if (RouTrackApplication.DEBUG) {
			Log.d(TAG, CL + "Statement: " + stmt);
		}		
		db.execSQL(stmt);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, CL + "onUpgrade");
		//ACHTUNG!!! ALLE DATEN GEHEN VERLOREN!!!!

		db.execSQL("DROP TABLE IF EXISTS RouteInfos");
		// Tables that reference Routes or Stats are dropped before Stats and Routes themselves.
		db.execSQL("DROP TABLE IF EXISTS StatData");
		db.execSQL("DROP TABLE IF EXISTS RouteData");
		db.execSQL("DROP TABLE IF EXISTS Stats");
		db.execSQL("DROP TABLE IF EXISTS Routes");
		onCreate(db);
	}

	private void insertStatsSetup(SQLiteDatabase db) {
		Log.i(TAG, CL + "insertStatsSetup");
		int id=1;

		// One compiled statement is rebound for each description, and all four inserts share one
		// transaction. If an insert throws, setTransactionSuccessful is skipped, so endTransaction
		// rolls the inserts back and the exception is only logged.
		SQLiteStatement stmt = db.compileStatement("INSERT INTO Stats(Descr) VALUES (?)");
		db.beginTransaction();
		try {
			for (String descr : new String[] { "Distance", "Avg-Speed", "Max-Speed", "TotalTime" }) {
				stmt.bindString(1, descr);
				Log.i(TAG, CL + "  " + id + " --> " + descr);
				stmt.executeInsert();
				// id only feeds the log line; the stored key is assigned by SQLite.
				id += 1;
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception exc) {
			Log.e(TAG, CL + "**************" + exc.getMessage());
		}
		finally {
			db.endTransaction();
			stmt.close();
		}
	}
		
}
