/*
 * Helpers shared by the Robolectric tests. They reach the application and its default preferences,
 * run the main looper, build and post GPS fixes, read the app's SQLite database into strings,
 * import CSV routes, and start and stop the recording service. The recording helpers poll the
 * static RouTrackApplication.isRecording flag through waitFor, which keeps running the main looper
 * so that work the service posts there gets done while the test waits.
 */
package at.elnotec.routrack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app, the main looper, GPS fixes and database reads. */
final class TestData {
    private TestData() {
    }

    static RouTrackApplication app() {
        return (RouTrackApplication) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the main looper at this moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Latitude and longitude are given in degrees; the fix also gets an altitude of 200 m and the
     * current wall-clock time.
     */
    static Location fix(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAltitude(200);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    static void setLastFix(Location loc) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Rows of a query on the app's database, each as its column values rendered to strings. */
    static java.util.List<String> rows(String sql, Object... args) {
        // Every bound argument is passed as its String.valueOf text, so a long RouteID binds as
        // its decimal digits.
        String[] sargs = new String[args.length];
        for (int i = 0; i < args.length; i++) sargs[i] = String.valueOf(args[i]);
        SQLiteDatabase db = new RouTrackDB(app()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, sargs);
        java.util.List<String> out = new java.util.ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            // Columns are joined with a vertical bar. A NULL column shows as null, since getString
            // returns null and StringBuilder appends it as the text null.
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
            out.add(sb.toString());
        }
        c.close();
        db.close();
        return out;
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The recording service's status bar notification. */
    static android.app.Notification notification() {
        // The notification is looked up by id 666 on the shadow NotificationManager.
        return shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(666);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Runs the main looper until the condition holds, while the recorder thread works. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, polling every 20 ms and running the main looper on each
        // round.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
        Thread.sleep(100);   // a broadcast is counted before it is posted to the main looper
        idle();
    }

    /** Starts RouteRecordingService for the route as startService does, recording each second. */
    static ServiceController<RouteRecordingService> startRecording(long routeID) throws InterruptedException {
        prefs().edit().putString("recordingPeriod", "1").commit();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, together with the
        // intent that carries the RouteID.
        ServiceController<RouteRecordingService> service = Robolectric.buildService(RouteRecordingService.class,
                new Intent(app(), RouteRecordingService.class).putExtra("RouteID", routeID)).create().startCommand(0, 1);
        // Returns only once the service has set the static isRecording flag.
        waitFor(() -> RouTrackApplication.isRecording);
        return service;
    }

    static void stopRecording(ServiceController<RouteRecordingService> service) throws InterruptedException {
        service.destroy();
        // The wait ensures that later checks see the stopped state rather than a recorder still
        // winding down.
        waitFor(() -> !RouTrackApplication.isRecording);
    }

    static int broadcasts(String action) {
        int n = 0;
        // Counts over a copy of the shadow's broadcast list, so broadcasts sent while counting
        // don't change the list being iterated; actions must match exactly.
        for (Intent i : new ArrayList<Intent>(shadowOf(app()).getBroadcastIntents())) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    /** Writes a CSV file into RouTrack/ on the SD card and imports it; returns the new RouteID. */
    static long importCsv(String filename, String... lines) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), RouTrackApplication.DIR_ROUTRACK);
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, filename));
        for (String line : lines) out.write(line + "\n");
        out.close();
        app().importRoute(filename);
        // The new route is taken to be the one with the highest RouteID. This holds only while
        // importRoute gives each new route a higher ID than any before it.
        return Long.parseLong(rows("SELECT max(RouteID) FROM Routes").get(0));
    }
}
