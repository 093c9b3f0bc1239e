/*
 * Tests recording a route, from creating it to stopping it. Simulated GPS fixes drive
 * RouteRecordingService, and the tests check the stored RouteData and RouteInfos rows, the status
 * broadcasts, the dashboard labels of MainActivity and the notification. isRecording and
 * routeIDRecording are static and shared with the service, so the @After method stops any
 * recording still running before the next test.
 */
package at.elnotec.routrack;

import static at.elnotec.routrack.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Kept in a field so that stop() can end a recording that a test left running.
     */
    private ServiceController<RouteRecordingService> service;

    @After
    public void stop() throws Exception {
        if (RouTrackApplication.isRecording) stopRecording(service);
    }

    /**
     * Lets six seconds of main-looper time pass, so delayed changes to the dashboard's views have
     * run before their visibility is checked.
     */
    private static void fadeOut() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void newRouteStoresRouteAndStartsRecording() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnNewRoute).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateRouteActivity.class.getName(), next.getComponent().getClassName());

        CreateRouteActivity create = Robolectric.buildActivity(CreateRouteActivity.class, next).setup().get();
        ((EditText) create.findViewById(R.id.txtRouteName)).setText("Wienerwald");
        ((Spinner) create.findViewById(R.id.spinPeriod)).setSelection(0);
        // Period entry 0 is stored as recordingPeriod "10", as checked below.
        create.findViewById(R.id.btnCreateRouteOK).performClick();

        assertEquals(List.of("1|Wienerwald"), rows("SELECT RouteID, Descr FROM Routes"));
        assertEquals("10", prefs().getString("recordingPeriod", null));
        Intent started = shadowOf(create).getNextStartedService();
        assertEquals(RouteRecordingService.class.getName(), started.getComponent().getClassName());
        // The route is the first one in an empty table, so its ID is 1.
        assertEquals(1L, started.getLongExtra("RouteID", 0));
        Intent back = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // ROUTE_STARTED is true here; the cancel test below checks it is false there.
        assertTrue(back.getBooleanExtra("ROUTE_STARTED", false));
        assertTrue(create.isFinishing());

        setLastFix(fix(48.2, 16.37));
        service = Robolectric.buildService(RouteRecordingService.class, started).create().startCommand(0, 1);
        waitFor(() -> RouTrackApplication.isRecording);
        // With START_REDELIVER_INTENT, a service restarted by the system gets the same intent
        // again, and with it the RouteID.
        assertEquals("a restart gets the RouteID again", Service.START_REDELIVER_INTENT, service.get().onStartCommand(started, 0, 2));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        fadeOut();
        // While recording, the button for adding an info is visible once the delay has passed.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnAddInfo2Route).getVisibility());
    }

    @Test
    public void cancelNewRouteStoresNothing() {
        CreateRouteActivity create = Robolectric.buildActivity(CreateRouteActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.txtRouteName)).setText("Verworfen");
        create.findViewById(R.id.btnCreateRouteCancel).performClick();

        assertTrue(rows("SELECT * FROM Routes").isEmpty());
        assertNull(shadowOf(create).getNextStartedService());
        // The default passed is true, so the assertion holds only if the extra is present and
        // false.
        assertFalse(shadowOf(create).getNextStartedActivity().getBooleanExtra("ROUTE_STARTED", true));
    }

    @Test
    public void recordingStoresFixesAndShowsThemOnTheDashboard() throws Exception {
        long routeID = app().insertRoute("Runde", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setLastFix(fix(48.2, 16.37));
        service = startRecording(routeID);
        waitFor(() -> broadcasts(RouTrackApplication.filterStat) >= 1);
        // The first fix only becomes the reference point; a row is stored only from the second fix
        // on.
        assertTrue("the first fix is only the reference", rows("SELECT * FROM RouteData").isEmpty());

        // 0.0009 degrees times 111.111 km per degree is 0.1 km.
        setLastFix(fix(48.2009, 16.37));      // 100 m north, without speed
        waitFor(() -> broadcasts(RouTrackApplication.filterStat) >= 2);

        String[] row = rows("SELECT RouteID, PosX, PosY, Alt, Speed FROM RouteData").get(0).split("\\|");
        assertEquals(routeID + "|16.37|48.2009|200", String.join("|", row[0], row[1], row[2], row[3]));
        double speed = Double.parseDouble(row[4]);   // 0.1 km over a period of about 1 s
        // 0.1 km in 1 s is 360 km/h; 150 km/h would mean 2.4 s (0.1 / 150 * 3600), so the bounds
        // allow for a period of about 1 to 2.4 s.
        assertTrue("speed " + speed, speed > 150 && speed <= 360);
        assertEquals(String.format("Geschw.: %.2f km/h", speed), text(main, R.id.lblSpeed));
        assertEquals("Distanz: 0.10 km", text(main, R.id.lblDistance));
        assertTrue(text(main, R.id.lblDuration).matches("Dauer:   00:00:0[123]"));
        Notification note = notification();
        // The notification's title shows the distance covered so far.
        assertEquals("0.10 km", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void recordingIgnoresStepsUnderOneMetreAndTakesTheFixSpeed() throws Exception {
        long routeID = app().insertRoute("Stand", System.currentTimeMillis());
        setLastFix(fix(48.2, 16.37));
        service = startRecording(routeID);
        waitFor(() -> broadcasts(RouTrackApplication.filterStat) >= 1);
        // 0.000005 degrees times 111.111 km is about 0.00056 km, under one metre.
        setLastFix(fix(48.200005, 16.37));    // about 0.6 m
        waitFor(() -> broadcasts(RouTrackApplication.filterStat) >= 2);
        android.location.Location moving = fix(48.2009, 16.37);
        moving.setSpeed(10f);                 // m/s
        setLastFix(moving);
        // A fix with its own speed: 10 m/s times 3.6 gives 36 km/h.
        waitFor(() -> broadcasts(RouTrackApplication.filterStat) >= 3);
        stopRecording(service);

        // The short step is stored with speed 0 and the moving fix with its own speed converted to
        // km/h.
        assertEquals(List.of("0", "36"), rows("SELECT Speed FROM RouteData ORDER BY Clock"));
        Intent last = null;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (RouTrackApplication.filterStat.equals(i.getAction())) last = i;
        }
        // The last Dist is only the step from 48.200005 to 48.2009, 0.000895 * 111.111, or about
        // 0.0994 km, so the 0.6 m step was not added but did become the new reference.
        assertEquals((48.2009 - 48.200005) * 111.111, last.getDoubleExtra("Dist", 0), 1e-6);
    }

    @Test
    public void menuStopsRecordingAndStopClearsTheDashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        // onMenuOpened sets the recording item's title from the recording state: start while idle,
        // stop while recording.
        assertEquals(app().getString(R.string.menuMainStartRecording), menu.findItem(R.id.menuRecording).getTitle());
        shadowOf(main).clickMenuItem(R.id.menuRecording);
        assertEquals(CreateRouteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        setLastFix(fix(48.2, 16.37));
        service = startRecording(app().insertRoute("Runde", System.currentTimeMillis()));
        waitFor(() -> broadcasts(RouTrackApplication.filterStat) >= 1);
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(app().getString(R.string.menuMainStopRecording), menu.findItem(R.id.menuRecording).getTitle());
        // After only the reference fix, the distance is still zero.
        assertEquals("Distanz: 0.00 km", text(main, R.id.lblDistance));

        shadowOf(main).clickMenuItem(R.id.menuRecording);
        // The menu item stops the service with stopService; after the shutdown there is exactly
        // one stop broadcast, and the speed and distance labels are cleared.
        assertEquals(RouteRecordingService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        stopRecording(service);
        assertEquals(1, broadcasts(RouTrackApplication.filterStop));
        assertEquals("", text(main, R.id.lblDistance));
        assertEquals("", text(main, R.id.lblSpeed));
        fadeOut();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnAddInfo2Route).getVisibility());
    }

    @Test
    public void notificationAsksWhetherToStopRecording() throws Exception {
        setLastFix(fix(48.2, 16.37));
        service = startRecording(app().insertRoute("Runde", System.currentTimeMillis()));
        // Tapping the notification opens StopRecordingActivity.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(StopRecordingActivity.class.getName(), tap.getComponent().getClassName());

        StopRecordingActivity no = Robolectric.buildActivity(StopRecordingActivity.class, tap).setup().get();
        no.findViewById(R.id.btnStopRecordingNo).performClick();
        // "No" stops nothing and goes back to MainActivity, so recording carries on.
        assertNull(shadowOf(no).getNextStoppedService());
        assertEquals(MainActivity.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RouTrackApplication.isRecording);

        StopRecordingActivity yes = Robolectric.buildActivity(StopRecordingActivity.class, tap).setup().get();
        yes.findViewById(R.id.btnStopRecordingYes).performClick();
        assertEquals(RouteRecordingService.class.getName(), shadowOf(yes).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
        stopRecording(service);
        assertEquals(1, broadcasts(RouTrackApplication.filterStop));
        // After stopping, no route is marked as recording, which routeIDRecording shows as -1.
        assertEquals(-1, RouTrackApplication.routeIDRecording);
    }

    @Test
    public void infoIsStoredForTheRecordingRoute() throws Exception {
        long routeID = app().insertRoute("Runde", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setLastFix(fix(48.2, 16.37));
        service = startRecording(routeID);
        // A new fix during recording; the info below must take its position, 48.3 and 16.4, not
        // the starting fix.
        shadowOf((android.location.LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(48.3, 16.4));
        idle();

        main.findViewById(R.id.btnAddInfo2Route).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteInfoActivity.class.getName(), info.getComponent().getClassName());
        RouteInfoActivity cancel = Robolectric.buildActivity(RouteInfoActivity.class, info).setup().get();
        cancel.findViewById(R.id.btnRouteInfoCancel).performClick();
        // Cancel stores no info.
        assertTrue(rows("SELECT * FROM RouteInfos").isEmpty());

        RouteInfoActivity ok = Robolectric.buildActivity(RouteInfoActivity.class, info).setup().get();
        ((EditText) ok.findViewById(R.id.txtRouteInfo)).setText("Hütte");
        ok.findViewById(R.id.btnRouteInfoOK).performClick();
        assertEquals(List.of(routeID + "|16.4|48.3|200|Hütte"), rows("SELECT RouteID, PosX, PosY, Alt, Msg FROM RouteInfos"));
        assertEquals(MainActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ok.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void showLocationOnMapSendsGeoIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((android.location.LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(48.208231, 16.373819));
        idle();
        main.findViewById(R.id.btnShowLocationOnMap).performClick();
        Intent geo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Even under the Austrian German locale, which writes a decimal comma, the geo URI uses
        // dots and four decimals and adds zoom 19.
        assertEquals("geo:48.2082,16.3738?z=19", geo.getDataString());
    }

    @Test
    public void quitClosesMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuQuit);
        // Quit from the menu finishes MainActivity.
        assertTrue(main.isFinishing());
    }
}
