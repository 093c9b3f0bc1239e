/*
 * Tests the route map screen under Robolectric. Each test imports a three-point route with
 * TestData.importCsv and opens RouteMapActivity, either as the route list would or straight from
 * an intent. It then draws the map view into a DrawLog to check the markers, lines, texts and
 * background that the view records. Touches, menu clicks, activity results and simulated GPS fixes
 * change the screen between draws. Positions are compared with the MapView's own projection to
 * within 1 px, so the checks don't depend on the zoom that was chosen.
 */
package at.elnotec.routrack;

import static at.elnotec.routrack.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    /**
     * The CSV's second column is longitude and the third latitude, as the GeoPoint checks below
     * show. The points step 1000 and 900 microdegrees, one minute apart, and an info point sits at
     * 10:01:30. The hour only changes the file name, so the routes of one test get distinct files.
     */
    private static long importRoute(String name, String hour) throws Exception {
        return importCsv("2026-12-16_" + hour + ".00.00#" + name + ".csv",
                "16.12.2026 10:00:00;16370000;48200000;200000",
                "16.12.2026 10:01:00;16371000;48200900;200000",
                "16.12.2026 10:02:00;16372000;48201800;200000",
                "<RouteInfos>",
                "16.12.2026 10:01:30;16371500;48201400;200000;Gipfel",
                "</RouteInfos>");
    }

    /** Opens the map from the route list, as a click on the route does with the map chosen. */
    private static RouteMapActivity openFromList() {
        // Checking radioMap makes the click on the first route start the map screen.
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ((RadioGroup) list.findViewById(R.id.grpMapStat)).check(R.id.radioMap);
        shadowOf(list.getListView()).performItemClick(0);
        // Robolectric only records the started intent, so the map activity is built from it, with
        // whatever extras the list put in.
        return Robolectric.buildActivity(RouteMapActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static MapView mapView(Activity map) {
        return (MapView) map.findViewById(R.id.mapView);
    }

    /**
     * Each call draws into a new DrawLog of the view's own size, so what it holds reflects only
     * the current state.
     */
    static DrawLog draw(Activity map) {
        MapView view = mapView(map);
        DrawLog log = new DrawLog(view.getWidth(), view.getHeight());
        view.draw(log);
        return log;
    }

    private static void assertInside(MapView view, float x, float y) {
        assertTrue(x + "," + y, x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight());
    }

    @Test
    public void routeOpensOnTheMapWithStartFinishAndLine() throws Exception {
        long routeID = importRoute("Runde", "10");
        RouteMapActivity map = openFromList();
        assertEquals(app().getRouteName(routeID), map.getTitle().toString());
        MapView view = mapView(map);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);

        DrawLog log = draw(map);
        // There are two ovals and two red 2 px lines for three points; the first oval sits on the
        // start point, as checked below.
        assertEquals(2, log.ovals.size());
        assertEquals(List.of(Color.RED, Color.RED), log.lineColors);
        assertEquals(List.of(2f, 2f), log.lineWidths);
        // Every marker and line end lies inside the view, so the whole route has been brought into
        // sight.
        for (RectF oval : log.ovals) assertInside(view, oval.centerX(), oval.centerY());
        for (float[] line : log.lines) {
            assertInside(view, line[0], line[1]);
            assertInside(view, line[2], line[3]);
        }
        Point start = view.getProjection().toPixels(new GeoPoint(48200000, 16370000), null);
        assertEquals(start.x, log.ovals.get(0).centerX(), 1);
        assertEquals(start.y, log.ovals.get(0).centerY(), 1);
        assertTrue(log.texts.contains("10:00:00"));
        assertTrue(log.texts.contains("10:02:00"));
    }

    @Test
    public void touchPicksTheNearestPoint() throws Exception {
        importRoute("Runde", "10");
        RouteMapActivity map = openFromList();
        MapView view = mapView(map);
        // The touch lands 6 px right of and 4 px above the middle point, so a mark centred on the
        // point shows that it snaps to the point rather than to the touch.
        Point middle = view.getProjection().toPixels(new GeoPoint(48200900, 16371000), null);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle.x + 6, middle.y - 4, 0));

        DrawLog log = draw(map);
        // The third oval is the mark: it is drawn second, is 20 px wide, and that point's time
        // 10:01:00 is among the texts.
        assertEquals(3, log.ovals.size());
        RectF mark = log.ovals.get(1);
        assertEquals(20, mark.width(), 0.1);
        assertEquals(middle.x, mark.centerX(), 1);
        assertEquals(middle.y, mark.centerY(), 1);
        assertTrue(log.texts.contains("10:01:00"));
    }

    @Test
    public void menuAddsRevertsAndClearsRoutes() throws Exception {
        // The sub list offers both imported routes, including the one already shown.
        importRoute("Erste", "10");
        long second = importRoute("Zweite", "09");
        RouteMapActivity map = openFromList();
        shadowOf(map).clickMenuItem(R.id.menuMapAddRoute);
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(RouteMapSubListActivity.class.getName(), pick.intent.getComponent().getClassName());

        RouteMapSubListActivity sub = Robolectric.buildActivity(RouteMapSubListActivity.class, pick.intent).setup().get();
        assertEquals(2, sub.getListView().getAdapter().getCount());
        // Picking entry 1 finishes the sub list with the second route's RouteID as its result.
        shadowOf(sub.getListView()).performItemClick(1);
        assertTrue(sub.isFinishing());
        assertEquals(second, shadowOf(sub).getResultIntent().getLongExtra("RouteID", 0));
        // The recorded request intent matches the result to its request; the added route is then
        // drawn in blue after the red first one.
        shadowOf(map).receiveResult(pick.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertEquals(List.of(Color.RED, Color.RED, Color.BLUE, Color.BLUE), draw(map).lineColors);
        shadowOf(map).clickMenuItem(R.id.menuMapAddRoute);
        // A result fed in without a sub list adds the same route again, as a third route.
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RouteID", second));
        // This is the request left pending by the click above. With three routes shown, another
        // add click starts nothing, so the next pending request stays this same object.
        ShadowActivity.IntentForResult third = shadowOf(map).peekNextStartedActivityForResult();
        shadowOf(map).clickMenuItem(R.id.menuMapAddRoute);
        assertSame("no fourth route", third, shadowOf(map).peekNextStartedActivityForResult());

        // Each revert drops the route added last, so two reverts leave only the red first route.
        shadowOf(map).clickMenuItem(R.id.menuMapRevert);
        shadowOf(map).clickMenuItem(R.id.menuMapRevert);
        assertEquals(List.of(Color.RED, Color.RED), draw(map).lineColors);
        shadowOf(map).clickMenuItem(R.id.menuMapClear);
        DrawLog cleared = draw(map);
        assertTrue(cleared.lines.isEmpty() && cleared.ovals.isEmpty());
    }

    @Test
    public void menuSwitchesMapModeAndInfos() throws Exception {
        importRoute("Runde", "10");
        RouteMapActivity map = openFromList();
        DrawLog before = draw(map);
        assertTrue(before.rects.isEmpty());

        // The stub MapView paints a different plain colour in satellite mode, so the background
        // tells the two modes apart.
        shadowOf(map).clickMenuItem(R.id.menuMapMode);
        assertTrue(prefs().getBoolean("satelliteView", false));
        Integer satellite = draw(map).background;
        assertNotEquals(before.background, satellite);

        // One boxed label appears for the info point, with its name and time joined by a dash.
        shadowOf(map).clickMenuItem(R.id.menuMapShowInfos);
        assertTrue(prefs().getBoolean("showInfos", false));
        DrawLog infos = draw(map);
        assertEquals(1, infos.rects.size());
        assertTrue(infos.texts.contains("Gipfel - 10:01:30"));

        shadowOf(map).clickMenuItem(R.id.menuMapShowInfos);
        assertTrue(draw(map).rects.isEmpty());
        // A newly opened map comes up in satellite mode again, read back from the preference.
        assertEquals(satellite, draw(openFromList()).background);
    }

    @Test
    public void myLocationRecentresTheMapOnEachFixWhileShown() throws Exception {
        ActivityController<RouteMapActivity> controller = Robolectric.buildActivity(RouteMapActivity.class,
                new Intent().putExtra("RouteID", importRoute("Runde", "10"))).setup();
        RouteMapActivity map = controller.get();
        MapView view = mapView(map);
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(map).clickMenuItem(R.id.menuMapMyLocation);
        controller.pause();
        // No listener is left while paused, so the fix below reaches the map only if resuming
        // registers one again.
        assertTrue("paused map follows no fixes", shadowOf(locations).getLocationUpdateListeners().isEmpty());
        controller.resume();
        shadowOf(locations).simulateLocation(fix(48.2015, 16.3712));
        idle();
        // These are 48.2015 and 16.3712 degrees in microdegrees; with My location on, this fix
        // must now be at the view's centre.
        Point here = view.getProjection().toPixels(new GeoPoint(48201500, 16371200), null);
        assertEquals(view.getWidth() / 2, here.x, 1);
        assertEquals(view.getHeight() / 2, here.y, 1);

        // A second click turns My location off. A later fix elsewhere must then leave the centre
        // as it was, so the same point keeps its pixel.
        shadowOf(map).clickMenuItem(R.id.menuMapMyLocation);
        shadowOf(locations).simulateLocation(fix(48.2001, 16.3701));
        idle();
        assertEquals(here, view.getProjection().toPixels(new GeoPoint(48201500, 16371200), null));
    }
}
