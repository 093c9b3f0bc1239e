/*
 * Stores, converts and exchanges recorded routes through a SQLite database that has Routes,
 * RouteData and RouteInfos tables. onCreate loads the debug flag from preferences and caches the
 * time-zone offsets that the time-string helpers use. A route is exported as semicolon-separated
 * text: first its points, then its info records between marker lines. Positions are written as
 * scaled integers, and clocks use a pattern that the importer parses back. On import, the route
 * name and start time come from the file name. The new route row and all its rows are inserted in
 * one transaction, which is committed only if reading the file finishes.
 */
package at.elnotec.routrack;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class RouTrackApplication extends Application {
	
	private final static String CL = RouTrackApplication.class.getSimpleName() + " ";
	/**
	 * Reset by setDebug from the "doDebug" preference whenever it changes. It gates the Log.d and
	 * Log.i calls, but the Log.v and Log.e calls log regardless.
	 */
	public static boolean DEBUG = false;
    public static final String TAG = "RouTrack";
    
    public final static String DIR_ROUTRACK = "RouTrack"; 
	public final static String filterStop = "at.elnotec.routrack.RECORDING_STOP";
	public final static String filterStat = "at.elnotec.routrack.NEW_STAT";
	/**
	 * One day is 86,400,000 ms, which still fits in an int.
	 */
	public final static int MILLIS_DAY = 1000*60*60*24;
	public final static int MILLIS_HOUR = 1000*60*60;
	public final static int MILLIS_MINUTE = 1000*60;
	public final static short SMS_DATA_PORT = 15873;
	
	/**
	 * dateFormat uses the same layout as clockFormatView, so exported clocks parse back on import.
	 * dateFormatFilename matches clockFormatFile, which uses dots in the time so the file name has
	 * no colons.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	public static final DateFormat dateFormatFilename = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	
	public static final String clockFormatFile = "%1$tY-%1$tm-%1$td %1$tH.%1$tM.%1$tS";
	public static final String clockFormatView = "%1$td.%1$tm.%1$tY %1$tH:%1$tM:%1$tS";
	public static final String durationFormatView = "%1$tH:%1$tM:%1$tS";
	/**
	 * millis2TimeString passes hours, minutes and seconds to both patterns, and the two-field
	 * pattern ignores the seconds.
	 */
	private static final String clockFormatHHMM = "%02d:%02d";
	private static final String clockFormatHHMMSS = "%02d:%02d:%02d";
	
	/**
	 * Each marker sits alone on its line. Point lines come before the opening marker, and info
	 * lines come between the two markers.
	 */
	private static final String TAG_ROUTE_INFOS = "<RouteInfos>";
	private static final String TAG_ROUTE_INFOS_END = "</RouteInfos>";
	
	/**
	 * Fixed-point scaling for export: a longitude of 16.1234567 is written as 16123456 (cast
	 * truncates), and an altitude of 180.5 as 180500. The importer divides by the same factors.
	 */
	private static final double FACTOR_DEGREE = 1000.0 * 1000.0;
	private static final double FACTOR_ALTITUDE = 1000.0;
	private static final double FACTOR_SPEED = 1000.0;
	
	public final static String keyRouteID = "RouteID";
	public final static String keyLongitude = "longitude";
	public final static String keyLatitude = "latitude";
	public final static String keyAltitude = "altitude";
	public final static String keySpeed = "Speed";
	public final static String keyDistance = "Dist";
	public final static String keyDuration = "Dur";
	public final static String keyRecalc = "Recalc";
	
	/**
	 * Stays -1 until a recording sets it. insertRouteInfo attaches its rows to whatever value it
	 * holds.
	 */
	public static long routeIDRecording = -1;
	
	public static final double kmPerLatitudeDegree = 111.111;
	/**
	 * Longitude degrees shrink with the cosine of latitude: at 60° this gives 111.111 × 0.5 ≈
	 * 55.56 km.
	 */
	public static double getKmPerLongitudeDegree(double latitude) {
		return kmPerLatitudeDegree * Math.cos(Math.toRadians(latitude));
	}

	// offset from GMT to the local time zone (without DST)
	private static int clockOffset = 0;
	// additional offset during daylight saving time
	private static int clockOffsetDST = 0;
	private static Date dummyDate;
	private static TimeZone timezone;
	
	private SharedPreferences prefs;
	// SharedPreferences keeps its listeners only weakly, so the application holds this one.
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	public static boolean isRecording = false;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (DEBUG) Log.d(TAG, CL + "onCreate");
		initPrefs();
		
		// These must be set before millis2TimeString is called with withUTCOffset true, because
		// that branch reads timezone and dummyDate. The offsets are read once here, so a later
		// zone change is not picked up.
		timezone = TimeZone.getDefault();
		dummyDate=new Date();
		clockOffset = timezone.getRawOffset();
		clockOffsetDST = timezone.getDSTSavings();
		if (DEBUG) Log.d(TAG, CL + "offset to GMT (without DST) = " + clockOffset);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if (DEBUG) Log.i(TAG, CL + "onTerminate");
	}

	private void initPrefs() {
		if (DEBUG) Log.i(TAG, CL + "initPrefs");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setDebug(prefs);
		// The listener only reacts to the "doDebug" key and re-reads the flag from the preferences
		// passed to it.
		prefs.registerOnSharedPreferenceChangeListener(
			prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
					if (key.equals("doDebug")) {
						setDebug(prefs);
					}
				}
			}
		);
	}

	private void setDebug(SharedPreferences prefs) {
		DEBUG = prefs.getBoolean("doDebug", false);
	}

	/*
	 * Convert millis to HH:MM:SS
	 */
	private static String millis2TimeString(long millis, boolean withUTCOffset, boolean asShortFormat) {
		// Shifts a UTC instant to local wall time: the raw offset is always added, and the DST
		// savings are added only if the instant falls in daylight time. With withUTCOffset false,
		// millis is treated as a plain duration.
		if (withUTCOffset) {
			dummyDate.setTime(millis);
			if (timezone.inDaylightTime(dummyDate))
				millis += clockOffsetDST;
			millis +=  clockOffset;
		}
		// Whole days are dropped, so 3,723,000 ms gives 3723 s → 01:02:03, and a 25-hour duration
		// prints as 01:00:00.
		millis = millis % MILLIS_DAY;
		long secsTot = millis / 1000;
		long hours = secsTot / 3600;
		long mins = (secsTot % 3600) / 60;
		long secs = secsTot % 60;
		
		String clockFormat = clockFormatHHMMSS;
		if (asShortFormat)
			clockFormat = clockFormatHHMM;
		return String.format(clockFormat, hours, mins, secs);
	}

	public static String millis2TimeString(long millis, boolean withUTCOffset) {
		return millis2TimeString(millis, withUTCOffset, false);
	}

	public static String millis2TimeStringShort(long millis, boolean withUTCOffset) {
		return millis2TimeString(millis, withUTCOffset, true);
	}

	
	public enum RouteNameFormat {NameAndDate, ForFilename, NameOnly};
	/**
	 * get name of route 
	 */
	public String getRouteName(long routeID) {
		return getRouteName(routeID, RouteNameFormat.NameAndDate);
	}
	
	/**
	 * get name of route in different formats depending on parameter
	 * @param format determines the format
	 */
	public String getRouteName(long routeID, RouteNameFormat format) {
		// Opens its own readable database for each call. The query selects the description and
		// start date of the given route.
		RouTrackDB routeDB = new RouTrackDB(this);
		SQLiteDatabase db = routeDB.getReadableDatabase();
		Cursor res = db.query("Routes", 
				new String[] {"Descr", "Date"}, 
				"RouteID=?", 
				new String[] {""+routeID}, 
				null, 
				null, 
				null, 
				null);
		String routeName="";
		if (res==null) {
			routeName = "Route " + routeID;
		} else {
			// The first matching row is used. Column 0 is Descr and column 1 is Date in millis.
			res.moveToFirst();
			// NameAndDate appends a span relative to now from DateUtils, such as "Name / 3 days
			// ago". ForFilename yields "<yyyy>-<MM>-<dd> <HH>.<mm>.<ss>#Name".
			if (format == RouteNameFormat.NameAndDate) {
				routeName = 
						res.getString(0) + " / " +
						DateUtils.getRelativeTimeSpanString(res.getLong(1));
			} else if (format == RouteNameFormat.NameOnly) {
				routeName = res.getString(0);
			} else {  // format == RouteNameFormat.ForFilename
			    Calendar cal = GregorianCalendar.getInstance();
			    cal.setTime(new Timestamp(res.getLong(1)));
				routeName = String.format(clockFormatFile, cal) + "#" + res.getString(0);
			}
			res.close();
			db.close();
		}
		return routeName;
	}
	
	
	
	
	/**
	 * exports a data set from SQLite to SDcard file
	 */
	public String exportRoute(long routeID) {
		
		
		if (DEBUG) Log.d(TAG, CL + "exporting Route " + routeID);
		String msg = "";
		// Nothing is written unless external storage is mounted; otherwise a localized message is
		// returned.
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED))  {
			msg = getResources().getString(R.string.noSDCardMounted);
		} else {
			int rows=0;
			File outFile = Environment.getExternalStorageDirectory();
			String dirname = outFile.getAbsolutePath(); 
			String filename = getRouteName(routeID, RouteNameFormat.ForFilename);
			// A slash in the name becomes '#', spaces become '_' and colons become '&'.
			// importRoute turns '_' back into spaces and '&' back into colons, and splits name
			// from date at the first '#'.
			filename = filename.replace("/", "#");
			filename = filename.replace(' ', '_');
			filename = filename.replace('/', '-');
			filename = filename.replace(':', '&');
			dirname = dirname + "/" + DIR_ROUTRACK;
			File f = new File(dirname);
			if (! f.exists()) {
				f.mkdirs();
			}
			filename = dirname + "/" + filename + ".csv";
			Log.v(TAG, CL + "Filename " + filename);
			
			RouTrackDB routeDB = new RouTrackDB(this);
			SQLiteDatabase db = routeDB.getReadableDatabase();
			PrintWriter out = null;
			
			try {
				out = new PrintWriter(
						new OutputStreamWriter(new FileOutputStream(filename))
				);
				// The file holds the point lines first, then the info block wrapped in the two
				// marker lines. rows counts only the point lines.
				rows = writeRouteData2File(routeID, db, out);
				out.println(TAG_ROUTE_INFOS);
				writeRouteInfo2File(routeID, db, out);
				out.println(TAG_ROUTE_INFOS_END);
				out.close();
				// PrintWriter keeps write errors to itself; checkError reports them.
				if (out.checkError()) throw new IOException(getResources().getString(R.string.exportFailed));
			} catch (Exception e) {
				Log.e(TAG, CL + "********************* Exception: " + e.getMessage());
				// On failure the exception message is returned instead of the "Export OK" text.
				// The finally block still closes the writer and database.
				return e.getMessage();
			} finally {
				if (out != null) out.close();
				db.close();
			}
			msg = "Export OK --> " 
					+ rows 
					+ " " + getResources().getString(R.string.exportRowsWritten) + " "
					+ filename;
		}
		return msg;
	}
	
	/**
	 * exports a data set from SQLite to a string in memory
	 */
	public String exportRoute2String(long routeID) {
		// Builds the same text as exportRoute but in memory. It returns null if any step throws.
		if (DEBUG) Log.d(TAG, CL + "exporting Route2String " + routeID);
		
		RouTrackDB routeDB = new RouTrackDB(this);
		SQLiteDatabase db = routeDB.getReadableDatabase();
		StringWriter sOut = new StringWriter();
		PrintWriter out;
		
		try {
			out =new PrintWriter(sOut);
			writeRouteData2File(routeID, db, out);
			out.println(TAG_ROUTE_INFOS);
			writeRouteInfo2File(routeID, db, out);
			out.println(TAG_ROUTE_INFOS_END);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, CL + "********************* Exception: " + e.getMessage());
			return null;
		} finally {
			db.close();
		}
		return sOut.toString();
	}

	private int writeRouteData2File(long routeID, SQLiteDatabase db,
			PrintWriter out) {
		if (DEBUG) Log.d(TAG, CL + "writeRouteData2File " + routeID);
		int rows=0;
		// Points are read in ascending clock order so the exported file is chronological.
		Cursor res = db.query("RouteData", 
				new String[] {"Clock", "PosX", "PosY", "Alt", "Speed"}, 
				"RouteID=?", 
				new String[] {""+routeID}, 
				null, 
				null, 
				"Clock ASC" , 
				null);
		Calendar cal = GregorianCalendar.getInstance();
		while (res.moveToNext()) {
			long millis = res.getLong(0);
			double lon = res.getDouble(1);
			double lat = res.getDouble(2);
			double alt = res.getDouble(3);
			cal.setTime(new Timestamp(millis));
			String sClock = String.format(clockFormatView, cal);
			// A null Speed gives a four-field line. The importer accepts four or five fields and
			// stores a missing fifth as null.
			if (res.isNull(4)) {
				out.println(
						String.format(
								"%s;%d;%d;%d", 
								sClock, 
								(long) (lon * FACTOR_DEGREE), 
								(long) (lat * FACTOR_DEGREE), 
								(long) (alt * FACTOR_ALTITUDE)
						)
				);
			} else {									// Speed column may be null
				double speed = res.getDouble(4);
				out.println(
						String.format(
								"%s;%d;%d;%d;%d", 
								sClock, 
								(long) (lon * FACTOR_DEGREE), 
								(long) (lat * FACTOR_DEGREE), 
								(long) (alt * FACTOR_ALTITUDE), 
								(long) (speed * FACTOR_SPEED)
						)
				);
			}
			rows++;
		}
		res.close();
		return rows;
	}
	
	private void writeRouteInfo2File(long routeID, SQLiteDatabase db,
			PrintWriter out) {
		if (DEBUG) Log.d(TAG, CL + "writeRouteInfo2File " + routeID);
		// Info records are exported in clock order. Columns 0–3 are written with the same scaling
		// as points.
		Cursor res = db.query("RouteInfos", 
				new String[] {"Clock", "PosX", "PosY", "Alt", "Msg"}, 
				"RouteID=?", 
				new String[] {""+routeID}, 
				null, 
				null, 
				"Clock ASC" , 
				null);
		Calendar cal = GregorianCalendar.getInstance();
		while (res.moveToNext()) {
			long millis = res.getLong(0);
			double lon = res.getDouble(1);
			double lat = res.getDouble(2);
			double alt = res.getDouble(3);
			String msg = res.getString(4);
			cal.setTime(new Timestamp(millis));
			String sClock = String.format(clockFormatView, cal);
			// The message is written as-is after the fourth separator. The importer splits with a
			// limit of five, so semicolons inside the message survive.
			out.println(
					String.format(
							"%s;%d;%d;%d;%s", 
							sClock, 
							(long) (lon * FACTOR_DEGREE), 
							(long) (lat * FACTOR_DEGREE), 
							(long) (alt * FACTOR_ALTITUDE), 
							msg
					)
			);
		}
		res.close();
	}


	/**
	 * import of a route (points and info)
	 * @return message string
	 */
	public String importRoute(String filename) {
		if (DEBUG) Log.d(TAG, CL + "importing Route " + filename);
		String msg = "";
		
		// The expected name is "<date>#<name>.csv" as produced by exportRoute. The part before the
		// first '#' is the date and the rest is the route name; a name without '#' has no date.
		String[] items = filename.split("#", 2);
		// For "<date>_<time>#Morning_ride.csv", items[0] is the date part and the name becomes
		// "Morning ride". Without '#' the whole file name, minus ".csv", is the name.
		String routeName = items[items.length-1].replace('_', ' ');
		routeName = routeName.replace(".csv", "");						
		String sClock = items[0].replace('_', ' ');
		sClock = sClock.replace('&', ':');
		GregorianCalendar clock = new GregorianCalendar();
		
		// If there is no date part, or it fails to parse (caught below), clock keeps the current
		// time as the route's start.
		if (items.length>1) {
			try {
				Log.v(TAG, CL + "Datestring " + sClock);
				Date d = dateFormatFilename.parse(sClock);
				clock.setTime(d);
			} catch (ParseException e) {
				Log.e(TAG, CL + "***************** Exception " + e.getMessage());
			}
		}
		
		RouTrackDB routeDB = new RouTrackDB(this);
		SQLiteDatabase db = routeDB.getWritableDatabase();
		// insertRoute gets transactionAlreadyOpen=true so it leaves db open. endTransaction
		// commits the new Routes row and its data only if insertRouteDataFromFile2DB reached
		// setTransactionSuccessful; otherwise everything rolls back.
		db.beginTransaction();
		long routeID = insertRoute(routeName, clock.getTimeInMillis(), db, true);
		msg = insertRouteDataFromFile2DB(filename, routeID, db);
		db.endTransaction();
		db.close();
		
		return msg;
	}

	private String insertRouteDataFromFile2DB(String filename, long routeID, SQLiteDatabase db) {

		if (DEBUG) Log.d(TAG, CL + "insertRouteDataFromFile2DB filename:" + filename + " routeID " + routeID);
		int rows = 0;
		// filename is taken relative to the RouTrack directory on external storage, the same place
		// exportRoute writes to.
		File outFile = Environment.getExternalStorageDirectory();
		String dirname = outFile.getAbsolutePath(); 
		dirname = dirname + "/" + DIR_ROUTRACK;
		String fullname = dirname + "/" + filename;
		
		String[] items;
		String line;
		// Compiled once and reused for every point line. Bindings stay in place between
		// executeInsert calls, so each slot must be rebound for every row.
		SQLiteStatement stmt = db.compileStatement(
							"INSERT INTO RouteData(RouteID,PosX,PosY,Alt,Clock,Speed) VALUES (?,?,?,?,?,?)" 
		);

		String msg = "RouteID "+routeID;
		BufferedReader in = null;
		try {
			in =new BufferedReader(
					new InputStreamReader(
							new FileInputStream(fullname)
					)
			);
			GregorianCalendar clock;
			boolean routeInfosAvailable = false;
			clock = new GregorianCalendar();
			double speed;
			while ((line = in.readLine())!=null) {
				// Reading stops at the opening marker. The same reader, positioned after it, is
				// then handed to insertRouteInfosFromFile2DB.
				if (line.equals(TAG_ROUTE_INFOS)) {
					routeInfosAvailable=true;
					break;
				}
				// split drops trailing empty fields. Lines with fewer than four fields are skipped
				// without a message and are not counted.
				items = line.split(";");
				if (items.length >= 4) {
					stmt.bindLong(1, routeID);
					
					try {
					Date d = dateFormat.parse(items[0]);
					clock.setTime(d);
					long lon = Long.parseLong(items[1]);
					long lat = Long.parseLong(items[2]);
					long alt = Long.parseLong(items[3]);
					stmt.bindDouble(2, lon / FACTOR_DEGREE);
					stmt.bindDouble(3, lat / FACTOR_DEGREE);
					stmt.bindDouble(4, alt / FACTOR_ALTITUDE);
					if (items.length >= 5) {								// Speed column is optional
						speed = Long.parseLong(items[4]);
						stmt.bindDouble(6, speed / FACTOR_SPEED);
					} else {
						// Clears a speed that may still be bound from the previous line. Without
						// it, a four-field line would inherit the earlier value.
						stmt.bindNull(6);
					}
					// The clock comes from the parsed "dd.MM.yyyy HH:mm:ss" text, so it only has
					// whole-second precision.
					stmt.bindLong(5, clock.getTimeInMillis());
					stmt.executeInsert();
					rows += 1;
					} catch(Exception e) {
						msg = e.getMessage();
						Log.v(TAG, CL + "*********** Problem parsing " + line + " - " + msg);
					}
				}
			}
			
			if (routeInfosAvailable) {
				insertRouteInfosFromFile2DB(routeID, db, in); 
			}
			// Reached only after all lines are read without an exception escaping. An I/O error
			// leaves the transaction unmarked, so importRoute rolls it back.
			db.setTransactionSuccessful();
			msg = rows + " " + getResources().getString(R.string.rowsInserted);
		} catch (Exception e) {
			Log.e(TAG, CL + "**************" + e.getMessage());
			msg = e.getMessage();
		} finally {
			// Errors while closing the reader are ignored, so they don't replace the message.
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
		return msg; 
	}

	/**
	 * insert RouteInfos from file
	 * @throws IOException
	 */
	private void insertRouteInfosFromFile2DB(
			long routeID, 
			SQLiteDatabase db, 
			BufferedReader in) 
					throws IOException 
	{
		if (DEBUG) Log.d(TAG, CL + "insertRouteInfosFromFile2DB routeID " + routeID);
		String line;
		String[] items;
		SQLiteStatement stmt = db.compileStatement(
				"INSERT INTO RouteInfos(RouteID,PosX,PosY,Alt,Clock,Msg) VALUES (?,?,?,?,?,?)" );
		GregorianCalendar clock = new GregorianCalendar();
		// Reads until the closing marker or end of file, whichever comes first.
		while (true) {
			line = in.readLine();
			if (line == null || line.equals(TAG_ROUTE_INFOS_END)) {
				break;
			}

			items = line.split(";", 5);
			// Info lines need at least five fields: clock, lon, lat, alt and message. The message
			// keeps any semicolons of its own.
			if (items.length >= 5) {
				// All six parameters are bound for each line, so nothing carries over from the
				// previous record.
				stmt.bindLong(1, routeID);
				try {
					Date d = dateFormat.parse(items[0]);
					clock.setTime(d);
					long lon = Long.parseLong(items[1]);
					long lat = Long.parseLong(items[2]);
					long alt = Long.parseLong(items[3]);
					String msg = items[4];
					stmt.bindDouble(2, lon / FACTOR_DEGREE);
					stmt.bindDouble(3, lat / FACTOR_DEGREE);
					stmt.bindDouble(4, alt / FACTOR_ALTITUDE);
					stmt.bindLong(5, clock.getTimeInMillis());
					stmt.bindString(6, msg);
					stmt.executeInsert();
				} catch(Exception e) {
					Log.v(TAG, CL + "*********** Problem parsing " + line + " - " + e.getMessage());
				}
			}
		}
	}

	public long insertRoute(String routeName, long millis) {
		RouTrackDB routeDB;
		SQLiteDatabase db;
		routeDB = new RouTrackDB(this);
		db = routeDB.getWritableDatabase();
		// Passes false so the four-argument overload closes the database it opened here.
		return insertRoute(routeName, millis, db, false);
	}

	/**
	 * Inserts a Routes row with the start time and description and returns its new RouteID, or -1
	 * on failure.
	 */
	public long insertRoute(String routeName, long millis, SQLiteDatabase db, boolean transactionAlreadyOpen) {
		if (DEBUG) Log.d(TAG, CL + "insertRoute " + routeName + " with millis " + millis);
		long routeIDNew = -1; 
		try {
			ContentValues values = new ContentValues();

			values.put("Date", millis);
			values.put("Descr", routeName);
			routeIDNew = db.insert("Routes", null, values);
		} catch (Exception e) {
			Log.e(TAG, CL + "*************** Exception: " + e.getMessage());
		} finally {
			// When the caller holds an open transaction, db must stay open, and the caller is
			// responsible for closing it.
			if (!transactionAlreadyOpen) {
				db.close();
			}
		}
		return routeIDNew;
	}

    public void insertRouteInfo(String msg, double longitude, double latitude, double altitude) {
    	if (DEBUG) Log.d(TAG, CL + "insertRouteInfo " + msg);
		RouTrackDB routeDB = new RouTrackDB(this);
		SQLiteDatabase db = routeDB.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			
			// Tied to the route being recorded. If no recording has set routeIDRecording, the row
			// gets -1.
			values.put("RouteID", routeIDRecording);
			values.put("PosX", longitude);
			values.put("PosY", latitude);
			values.put("Alt", altitude);
			// The record time is now, not a time passed in by the caller.
			values.put("Clock", System.currentTimeMillis());
			values.put("Msg", msg);
			
			db.insert("RouteInfos", null, values);
		} catch (Exception e) {
			Log.e(TAG, CL + "*************** Exception: " + e.getMessage());
		} finally {
			db.close();
		}
	}

	public void renameRoute(long routeID, String newName) {
		RouTrackDB routeDB = new RouTrackDB(this);
		SQLiteDatabase db = routeDB.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("Descr", newName);
		// Only the description changes. If no row matches the RouteID, nothing is updated.
		db.update(
				"Routes",
				values, 
				"RouteID=?", 
				new String[] {""+routeID}
				);
		db.close();
	}

}
